package com.galdavik.lib.bean;

import java.util.List;

public class HomeBean {

    private ActiveBean activity;
    /**
     * Both fields start null, so check module before iterating.
     */
    private List<HomeModelBean> module;

    public ActiveBean getActivity() {
        return activity;
    }

    public void setActivity(ActiveBean activity) {
        this.activity = activity;
    }

    public List<HomeModelBean> getModule() {
        return module;
    }

    public void setModule(List<HomeModelBean> module) {
        this.module = module;
    }
}
