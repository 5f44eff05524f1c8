/*
 * Reacts to a server error status; only the code in TOKEN_ERR does anything: it opens the main
 * screen, logs the user out and finishes each tracked activity whose class is neither main nor the
 * login screen.
 */
package com.galdavik.lib.request;

import android.app.Activity;
import android.content.Context;

import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.AppManager;

import java.util.List;

/**
 * Handles error status codes returned by the server.
 */
public class TipsUtils {
    private Context mContext;
    private final int TOKEN_ERR = 904;

    public TipsUtils(Context mContext){
        this.mContext = mContext;
    }

    public void statusErr(int errStatus, Class<?> onLoginAty, Class<?> main){
        if (errStatus == TOKEN_ERR) {
            // The constructor's context must be an Activity, or this cast throws
            // ClassCastException.
            ActivityGoUtils.getInstance().readyGo((Activity) mContext, main);
            UserManage.instance().outLogin();
            List<Activity> list = AppManager.getAppManager().getActivityStack();
            for (Activity a : list) {
                if (!a.getClass().equals(main) && !a.getClass().equals(onLoginAty)) {
                    a.finish();
                    // Runs once per finished activity, so not at all when only main and login
                    // screens are open.
                    InterfaceManage.getInstance().getOutLogInCallback();
                }
            }
        }
    }

}
