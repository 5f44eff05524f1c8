package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.CourseCheckBean;
import com.galdavik.lib.bean.UserBean;
import com.galdavik.lib.bean.UserInfoBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.ListDataSave;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.FileUtil;
import com.galdavik.lib.util.NetworkUtils;
import com.galdavik.lib.util.RotateUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.CourseActivity;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.MeInfoActive;
import com.galdavik.mychild.activity.MusicFileListActive;
import com.galdavik.mychild.activity.MyBuyActive;
import com.galdavik.mychild.activity.MyCommentActive;
import com.galdavik.mychild.activity.MyDirectMsgActive;
import com.galdavik.mychild.activity.MyDraftActive;
import com.galdavik.mychild.activity.MyFocusAndFansActive;
import com.galdavik.mychild.activity.MyLikeActive;
import com.galdavik.mychild.activity.MySetUpActive;
import com.galdavik.mychild.activity.MySubActive;
import com.galdavik.mychild.activity.MySystemNoticeActive;
import com.galdavik.mychild.activity.RegisteredActive;
import com.galdavik.mychild.activity.WebActive;
import com.galdavik.mychild.activity.course.CourseReservationActivity;
import com.galdavik.mychild.activity.course.ReservationRecordActivity;
import com.galdavik.mychild.activity.home.MeLikeActivity;
import com.galdavik.mychild.activity.home.MyOfflineActivity;
import com.galdavik.mychild.activity.me.MyChildActivity;
import com.galdavik.mychild.application.AppUtils;
import com.galdavik.mychild.db.entity.User;
import com.galdavik.mychild.db.operation.UserOperation;
import com.galdavik.mychild.dialog.AppealDialog;
import com.galdavik.mychild.dialog.Effectstype;
import com.galdavik.mychild.dialog.NiftyDialogBuilder;
import com.galdavik.mychild.photoPick.PhotoPagerConfig;
import com.galdavik.mychild.window.EditPopWindow;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends BaseMvpFragment implements View.OnClickListener,OnRefreshListener{
    public static final  String TAG="MeFragment";
    private ImageView iv_backdrop;
    private ImageButton ib_back;
    private TextView tv_set_up;
    private TextView tv_name;
    private TextView tv_motto;
    private TextView tv_focus;
    private TextView tv_fans;
    private TextView tv_tips_banned;
    private Button btn_home;
    private Button btn_photo;
    private Button btn_video;
    private Button btn_mychild;
    private Button btn_signIn;
    private RelativeLayout relative_direct_msg;
    private RelativeLayout relative_notice;
    private RelativeLayout relative_comment;
    private RelativeLayout relative_like;
    private RelativeLayout relative_sub;
    private RelativeLayout relative_draft_box;
    private RelativeLayout relative_curr_down;
    private RelativeLayout relative_buy;
    private RelativeLayout relative_play_list;
    private RelativeLayout relative_down_load;
    private RelativeLayout rlMeLike;
    private RelativeLayout relative_course;
    private RelativeLayout rlChangeIdentity;
    private RelativeLayout rlMyChild;
    private RelativeLayout mRlTotal;
    private LinearLayout mLlTotalShow;
    private ImageView img_head,mIvSwitch;
    private ImageView iv_teacher;
    private TextView tv_curr_down;
    private TextView  tv_direct_msg_notice,tv_version;
    private TextView tv_comment_notice,tv_direct_notice_notice,tv_like_notice;
    private SmartRefreshLayout swipeRefreshLayout;
    private TextView tvCurrentIdentity;
    private String currentRole;
    private List<UserBean> listBean;
    ListDataSave dataSave;
    boolean isShow =false;
    //禁言提示框
    private NiftyDialogBuilder dialogBuilder;
    private Effectstype effect;
    private AppealDialog appealDialog;
    private RequestQueue mRequestQueue;

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return mRequestQueue;
    }


    public static MeFragment newInstance() {
        Bundle args = new Bundle();
        MeFragment fragment = new MeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onPause() {
        setLeancloudPageName("我的");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("我的");
        super.onResume();

        initValue();
        if(!UserManage.instance().isLogin()){
            tvCurrentIdentity.setText("");
        }else {
            if(UserManage.instance().getUserBean()!=null&&UserManage.instance().getUserBean().getRole()!=null){
                currentRole=UserManage.instance().getUserBean().getRole();
                if(currentRole.equals("1")){
                    tvCurrentIdentity.setText("家长");
                }else if(currentRole.equals("2")){
                    tvCurrentIdentity.setText("教师");
                }
            }
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

    public void autoRefresh(){
        if( tv_direct_msg_notice !=null){
            swipeRefreshLayout.autoRefresh();
        }
    }

    public void initValue(){

        if(NetworkUtils.isNetworkAvailable(_mActivity)){
            if(UserManage.instance().getUserInfoBean().getId()==null||UserManage.instance().getUserInfoBean().getId().equals("")){
                if(UserManage.instance().isLogin()){
                    userInfo(1);
                }else {
                    tv_name.setText("未登录");
                    tv_motto.setText("个性签名: 未登录");
                    tv_focus.setText("关注    |");
                    tv_fans.setText("  粉丝  ");
                    img_head.setImageResource(R.mipmap.icon_me_head_defalt);
                }
            }else {
                String urlHead=UserManage.instance().getUserInfoBean().getPhotourl();
                try{
                    if(!_mActivity.isFinishing()){
                        Glide.with(_mActivity).load(urlHead).apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(img_head);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                if(UserManage.instance().getUserInfoBean()!=null) {
                    if (TextUtils.isEmpty(UserManage.instance().getUserInfoBean().getName())) {

                        String str = UserManage.instance().getUserInfoBean().getAccount();
                        if(str.length()==11){
                            UserManage.instance().getUserInfoBean().setName(str.substring(0, 3) + "****" + str.substring(str.length() - 4, str.length()));
                        }else {
                            UserManage.instance().getUserInfoBean().setName("昵称");
                        }
                    }
                    tv_name.setText(!TextUtils.isEmpty(UserManage.instance().getUserInfoBean().getName()) ? UserManage.instance().getUserInfoBean().getName():"昵称");
                    tv_motto.setText("个性签名: " + UserManage.instance().getUserInfoBean().getPersonal_sign());
                    tv_focus.setText("关注  " + UserManage.instance().getUserInfoBean().getMyFollow() + "  |");
                    tv_fans.setText("  粉丝  " + UserManage.instance().getUserInfoBean().getMyfans());
                    tv_tips_banned.setVisibility(UserManage.instance().getUserInfoBean().getStatus().equals("1") ? View.GONE : View.VISIBLE);
                    tv_tips_banned.setText(UserManage.instance().getUserInfoBean().getStatus().equals("0") ? "禁言" : "禁用");
                    iv_teacher.setVisibility(UserManage.instance().getUserInfoBean().getRole().equals("2")?View.VISIBLE:View.GONE);


                }
            }
        }else {
            List<User> user_list= UserOperation.queryUserList();
            if(user_list.size()>0){
                User user=user_list.get(0);
                if (TextUtils.isEmpty(user.getName())) {

                    String str = user.getAccount();
                    if(str!=null&&str.length()==11){
                        user.setName(str.substring(0, 3) + "****" + str.substring(str.length() - 4, str.length()));
                    }else {
                        user.setName("昵称");
                    }
                }
                tv_name.setText(!TextUtils.isEmpty(user.getName()) ? user.getName():"昵称");
                tv_motto.setText("个性签名: " + user.getPersonal_sign());
                tv_focus.setText("关注  " + user.getMyFollow() + "  |");
                tv_fans.setText("  粉丝  " + user.getMyfans());
                tv_tips_banned.setVisibility(user.getStatus().equals("1") ? View.GONE : View.VISIBLE);
                tv_tips_banned.setText(user.getStatus().equals("0") ? "禁言" : "禁用");
                iv_teacher.setVisibility(user.getRole().equals("2")?View.VISIBLE:View.GONE);


                String urlHead=user.getPhotourl();
                try{
                    if(!_mActivity.isFinishing()){
                        Glide.with(_mActivity).load(urlHead).apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(img_head);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }else {
                tv_name.setText("未登录");
                tv_motto.setText("个性签名: 未登录");
                tv_focus.setText("关注    |");
                tv_fans.setText("  粉丝  ");
                img_head.setImageResource(R.mipmap.icon_me_head_defalt);
            }

        }



    }

    private void userInfo(int state) {
        JSONObject params = new JSONObject();
        try {
            params.put("action", "userInfo");
            params.put("home_id", UserManage.instance().getUserBean().getId());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue mQueue = getRequestQueue();
        String url = "http://main.app.example/?version=v2&param=" + HttpClient.getUrlWithV2(params);
        Log.e(TAG,"url="+url);
        MyRequest request=new MyRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG,"response="+response);
                if (jsonHandlerUtils.getResultCode(response) == 200) {
                    Type type = new TypeToken<UserInfoBean>() {
                    }.getType();
                    UserInfoBean bean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), type);
                    Log.e(TAG,"切换身份5"+bean.getId());
                    UserManage.instance().setUserInfoBean(bean);
                    Log.e(TAG,"切换身份6");
                    if(state==1){
                        initValue();
                        return;
                    }else if(state==2){
                        tvCurrentIdentity.setText("老师");
                        currentRole="2";
                        EventBus.getDefault().post(new BaseEventBusBean(20));
                        ToastUtils.show("当前是老师身份");
                    }else if (state==3){
                        tvCurrentIdentity.setText("家长");
                        currentRole="1";
                        EventBus.getDefault().post(new BaseEventBusBean(20));
                        ToastUtils.show("当前是家长身份");
                    }

                    addUser(UserManage.instance().getUserBean().getToken(),bean);
                    InterfaceManage.getInstance().getLogInCallBack();
                    initValue();

                } else {
                    tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }
        });
        mQueue.add(request);
    }

    //添加用户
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



    private void myNotice() {
        JSONObject params = new JSONObject();
        try {
            params.put("action", "myNotice");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.finishRefresh();
            return;
        }
        RequestQueue mQueue = getRequestQueue();
        String url = "http://main.app.example/?version=v2&param=" + HttpClient.getUrlWithV2(params);
        Log.e(TAG,"url="+url);
        MyRequest request = new MyRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (jsonHandlerUtils.getResultCode(response) == 200) {
                    JSONObject jsonObject=jsonHandlerUtils.toJsonObjectResult(response);
                    int notice_letter=jsonObject.optInt("myLetter",0);
                    int notice_like=jsonObject.optInt("myLike",0);
                    int notice_comment=jsonObject.optInt("myComment",0);
                    int notice_notice=jsonObject.optInt("myNotice",0);

                    tv_direct_msg_notice.setVisibility(notice_letter==0?View.GONE:View.VISIBLE);
                    tv_comment_notice.setVisibility(notice_comment==0?View.GONE:View.VISIBLE);
                    tv_like_notice.setVisibility(notice_like==0?View.GONE:View.VISIBLE);
                    tv_direct_notice_notice.setVisibility(notice_notice==0?View.GONE:View.VISIBLE);


                } else {
                    tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                    if( jsonHandlerUtils.getResultCode(response)==904)
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();

                }
                swipeRefreshLayout.finishRefresh();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.finishRefresh();
            }
        });
        mQueue.add(request);
    }
    @Override
    protected void immersionInit() {
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarDarkFont(true)
                .init();
    }
    @Override
    public void initPresenter() {
    }
    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public int getToolBarResId() {
        return super.getToolBarResId();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_me;
    }

    @Override
    protected void initView(View view) {
        img_head=view.findViewById(R.id.img_head);
        iv_backdrop=view.findViewById(R.id.iv_backdrop);
        ib_back=view.findViewById(R.id.ib_back);
        tv_set_up=view.findViewById(R.id.tv_set_up);
        tv_name =view.findViewById(R.id.tv_name);
        tv_motto=view.findViewById(R.id.tv_motto);
        tv_focus=view.findViewById(R.id.tv_focus);
        tv_focus=view.findViewById(R.id.tv_focus);
        tv_fans=view.findViewById(R.id.tv_fans);
        tv_tips_banned=view.findViewById(R.id.tv_tips_banned);
        btn_home=view.findViewById(R.id.btn_home);
        btn_photo=view.findViewById(R.id.btn_photo);
        btn_video=view.findViewById(R.id.btn_video);
        btn_mychild=view.findViewById(R.id.btn_mychild);

        relative_direct_msg=view.findViewById(R.id.relative_direct_msg);
        relative_notice=view.findViewById(R.id.relative_notice);
        relative_comment=view.findViewById(R.id.relative_comment);
        relative_like=view.findViewById(R.id.relative_like);

        relative_sub=view.findViewById(R.id.relative_sub);
        relative_draft_box=view.findViewById(R.id.relative_draft_box);
        relative_curr_down=view.findViewById(R.id.relative_curr_down);
        relative_buy=view.findViewById(R.id.relative_buy);

        relative_play_list=view.findViewById(R.id.relative_play_list);
        relative_down_load=view.findViewById(R.id.relative_down_load);
        rlMeLike=view.findViewById(R.id.relative_me_like);
        iv_teacher=view.findViewById(R.id.iv_teacher);
        tv_curr_down=view.findViewById(R.id.tv_curr_down);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        tv_direct_msg_notice=view.findViewById(R.id.tv_direct_msg_notice);
        tv_comment_notice=view.findViewById(R.id.tv_comment_notice);
        tv_like_notice=view.findViewById(R.id.tv_like_notice);
        tv_direct_notice_notice=view.findViewById(R.id.tv_direct_notice_notice);

        rlChangeIdentity = view.findViewById(R.id.relative_change_identity);
        tvCurrentIdentity = view.findViewById(R.id.tv_current_identity);
        rlMyChild = view.findViewById(R.id.relative_mychild);

        mRlTotal = view.findViewById(R.id.relative_mychild_total);
        mLlTotalShow = view.findViewById(R.id.ll_mychild);
        mRlTotal.setOnClickListener(this);
        mIvSwitch = view.findViewById(R.id.iv_switch);

        btn_signIn = view.findViewById(R.id.btn_signIn);
        relative_course = view.findViewById(R.id.relative_course);


        tv_version=view.findViewById(R.id.tv_version);
        tv_version.setText("当前版本:"+AppUtils.getVerName(_mActivity));

        if(UserManage.instance().getUserBean()!=null&&UserManage.instance().getUserBean().getRole()!=null){
            currentRole=UserManage.instance().getUserBean().getRole();
            if(currentRole.equals("1")){
                tvCurrentIdentity.setText("家长");
            }else if(currentRole.equals("2")){
                tvCurrentIdentity.setText("教师");
            }
        }


        ib_back.setOnClickListener(this);
        iv_backdrop.setOnClickListener(this);
        tv_set_up.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        tv_motto.setOnClickListener(this);
        tv_focus.setOnClickListener(this);
        tv_fans.setOnClickListener(this);
        btn_home.setOnClickListener(this);
        btn_photo.setOnClickListener(this);
        btn_video.setOnClickListener(this);
        btn_mychild.setOnClickListener(this);
        relative_direct_msg.setOnClickListener(this);
        relative_notice.setOnClickListener(this);
        relative_comment.setOnClickListener(this);
        relative_like.setOnClickListener(this);
        relative_sub.setOnClickListener(this);
        relative_draft_box.setOnClickListener(this);
        relative_curr_down.setOnClickListener(this);
        relative_buy.setOnClickListener(this);
        relative_play_list.setOnClickListener(this);
        relative_down_load.setOnClickListener(this);
        img_head.setOnClickListener(this);
        tv_tips_banned.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.autoRefresh();
        rlChangeIdentity.setOnClickListener(this);
        rlMyChild.setOnClickListener(this);
        rlMeLike.setOnClickListener(this);
        btn_signIn.setOnClickListener(this);
        relative_course.setOnClickListener(this);

        dataSave=new ListDataSave(_mActivity,"login_fragment");
        listBean=new ArrayList<>();

    }

    @Override
    public void initToolBar() {
    }

    @Override
    protected void initLogic() {

    }
    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    protected void EventBean(BaseEventBusBean bean) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_home:
                if(!UserManage.instance().isLogin()){
                    ActivityGoUtils.getInstance().readyGo(_mActivity,LoginActive.class);
                }else {
                    Bundle bundle=new Bundle();
                    bundle.putInt("position",0);
                    bundle.putString("user_id",""+UserManage.instance().getUserInfoBean().getId());
                    ActivityGoUtils.getInstance().readyGo(_mActivity,MeInfoActive.class,bundle);
                }
                break;
            case R.id.btn_mychild:
                if(!UserManage.instance().isLogin()){
                    ActivityGoUtils.getInstance().readyGo(_mActivity,LoginActive.class);
                }else {
                    Bundle bundle=new Bundle();
                    bundle.putInt("position",3);
                    bundle.putString("user_id",""+UserManage.instance().getUserInfoBean().getId());
                    ActivityGoUtils.getInstance().readyGo(_mActivity,MeInfoActive.class,bundle);
                }
                break;
            case R.id.btn_photo:
                if(!UserManage.instance().isLogin()){
                    ActivityGoUtils.getInstance().readyGo(_mActivity,LoginActive.class);
                }else {
                    Bundle bundle=new Bundle();
                    bundle.putInt("position",1);
                    bundle.putString("user_id",""+UserManage.instance().getUserInfoBean().getId());
                    ActivityGoUtils.getInstance().readyGo(_mActivity,MeInfoActive.class,bundle);
                }
                break;
            case R.id.btn_signIn:
                if(!UserManage.instance().isLogin()){
                    ActivityGoUtils.getInstance().readyGo(_mActivity,LoginActive.class);
                }else {
                    showMoreWindow(v);
                }
                break;
            case R.id.btn_video:
                if(!UserManage.instance().isLogin()){
                    ActivityGoUtils.getInstance().readyGo(_mActivity,LoginActive.class);
                }else {
                    Bundle bundle=new Bundle();
                    bundle.putInt("position",2);
                    bundle.putString("user_id",""+UserManage.instance().getUserInfoBean().getId());
                    ActivityGoUtils.getInstance().readyGo(_mActivity,MeInfoActive.class,bundle);
                }
                break;
            case R.id.ib_back:
                _mActivity.finish();
                break;
            case R.id.img_head:
                if(!UserManage.instance().isLogin()){
                    ActivityGoUtils.getInstance().readyGo(_mActivity,LoginActive.class);
                }else if(!TextUtils.isEmpty(UserManage.instance().getUserInfoBean().getPhotourl())){
                    ArrayList<String> imgBList = new ArrayList<String>() {
                        {
                            add(UserManage.instance().getUserInfoBean().getPhotourl());


                        }
                    };
                    ArrayList<String> imgSList = new ArrayList<String>() {
                        {
                            add(UserManage.instance().getUserInfoBean().getPhotourl());


                        }
                    };
                    PhotoToView(imgBList, 0, FileUtil.IMGPATH, imgSList);
                }
                break;
            case R.id.tv_set_up:
                ActivityGoUtils.getInstance().readyGo(_mActivity,MySetUpActive.class);
                break;
            case R.id.tv_name:
                if(!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                }
                break;
            case R.id.tv_tips_banned:
                if(!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                }else {
                    Banned();
                }
                break;

            case R.id.tv_focus:
                if(!UserManage.instance().isLogin()){
                    ActivityGoUtils.getInstance().readyGo(_mActivity,LoginActive.class);
                }else {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "1");
                        ActivityGoUtils.getInstance().readyGo(_mActivity, MyFocusAndFansActive.class,bundle);

                }
                break;
            case R.id.tv_fans:
                if(!UserManage.instance().isLogin()){
                    ActivityGoUtils.getInstance().readyGo(_mActivity,LoginActive.class);
                }else {
                    Bundle bundle=new Bundle();
                    bundle.putString("type","2");
                    ActivityGoUtils.getInstance().readyGo(_mActivity,MyFocusAndFansActive.class,bundle);
                }
                break;

            case R.id.relative_direct_msg:
                if(!UserManage.instance().isLogin()){
                    ActivityGoUtils.getInstance().readyGo(_mActivity,LoginActive.class);
                }else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity,MyDirectMsgActive.class);
                }
                break;
            case R.id.relative_notice:
                if(!UserManage.instance().isLogin()){
                    ActivityGoUtils.getInstance().readyGo(_mActivity,LoginActive.class);
                }else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity,MySystemNoticeActive.class);
                }
                break;
            case R.id.relative_comment:
                if(!UserManage.instance().isLogin()){
                    ActivityGoUtils.getInstance().readyGo(_mActivity,LoginActive.class);
                }else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity,MyCommentActive.class);
                }
                break;
            case R.id.relative_like:
                if(!UserManage.instance().isLogin()){
                    ActivityGoUtils.getInstance().readyGo(_mActivity,LoginActive.class);
                }else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity,MyLikeActive.class);
                }
                break;

            case R.id.relative_sub:
                if(!UserManage.instance().isLogin()){
                    ActivityGoUtils.getInstance().readyGo(_mActivity,LoginActive.class);
                }else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity,MySubActive.class);
                }
                break;
            case R.id.relative_draft_box:
                if(!UserManage.instance().isLogin()){
                    ActivityGoUtils.getInstance().readyGo(_mActivity,LoginActive.class);
                }else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity,MyDraftActive.class);
                }
                break;
            case R.id.relative_curr_down:
                if(!UserManage.instance().isLogin()){
                    ActivityGoUtils.getInstance().readyGo(_mActivity,LoginActive.class);
                }else {
                    Bundle bundle=new Bundle();
                    bundle.putString("url", "http://www.app.example/yuyue.php");
                    bundle.putString("name", _mActivity.getString(R.string.my_curr_down));
                    ActivityGoUtils.getInstance().readyGo(_mActivity, WebActive.class, bundle);
                }
                break;
            case R.id.relative_buy:
                if(!UserManage.instance().isLogin()){
                    ActivityGoUtils.getInstance().readyGo(_mActivity,LoginActive.class);
                }else{
                    ActivityGoUtils.getInstance().readyGo(_mActivity,MyBuyActive.class);
                }
                break;
            case R.id.relative_course:
                if(UserManage.instance().isLogin()) {
                    if(UserManage.instance().getUserBean().getRole().equals("1")) {
                        courseCheck();
                    }else {
                        ToastUtils.show("仅对家长开放");
                    }
                }else {
                    Bundle bundle=new Bundle();
                    bundle.putString("page_type", "2");
                    ActivityGoUtils.getInstance().readyGo(_mActivity,RegisteredActive.class,bundle);
                }

                break;
            case R.id.relative_change_identity:
                if(!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                }else {
                    String user_list = Prefs.getString(UserKey.USER_MANAGER_KEY, "");
                        UserManage.instance().userBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(user_list).toString(), new TypeToken<List<UserBean>>() {
                        }.getType());
                    UserManage.instance().setUserBeanList(UserManage.instance().userBeanList);

                    if(UserManage.instance().userBeanList.size()>1){
                        if(!TextUtils.isEmpty(currentRole)) {
                            if (currentRole.equals("1")) {
                                UserManage.instance().checkIdCard(_mActivity, "2");
                                userInfo(2);
                            } else if (currentRole.equals("2")) {
                                UserManage.instance().checkIdCard(_mActivity, "1");
                                userInfo(3);
                            }
                        }else {
                            ToastUtils.show("请刷新后重试!");
                        }
                    }else {
                        ToastUtils.show("您当前只有一个身份!");
                    }
                }


                break;
            case R.id.relative_down_load:
                if(!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                }else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity,MyOfflineActivity.class);
                }
                break;
            case R.id.relative_play_list:
                if(!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                }else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity,MusicFileListActive.class);
                }
                break;
            case R.id.relative_mychild_total:
                if(isShow){
                    mLlTotalShow.setVisibility(View.GONE);
                    RotateUtils.rotateArrow(mIvSwitch,true);
                }else {
                    mLlTotalShow.setVisibility(View.VISIBLE);
                    RotateUtils.rotateArrow(mIvSwitch,false);
                }
                isShow=!isShow;
                break;
            case R.id.relative_me_like:
                if(!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                }else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, MeLikeActivity.class);
                }
                break;
            case R.id.relative_mychild:
                if(!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                }else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, MyChildActivity.class);
                }
                break;

        }
    }


    private void showMoreWindow(View view) {
        EditPopWindow popWindow = new EditPopWindow(_mActivity);
        popWindow.showMoreWindow(view);
    }


    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        if(NetworkUtils.isNetworkAvailable(_mActivity)&&!TextUtils.isEmpty(UserManage.instance().getUserBean().getToken())){
            myNotice();
            initValue();
        }else {
            initValue();
            swipeRefreshLayout.finishRefresh();
        }

    }

    /**
     * 禁言原因
     */
    private void Banned() {
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject params = new JSONObject();
        try {
            params.put("action", "myReason");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }
        RequestQueue mQueue = getRequestQueue();
        String url = "http://main.app.example/?version=v2&param=" + HttpClient.getUrlWithV2(params);
        Log.e(TAG,"url="+url);
        MyRequest request = new MyRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (jsonHandlerUtils.getResultCode(response) == 200) {
                    JSONObject jsonObject=jsonHandlerUtils.toJsonObjectResult(response);
                    String shut_up=jsonObject.optString("shut_up");
                    String disable=jsonObject.optString("disable");
                    //status用户状态: 1-正常,0-禁言,-1-禁用
                    if(UserManage.instance().getUserInfoBean().getStatus().equals("0")){
                        bannedTips(shut_up);
                    }else if(UserManage.instance().getUserInfoBean().getStatus().equals("-1")){
                        bannedTips(disable);
                    }

                }
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
        mQueue.add(request);
    }

    private void bannedTips( String message) {
        dialogBuilder=NiftyDialogBuilder.getInstance(_mActivity);
        effect=Effectstype.SlideBottom;
        dialogBuilder.withTitle("禁言提醒")
                .withMessage(message)
                .withMessageColor(R.color.c_666666)
                .isCancelableOnTouchOutside(true)
                .isCancelable(true)
                .withEffect(effect)
                .withButton2Text("去申诉")
                .withButton1Text("取消")
                .setButton1Click(view -> dialogBuilder.dismiss())
                .setButton2Click(view -> {
                    appealDialog = new AppealDialog(_mActivity);
                    appealDialog.show();
                    appealDialog.setOnItemClickListener(position -> {
                        if (position == 1) {

                            if (appealDialog.getAppealContent().equals("")) {
                                ToastUtils.show("请输入申诉原因");
                                return;
                            }else {
                                appeal(appealDialog.getAppealContent());
                                appealDialog.dismiss();
                            }
                        }
                    });
                    dialogBuilder.dismiss();
                })
                .show();
    }
    /**投诉和申诉*/
    private void appeal(String content) {
        progressDialog.show();
        JSONObject params = new JSONObject();
        try {
            params.put("action", "userComplain");
            params.put("user_notice_id", "");
            params.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }
        RequestQueue mQueue = getRequestQueue();
        String url = "http://main.app.example/?version=v2&param=" + HttpClient.getUrlWithV2(params);
        Log.e(TAG,"url="+url);
        MyRequest request = new MyRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (jsonHandlerUtils.getResultCode(response) == 200) {
                    ToastUtils.show("已申诉，请等待...");
                } else {
                    tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                    if( jsonHandlerUtils.getResultCode(response)==904)
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();

                }
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
        mQueue.add(request);
    }


    protected void PhotoToView(ArrayList<String> imgBList, int pos, String path, ArrayList<String> imgSList) {
        new PhotoPagerConfig.Builder(_mActivity)
                .setBigImageUrls(imgBList)
                .setSmallImageUrls(imgSList)
                .setSavaImage(true)
                .setPosition(pos)
                .setSaveImageLocalPath(path)
                .setOpenDownAnimate(true)
                .build();
    }

    private void courseCheck() {
        JSONObject request=new JSONObject();
        try {
            request.put("action", "MCcourseCheck");
            request.put("mobile", UserManage.instance().getUserInfoBean().getAccount());

        }catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        RequestQueue mQueue = getRequestQueue();
        String url = "http://course.app.example/?param=" + request.toString();
        Log.e(TAG, "url:" + url);
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
        MyRequest stringRequest = new MyRequest(url, new Response.Listener<String>() {

            public void onResponse(String response) {
                if(progressDialog.isShowing()) {
                    progressDialog.hide();
                }

                if (jsonHandlerUtils.getResultCode(response) == 200) {
                    Log.e(TAG, "response:" + response);

                    Type type = new TypeToken<CourseCheckBean>() {
                    }.getType();
                    CourseCheckBean bean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), type);
                    if(bean!=null){
                        if(bean.getCourse_num().equals("0")){
                            //未预约课程
                            if(bean.getReservation_num().equals("0")){
                                //未预约过
                                ActivityGoUtils.getInstance().readyGo(_mActivity, CourseReservationActivity.class);

                            }else {
                                //预约过
                                ActivityGoUtils.getInstance().readyGo(_mActivity, ReservationRecordActivity.class);

                            }

                        }else {
                            //已预约课程
                            ActivityGoUtils.getInstance().readyGo(_mActivity, CourseActivity.class);


                        }

                    }

                } else {
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
              public void onErrorResponse(VolleyError error) {
                  if(progressDialog.isShowing()) {
                      progressDialog.hide();
                  }
                  Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }
        });
        mQueue.add(stringRequest);

    }
}
