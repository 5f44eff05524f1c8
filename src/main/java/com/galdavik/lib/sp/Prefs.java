package com.galdavik.lib.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 轻量级存储：a static facade over one SharedPreferences file, set up once by
 * {@code new Prefs.Builder()...build()} in the Application. No method may be called before that.
 */
public class Prefs {
    private static SharedPreferences sPrefs;
    private static final Gson GSON = new Gson();

    private Prefs() {
    }

    public static void putInt(String key, int value) {
        sPrefs.edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sPrefs.getInt(key, defValue);
    }

    public static void putLong(String key, long value) {
        sPrefs.edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        sPrefs.edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sPrefs.getString(key, defValue);
    }

    /**
     * 以 JSON 保存对象
     */
    public static void putObject(String key, Object object) {
        putString(key, GSON.toJson(object));
    }

    /**
     * 读取 putObject 保存的对象。Returns null when nothing is stored under key or when the stored
     * JSON is not an object of that class (for example after putObject(key, "")).
     */
    public static <T> T getObject(String key, Class<T> clazz) {
        String json = getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static class Builder {
        private Context mContext;
        private String mPrefsName;
        private boolean mUseDefault;

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        /**
         * 文件名；setUseDefaultSharedPreference(true) 时不使用
         */
        public Builder setPrefsName(String prefsName) {
            mPrefsName = prefsName;
            return this;
        }

        /**
         * true 时使用应用默认的 SharedPreferences 文件
         */
        public Builder setUseDefaultSharedPreference(boolean useDefault) {
            mUseDefault = useDefault;
            return this;
        }

        public void build() {
            if (mUseDefault) {
                sPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            } else {
                sPrefs = mContext.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE);
            }
        }
    }
}
