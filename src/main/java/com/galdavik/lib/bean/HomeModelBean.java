/*
 * Holds one home page module: its id, its name and a number string that selects how the module is
 * laid out.
 */
package com.galdavik.lib.bean;

/**
 * description:首页模块(moduleList 返回的 module)
 */
public class HomeModelBean {

    private String id;
    private String name;
    /**
     * Values outside the three listed are not rejected here.
     */
    private String number;//模块样式 "4"/"5"/"10"

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
