/*
 * Holds the logged-in user's account record and profile in static fields, reached through a lazily
 * built singleton. Each instance() call also refills those fields with empty beans if they are
 * null, so after outLogin the next instance() call yields blank ones. A saved list of accounts,
 * one per role, lets checkIdCard switch the current user by role, and the list is loaded from
 * preferences while it is still empty. The setters copy fields into the held beans instead of
 * replacing them.
 */
package com.galdavik.lib.manage;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.bean.UserBean;
import com.galdavik.lib.bean.UserInfoBean;
import com.galdavik.lib.request.JsonHandlerUtils;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;

import java.util.ArrayList;
import java.util.List;

public class UserManage {

    private static final String TAG="UserManage";
    protected Gson gson;
    protected JsonHandlerUtils jsonHandlerUtils;

    private static UserManage userManage;

    private static UserBean mUserBean = null; // 当前的登录用户

    public static UserInfoBean mUserInfoBean = null;

    /**
     * Role codes that checkIdCard compares against UserBean.getRole().
     */
    public static final String PARENTS = "1";
    public static final String TEACHER = "2";
    public static final String SCHOOL = "3";
    public List<UserBean> userBeanList=new ArrayList<>();

    private UserManage() {
    }

    public static UserManage instance() {
        if (userManage == null) {
            synchronized (UserManage.class) {
                if (userManage == null) {
                    userManage = new UserManage();
                }
            }

        }
        init();
        return userManage;
    }

    private static void init() {
        if (mUserBean == null) {
            mUserBean = new UserBean();
        }
        if (mUserInfoBean == null) {
            mUserInfoBean = new UserInfoBean();
        }
    }

    public UserBean getUserBean() {
        return mUserBean;
    }

    public void setUserBean(UserBean userBean) {
        // Copies id, role, token, channel, openid and account into the held bean, so references
        // obtained earlier from getUserBean see the change.
        mUserBean.setUserBean(userBean.getId(), userBean.getRole(), userBean.getToken());
        mUserBean.setChannel(userBean.getChannel());
        mUserBean.setOpenid(userBean.getOpenid());
        mUserBean.setAccount(userBean.getAccount());
    }


    public UserInfoBean getUserInfoBean() {
        return mUserInfoBean;
    }

    public void setUserInfoBean(UserInfoBean userInfoBean) {
        mUserInfoBean.setUserInfoBean(
                userInfoBean.getId(),
                userInfoBean.getRole(),
                userInfoBean.getAccount(),
                userInfoBean.getName(),
                userInfoBean.getPhotourl(),
                userInfoBean.getBackground_path(),
                userInfoBean.getPersonal_sign(),
                userInfoBean.getMyFollow(),
                userInfoBean.getMyfans(),
                userInfoBean.getIs_follow(),
                userInfoBean.getStatus(),
                userInfoBean.getCampus());
        mUserInfoBean.setPkg_expiredate(userInfoBean.getPkg_expiredate());
        // A zero expiry is not written to preferences, so the last stored vip_date stays in place.
        if (userInfoBean.getPkg_expiredate() != 0) {
            Prefs.putLong("vip_date", userInfoBean.getPkg_expiredate());
        }
    }

    /**
     * type must not be null. Every bean with a matching role is applied in turn, so with
     * duplicates the last one wins, and no match leaves the current user unchanged.
     */
    public void checkIdCard(String type) {
        for (UserBean userBean : userBeanList) {
            if (type.equals(userBean.getRole())) {
                setUserBean(userBean);
            }
        }
    }

    public void checkIdCard(Context context, String type) {
        // Preferences are read only when the in-memory list is empty; the stored JSON, which
        // defaults to an empty string, goes through toJsonArrayResult before Gson parses it into
        // UserBean objects.
        if (userBeanList.size() == 0) {
            gson = new Gson();
            jsonHandlerUtils = new JsonHandlerUtils();
            String userBeanList_json = Prefs.getString(UserKey.USER_MANAGER_KEY, "");
            UserManage.instance().userBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(userBeanList_json).toString(), new TypeToken<List<UserBean>>() {}.getType());
            UserManage.instance().setUserBeanList(UserManage.instance().userBeanList);
        }
        Log.e(TAG,"当前用户的身份userBeanList="+userBeanList.size());
        for (UserBean userBean : userBeanList) {
            if (type.equals(userBean.getRole())) {
                setUserBean(userBean);
            }
        }
    }

    public boolean isLogin() {
        // An id of 0 or below counts as logged out.
        return getUserBean().getId() >= 1;
    }

    public boolean outLogin() {
        mUserBean = null;
        mUserInfoBean = null;
        return true;
    }


    public List<UserInfoBean> getUserInfoBeanList() {
        return userInfoBeanList;
    }

    public void setUserInfoBeanList(List<UserInfoBean> userInfoBeanList) {
        // Clears and refills its own list, so later changes to the argument do not reach the
        // stored list.
        this.userInfoBeanList.clear();
        this.userInfoBeanList.addAll(userInfoBeanList);
    }

    public List<UserBean> getUserBeanList() {
        return userBeanList;
    }

    public void setUserBeanList(List<UserBean> userBeanList) {
        this.userBeanList = userBeanList;
    }

    private List<UserInfoBean> userInfoBeanList=new ArrayList<>();
}
