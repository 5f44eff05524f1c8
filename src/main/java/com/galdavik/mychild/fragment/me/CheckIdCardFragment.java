/*
 * Lets the user pick a role, parent or teacher, and then either continues to password recovery or
 * completes login by fetching the profile. initView reads the host intent's "type" into mType and
 * registers the two role rows. onClick records the role code in UserManage and branches on mType.
 * On the login branch, userInfo requests the profile over Volley, stores it in UserManage, caches
 * it through addUser, calls the InterfaceManage login callback, sets the JPush alias from the
 * account and finishes the activity. Any failure keeps the screen open and shows a toast.
 */
package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.UserInfoBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.ForgetPwdActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.db.entity.User;
import com.galdavik.mychild.db.operation.UserOperation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择身份
 */

public class CheckIdCardFragment extends BaseMvpFragment implements View.OnClickListener{
    private static final String TAG = "CheckIdCardFragment";

    private LinearLayout line_parents, line_teacher;
    /**
     * Read from the host activity's "type" intent extra in initView, falling back to "1" when the
     * extra is missing. Only "2" changes the click handling, sending the user to password recovery
     * instead of loading the profile.
     */
    private String mType = "1"; // 1=登入跳转 2=忘记密码跳转过来

    public static CheckIdCardFragment newInstance() {
        Bundle args = new Bundle();
        CheckIdCardFragment fragment = new CheckIdCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_check_idcard;
    }


    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initView(View view) {
        mType = _mActivity.getIntent().getStringExtra("type");
        mType = mType == null ? "1" : mType; //跳转选择身份

        line_parents = view.findViewById(R.id.line_parents);
        line_teacher = view.findViewById(R.id.line_teacher);
        line_parents.setOnClickListener(this);
        line_teacher.setOnClickListener(this);

        //初始化沉浸式状态栏
        immersionInit();

    }

    @Override
    protected void initLogic() {
        // The toolbar is recoloured to the theme with a white title to match the status bar set up
        // in immersionInit.
        getToolbar().setBackgroundResource(R.color.theme);
        showBackButton();
        TextView toolbarTitle = getToolbar().findViewById(R.id.toolbar_title);
        toolbarTitle.setTextColor(ContextCompat.getColor(_mActivity, R.color.white));
        setTitle(R.string.check_idcard_title);
    }

    @Override
    protected void immersionInit() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.theme)
                .statusBarDarkFont(true)    //状态栏字体是深色，不写默认为亮色
                .init();

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public int getToolBarResId() {
        return super.getToolBarResId();
    }


    /**
     * 用户信息
     */
    private void userInfo() {
        //显示加载对话框
        if (!progressDialog.isShowing()) {
            // Shown only if not already visible, so repeated taps do not show it twice; every exit
            // path below dismisses it.
            progressDialog.show();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "userInfo");
            // Requires UserManage to already hold the logged-in user bean: its id is sent here as
            // home_id, and its token is stored later.
            jsonObject.put("home_id", UserManage.instance().getUserBean().getId());

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }
        // A fresh queue is made for each call and stopped in both the success and error callbacks,
        // so it lasts for this one request only.
        RequestQueue mResultQueue = Volley.newRequestQueue(_mActivity);
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url, response -> {

            mResultQueue.stop();
            progressDialog.dismiss();
            Log.e(TAG, "response=" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                UserInfoBean gson1 = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(),
                        new TypeToken<UserInfoBean>() {
                        }.getType());
                // The profile is stored in UserManage before the push alias is read back from it
                // below.
                UserManage.instance().setUserInfoBean(gson1);

                //缓存用户信息
                addUser(UserManage.instance().getUserBean().getToken(), gson1);
                InterfaceManage.getInstance().getLogInCallBack();

                if(UserManage.instance().getUserInfoBean() != null){
                    String alias = UserManage.instance().getUserInfoBean().getAccount();

                    //极光推送
                    JPushInterface.setAlias(this.getContext().getApplicationContext(),1,alias);
                    Prefs.putString("alias", alias);
                    Log.e(TAG, "alias:" + alias);

                }

                // The activity closes only on a 200 reply. On other codes the description is
                // toasted and the user stays on this screen to choose again.
                _mActivity.finish();
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }

        }, error -> {
            mResultQueue.stop();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        });

        mResultQueue.add(myRequest);
    }

    /**
     * 登陆成功之后保存数据
     *
     * @param token
     * @param userInfoBean
     */
    private void addUser(String token, UserInfoBean userInfoBean) {
        // Clears the stored user list, then builds one User from the profile and adds or updates
        // it, taking the token from the login bean rather than from the profile.
        UserOperation.deleteUserList();

        User user = new User();
        user.setUser_id(userInfoBean.getId());
        user.setToken(token);
        user.setRole(userInfoBean.getRole());
        user.setAccount(userInfoBean.getAccount());
        user.setName(userInfoBean.getName());
        user.setPhotourl(userInfoBean.getPhotourl());
        user.setBackground_path(userInfoBean.getBackground_path());
        user.setPersonal_sign(userInfoBean.getPersonal_sign());
        user.setMyFollow(userInfoBean.getMyFollow());
        user.setMyfans(userInfoBean.getMyfans());

        user.setIs_follow(userInfoBean.getIs_follow());
        user.setStatus(userInfoBean.getStatus());
        UserOperation.addOrUpdateUser(user);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_back:
                ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                _mActivity.finish();
                break;
            case R.id.line_parents: //家长
                // The role code is handed to UserManage before branching: "1" for parent here, "2"
                // for teacher below.
                UserManage.instance().checkIdCard("1");
                // With mType "2" the fragment opens ForgetPwdActive and closes at once. Otherwise
                // the profile is loaded, and the activity closes only after a successful reply.
                if (mType.equals("2")) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, ForgetPwdActive.class);
                    _mActivity.finish();
                } else {
                    userInfo();
                }

                break;
            case R.id.line_teacher: //老师
                UserManage.instance().checkIdCard("2");

                if (mType.equals("2")) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, ForgetPwdActive.class);
                    _mActivity.finish();
                } else {
                    userInfo();
                }
                break;
        }
    }

    @Override
    protected void EventBean(BaseEventBusBean event) {

    }

    @Override
    public boolean openEventBus() {
        return false;
    }

    @Override
    public void initPresenter() {

    }


}
