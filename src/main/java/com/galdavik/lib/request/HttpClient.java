/*
 * Keeps the base addresses of two regional servers and their web pages, picks between them by the
 * saved "locale" preference, and adds the current user's token and id to request JSON. getHost
 * both returns the request base, a host followed by "?param=", and copies the chosen region's
 * course and page addresses into the shared static fields, so those fields stay null until it has
 * run once with a recognised locale. getCourseHost reads the same preference but changes no field.
 */
package com.galdavik.lib.request;

import android.util.Log;

import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.sp.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
    public static final String HOST_IN = "https://child.music-intl.example";
    public static final String HOST_COURSE_IN = "https://api.music-intl.example/";
    public static final String HOST_TW = "https://child.music-tw.example/";
    public static String HOST_COURSE_TW = "https://api.music-tw.example/";
    public static final String H5_PROTOCOL_IN = "https://www.music-intl.example/app/agreement";
    public static  final String H5_POLICY_IN = "https://www.music-intl.example/app/privacy";
    public static  final String H5_YUYUE_IN = "https://www.music-intl.example/yuyue.php";
    public static  final String H5_HELP_IN = "https://www.music-intl.example/app/help";
    public static  final String H5_CLASS_ROLE_IN = "https://www.music-intl.example/app/lessonInstructions";
    public static  final String H5_CLASS_ROLE_TW = "https://www.music-tw.example/app/lessonInstructions";
    public static  String H5_PROTOCOL_TW = "https://www.music-tw.example/app/agreement";
    public static  String H5_POLICY_TW = "https://www.music-tw.example/app/privacy";
    public static final String KEY = "?param=";
    public static String HTTPREQUEST;

    public static String HOST;
    // Evaluated at class load, before getHost() has set HOST_COURSE
    public static String HTTPREQUEST_COURSE = HttpClient.HOST_COURSE + KEY;
    public static String HOST_COURSE;
    public static String H5_PROTOCOL;
    public static String H5_POLICY;
    public static String H5_YUYUE;
    public static String H5_YUYUE_TW = "http://www.music-tw.example/_yuyue-0";
    public static  String H5_HELP;
    public static String H5_HELP_TW = "https://www.music-tw.example/app/help";
    public static  String H5_CLASS_ROLE;

    /**
     * Adds the logged-in user's token and id to the request parameters.
     */
    public static String getUrlWithV2(JSONObject json) {
        String token = "";
        int id = 0;
        // With no logged-in user the request still gets both keys, as an empty token and user id
        // 0.
        if (UserManage.instance().getUserBean() != null) {
            id = ("" + UserManage.instance().getUserBean().getId()) == null ? 0
                    : UserManage.instance().getUserBean().getId();
            token = UserManage.instance().getUserBean().getToken() == null ? ""
                    : UserManage.instance().getUserBean().getToken();
        }
        try {
            // put replaces any "token" or "user_id" already present, and the caller's object is
            // changed in place rather than copied.
            json.put("token", token);
            json.put("user_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Selects the addresses for the saved locale and returns the request host.
     */
    public static String getHost() {
        Log.e("Httpclient","locale=="+Prefs.getString("locale", ""));
        if (Prefs.getString("locale", "").equals("locale_international")) {
            HOST_COURSE = HOST_COURSE_IN;
            H5_PROTOCOL = H5_PROTOCOL_IN;
            H5_POLICY = H5_POLICY_IN;
            H5_YUYUE = H5_YUYUE_IN;
            H5_HELP = H5_HELP_IN;
            H5_CLASS_ROLE = H5_CLASS_ROLE_IN;
            return HOST_IN + KEY;
        } else if (Prefs.getString("locale", "").equals("locale_tw")) {
            HOST_COURSE = HOST_COURSE_TW;
            H5_PROTOCOL = H5_PROTOCOL_TW;
            H5_POLICY = H5_POLICY_TW;
            H5_YUYUE = H5_YUYUE_TW;
            H5_HELP = H5_HELP_TW;
            H5_CLASS_ROLE = "https://www.music-tw.example/app/lessonInstructions";
            return HOST_TW + KEY;
        } else {
            // For an unrecognised or unset locale nothing is assigned, so H5_PROTOCOL and the
            // other shared fields keep their earlier values, null if never set.
            return "";
        }
    }
    /**
     * Same locale test and "" fallback as getHost, but HOST_COURSE_TW is read at call time, so a
     * reassignment of that non-final field is picked up.
     */
    public static String getCourseHost() {
        if (Prefs.getString("locale", "").equals("locale_international")) {
            return HOST_COURSE_IN + KEY;
        } else if (Prefs.getString("locale", "").equals("locale_tw")) {
            return  HOST_COURSE_TW + KEY;
        } else {
            return "";
        }
    }
}
