/*
 * Reacts only to ConnectivityManager.CONNECTIVITY_ACTION broadcasts, reading
 * NetworkUtils.getNetWorkState and saving it as "net_status" through Prefs. States 0 and 2 set
 * isChanged, and a later state 1 then resets "net_tips_count" to 0 once and clears the flag; any
 * other state writes nothing.
 */
package com.galdavik.lib.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.NetworkUtils;

public class NetWorkChangReceiver extends BroadcastReceiver {
    private boolean isChanged = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            int netWorkState = NetworkUtils.getNetWorkState(context);
            if (netWorkState == 0) {
                Prefs.putInt("net_status", 0);
                isChanged = true;
            } else if (netWorkState == 1) {
                Prefs.putInt("net_status", 1);
                // 联网情况下就将该为标记为初始值
                if (isChanged) {
                    // Skipped when no 0 or 2 state came first, so repeated 1 states leave the
                    // count alone.
                    Prefs.putInt("net_tips_count", 0);
                    isChanged = false;
                }
                Log.e("NetworkChangeReceiver", "isChanged=" + isChanged);
            } else if (netWorkState == 2) {
                Prefs.putInt("net_status", 2);
                isChanged = true;
            }

        }
    }
}
