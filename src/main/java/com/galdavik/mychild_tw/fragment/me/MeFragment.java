/*
 * Shows the signed-in user's profile tab: name, avatar, signature, membership expiry, teacher
 * badge and an unread-notice marker, plus rows that open other screens. Pull-to-refresh, triggered
 * automatically once the view is built, fetches the notice count and repaints from the profile
 * held in UserManage; without a network it paints from the first locally stored User row instead.
 * userInfo fetches the profile from the server, stores it in UserManage and the "vip_date"
 * preference, then either repaints through initValue (mode 1) or rewrites the local user table
 * through addUser (mode 4). The three requests share one lazily built Volley queue that onDestroy
 * stops. The language dialog rewrites the global request hosts and restarts the app from the guide
 * page.
 */
package com.galdavik.mychild_tw.fragment.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.CourseCheckBean;
import com.galdavik.lib.bean.UserInfoBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.ChangeInfoCallback;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.AppManager;
import com.galdavik.lib.util.LanguageUtils;
import com.galdavik.lib.util.NetworkUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.CourseActivity;
import com.galdavik.mychild_tw.activity.FeedBackActive;
import com.galdavik.mychild_tw.activity.GuidePageActivity;
import com.galdavik.mychild_tw.activity.IndexActive;
import com.galdavik.mychild_tw.activity.LoginActive;
import com.galdavik.mychild_tw.activity.MyBuyActive;
import com.galdavik.mychild_tw.activity.MySetUpActive;
import com.galdavik.mychild_tw.activity.MySystemNoticeActive;
import com.galdavik.mychild_tw.activity.RegisteredActive;
import com.galdavik.mychild_tw.activity.WebActive;
import com.galdavik.mychild_tw.activity.course.CourseReservationActivity;
import com.galdavik.mychild_tw.activity.course.ReservationRecordActivity;
import com.galdavik.mychild_tw.activity.home.MyOfflineActivity;
import com.galdavik.mychild_tw.activity.me.SelectEmailTypeActivity;
import com.galdavik.mychild_tw.application.AppUtils;
import com.galdavik.mychild_tw.application.EventBusUtil;
import com.galdavik.mychild_tw.db.entity.User;
import com.galdavik.mychild_tw.db.operation.UserOperation;
import com.galdavik.mychild_tw.dialog.AppealDialog;
import com.galdavik.mychild_tw.dialog.BindEmailDialog;
import com.galdavik.mychild_tw.dialog.Effectstype;
import com.galdavik.mychild_tw.dialog.NiftyDialogBuilder;
import com.galdavik.mychild_tw.dialog.SelectVersionDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the click listener for every tappable row and the pull-to-refresh listener, so
 * initView registers this instance for each of them.
 */
public class MeFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshListener {

    public static final String TAG = "MeFragment";


    private TextView tv_name, tv_motto, tv_direct_notice_notice;
    private ImageView img_head, iv_backdrop, iv_teacher;
    /**
     * The relative_curr_down row is shown only for a loaded profile whose account is non-empty and
     * contains no "@"; every other path in initValue hides it.
     */
    private RelativeLayout rl_set_up, relative_notice, relative_buy, relative_curr_down, relative_down_load, relative_course,
            relative_feedback, relative_help, rlLanguage;
    private SmartRefreshLayout swipeRefreshLayout;


    private AppealDialog appealDialog;
    /**
     * Kept as a field so the dialog's own choice callback can dismiss it after restarting the app.
     */
    SelectVersionDialog selectVersionDialog;

    private NiftyDialogBuilder dialogBuilder;
    private Effectstype effect;
    private TextView tv_version;
    /**
     * Shows the membership expiry built from the "vip_date" preference, or is blanked for a
     * logged-out user.
     */
    private TextView tvExpDate;
    /**
     * Created on first use by getRequestQueue and shared by userInfo, myNotice and courseCheck;
     * onDestroy stops it and clears it, so any later call builds a fresh queue.
     */
    private RequestQueue requestQueue;

