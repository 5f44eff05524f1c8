/*
 * Edits the signed-in user's name, motto, avatar and background, and lists the user's babies.
 * initView fills the fields from the cached user info, builds the baby list and requests it from
 * the server. Tapping the avatar or the backdrop records which image is being changed (mType) and
 * the crop ratio, then opens a popup to pick from the gallery or the camera. upLoadFile sends the
 * chosen image and stores the returned server path in photourl or background_path. The toolbar's
 * save button sends the text fields and both paths, then on success copies them into the cached
 * user info and closes the activity. Every Volley request here shares one lazily built queue,
 * which is stopped in onDestroy.
 */
package com.galdavik.mychild.fragment.me;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.PictureConfig;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.BabyListBean;
import com.galdavik.lib.bean.ResFileBean;
import com.galdavik.lib.manage.BabyListManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.MyHttpCycleContext;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.BabyDetailActivity;
import com.galdavik.mychild.adapter.BabyListAdapter;
import com.galdavik.mychild.window.EditUserInfoPopupWindow;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改资料和宝宝
 */
public class MyChangeInfoFragment extends BaseMvpFragment implements View.OnClickListener, MyHttpCycleContext {

    public static final String TAG = "MyChangeInfoFragment";
    /**
     * Unique to each instance because it uses hashCode; getHttpTaskKey returns it, and upLoadFile
     * passes this fragment into RequestParams as the HTTP cycle context.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();
    private RequestQueue mRequestQueue;
    private ImageView iv_backdrop,img_head;
    private EditText edit_name,edit_motto;
    /**
     * The server-side paths from a successful upload. They stay empty until an upload succeeds and
     * are sent as they are in the save request.
     */
    private String background_path="";
    private String photourl="";
    private String mName = "";
    private String mMotto = "";
    /**
     * Set in onClick before the picker opens and read when the upload succeeds, to decide whether
     * the returned path belongs to the avatar or the background.
     */
    private int mType = 0;//0 背景 1 头像

    /**
     * Set in onClick and passed to withAspectRatio in both the gallery and the camera paths.
     */
    private int x = 0;//默认为0 裁剪比例
    private int y = 0;

    /*显示修改图片用*/
    private String showBackgroundPath="";
    private String showPhotourl="";


    //宝宝列表
    private BabyListAdapter babyListAdapter;
    /**
     * Starts as an empty list for the adapter; after the baby list loads it is replaced by the
     * list held in BabyListManager.
     */
    private List<BabyListBean> babyList = new ArrayList<>();
    private RecyclerView mRvBaby;


    public MyChangeInfoFragment() {
    }

