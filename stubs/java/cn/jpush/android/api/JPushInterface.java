/* Stand-in for the unserved JPush Android SDK (cn.jiguang.sdk:jpush): only the members this project calls. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jiguang.api.JCoreInterface;

/**
 * No push service is built here: init only makes sure the install has its registration id,
 * setAlias keeps the alias (with its sequence) in SharedPreferences, and the debug flag turns
 * the log lines on.
 */
public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static final String PREFS_NAME = "jpush";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_ALIAS_SEQUENCE = "alias_sequence";

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        String registrationId = JCoreInterface.getRegistrationID(context);
        if (debugMode) {
            Log.d(TAG, "init, registration id " + registrationId);
        }
    }

    public static void setAlias(Context context, int sequence, String alias) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_ALIAS, alias).putInt(KEY_ALIAS_SEQUENCE, sequence).apply();
        if (debugMode) {
            Log.d(TAG, "setAlias, sequence " + sequence + ", alias " + alias);
        }
    }
}
