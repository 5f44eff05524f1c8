/* Stand-in for the unserved LeLink cast SDK (com.hpplay.sdk.source): only the members this project calls. */
package com.hpplay.sdk.source.browse.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * There is no cast receiver on this machine and no discovery protocol is built here, so a
 * browse finds nothing: it reports result code 1 with an empty list, on the main thread.
 */
public class LelinkServiceManager implements ILelinkServiceManager {
    private static final int BROWSE_SUCCESS = 1;

    private static LelinkServiceManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LelinkSetting setting;
    private IBrowseListener browseListener;
    private boolean browsing;

    private LelinkServiceManager() {
    }

    public static synchronized ILelinkServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new LelinkServiceManager();
        }
        return instance;
    }

    @Override
    public void setLelinkSetting(LelinkSetting setting) {
        this.setting = setting;
    }

    @Override
    public void setOnBrowseListener(IBrowseListener listener) {
        this.browseListener = listener;
    }

    @Override
    public void browse(int type) {
        browsing = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!browsing) {
                    return;
                }
                browsing = false;
                if (browseListener != null) {
                    browseListener.onBrowse(BROWSE_SUCCESS, new ArrayList<LelinkServiceInfo>());
                }
            }
        });
    }

    @Override
    public void stopBrowse() {
        browsing = false;
    }
}
