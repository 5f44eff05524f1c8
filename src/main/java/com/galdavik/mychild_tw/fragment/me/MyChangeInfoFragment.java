/*
 * Lets the signed-in user edit a profile: name, signature, avatar and backdrop image. initView
 * fills the fields and avatar from the user record cached by UserManage. Tapping the avatar or
 * backdrop opens a popup that leads to gallery or camera cropping at a 3:2 ratio. upLoadFile posts
 * the chosen image as a multipart form, and mType, set by the last tap, decides whether the
 * returned server path goes to photourl or background_path; the local cropped path is kept for
 * display. The toolbar's save action writes the edited fields into the cached record, sends them
 * with the stored server paths through a shared Volley queue, copies any new local image paths
 * into the cache and closes the activity.
 */
package com.galdavik.mychild_tw.fragment.me;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.BabyListBean;
import com.galdavik.lib.bean.ResFileBean;
import com.galdavik.lib.manage.BabyListManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.myinterface.MyHttpCycleContext;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.LoadingDialogUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.BabyDetailActivity;
import com.galdavik.mychild_tw.adapter.BabyListAdapter;
import com.galdavik.mychild_tw.window.EditUserInfoPopupWindow;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：  修改个人中心资料<br/>
 */
public class MyChangeInfoFragment extends BaseMvpFragment implements View.OnClickListener, MyHttpCycleContext {
    /**
     * Returned by getHttpTaskKey; it is built from hashCode so each fragment instance normally
     * tags its okhttpfinal requests under its own key, and RequestParams(this) in upLoadFile ties
     * uploads to it.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();
    public static final String TAG = "MyChangeInfoFragment";//日志标记

    private ImageView iv_backdrop;//背景图
    private ImageView img_head;//头像
    private EditText edit_name;//姓名
    private EditText edit_motto;//签名
    /**
     * Server path of the uploaded backdrop, set by upLoadFile when mType is 0 and sent as
     * background_path on save; it stays empty until an upload succeeds.
     */
    private String background_path = "";
    /**
     * Server path of the uploaded avatar, set when mType is 1 and sent as photourl on save.
     */
    private String photourl = "";
    private String mName = "";
    private String mMotto = "";
    /**
     * Which image the next upload replaces: 1 for the avatar, 0 for the backdrop. onClick sets it
     * before the picker opens, and upLoadFile reads it when the upload answers.
     */
    private int mType = 0;

    /**
     * Crop aspect ratio passed to withAspectRatio; onClick sets 3 and 2 before each picker, so
     * both images are cropped 3:2.
     */
    private int x = 0, y = 0;
    /**
     * Local cropped file paths from the last successful uploads; the save action copies them into
     * the cached user record only when they are non-empty.
     */
    private String showBackgroundPath = "";
    private String showPhotourl = "";

    /**
     * adapter添加
     */
    private RecyclerView mRvBaby;
    private BabyListAdapter babyListAdapter;
    private List<BabyListBean> babyList = new ArrayList<>();

