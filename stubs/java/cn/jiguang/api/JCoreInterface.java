/* Stand-in for the unserved JPush/JCore Android SDK (cn.jiguang.sdk:jcore): only the member this project calls. */
package cn.jiguang.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * No push service is built here. The registration id is made once per install and kept in
 * SharedPreferences, so every call on the same install returns the same id.
 */
public class JCoreInterface {
    private static final String PREFS_NAME = "jcore";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
        return id;
    }
}
