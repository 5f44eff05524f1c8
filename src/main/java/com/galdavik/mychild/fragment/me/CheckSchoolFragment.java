/*
 * Lists the accounts held in UserManage's info list and lets the user switch to one of them.
 * Tapping a row makes that account the current UserBean and calls userInfo, which asks the server
 * for the account's full profile over Volley. On result code 200 the profile replaces the stored
 * UserInfoBean, the local User table is rewritten from it, the login callback fires, the push
 * alias is set to the account and the host activity closes. The Volley queue is created on the
 * first request, kept in mQueue and stopped in onDestroy.
 */
package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.UserBean;
import com.galdavik.lib.bean.UserInfoBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.db.entity.User;
import com.galdavik.mychild.db.operation.UserOperation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSchoolFragment extends BaseMvpFragment implements View.OnClickListener {
    public static final String TAG = "CheckSchoolFragment";
    private RecyclerView recyclerView;
    private CheckAdapter checkAdapter;
    /**
     * Created lazily by userInfo and reused for later taps. onDestroy stops it and sets it to
     * null, so a request after that would build a new queue.
     */
    private RequestQueue mQueue;

    public static CheckSchoolFragment newInstance() {
        Bundle args = new Bundle();
        CheckSchoolFragment fragment = new CheckSchoolFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_check_school;
    }

    @Override
    protected void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);

        listenerEvent();
        initAdapter();
    }

    private void initAdapter() {

        // The adapter is built once, together with its layout manager and divider. A later call
        // only refreshes it, so the divider is not added a second time and the list keeps the same
        // adapter.
        if (checkAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            // Rows come from UserManage's info list, one row per account.
            checkAdapter = new CheckAdapter(initItemLayout(), UserManage.instance().getUserInfoBeanList());
            recyclerView.setAdapter(checkAdapter);
        } else {
            checkAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initLogic() {
        setTitle("选择学校");
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    public void initPresenter() {

    }


    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    protected void EventBean(BaseEventBusBean msgEvent) {
    }


    private void userInfo() {
        // The dialog is shown only if it is not already up, so repeated taps do not show it twice.
        // Every exit path below dismisses it: the JSON failure, any server response and a network
        // error.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        JSONObject object = new JSONObject();
        try {

            object.put("action", "userInfo");
            // home_id is the id of the UserBean that the row click has just stored, so this
            // fetches the profile of the chosen account.
            object.put("home_id", UserManage.instance().getUserBean().getId());

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }
        // The queue is built on first use and then shared by all later taps until onDestroy.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        String url = "http://api.app.example/?version=v2&param=" + HttpClient.getUrlWithV2(object);
        Log.e(TAG, "url=" + url);

        MyRequest jsonObjectRequest = new MyRequest(url,
                response -> {
                    progressDialog.dismiss();

                    // Only result code 200 counts as success. Any other code shows the server's
                    // description and leaves the screen open.
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        UserInfoBean userInfoBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(),
                                new TypeToken<UserInfoBean>() {
                                }.getType());
                        // Order matters here. The info bean is stored first so that the null check
                        // and the alias below read the freshly fetched profile. addUser takes its
                        // token from the UserBean set by the row click, not from the fetched
                        // profile.
                        UserManage.instance().setUserInfoBean(userInfoBean);
                        addUser(UserManage.instance().getUserBean().getToken(), userInfoBean);
                        InterfaceManage.getInstance().getLogInCallBack();
                        if (UserManage.instance().getUserInfoBean() != null) {
                            String alias = UserManage.instance().getUserInfoBean().getAccount();
                            // The fetched account becomes the JPush alias with sequence 1, and is
                            // also saved under "alias" in Prefs.
                            JPushInterface.setAlias(getContext().getApplicationContext(), 1, alias);
                            Prefs.putString("alias", alias);
                            Log.e(TAG, "alias:" + alias);
                        }
                        _mActivity.finish();
                    } else {
                        Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    }
                },
                error ->
                {
                    // Network errors show a generic message and dismiss the dialog. The UserBean
                    // that the click stored stays in place.
                    Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
        );
        mQueue.add(jsonObjectRequest);
    }


    /**
     * Rebuilds the local user record. The user table is cleared first, then a single User is
     * written, built from the fetched profile and the given token.
     */
    private void addUser(String token, UserInfoBean userInfoBean) {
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
        int viewId = v.getId();
        switch (viewId) {
            case R.id.img_head:
                break;
        }
    }

    @LayoutRes
    private int initItemLayout() {
        return R.layout.item_check_school;
    }

    /**
     * Binds each UserInfoBean to an item_check_school row: the avatar, the name and a click
     * handler that switches the current account.
     */
    class CheckAdapter extends BaseMyQuickAdapter<UserInfoBean, BaseViewHolder> {

        public CheckAdapter(@LayoutRes int layoutResId, @Nullable List<UserInfoBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, UserInfoBean item, int position) {
            ImageView imageView = helper.getView(R.id.img_head);
            // Skips the image load once the activity is finishing. The placeholder is used while
            // the photo loads.
            if (!_mActivity.isFinishing()) {
                Glide.with(_mActivity).
                        load(item.getPhotourl())
                        .apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(imageView);
            }
            helper.setText(R.id.tv_name, item.getName());
            // The listener is set again on every bind and replaces the previous one, so a recycled
            // row always switches to the item it currently shows.
            helper.getConvertView().setOnClickListener(v -> {
                UserManage.instance().checkIdCard("3");
                UserBean userBean = new UserBean();
                // The new UserBean takes its id, role and token from the row's item. userInfo then
                // reads the id, and addUser the token, back from it.
                userBean.setUserBean(Integer.valueOf(item.getId()), item.getRole(), item.getToken());
                UserManage.instance().setUserBean(userBean);
                userInfo();
            });

        }
    }

    /*
     * 显示自定义标题视图
     * */
    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    private void listenerEvent() {

    }

    @Override
    public void onDestroy() {
        // Stopping the queue and dropping the reference keeps it from outliving the fragment.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }
}