    /**
     * The argument bundle is empty, and getBundleExtras reads nothing from it.
     */
    public static MyChangeInfoFragment newInstance() {
        Bundle args = new Bundle();
        MyChangeInfoFragment fragment = new MyChangeInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void onPause() {
        // Pause and resume both report the same page name, so the page is tracked under one label.
        setLeancloudPageName("我的-个人资料");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("我的-个人资料");
        super.onResume();
    }

    @Override
    protected void initView(View view) {
        iv_backdrop = view.findViewById(R.id.iv_backdrop);
        img_head = view.findViewById(R.id.img_head);
        edit_name = view.findViewById(R.id.edit_name);
        edit_motto = view.findViewById(R.id.edit_motto);

        // Only the two images react to taps; the text fields are read when save is pressed.
        iv_backdrop.setOnClickListener(this);
        img_head.setOnClickListener(this);

        /**
         * adapter
         */
        mRvBaby = view.findViewById(R.id.rv_baby_list);
        initAdapter();
        // Fills the form from the cached user record so the fields start with the current values.
        initValue();
    }

    private void initAdapter() {
        if (babyListAdapter == null) {
            // The first call builds the adapter over the babyList field and sets up the list once;
            // later calls only swap in the data.
            babyListAdapter = new BabyListAdapter(babyList);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRvBaby.setLayoutManager(linearLayoutManager);
            // Keeps the list from taking focus and from running its own nested scrolling.
            mRvBaby.setFocusable(false);
            mRvBaby.setNestedScrollingEnabled(false);
            mRvBaby.setAdapter(babyListAdapter);

            mRvBaby.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Bundle bundle = new Bundle();
                    // Reads the babyList field at click time, so after the list is replaced the
                    // positions map to the new entries.
                    bundle.putString("student_id", babyList.get(position).getId());
                    ActivityGoUtils.getInstance().readyGo(_mActivity, BabyDetailActivity.class, bundle);
                }
            });
        } else {
            // Hands the current babyList to the existing adapter and redraws every row.
            babyListAdapter.setNewData(babyList);
            babyListAdapter.notifyDataSetChanged();
        }
    }

    private static RequestQueue sRequestQueue;

    /**
     * Lazily builds one Volley queue per process from the application context, so queued requests
     * are not bound to this fragment's activity. It is synchronized so two threads cannot each
     * create a queue.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }

    private void initData() {
        JSONObject jsObject = new JSONObject();
        try {
            jsObject.put("action", "MCstudentList");
            jsObject.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestQueue mQueue = getRequestQueue(_mActivity);
        String url = HttpClient.HTTPREQUEST_COURSE + jsObject.toString();
        Log.e(TAG, "url:" + url);
        MyRequest br = new MyRequest(url, response -> {
            if (jsonHandlerUtils.getResultCode(response) == HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "response:" + response);
                BabyListManager.getInstance().setBabyListBeanList(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<BabyListBean>>() {
                }.getType()));
                babyList = BabyListManager.getInstance().getBabyListBeanList();
                initAdapter();
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> ToastUtils.show(R.string.unknown_error));

        mQueue.add(br);
    }

    private void initValue() {
        // Skips the Glide load once the activity is finishing; the text fields are filled either
        // way.
        if (!_mActivity.isFinishing()) {
            Glide.with(_mActivity).load(UserManage.instance().getUserInfoBean().getPhotourl()).apply(new RequestOptions().placeholder(R.mipmap.icon_me_head_defalt)).into(img_head);
        }
        edit_name.setText(UserManage.instance().getUserInfoBean().getName());
        edit_motto.setText(UserManage.instance().getUserInfoBean().getPersonal_sign());
    }


    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_my_change_info;
    }

    @Override
    protected void initLogic() {
        // The title shows the name as cached when the screen opens, not the edited one.
        setTitle(UserManage.instance().getUserInfoBean().getName());
        showBackButton(R.mipmap.icon_black_back);
        tv_rightTitle.setTextColor(ContextCompat.getColor(_mActivity, R.color.white));
        // chengeUserInfo only queues the request, so the cache update and finish below run without
        // waiting for the server reply.
        setRightTitle(_mActivity.getString(R.string.save), view -> {
            chengeUserInfo();
            // Non-empty only after an upload succeeded on this screen.
            if (!showBackgroundPath.equals("")) {
                UserManage.instance().getUserInfoBean().setBackground_path(showBackgroundPath);
            }
            if (!showPhotourl.equals("")) {
                UserManage.instance().getUserInfoBean().setPhotourl(showPhotourl);
            }
            _mActivity.finish();
        });
    }


    @Override
    protected void immersionInit() {
    }


    /**
     * 拍照
     */
    private void shoot() {
        EditUserInfoPopupWindow popupWindow = new EditUserInfoPopupWindow(_mActivity);
        popupWindow.showAsDropDown(img_head);
        // Item 0 opens the gallery and item 1 the camera; any other position does nothing.
        popupWindow.setOnItemClickListener(position -> {
            switch (position) {
                case 0:
                    photo();
                    break;
                case 1:
                    if (Build.VERSION.SDK_INT >= 23) {
                        // On API 23 and above all three permissions must already be granted.
                        // Otherwise they are requested with code 10 and the camera does not open
                        // on this tap, so the user has to choose again after granting.
                        if (ContextCompat.checkSelfPermission(_mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(_mActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(_mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            PictureSelector.create(_mActivity)
                                    .openCamera(PictureMimeType.ofImage())
                                    .enableCrop(true)
                                    .withAspectRatio(x, y)
                                    .compress(true)
                                    .glideOverride(160, 160)
                                    .forResult(PictureConfig.CHOOSE_REQUEST, "1");
                        } else {
                            ActivityCompat.requestPermissions(_mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 10);
                        }
                    } else {
                        // Below API 23 no runtime check is made; this branch also sets crop
                        // quality 40 and a 100x100 thumbnail, where the branch above uses 160x160.
                        PictureSelector.create(_mActivity)
                                .openCamera(PictureMimeType.ofImage())
                                .enableCrop(true)
                                .withAspectRatio(x, y)
                                .compress(true)
                                .cropCompressQuality(40)
                                .glideOverride(100, 100)
                                .forResult(PictureConfig.CHOOSE_REQUEST, "1");
                    }
                    break;
            }
        });
    }

    private void photo() {
        // Exactly one image can be chosen, and it is cropped to x:y and compressed like the camera
        // result.
        PictureSelector.create(_mActivity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(3)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .isCamera(false)// 是否显示拍照按钮
                .enableCrop(true)
                .withAspectRatio(x, y)
                .compress(true)
                .cropCompressQuality(40)
                .glideOverride(100, 100)
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .forResult(PictureConfig.CHOOSE_REQUEST, "1");
    }

    /**
     * 修改个人信息
     */
    private void chengeUserInfo() {
        // Both values are trimmed, so a name of only spaces counts as empty below.
        mName = edit_name.getText().toString().trim();
        mMotto = edit_motto.getText().toString().trim();
        //保存本地
        if (!TextUtils.isEmpty(mName)) {
            UserManage.instance().getUserInfoBean().setName(mName);
        } else {
            // An empty name falls back to the account. An 11-character account such as 13812345678
            // becomes 138****5678 (first three characters, four stars, last four); any other
            // length gets the default nickname.
            String phone = UserManage.instance().getUserInfoBean().getAccount();
            if (phone.length() == 11) {
                UserManage.instance().getUserInfoBean().setName(phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length()));
            } else {//如果用户昵称为空
                UserManage.instance().getUserInfoBean().setName("昵称");
            }
        }
        // The signature is stored even when empty, which clears the cached one.
        UserManage.instance().getUserInfoBean().setPersonal_sign(mMotto);

        JSONObject jsObject = new JSONObject();
        try {
            jsObject.put("action", "updateInfo");
            // With an empty name, the fallback just written to the cache is what gets sent.
            jsObject.put("name", (TextUtils.isEmpty(mName) ? UserManage.instance().getUserInfoBean().getName() : mName));
            jsObject.put("photourl", photourl);
            // The cache already holds mMotto at this point, so an empty signature also sends an
            // empty string.
            jsObject.put("personal_sign", (mMotto.equals("") ? UserManage.instance().getUserInfoBean().getPersonal_sign() : mMotto));
            // Both image paths stay empty unless an upload succeeded, and are then sent as empty
            // strings.
            jsObject.put("background_path", background_path);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestQueue mQueue = getRequestQueue(_mActivity);
        // The fields travel in the URL that HttpClient.getUrlWithV2 builds from the JSON, through
        // the shared Volley queue.
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsObject);
        Log.e(TAG, "url=" + url);
        MyRequest br = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            int code = jsonHandlerUtils.getResultCode(response);
            // Only an HTTP_OK result code triggers the change-info callback list; with a null
            // error listener, other codes and network errors show nothing to the user.
            if (code == HttpURLConnection.HTTP_OK) {
                InterfaceManage.getInstance().getChangeInfoCallbackList();
            }
        },null);

        mQueue.add(br);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_head:
                // An avatar tap also clears background_path, so a backdrop uploaded earlier is not
                // sent on the next save unless it is picked again; showBackgroundPath is left as
                // it was.
                mType = 1;
                background_path = "";
                x = 3;
                y = 2;
                shoot();
                break;
            case R.id.iv_backdrop:
                // A backdrop tap leaves photourl as it is.
                mType = 0;
                x = 3;
                y = 2;
                shoot();
                break;
        }
    }

    @Override
    public Context getContext() {
        // Gives MyHttpCycleContext the host activity in place of the fragment's own context.
        return _mActivity;
    }

    @Override
    public String getHttpTaskKey() {
        return HTTP_TASK_KEY;
    }

    /**
     * 上传
     *
     * @param selectList
     */
    public void upLoadFile(List<LocalMedia> selectList) {
        // The dialog opens first, and each exit below closes it: the JSON error, a success with
        // any status, and a failure.
        LoadingDialogUtils.showLoadingDialog(_mActivity);
        JSONObject jsObject = new JSONObject();
        try {
            jsObject.put("action", "upload");
            jsObject.put("user_id", UserManage.instance().getUserBean().getId());
            jsObject.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            LoadingDialogUtils.cancelLoadingDialog();
            return;
        }

        // Only the first selected item is uploaded, using its compressed file; its picture type
        // string is parsed as the part's media type.
        File file = new File(selectList.get(0).getCompressPath());
        RequestParams params = new RequestParams(this);
        // The multipart form carries version "v2", the action JSON as "param" and the image as
        // "my_file", and is posted to HttpClient.HOST.
        params.addFormDataPart("version", "v2"); //配置版本号
        params.addFormDataPart("param", jsObject.toString());
        params.addFormDataPart("my_file", file, MediaType.parse(selectList.get(0).getPictureType()));
        Log.e(TAG, "params:" + params.toString());

        HttpRequest.post(HttpClient.HOST, params, new BaseHttpRequestCallback<ResFileBean>() {
            @Override
            public void onSuccess(ResFileBean fileBean) {
                super.onSuccess(fileBean);
                Log.e(TAG, "response:" + fileBean);
                // The 200 checked here is the status field of the parsed body. The response is
                // re-parsed as JSON and its "path" kept as the server path, while the local cut
                // path is what the screen shows.
                if (fileBean.getStatus() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(fileBean.getResponse().toString());
                        // mType is read when the reply arrives, so tapping the other image during
                        // an upload changes where the path is stored.
                        if (mType == 1) {
                            photourl = jsonObject.optString("path");
                            if (!_mActivity.isFinishing()) {
                                Glide.with(_mActivity).load(selectList.get(0).getCutPath()).apply(new RequestOptions().placeholder(R.mipmap.icon_me_head_defalt)).into(img_head);
                            }
                            showPhotourl = selectList.get(0).getCutPath();
                        } else {
                            background_path = jsonObject.optString("path");
                            if (!_mActivity.isFinishing()) {
                                // The backdrop's local path is kept only while the activity is
                                // alive, and no image view is updated here, unlike the avatar
                                // branch.
                                showBackgroundPath = selectList.get(0).getCutPath();
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed response is only logged, and the dialog still closes below.
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.show("修改失败");
                }
                LoadingDialogUtils.cancelLoadingDialog();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Any transport failure shows an upload-failed toast and leaves the earlier paths
                // untouched.
                ToastUtils.show("上传失败");
                LoadingDialogUtils.cancelLoadingDialog();
            }

            @Override
            public void onProgress(int progress, long networkSpeed, boolean done) {
            }
        });
    }
}
