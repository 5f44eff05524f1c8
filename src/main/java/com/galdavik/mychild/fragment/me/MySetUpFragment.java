/*
 * Shows the settings screen for the signed-in user: a header with avatar and name read from
 * UserManage, the app version, the current cache size, and rows that each open another screen.
 * onClick dispatches on the tapped view's id. The logout branch queues a server request through
 * outLogin, then clears the local session, the push alias and the stored user list before
 * finishing the activity. The cache row builds a confirmation dialog in dialog(), and its confirm
 * button clears the cache and measures it again. onResume closes the screen when no user id is
 * held and otherwise rebinds the header, so edits made on other screens show on return.
 */
package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.CacheCleanUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.FeedBackActive;
import com.galdavik.mychild.activity.ForgetPwdActive;
import com.galdavik.mychild.activity.MyChangeInfoActive;
import com.galdavik.mychild.activity.WebActive;
import com.galdavik.mychild.activity.me.ChangePhoneNumActivity;
import com.galdavik.mychild.application.AppUtils;
import com.galdavik.mychild.db.operation.UserOperation;
import com.galdavik.mychild.dialog.Effectstype;
import com.galdavik.mychild.dialog.NiftyDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class MySetUpFragment extends BaseMvpFragment implements View.OnClickListener {
    public static final String TAG = "MySetUpFragment";
    private Button btn_out_login;
    private RelativeLayout relative_service_agreement, relative_change_pwd,relative_change_phone_num;
    private RelativeLayout relative_feedback;
    private RelativeLayout relative_edit;

    /**
     * Set just before each dialog is built in onClick, then read by dialog() as the dialog's show
     * animation.
     */
    private Effectstype effect;
    private NiftyDialogBuilder dialogBuilder;
    private ImageView iv_head;
    private TextView tv_name, tvCacheSize, tv_version;
    private RelativeLayout rl_clean_cache;

    public static MySetUpFragment newInstance() {
        Bundle args = new Bundle();
        MySetUpFragment fragment = new MySetUpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_my_setup;
    }

    @Override
    protected void initView(View view) {
        btn_out_login = view.findViewById(R.id.btn_out_login);
        relative_feedback = view.findViewById(R.id.relative_feedback);
        relative_change_pwd = view.findViewById(R.id.relative_change_pwd);
        relative_edit = view.findViewById(R.id.relative_edit);
        iv_head = view.findViewById(R.id.iv_head);
        tv_name = view.findViewById(R.id.tv_name);
        relative_change_phone_num=view.findViewById(R.id.relative_change_phone_num);
        rl_clean_cache = view.findViewById(R.id.rl_clean_cache);
        tvCacheSize = view.findViewById(R.id.tv_cache_size);
        tv_version = (TextView) view.findViewById(R.id.tv_version);
        // The version name is prefixed to a fixed label and set once, when the view is created.
        tv_version.setText("当前版本:"+ AppUtils.getVerName(_mActivity));
        relative_service_agreement = (RelativeLayout) rootView.findViewById(R.id.relative_service_agreement);
        relative_service_agreement.setOnClickListener(this);

        btn_out_login.setOnClickListener(this);
        relative_feedback.setOnClickListener(this);
        relative_change_pwd.setOnClickListener(this);
        relative_edit.setOnClickListener(this);
        relative_change_phone_num.setOnClickListener(this);
        rl_clean_cache.setOnClickListener(this);
        // The header is bound here and bound again in every onResume.
        initValue();
        // Measuring the cache can throw. A failure only leaves the size label unchanged and does
        // not abort the rest of view setup.
        try {
            tvCacheSize.setText(CacheCleanUtils.getTotalCacheSize(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the user bean held by UserManage on each call, so it picks up changes made by the edit
     * screens. The default head icon shows while the photo loads.
     */
    private void initValue() {
        Glide.with(_mActivity).load(UserManage.instance().getUserInfoBean().getPhotourl())
                .apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(iv_head);
        tv_name.setText(UserManage.instance().getUserInfoBean().getName());
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initLogic() {
        setTitle(R.string.set_up);
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void onPause() {
        setLeancloudPageName("我的设置");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("我的设置");
        super.onResume();

        // A null or empty id means no user is held, so the screen closes instead of binding an
        // empty header.
        if(UserManage.instance().getUserInfoBean().getId()==null||UserManage.instance().getUserInfoBean().getId().equals("")){
            _mActivity.finish();
        }else{
            initValue();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_out_login://退出登录
                // The logout request is queued first, while the session is still in place. The
                // local user state, alias and stored user list are cleared only afterwards.
                outLogin();
                UserManage.instance().outLogin();
                InterfaceManage.getInstance().getOutLogInCallback();
                Prefs.putString("alias", "");
                // Replaces the push alias registered for this device, matching the alias
                // preference that was just cleared.
                JPushInterface.setAlias(this.getContext().getApplicationContext(), 1, "0");
                Prefs.putString(UserKey.USER_MANAGER_KEY, "");
                UserOperation.deleteUserList();
                // The screen closes after logout because everything it shows depends on the user
                // that was just removed.
                _mActivity.finish();
                break;
            case R.id.relative_change_phone_num:
                ActivityGoUtils.getInstance().readyGo(_mActivity, ChangePhoneNumActivity.class);
                break;
            case R.id.relative_change_pwd:
                //角色为3时不能在此修改密码，只提示
                if (UserManage.instance().getUserInfoBean().getRole().equals("3")) {
                    ToastUtils.show("您的身份不能在此修改密码,需要去官网后台修改");
                    return;
                }
                ActivityGoUtils.getInstance().readyGo(_mActivity, ForgetPwdActive.class);
                break;
            case R.id.relative_edit:
                ActivityGoUtils.getInstance().readyGo(_mActivity, MyChangeInfoActive.class);
                break;
            case R.id.relative_feedback://意见反馈
                ActivityGoUtils.getInstance().readyGo(_mActivity, FeedBackActive.class);
                break;
            case R.id.relative_service_agreement://服务协议
                Bundle bd = new Bundle();
                // The agreement opens in WebActive, which receives the address under the key "url"
                // and the page title under "name".
                bd.putString("url", "http://app-web.example/protocol");
                bd.putString("name", "用户服务协议");
                ActivityGoUtils.getInstance().readyGo(_mActivity, WebActive.class, bd);
                break;
            case R.id.rl_clean_cache:
                //弹出对话框
                effect = Effectstype.SlideBottom;
                dialogBuilder = NiftyDialogBuilder.getInstance(getContext());
                // dialog() reads both effect and dialogBuilder, so they must be set before it
                // runs.
                dialog();
                break;

        }
    }

    /**
     * 弹框
     */
    private void dialog() {
        // Cancel only dismisses the dialog. Confirm dismisses it, clears the cache, then measures
        // again so the label shows the remaining size.
        dialogBuilder
                .withTitle(getResources().getString(R.string.tips))
                .withMessage(getResources().getString(R.string.clean_cache_ensure))
                .withMessageColor(R.color.c_666666)
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(effect)
                .withButton1Text(getResources().getString(R.string.cancel))
                .withButton2Text(getResources().getString(R.string.ok))
                .setButton1Click(v -> dialogBuilder.dismiss())
                .setButton2Click(v -> {
                    dialogBuilder.dismiss();
                    CacheCleanUtils.clearAllCache(getContext());
                    try {
                        // Same guarded measurement as in initView. If it throws, the label keeps
                        // its old value.
                        tvCacheSize.setText(CacheCleanUtils.getTotalCacheSize(getContext()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .show();
    }

    /**
     * 退出登录
     */
    private void outLogin() {
        // Sends a loginOut action, encoded by HttpClient.getUrlWithV2 into the param query value.
        // No response listeners are passed, so the reply is not examined. If the JSON cannot be
        // built, an error toast is shown and nothing is sent.
        JSONObject root = new JSONObject();
        try {
            root.put("action", "loginOut");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue querVolley = Volley.newRequestQueue(_mActivity);
        // Each logout gets its own queue, and that queue is stopped as soon as its single request
        // finishes, so its dispatcher threads do not linger.
        querVolley.addRequestFinishedListener(finished -> querVolley.stop());

        String url = "http://app-api.example/?version=v2&param=" + HttpClient.getUrlWithV2(root);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, null, null);
        querVolley.add(request);
    }
}
