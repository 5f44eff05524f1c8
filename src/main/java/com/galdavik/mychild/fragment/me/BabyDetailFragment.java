/*
 * Shows a child's profile fetched from the server and lets the user replace the head picture.
 * initView reads student_id from the hosting activity's intent, wires the head image and save
 * button, and calls initBabyDetail, which sends an MCstudentInfo request on a lazily built Volley
 * queue and fills in the name, nickname, birthday, sex and photo. Tapping the head image opens a
 * popup whose choices start the gallery or camera picker with crop ratio x:y. upLoadFile posts a
 * picked, cropped file with okhttpfinal and keeps the returned server path in photourl. The save
 * button sends MCstudentUpdate with that path only when one is stored, and onDestroy stops the
 * shared queue.
 */
package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.BabyDetailBean;
import com.galdavik.lib.bean.ResFileBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.MyHttpCycleContext;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.lib.wheelview.WheelRangeMain;
import com.galdavik.mychild.R;
import com.galdavik.mychild.window.EditUserInfoPopupWindow;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝宝详情
 */
public class BabyDetailFragment extends BaseMvpFragment implements MyHttpCycleContext {

    private static final String TAG = "BabyDetailFragment";
    /**
     * Holds the last profile parsed in initBabyDetail; it is replaced on every successful
     * response.
     */
    private BabyDetailBean babyDetailBean;
    private WheelRangeMain wheelRangeMainDate;
    private String birthday;
    private String sex;
    private TextView mEtName;
    private TextView mEtSex,mEtBirthday,mEtNickname;
    private String name;
    private String nickname;
    private String galdavikSchool;
    private String school;
    private ImageView mIvHead;
    boolean isShow;
    private Button mBtSave;
    LinearLayout ll_center;

    /**
     * The Bundle stays empty and getBundleExtras ignores it; the student id is read from the
     * activity's intent instead.
     */
    public static BabyDetailFragment newInstance() {
        Bundle args = new Bundle();
        BabyDetailFragment fragment = new BabyDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_baby_detail;
    }