    public static MyChangeInfoFragment newInstance() {
        Bundle args = new Bundle();
        MyChangeInfoFragment fragment = new MyChangeInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Context getContext() {
        return _mActivity;
    }

    @Override
    public String getHttpTaskKey() {
        return HTTP_TASK_KEY;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_my_change_info;
    }

    @Override
    protected void immersionInit() {
    }

    @Override
    public void initPresenter() {
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    public void onPause() {
        setLeancloudPageName("我的-个人资料");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("我的-个人资料");
        super.onResume();

    }

    /**
     * initAdapter runs before initData, so the adapter already exists when the response arrives
     * and calls initAdapter again through its update branch.
     */
    @Override
    protected void initView(View view) {
        iv_backdrop=view.findViewById(R.id.iv_backdrop);
        img_head=view.findViewById(R.id.img_head);

        edit_name=view.findViewById(R.id.edit_name);
        edit_motto=view.findViewById(R.id.edit_motto);

        iv_backdrop.setOnClickListener(this);
        img_head.setOnClickListener(this);

        //获取宝宝列表
        mRvBaby=view.findViewById(R.id.rv_baby_list);
        initAdapter();
        initData();

        initValue();
    }

    /**
     * The first call builds the adapter and the vertical layout; later calls only hand the current
     * babyList to the existing adapter and refresh it.
     */
    private void initAdapter() {
        if(babyListAdapter==null){
            babyListAdapter = new BabyListAdapter(babyList);
            LinearLayoutManager linearLayoutManagerBaby = new LinearLayoutManager(_mActivity);
            linearLayoutManagerBaby.setOrientation(RecyclerView.VERTICAL);
            mRvBaby.setLayoutManager(linearLayoutManagerBaby);
            /*此行代码可以解决RecyclerView嵌套ScrollView的焦点问题*/
            mRvBaby.setFocusable(false);
            /*此行代码可以解决RecyclerView滑动不流畅的问题*/
            mRvBaby.setNestedScrollingEnabled(false);
            mRvBaby.setAdapter(babyListAdapter);

            mRvBaby.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Bundle mBundle=new Bundle();

                    /*宝宝id*/
                    mBundle.putString("student_id",babyList.get(position).getId());
                    ActivityGoUtils.getInstance().readyGo(_mActivity, BabyDetailActivity.class,mBundle);
                }
            });
        }else{
            babyListAdapter.setNewData(babyList);
            babyListAdapter.notifyDataSetChanged();
        }
    }


    /*初始化宝宝列表*/
    private void initData() {
        JSONObject postData = new JSONObject();
        try {
            postData.put("action", "MCstudentList");
            postData.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestQueue queue = getRequestQueue(_mActivity);
        String url = "http://api.service.example/?param=" + postData.toString();
        Log.e(TAG, "url:" + url);

        MyRequest stringRequest = new MyRequest(url,

                response -> {

                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        Log.e(TAG, "response:" + response);
                        Type type = new TypeToken<List<BabyListBean>>() {
                        }.getType();
                        // The parsed list is stored in the shared BabyListManager and then read
                        // back, so other screens using the manager see the same data.
                        BabyListManager.getInstance().setBabyListBeanList(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),type));

                        babyList=BabyListManager.getInstance().getBabyListBeanList();
                        initAdapter();
                    } else {
                        Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    }

                }, e -> ToastUtils.show(R.string.unknown_error));

        queue.add(stringRequest);

    }

    /**
     * The avatar loads only while the activity is not finishing, since Glide is tied to the
     * activity; the name and motto fields are filled either way.
     */
    private void initValue(){
        if (!_mActivity.isFinishing()) {

            /*头像*/
            Glide.with(_mActivity)//glide加载其他资源
                    .load(UserManage.instance().getUserInfoBean().getPhotourl())
                    .apply(new RequestOptions().placeholder(R.mipmap.icon_me_head_defalt))
                    .into(img_head);

        }

        edit_name.setText(UserManage.instance().getUserInfoBean().getName());
        edit_motto.setText(UserManage.instance().getUserInfoBean().getPersonal_sign());



    }

    @Override
    protected void initLogic() {
        // The title shows the cached name as it was when the screen opened; a successful save
        // updates the cache but then closes the screen.
        setTitle(UserManage.instance().getUserInfoBean().getName());
        showBackButton(R.mipmap.icon_black_back);
        getToolbar().setBackgroundResource(R.color.theme);

        tv_rightTitle.setTextColor(ContextCompat.getColor(_mActivity,R.color.white));

        setRightTitle(_mActivity.getString(R.string.save), view -> {

            chengeUserInfo();
        });

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    /**
     * Choosing one image clears the pending result of the other. For example, uploading a backdrop
     * and then tapping the avatar empties background_path and showBackgroundPath, so a save sends
     * only the new avatar path.
     */
    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.img_head){
            mType=1;//头像
            background_path="";
            showBackgroundPath="";


            x = 3;
            y = 2;
            shoot();


        }else if(view.getId()==R.id.iv_backdrop){
            mType=0;//背景
            photourl="";
            showPhotourl="";
            x = 0;
            y = 0;
            shoot();
        }

    }

    /**
     * The popup is anchored under the avatar. Item 0 opens the gallery and item 1 the camera;
     * other positions are ignored. Both pickers are started from the activity with CHOOSE_REQUEST,
     * so the result goes to the activity and not to this fragment.
     */
    private void shoot() {
        EditUserInfoPopupWindow editUserInfoPopupWindow = new EditUserInfoPopupWindow(getContext());
        editUserInfoPopupWindow.showAsDropDown(img_head);
        editUserInfoPopupWindow.setOnItemClickListener(new EditUserInfoPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        photo();
                        break;
                    case 1:
                        // 进入相机
                        PictureSelector.create(_mActivity)
                                .openCamera(PictureMimeType.ofImage())
                                .enableCrop(true)// 是否裁剪 true or false
                                .withAspectRatio(x, y)
                                .compress(true)// 是否压缩 true or false
                                .glideOverride(160, 160)// int glide加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                                .forResult(PictureConfig.CHOOSE_REQUEST, "1");
                        break;
                    default:
                        break;
                }
            }
        });
    }


        /**
         * Exactly one image is selected, with cropping and compression on, so the result carries a
         * cut path as upLoadFile expects.
         */
        private void photo() {
            // 进入相册
            PictureSelector.create(_mActivity)
                    .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .maxSelectNum(1)// 最大图片选择数量，选择的图片张数受限于服务器
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(3)// 每行显示个数
                    .selectionMode(2)// 多选 or 单选
                    .previewImage(true)// 是否可预览图片
                    .isCamera(false)// 是否显示拍照按钮
                    .enableCrop(true) // 是否裁剪
                    .withAspectRatio(x, y)  //xy的比例
                    .compress(true)// 是否压缩 true or false
                    .glideOverride(160, 160)// int glide加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                    .previewEggs(true)// 预览和编辑的界面是否有底部控件，已经标题栏
                    .forResult(PictureConfig.CHOOSE_REQUEST, "1");
        }


    /*请求保存*/
    private void chengeUserInfo() {


        mName = edit_name.getText().toString().trim();
        mMotto = edit_motto.getText().toString().trim();

        final String newName;
        // newName and motto are final copies, so the response lambda writes the values that were
        // actually sent even if the fields change meanwhile.
        final String motto = mMotto;
        if (!TextUtils.isEmpty(mName)) {
            newName = mName;
        } else {//如果没有输入姓名
            String remUserId=UserManage.instance().getUserInfoBean().getAccount();

            if(remUserId.length()==11) {
                newName = remUserId.substring(0, 3)+"****"+
                        remUserId.substring(remUserId.length()-4, remUserId.length());
            }else{
                newName = "昵称";
            }
        }

        JSONObject postData = new JSONObject();
        try {
            postData.put("action", "updateInfo");
            postData.put("name", newName);
            // Both paths are always sent, even when empty; they are filled only by a successful
            // upload since the last tap on the avatar or backdrop.
            postData.put("photourl", photourl);
            postData.put("personal_sign", motto);
            postData.put("background_path", background_path);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestQueue queue = getRequestQueue(_mActivity);
        String url = "http://main.service.example/?version=v2&param=" + HttpClient.getUrlWithV2(postData);

        Log.e(TAG, "url=" + url);

        MyRequest stringRequest = new MyRequest(url,
                response -> {
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        UserManage.instance().getUserInfoBean().setName(newName);
                        UserManage.instance().getUserInfoBean().setPersonal_sign(motto);

                        // Only a non-empty local preview path replaces the cached image path, so
                        // an image that was not changed keeps its cached value.
                        if(!showBackgroundPath.equals("")){
                            UserManage.instance().getUserInfoBean().setBackground_path(showBackgroundPath);
                        }

                        if(!showPhotourl.equals("")){
                            UserManage.instance().getUserInfoBean().setPhotourl(showPhotourl);
                        }

                        // On success the screen closes; on a non-200 result the server description
                        // is shown and the user stays on the page to retry.
                        _mActivity.finish();
                    } else {
                        Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    }
                }, e -> ToastUtils.show(R.string.unknown_error));
        queue.add(stringRequest);

    }

    /**
     * Built from the application context so the queue does not hold the activity; it is created on
     * first use and reused by both initData and chengeUserInfo.
     */
    private RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mRequestQueue;
    }

    @Override
    public void onDestroy() {
        // Stops pending requests and clears the field, so a later call to getRequestQueue would
        // build a new queue.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }


    /**
     * 上传图(动态切换)
     *
     * @param selectList
     */
    public void upLoadFile(final List<LocalMedia> selectList) {
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }

        JSONObject postData = new JSONObject();
        try {
            postData.put("action", "upload");
            postData.put("user_id", UserManage.instance().getUserBean().getId());
            postData.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }

        File imageFile = new File(selectList.get(0).getCutPath());
        RequestParams requestParams = new RequestParams(this);
        requestParams.addFormDataPart("version", "v2");
        requestParams.addFormDataPart("param", postData.toString());
        // The part's media type comes from the picture type the picker reported for that item.
        requestParams.addFormDataPart("my_file", imageFile, MediaType.parse(selectList.get(0).getPictureType()));
        Log.e(TAG, "params:" + requestParams.toString());
        HttpRequest.post("http://main.service.example/", requestParams, new BaseHttpRequestCallback<ResFileBean>() {
            @Override
            public void onSuccess(ResFileBean datas) {
                super.onSuccess(datas);
                Log.e(TAG, "response:" + datas);
                // Status 200 leads to reading "path" from the response body. An avatar upload
                // shows the local file in img_head at once. A background upload only records its
                // preview path, and the backdrop view is not refreshed here.
                if (datas.getStatus() == 200) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(datas.getResponse().toString());
                        if(mType==1) {
                            photourl=jsonObject.optString("path");
                            if (!_mActivity.isFinishing()) {

                                Glide.with(_mActivity)//glide加载其他资源
                                        .load(selectList.get(0).getCutPath())
                                        .apply(new RequestOptions().placeholder(R.mipmap.icon_me_head_defalt))
                                        .into(img_head);

                            }

                            showPhotourl=selectList.get(0).getCutPath();

                        }else{
                            background_path=jsonObject.optString("path");

                            if (!_mActivity.isFinishing()) {
                                /*保存的时候再修改此属性*/
                                showBackgroundPath=selectList.get(0).getCutPath();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.show("上传失败");
                    }

                } else {
                    ToastUtils.show("修改失败");
                }
                // Placed after both branches, so the dialog is dismissed whether the status was
                // 200, not 200, or the body failed to parse.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ToastUtils.show("上传失败");
                progressDialog.dismiss();
            }

            @Override
            public void onProgress(int progress, long networkSpeed, boolean isDone) {
            }
        });
    }


}