    /**
     * The arguments bundle is empty and getBundleExtras reads nothing, so every instance starts
     * the same way.
     */
    public static MeFragment newInstance() {
        Bundle args = new Bundle();
        MeFragment fragment = new MeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_me;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    public void onPause() {

        setLeancloudPageName(getString(R.string.my));
        super.onPause();
    }

    @Override
    public void onResume() {

        setLeancloudPageName(getString(R.string.my));
        super.onResume();

        // Repaints each time the tab becomes visible again, for example after returning from login
        // or settings; when a profile id is already cached this reads only local data and sends no
        // request.
        initValue();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // RequestQueue.stop halts Volley's dispatchers, so requests still waiting are not
        // processed once the fragment is gone.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /**
     * Bound to the host activity's context; callers must not keep their own reference past
     * onDestroy, since the field is cleared there.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity);
        }
        return requestQueue;
    }

    @Override
    protected void initView(View parentView) {

        img_head = parentView.findViewById(R.id.img_head);
        iv_backdrop = parentView.findViewById(R.id.iv_backdrop);
        rl_set_up = parentView.findViewById(R.id.rl_set_up);
        tv_name = parentView.findViewById(R.id.tv_name);
        tv_motto = parentView.findViewById(R.id.tv_motto);
        relative_notice = parentView.findViewById(R.id.relative_notice);
        relative_curr_down = parentView.findViewById(R.id.relative_curr_down);
        relative_buy = parentView.findViewById(R.id.relative_buy);
        relative_down_load = parentView.findViewById(R.id.relative_down_load);
        iv_teacher = parentView.findViewById(R.id.iv_teacher);
        swipeRefreshLayout = parentView.findViewById(R.id.swipeRefreshLayout);
        tv_direct_notice_notice = parentView.findViewById(R.id.tv_direct_notice_notice);
        relative_course = parentView.findViewById(R.id.relative_course);
        relative_feedback = parentView.findViewById(R.id.relative_feedback);
        relative_help = parentView.findViewById(R.id.relative_help);
        tv_version = parentView.findViewById(R.id.tv_version);

        // The label is the localized prefix directly followed by the app's version name, with no
        // separator added here.
        tv_version.setText(getString(R.string.current_version) + AppUtils.getVerName(_mActivity));

        tvExpDate = parentView.findViewById(R.id.tv_exp_date);

        rlLanguage = parentView.findViewById(R.id.relative_exchange_language);

        iv_backdrop.setOnClickListener(this);
        rl_set_up.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        tv_motto.setOnClickListener(this);
        relative_notice.setOnClickListener(this);
        relative_curr_down.setOnClickListener(this);
        relative_buy.setOnClickListener(this);
        relative_down_load.setOnClickListener(this);
        img_head.setOnClickListener(this);


        swipeRefreshLayout.setOnRefreshListener(this);
        // autoRefresh makes the layout call onRefresh, which performs the first notice fetch and
        // profile paint as soon as the view exists.
        swipeRefreshLayout.autoRefresh();

        relative_course.setOnClickListener(this);
        relative_feedback.setOnClickListener(this);
        relative_help.setOnClickListener(this);
        rlLanguage.setOnClickListener(this);

        // When another screen reports a profile change, the profile is fetched in mode 4:
        // UserManage and the local user table are rewritten, but nothing is repainted until
        // initValue runs again, for example on the next onResume.
        InterfaceManage.getInstance().setChangeInfoCallbackList(new ChangeInfoCallback() {
            @Override
            public void changeInfoRefresh() {
                userInfo(4);
            }
        });


        // A null payload is ignored; any non-null value refetches the profile in mode 1 so the new
        // expiry date is painted.
        EventBusUtil.getMessage("refresh_vip_valid", (value) -> {
            if (null != value) {
                userInfo(1);
            }
        }, this);

    }

    /**
     * Public so the host can start the same spinner-plus-onRefresh cycle used on first load.
     */
    public void autoRefresh() {
        swipeRefreshLayout.autoRefresh();
    }

    /**
     * Chooses one of three paths: online without a cached profile id, online with one, or offline,
     * where the local user table is the only source.
     */
    public void initValue() {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(_mActivity);
        if (isNetworkAvailable) {
            // A null or empty id means no profile has been loaded yet; the method returns here so
            // an empty profile is never painted.
            if (UserManage.instance().getUserInfoBean().getId() == null ||
                    UserManage.instance().getUserInfoBean().getId().equals("")) {

                // userInfo(1) stores the fetched profile and calls initValue again, which then
                // gets past the id check above and paints it.
                if (UserManage.instance().isLogin()) {
                    userInfo(1);
                } else {
                    tv_name.setText(getString(R.string.not_login));
                    tv_motto.setText(getString(R.string.motto) + getString(R.string.not_login));
                    tvExpDate.setText("");
                    img_head.setImageResource(R.mipmap.icon_me_head_defalt);
                    relative_curr_down.setVisibility(View.GONE);
                }
                return;
            }


            if (UserManage.instance().getUserInfoBean() != null) {
                if (!TextUtils.isEmpty(UserManage.instance().getUserInfoBean().getAccount())) {
                    // An account containing "@" hides the relative_curr_down row, any other
                    // non-empty account shows it, and an empty account hides it.
                    if (!UserManage.instance().getUserInfoBean().getAccount().contains("@")) {
                        relative_curr_down.setVisibility(View.VISIBLE);
                    } else {
                        relative_curr_down.setVisibility(View.GONE);
                    }
                } else {
                    relative_curr_down.setVisibility(View.GONE);
                }

                // When the profile has no name, one is derived and written back into the
                // UserInfoBean so later paints reuse it.
                if (TextUtils.isEmpty(UserManage.instance().getUserInfoBean().getName())) {
                    String account = UserManage.instance().getUserInfoBean().getAccount();
                    // An account of exactly 11 characters is masked to its first 3 and last 4,
                    // e.g. "12345678901" becomes "123****8901"; other lengths get the generic
                    // nickname string.
                    if (account.length() == 11) {
                        String head = account.substring(0, 3);
                        String title = account.substring(account.length() - 4, account.length());
                        UserManage.instance().getUserInfoBean().setName(head + "****" + title);
                    } else {
                        UserManage.instance().getUserInfoBean().setName(getString(R.string.nick_name));
                    }
                }

                // An EMAIL_BIND value of 1 takes precedence over the channel; channels "2", "3"
                // and "4" take the name and avatar from third-party preferences, and any other
                // channel uses the server profile.
                if (Prefs.getInt(UserKey.EMAIL_BIND, -1) == 1) {
                    tv_name.setText(!TextUtils.isEmpty(UserManage.instance().getUserInfoBean().getName()) ? UserManage.instance().getUserInfoBean().getName() : getString(R.string.nick_name));
                    try {
                        if (!_mActivity.isFinishing()) {
                            Glide.with(_mActivity)
                                    .load(UserManage.instance().getUserInfoBean().getPhotourl())
                                    .apply(new RequestOptions().placeholder(R.drawable.icon_head_default))
                                    .into(img_head);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (Prefs.getString(UserKey.CHANNEL, "").equals("2") ||
                        Prefs.getString(UserKey.CHANNEL, "").equals("3") ||
                        Prefs.getString(UserKey.CHANNEL, "").equals("4")) {

                    tv_name.setText(Prefs.getString(UserKey.THIRD_PARTY_NICKNAME, ""));
                    try {
                        if (!_mActivity.isFinishing()) {
                            // Channel "2" hands the stored avatar string straight to Glide, while
                            // "3" and "4" parse it into a Uri first.
                            if (Prefs.getString(UserKey.CHANNEL, "").equals("2")) {
                                String head = Prefs.getString(UserKey.THIRD_PARTY_HEAD, "");
                                Glide.with(_mActivity)
                                        .load(head)
                                        .apply(new RequestOptions().placeholder(R.drawable.icon_head_default))
                                        .into(img_head);
                            } else if (Prefs.getString(UserKey.CHANNEL, "").equals("3")) {
                                Uri uri = Uri.parse(Prefs.getString(UserKey.THIRD_PARTY_HEAD, ""));
                                Glide.with(_mActivity)
                                        .load(uri)
                                        .apply(new RequestOptions().placeholder(R.drawable.icon_head_default))
                                        .into(img_head);
                            } else if (Prefs.getString(UserKey.CHANNEL, "").equals("4")) {
                                Uri uri = Uri.parse(Prefs.getString(UserKey.THIRD_PARTY_HEAD, ""));
                                Glide.with(_mActivity)
                                        .load(uri)
                                        .apply(new RequestOptions().placeholder(R.drawable.icon_head_default))
                                        .into(img_head);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    tv_name.setText(!TextUtils.isEmpty(UserManage.instance().getUserInfoBean().getName()) ? UserManage.instance().getUserInfoBean().getName() : getString(R.string.nick_name));
                    try {
                        if (!_mActivity.isFinishing()) {
                            Glide.with(_mActivity)
                                    .load(UserManage.instance().getUserInfoBean().getPhotourl())
                                    .apply(new RequestOptions().placeholder(R.drawable.icon_head_default))
                                    .into(img_head);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // The date pattern comes from a localized string resource, so the displayed format
                // follows the app language.
                @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_format_ymd));
                // The stored value is in seconds, as returned by getPkg_expiredate, and is
                // multiplied by 1000 for Date; e.g. 1700000000 becomes 1700000000000 ms. With no
                // stored value the default 0 formats as the epoch date.
                long vipDateStamp = Prefs.getLong("vip_date", 0l);
                String vipDateStr = format.format(new Date(vipDateStamp * 1000l));
                this.tvExpDate.setText(getString(R.string.vip_expire_date) + vipDateStr);

                tv_motto.setText(getString(R.string.motto) + UserManage.instance().getUserInfoBean().getPersonal_sign());

                // The teacher badge appears only when the profile role is exactly "2".
                iv_teacher.setVisibility(UserManage.instance().getUserInfoBean().getRole().equals("2") ? View.VISIBLE : View.GONE);

            }

        } else {
            // Offline, the relative_curr_down row is hidden whatever the account is, and the
            // profile comes from the local database.
            relative_curr_down.setVisibility(View.GONE);
            List<User> userList = UserOperation.queryUserList();
            // Only the first stored row is read; addUser deletes all rows before inserting, so
            // after a mode 4 fetch that row is the current user.
            if (userList.size() > 0) {
                User user = userList.get(0);

                // Same name masking as the online path, but the account is null-checked first.
                if (TextUtils.isEmpty(UserManage.instance().getUserInfoBean().getName())) {
                    String account = UserManage.instance().getUserInfoBean().getAccount();
                    if (account != null && account.length() == 11) {
                        String head = account.substring(0, 3);
                        String title = account.substring(account.length() - 4, account.length());
                        UserManage.instance().getUserInfoBean().setName(head + "****" + title);
                    } else {
                        UserManage.instance().getUserInfoBean().setName(getString(R.string.nick_name));
                    }
                }

                // The expiry still comes from the "vip_date" preference, while name, signature,
                // role and avatar below come from the stored row.
                @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_format_ymd));
                long vipDateStamp = Prefs.getLong("vip_date", 0l);
                String vipDateStr = format.format(new Date(vipDateStamp * 1000l));
                this.tvExpDate.setText(getString(R.string.vip_expire_date) + vipDateStr);

                tv_name.setText(!TextUtils.isEmpty(user.getName()) ? user.getName() : getString(R.string.nick_name));
                tv_motto.setText(getString(R.string.motto) + user.getPersonal_sign());
                iv_teacher.setVisibility(user.getRole().equals("2") ? View.VISIBLE : View.GONE);
                try {
                    if (!_mActivity.isFinishing()) {
                        Glide.with(_mActivity)
                                .load(user.getPhotourl())
                                .apply(new RequestOptions().placeholder(R.drawable.icon_head_default))
                                .into(img_head);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no stored row the tab shows the logged-out placeholders and the default
                // avatar.
                tv_name.setText(getString(R.string.not_login));
                tv_motto.setText(getString(R.string.motto) + getString(R.string.not_login));
                tvExpDate.setText("");
                img_head.setImageResource(R.mipmap.icon_me_head_defalt);
            }
        }
    }

    /**
     * 刷新开关 1 初始化value  4 更新数据库
     *
     * @param switchRefresh
     */
    private void userInfo(int switchRefresh) {

        // The request carries the action name and the id from UserBean, a different object from
        // the UserInfoBean that the response replaces.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "userInfo");
            jsonObject.put("home_id", UserManage.instance().getUserBean().getId());

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue mqueue = getRequestQueue();

        // The parameters are encoded by getUrlWithV2 and appended to HTTPREQUEST, which
        // showLanguageDialog can change at runtime.
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest myrequest = new MyRequest(url, response -> {

            Log.e(TAG, "response=" + response);
            // Only result code 200 updates UserManage and the "vip_date" preference; any other
            // code goes to statusErr with the index and login screens, then the server's
            // description is shown.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                UserInfoBean userInfoBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<UserInfoBean>() {
                }.getType());
                UserManage.instance().setUserInfoBean(userInfoBean);
                Prefs.putLong("vip_date", userInfoBean.getPkg_expiredate());
                // Mode 1 repaints and mode 4 persists to the local table; any other value only
                // updates memory and the preference.
                if (switchRefresh == 1) {
                    initValue();
                } else if (switchRefresh == 4) {
                    addUser(UserManage.instance().getUserBean().getToken(), userInfoBean);
                }
            } else {
                tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }

        }, error -> Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show());
        mqueue.add(myrequest);
    }

    /**
     * Rebuilds the local user table from a fetched profile, so the offline branch of initValue
     * shows data no older than the last mode 4 fetch.
     */
    private void addUser(String token, UserInfoBean userBean) {

        // Clearing first keeps the table at one row, which is why initValue can read only the
        // first entry.
        UserOperation.deleteUserList();
        User user = new User();
        user.setUser_id(userBean.getId());
        // The token is the one passed in from UserBean by userInfo, since the fetched profile
        // object is not used as the token source here.
        user.setToken(token);
        user.setRole(userBean.getRole());
        user.setAccount(userBean.getAccount());
        user.setName(userBean.getName());
        user.setPhotourl(userBean.getPhotourl());
        user.setBackground_path(userBean.getBackground_path());
        user.setPersonal_sign(userBean.getPersonal_sign());
        user.setMyFollow(userBean.getMyFollow());
        user.setMyfans(userBean.getMyfans());
        user.setIs_follow(userBean.getIs_follow());
        user.setStatus(userBean.getStatus());
        UserOperation.addOrUpdateUser(user);
    }

    /**
     * Fetches the unread-notice count for the marker; every outcome, including a
     * parameter-building failure and a network error, ends the pull-to-refresh spinner.
     */
    private void myNotice() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "myNotice");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.finishRefresh();
            return;
        }

        RequestQueue mqueue = getRequestQueue();

        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);

        Log.e(TAG, "url=" + url);
        MyRequest myrequest = new MyRequest(url, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {

                // A missing "myNotice" field reads as 0 and hides the marker; any non-zero count
                // shows it.
                int myNotice = jsonHandlerUtils.toJsonObjectResult(response).optInt("myNotice", 0);
                tv_direct_notice_notice.setVisibility(myNotice == 0 ? View.GONE : View.VISIBLE);
            } else {
                tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);

                // Result code 904 additionally shows the server's description; other failing codes
                // are only passed to statusErr.
                if (jsonHandlerUtils.getResultCode(response) == 904) {
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();

                }
            }
            // Called after both the success and failure branches so the spinner stops however the
            // server answered.
            swipeRefreshLayout.finishRefresh();
        }, error -> swipeRefreshLayout.finishRefresh());
        mqueue.add(myrequest);
    }


    @Override
    public void initToolBar() {
    }

    @Override
    protected void immersionInit() {
        // Lets content draw under the status bar and switches status bar icons to the dark style
        // for the light header.
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarDarkFont(true)
                .init();
    }


    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public int getToolBarResId() {
        return super.getToolBarResId();
    }

    /**
     * Most rows send a logged-out user to LoginActive; the name and avatar do nothing for a
     * logged-in user.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_name:
                if (!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                }
                break;

            case R.id.img_head:

                if (!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                }

                break;
            case R.id.rl_set_up:

                if (!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                } else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, MySetUpActive.class);
                }

                break;
            case R.id.relative_notice:

                if (!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                } else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, MySystemNoticeActive.class);
                }

                break;
            // Opens the web page for the relative_curr_down row with no login check; initValue
            // hides this row when no profile is loaded.
            case R.id.relative_curr_down:

                Bundle bundlezing = new Bundle();
                bundlezing.putString("url", HttpClient.H5_YUYUE);
                bundlezing.putString("name", _mActivity.getString(R.string.my_curr_down));

                ActivityGoUtils.getInstance().readyGo(_mActivity, WebActive.class, bundlezing);
                break;

            // A logged-in user without an email binding of 1 gets the bind-email dialog, which is
            // given the stored login channel.
            case R.id.relative_buy:

                if (!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                } else if (Prefs.getInt(UserKey.EMAIL_BIND, -1) == 1) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, MyBuyActive.class);
                } else {
                    showBindDialog(Prefs.getString(UserKey.CHANNEL, ""));
                }
                break;
            case R.id.relative_down_load:

                if (!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                } else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, MyOfflineActivity.class);
                }

                break;
            // The role here is read from UserBean, while initValue reads roles from UserInfoBean;
            // only role "1" reaches courseCheck, and other roles get a short notice.
            case R.id.relative_course:
                if (UserManage.instance().isLogin()) {
                    if (UserManage.instance().getUserBean().getRole().equals("1")) {
                        //家长访问有课
                        courseCheck();
                    } else {
                        ToastUtils.show("仅对家长开放");
                    }
                } else {
                    // Logged-out users go to RegisteredActive with page_type "2" instead of the
                    // login screen used by other rows.
                    Bundle bundle = new Bundle();
                    bundle.putString("page_type", "2");

                    ActivityGoUtils.getInstance().readyGo(_mActivity, RegisteredActive.class, bundle);
                }
                break;
            case R.id.relative_feedback:

                ActivityGoUtils.getInstance().readyGo(_mActivity, FeedBackActive.class);

                break;
            // The help page is opened with an empty title.
            case R.id.relative_help:

                Bundle bundle = new Bundle();
                bundle.putString("url", HttpClient.H5_HELP);
                bundle.putString("name", "");

                ActivityGoUtils.getInstance().readyGo(_mActivity, WebActive.class, bundle);
                break;


            case R.id.relative_exchange_language:
                showLanguageDialog();
                break;
        }
    }

    /**
     * Choice 1 switches to Chinese with the international hosts and choice 2 to Taiwan with the
     * Taiwan hosts; the saved "locale" preference records the choice for later launches.
     */
    private void showLanguageDialog() {
        selectVersionDialog = new SelectVersionDialog(getContext(), (dialog, which) -> {
            if (which == 1) {
                LanguageUtils.setLanguage(getContext(), Locale.CHINESE);
                Prefs.putString("locale", "locale_international");
                HttpClient.HOST = "https://app.intl.example";
                HttpClient.HOST_COURSE = "https://api.intl.example/";

            } else if (which == 2) {
                LanguageUtils.setLanguage(getContext(), Locale.TAIWAN);
                Prefs.putString("locale", "locale_tw");
                HttpClient.HOST = "https://app.tw.example/";
                HttpClient.HOST_COURSE = "https://api.tw.example/";
            }
            // The request base URLs are recomputed after the hosts change, since userInfo and
            // myNotice build URLs from HTTPREQUEST and courseCheck from HTTPREQUEST_COURSE; this
            // also runs for any other choice value.
            HttpClient.HTTPREQUEST = HttpClient.getHost();
            HttpClient.HTTPREQUEST_COURSE = HttpClient.getCourseHost();

            Log.e("Httpclient", "locale--Guide==" + Prefs.getString("locale", ""));

            // Finishing every activity and reopening the guide page makes all screens rebuild with
            // the new locale and hosts.
            AppManager.getAppManager().finishAllActivity();
            ActivityGoUtils.getInstance().readyGo(getActivity(), GuidePageActivity.class);
            selectVersionDialog.dismiss();
        });
        selectVersionDialog.show();
    }

    @Override
    protected void initLogic() {

    }


    @Override
    public void initPresenter() {


    }


    @Override
    protected void EventBean(BaseEventBusBean baseEventBusBean) {

    }


    @Override
    public boolean openEventBus() {
        return true;
    }

    protected void PhotoToView(ArrayList<String> mSelectPath, int type, String txt, ArrayList<String> topic_id) {

    }

    /**
     * With a network and a non-empty token, myNotice ends the spinner when its reply arrives;
     * otherwise the tab repaints from cached data and the spinner ends at once.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {

        if (NetworkUtils.isNetworkAvailable(_mActivity) && !TextUtils.isEmpty(UserManage.instance().getUserBean().getToken())) {

            myNotice();
            initValue();
        } else {
            initValue();
            swipeRefreshLayout.finishRefresh();
        }

    }

    /**
     * 查询当前购买有课用户的课表信息
     */
    private void courseCheck() {

        // Parameters are the action name and the account from UserInfoBean as the mobile value; if
        // building them fails the method returns before the progress dialog is shown.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "MCcourseCheck");
            jsonObject.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        RequestQueue mqueue = getRequestQueue();
        // Unlike userInfo and myNotice, this URL is the course host followed by the raw JSON text,
        // without getUrlWithV2 encoding.
        String url = HttpClient.HTTPREQUEST_COURSE + jsonObject.toString();
        Log.e(TAG, "url:" + url);

        // The progress dialog is shown before the request is queued and hidden in the response
        // and error callbacks.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        MyRequest myrequest = new MyRequest(url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }


            // Navigation needs result code 200 and a parsed bean; a different code or a null bean
            // leaves the user on this tab with no message.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Log.e(TAG, "response:" + response);
                CourseCheckBean courseCheckBeanList = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<CourseCheckBean>() {
                }.getType());
                if (courseCheckBeanList != null) {
                    // A course count of "0" with a reservation count of "0" opens the reservation
                    // page, a course count of "0" with reservations opens the reservation record
                    // page, and any other course count opens CourseActivity.
                    if (courseCheckBeanList.getCourse_num().equals("0")) {
                        if (courseCheckBeanList.getReservation_num().equals("0")) {
                            //跳转到预约有课的页面
                            ActivityGoUtils.getInstance().readyGo(_mActivity, CourseReservationActivity.class);
                        } else {
                            //跳转到预约记录的页面
                            ActivityGoUtils.getInstance().readyGo(_mActivity, ReservationRecordActivity.class);
                        }
                    } else {
                        ActivityGoUtils.getInstance().readyGo(_mActivity, CourseActivity.class);
                    }
                }
            }


        }, error -> {
            // A network error hides the dialog and shows the generic error toast.
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        });
        mqueue.add(myrequest);

    }

    /**
     * Kept as a field so repeated taps while it is showing do not stack a second dialog, and so
     * its callback can dismiss it.
     */
    BindEmailDialog bindEmailDialog;

    private void showBindDialog(String channel) {

        if (bindEmailDialog != null && bindEmailDialog.isShowing()) {
            return;
        }

        bindEmailDialog = new BindEmailDialog(getActivity(), (dialog, which) -> {

            // Choice 1 dismisses the dialog and opens SelectEmailTypeActivity with the channel as
            // an extra; choices 2 and 3 only dismiss it.
            if (which == 1) {

                bindEmailDialog.dismiss();
                Intent intent = new Intent(getActivity(), SelectEmailTypeActivity.class);
                intent.putExtra("channel", channel);
                getActivity().startActivity(intent);
            } else if (which == 2) {
                bindEmailDialog.dismiss();
            } else if (which == 3) {
                bindEmailDialog.dismiss();
            }

        });
        bindEmailDialog.show();
    }

}
