/*
 * Shows one user's profile page: a header with avatar, background, name, signature, follow and fan
 * counts, and three tabs of child fragments. initView reads the target user id and starting tab
 * from the hosting activity's intent. initLogic then fetches the profile through the shared Volley
 * queue, and the parsed UserInfoBean drives initValue, which redraws every header view. Follow and
 * unfollow clicks send a request and, on success, patch the fan count and follow flag in
 * mUserInfoBean locally before calling initValue again, without refetching the profile. The queue
 * is created on first use and stopped in onDestroy.
 */
package com.galdavik.mychild.fragment.me;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseCommonFragment;
import com.galdavik.lib.base.BaseHomeFragment;
import com.galdavik.lib.bean.UserInfoBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.MyDirectMsgContentActive;
import com.galdavik.mychild.window.EditPopWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class MeInfoFragment extends BaseHomeFragment implements View.OnClickListener {

    public static final String TAG = "MeInfoFragment";
    private ImageButton ib_back;
    private TextView tv_Focus_fans;
    private TextView tv_is_focus;
    private TextView tv_focus;
    private TextView tv_direct_msg;
    private TextView tv_add_record;
    private LinearLayout line_view;
    private ImageView iv_teacher;
    private ImageView iv_backdrop;

    private TextView tv_name;
    private TextView tv_motto;
    private ImageView img_head;
    /**
     * Stays null until the first userInfo response with code 200 arrives, so the follow and
     * direct-message clicks ignore taps until then.
     */
    private UserInfoBean mUserInfoBean;
    /**
     * Holds the "user_id" intent extra as a string; it is sent as home_id when loading the profile
     * and as user_two_id when following or unfollowing.
     */
    public String mUserId;
    private String[] mTitles;
    /**
     * Index of the tab selected first, taken from the "position" extra with 0 as default.
     */
    private int mPosition;
    /**
     * Both requests share this queue; onDestroy stops it and sets it to null.
     */
    private RequestQueue mRequestQueue;

    /**
     * The arguments bundle stays empty, because the fragment reads its inputs from the activity
     * intent instead.
     */
    public static MeInfoFragment newInstance() {
        Bundle args = new Bundle();
        MeInfoFragment fragment = new MeInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView(View root) {
        // Runs before super.initView so mUserId and mPosition are already set for any base-class
        // setup, such as initTab, which reads mPosition.
        initBundel();
        super.initView(root);

        ib_back = root.findViewById(R.id.ib_back);
        tv_name = root.findViewById(R.id.tv_name);
        tv_motto = root.findViewById(R.id.tv_motto);
        tv_Focus_fans = root.findViewById(R.id.tv_Focus_fans);
        tv_is_focus = root.findViewById(R.id.tv_is_focus);
        img_head = root.findViewById(R.id.img_head);
        iv_backdrop = root.findViewById(R.id.iv_backdrop);
        iv_teacher = root.findViewById(R.id.iv_teacher);
        tv_focus = root.findViewById(R.id.tv_focus);
        tv_direct_msg = root.findViewById(R.id.tv_direct_msg);
        line_view = root.findViewById(R.id.line_view);
        tv_add_record = root.findViewById(R.id.tv_add_record);

        // Hides line_view when the profile is the logged-in user's own; the numeric id is turned
        // into a string with +"" so it can be compared with mUserId, e.g. 42 becomes "42".
        line_view.setVisibility(mUserId.equals(UserManage.instance().getUserBean().getId()+"")?View.GONE:View.VISIBLE);

        initListenr();
    }

    private void initBundel() {
        mUserId = _mActivity.getIntent().getStringExtra("user_id");
        mPosition = _mActivity.getIntent().getIntExtra("position",0);
    }

    private void initListenr() {
        ib_back.setOnClickListener(this);
        tv_focus.setOnClickListener(this);
        tv_direct_msg.setOnClickListener(this);
        tv_add_record.setOnClickListener(this);
    }

    @Override
    protected void initLogic() {
        userInfo();
    }

    /**
     * Creates the queue on first use, so requests made after onDestroy has cleared it get a new
     * queue.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity);
        }
        return mRequestQueue;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping halts the queue's dispatchers so queued requests are no longer processed once
        // the fragment is gone.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
    }

    /**
     * Sends {"action":"userInfo","home_id":mUserId}, encoded by HttpClient.getUrlWithV2 into the
     * param query value.
     */
    private void userInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "userInfo");
            jsonObject.put("home_id", mUserId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue mQueue = getRequestQueue();
        final String url = "http://app.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, (String response) -> {
            // Only result code 200 counts as success; the result object is then parsed by gson
            // into a UserInfoBean and the header is filled in.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                mUserInfoBean =gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(),new TypeToken<UserInfoBean>(){}.getType());
                initValue();
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, (VolleyError error) -> {
                ToastUtils.show(R.string.unknown_error);
        });
        mQueue.add(request);
    }

    private void initValue() {
        // Image loads are skipped while the activity is finishing, but the text views below are
        // still set.
        if (!_mActivity.isFinishing()) {
            Glide.with(_mActivity)
                    .load(mUserInfoBean.getPhotourl())
                    .apply(new RequestOptions().placeholder(R.drawable.icon_head_default))
                    .into(img_head);
            Glide.with(_mActivity)
                    .load(mUserInfoBean.getBackground_path())
                    .apply(new RequestOptions().placeholder(R.drawable.me_info_bg))
                    .into(iv_backdrop);
        }
        tv_name.setText(mUserInfoBean.getName());
        tv_motto.setText("个性签名: "+mUserInfoBean.getPersonal_sign());
        // Joins the follow and fan counts into one line, e.g. follows 5 and fans 12 give "关注  5  |
        // 粉丝  12".
        tv_Focus_fans.setText("关注  "+ mUserInfoBean.getMyFollow()+"  |  粉丝  "+ mUserInfoBean.getMyfans());

        // The follow badge is updated only on another user's profile; on the user's own profile it
        // keeps the visibility it has in the layout.
        if (UserManage.instance().getUserBean().getId() != Integer.valueOf(mUserId)) {
            tv_is_focus.setVisibility(mUserInfoBean.getIs_follow().equals("1")? View.VISIBLE : View.GONE);
        }
        // Role "2" shows the teacher icon; any other role hides it.
        iv_teacher.setVisibility(mUserInfoBean.getRole().equals("2") ? View.VISIBLE : View.GONE);

        // is_follow "1" means the viewer already follows this user: the button turns grey, loses
        // the add icon and shows the cancel label. Any other value gives the theme color, the icon
        // and the plain follow label.
        tv_focus.setTextColor(ContextCompat.getColor(_mActivity, mUserInfoBean.getIs_follow().equals("1") ? R.color.c_666666 : R.color.theme));
        Drawable drawable = ContextCompat.getDrawable(_mActivity, R.mipmap.icon_add_focus);
        tv_focus.setCompoundDrawablesWithIntrinsicBounds(mUserInfoBean.getIs_follow().equals("1") ? null : drawable, null, null, null);
        tv_focus.setText(mUserInfoBean.getIs_follow().equals("1") ? "取消关注" : "关注");
    }

    @Override
    protected void onTabSelect(int position) {
        // Clears the message badge on the tab that was just selected.
        mTabLayout.hideMsg(position);
    }

    @Override
    protected void onTabReselect(int position) {

    }

    @Override
    protected void EventBean(BaseEventBusBean event) {

    }

    @Override
    protected void initTab() {
        // Titles come from a resource array and are matched by index with the fragments below, so
        // both must stay in the same order.
        mTitles = _mActivity.getResources().getStringArray(R.array.my_info);

        // Each child fragment is given this fragment as its host.
        setmFragments(new BaseCommonFragment[]{
                MyHomeFragment.newInstance(MeInfoFragment.this),
                MyPhotoFragment.newInstance(MeInfoFragment.this),
                MyVideoFragment.newInstance(MeInfoFragment.this),
        });
        setmTitles(mTitles);
        // Opens the tab chosen by the "position" intent extra.
        setInitChooseTab(mPosition);

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_me_info;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void initToolBar() {
        super.initToolBar();

    }

    @Override
    public boolean showToolBar() {
        // No shared toolbar is used; the page's own ib_back button finishes the activity.
        return false;
    }

    @Override
    public void initPresenter() {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ib_back:
                _mActivity.finish();
                break;
            case R.id.tv_focus://是否关注
                // Logged-out users are sent to the login screen instead of following.
                if (UserManage.instance().isLogin()) {
                    if (mUserInfoBean == null) {
                        break;
                    }
                    // The current state picks the action: "1" sends an unfollow (0), any other
                    // value a follow (1).
                    if (mUserInfoBean.getIs_follow().equals("1")) {
                        addOrCancleFocus(0);
                    } else {
                        addOrCancleFocus(1);
                    }
                } else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                }
                break;
            case R.id.tv_direct_msg://私信
                if (UserManage.instance().isLogin()) {
                    if (mUserInfoBean == null) {
                        break;
                    }
                    // Passes the profile's name, id and avatar to the direct-message screen, with
                    // type "1".
                    Bundle bundle=new Bundle();
                    bundle.putString("name",mUserInfoBean.getName());
                    bundle.putString("user_id",mUserInfoBean.getId());
                    bundle.putString("head_pic",mUserInfoBean.getPhotourl());
                    bundle.putString("type","1");
                    ActivityGoUtils.getInstance().readyGo(_mActivity, MyDirectMsgContentActive.class,bundle);
                } else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                }
                break;
            case R.id.tv_add_record://弹出编辑页
                if (UserManage.instance().isLogin()) {
                    showMoreWindow(view);
                } else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                }
                break;
        }
    }

    private void showMoreWindow(View view) {
        EditPopWindow editPopWindow=new EditPopWindow(_mActivity);
        editPopWindow.showMoreWindow(view);
    }


    private void addOrCancleFocus(int foucsType) {
        // The dialog is shown once and dismissed on every way out: JSON failure, server response
        // and network error.
        if (!progressDialog.isShowing())
            progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            // foucsType 1 sends followAdd; any other value sends followDel.
            if (foucsType == 1) {
                jsonObject.put("action", "followAdd");
            } else {
                jsonObject.put("action", "followDel");
            }
            jsonObject.put("user_two_id", mUserId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }

        RequestQueue mQueue = getRequestQueue();
        final String url = "http://app.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, (String response) -> {
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        if (foucsType == 1) {
                            // The fan count is patched in place instead of refetched, e.g. "12"
                            // becomes "13" after a follow or "11" after an unfollow; initValue
                            // then redraws the header.
                            mUserInfoBean.setMyfans((Integer.valueOf(mUserInfoBean.getMyfans())+1)+"");
                            mUserInfoBean.setIs_follow("1");
                        } else {
                            mUserInfoBean.setMyfans((Integer.valueOf(mUserInfoBean.getMyfans())-1)+"");
                            mUserInfoBean.setIs_follow("0");
                        }
                        initValue();
                    } else {
                        // For a non-200 code, the code goes to tipsUtils.statusErr together with
                        // the index and login activity classes, and then the server's description
                        // is shown.
                        tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                        Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.dismiss();
                }, (VolleyError error) -> {
                    Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                });
        mQueue.add(request);
    }

}