    /**
     * Built from hashCode so each fragment instance has its own key; upLoadFile passes this
     * fragment to RequestParams, which reads the key through getHttpTaskKey.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();

    @Override
    public String getHttpTaskKey() {
        return HTTP_TASK_KEY;
    }


    @Override
    protected void getBundleExtras(Bundle arguments) {
    }
    /**
     * Read from the host activity's intent, not from fragment arguments; if the extra is absent it
     * is null, and JSONObject.put with a null value leaves the key out of both requests.
     */
    private String studentId;
    @Override
    protected void initView(View view) {
        studentId = _mActivity.getIntent().getStringExtra("student_id");
        mIvHead = view.findViewById(R.id.img_head);
        mEtName = view.findViewById(R.id.et_baby_name);
        mEtSex = view.findViewById(R.id.et_baby_sex);
        mEtBirthday = view.findViewById(R.id.et_baby_birthday);
        mEtNickname = view.findViewById(R.id.et_baby_nickname);
        mBtSave = view.findViewById(R.id.bt_save_baby);
        // The save button does not save the text fields; it only calls changeHeadPic, which either
        // sends the uploaded photo path or just closes.
        mBtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeHeadPic();
            }
        });
        // Runs after all the view lookups above, because its response callback writes into these
        // TextViews and the ImageView.
        initBabyDetail();
        mIvHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixes the crop aspect ratio at 3:2 before the popup opens; shoot and photo both
                // pass x and y to withAspectRatio.
                x = 3;
                y = 2;
                shoot();
            }
        });
    }

    /**
     * Saves a new head photo, but only after upLoadFile has stored a server path in photourl; on a
     * 200 result code it closes the activity, otherwise it shows the server's description.
     */
    private void changeHeadPic() {
        // photourl starts as "" and is set only by a successful upload, so with no new picture the
        // activity closes without any request.
        if(!TextUtils.isEmpty(photourl)){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action", "MCstudentUpdate");
                jsonObject.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
                jsonObject.put("student_id", studentId);
                jsonObject.put("photourl",photourl);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                return;
            }
            RequestQueue requestQueue = getRequestQueue();
            // The whole request, including the account mobile and student id, travels as one JSON
            // text in the query parameter named param.
            String url = "http://api.lessons.example/?param="+jsonObject.toString();
            Log.e(TAG, "url:" + url);
            MyRequest jsonRequest = new MyRequest(url, response -> {
                // The 200 here is the result code parsed from the response body by
                // jsonHandlerUtils, not the HTTP status.
                if (jsonHandlerUtils.getResultCode(response) == 200) {
                    Log.e(TAG, "response:" + response);
                    ToastUtils.show("成功");
                    _mActivity.finish();
                } else {
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                }
            }, error -> {
                        ToastUtils.show(R.string.unknown_error);
                    }
            );
            requestQueue.add(jsonRequest);
        }else{
            _mActivity.finish();
        }

    }


    /**
     * One queue is shared by the info and update requests; it is created on first use and torn
     * down in onDestroy.
     */
    private RequestQueue mRequestQueue;

    /**
     * The queue is built from the application context, so it does not hold a reference to the
     * activity.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return mRequestQueue;
    }

    @Override
    public void onDestroy() {
        // Stopping and nulling means a later getRequestQueue call would build a fresh queue
        // instead of reusing a stopped one.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initLogic() {
        setTitle(R.string.baby_detail);
        showBackButton(R.mipmap.icon_black_back);
    }

    /**
     * Loads the profile for studentId and the logged-in account, then parses the result object
     * with gson into babyDetailBean and shows its fields.
     */
    private void initBabyDetail() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "MCstudentInfo");
            jsonObject.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
            jsonObject.put("student_id", studentId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = "http://api.lessons.example/?param="+jsonObject.toString();
        Log.e(TAG, "url:" + url);
        MyRequest jsonRequest = new MyRequest(url, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Log.e(TAG, "response:" + response);
                JSONObject jsonObject1 = jsonHandlerUtils.toJsonObjectResult(response);
                //成功获取数据
                babyDetailBean = gson.fromJson(jsonObject1.toString(), new TypeToken<BabyDetailBean>() {
                }.getType());
                mEtName.setText(babyDetailBean.getRealname());
                mEtNickname.setText(babyDetailBean.getName());
                mEtBirthday.setText(babyDetailBean.getBirthday());
                // Sex arrives as a code string: "0" shows 保密, "1" shows 男, "2" shows 女; any other
                // value leaves the field's existing text.
                if(babyDetailBean.getSex().equals("0")){
                    mEtSex.setText("保密");
                }else if(babyDetailBean.getSex().equals("1")){
                    mEtSex.setText("男");
                }else if(babyDetailBean.getSex().equals("2")){
                    mEtSex.setText("女");
                }
                // The response can arrive after the user has left, and Glide rejects loads for a
                // destroyed activity, so the image load is skipped once the activity is finishing.
                if (!_mActivity.isFinishing()){
                    Glide.with(_mActivity).load(babyDetailBean.getPhotourl()).apply(new RequestOptions().
                            placeholder(R.mipmap.icon_me_head_defalt)).into(mIvHead);
                }

            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
        }
        );
        requestQueue.add(jsonRequest);
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void immersionInit() {
    }

    /**
     * Crop ratio for both pickers; it is 0:0 until the head image's click handler sets 3:2.
     */
    private int x = 0;
    private int y = 0;
    /**
     * Shows the popup under the head image; position 0 opens the gallery through photo and
     * position 1 opens the camera with the same crop and compress options, while other positions
     * do nothing. Both start from _mActivity with request code CHOOSE_REQUEST.
     */
    private void shoot() {
        EditUserInfoPopupWindow menuWindow = new EditUserInfoPopupWindow(_mActivity);
        menuWindow.showAsDropDown(mIvHead);
        menuWindow.setOnItemClickListener(new EditUserInfoPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        photo();
                        break;
                    case 1:
                        // 单独拍照
                        PictureSelector.create(_mActivity)
                                .openCamera(PictureMimeType.ofImage())
                                .enableCrop(true)
                                .withAspectRatio(x,y)
                                .compress(true)
                                .glideOverride(160, 160)
                                .forResult(PictureConfig.CHOOSE_REQUEST, "1");
                        break;
                }
            }
        });
    }

    /**
     * Gallery picker limited to exactly one image: min and max are both 1, so MULTIPLE mode still
     * returns a single item, and the camera tile is hidden.
     */
    private void photo() {
        PictureSelector.create(_mActivity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(3)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .isCamera(false)
                .enableCrop(true)
                .withAspectRatio(x,y)
                .compress(true)
                .glideOverride(160, 160)
                .previewEggs(true)
                .forResult(PictureConfig.CHOOSE_REQUEST, "1");
    }
    /**
     * Server path from the last successful upload; changeHeadPic reads it to decide whether to
     * send an update.
     */
    private String photourl = "";
    private String showPhotourl = "";
    /**
     * Uploads the first picked item only and expects a non-empty list whose first entry has a crop
     * path, which enableCrop in both pickers produces; the progress dialog is dismissed on every
     * outcome shown below.
     */
    public void upLoadFile(final List<LocalMedia> selectList) {
        // Guards against showing the dialog a second time when an earlier upload is still open.
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
        JSONObject requestContent = new JSONObject();
        try {
            requestContent.put("action", "upload");
            // The upload authenticates with the stored user id and token rather than the mobile
            // number used by the other requests.
            requestContent.put("user_id", UserManage.instance().getUserBean().getId());
            requestContent.put("token",UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        File file = new File(selectList.get(0).getCutPath());
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("param", requestContent.toString());
        // The file's MIME type comes from the picked item's picture type.
        params.addFormDataPart("my_file", file, MediaType.parse(selectList.get(0).getPictureType()));
        HttpRequest.post("http://api.app.example/", params, new BaseHttpRequestCallback<ResFileBean>() {
            @Override
            public void onSuccess(ResFileBean resFileBean) {
                super.onSuccess(resFileBean);
                // Compares the status field of the parsed ResFileBean, not an HTTP code.
                if (resFileBean.getStatus() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(resFileBean.getResponse().toString());
                        // optString returns "" when path is missing, which leaves changeHeadPic on
                        // its close-only branch.
                        photourl = jsonObject.optString("path");
                        Log.e(TAG, "photourl"+photourl);
                        if (!_mActivity.isFinishing()){
                            // Previews the local cropped file, so the new picture shows before the
                            // profile is saved.
                            Glide.with(_mActivity).load(selectList.get(0).getCutPath()).apply(new RequestOptions().
                                    placeholder(R.mipmap.icon_me_head_defalt)).into(mIvHead);
                        }
                        showPhotourl = selectList.get(0).getCutPath();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.show("上传失败");
                    }
                } else {
                    ToastUtils.show("修改失败");
                }
                // Dismissed after both the success and failure paths of onSuccess.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ToastUtils.show("上传失败");
                progressDialog.dismiss();
            }

            // Upload progress is not shown; only the indeterminate dialog is used.
            @Override
            public void onProgress(int progress, long networkSpeed, boolean done) {
            }
        });
    }
}
