/*
 * Shows one student's profile and lets the user replace the head photo. On view creation it reads
 * student_id from the hosting activity's intent, requests the student's info through Volley, and
 * fills in the name, nickname, birthday, sex and head image. Tapping the head opens a popup to
 * pick the gallery or the camera through PictureSelector with a 3:2 crop. A picked file passed to
 * upLoadFile is posted as multipart form data through okhttpfinal, and the server path it returns
 * is kept in photourl. The save button sends that path in an update request, or just closes the
 * activity when photourl is still empty.
 */
package com.galdavik.mychild_tw.fragment.me;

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
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.BabyDetailBean;
import com.galdavik.lib.bean.ResFileBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.MyHttpCycleContext;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.lib.wheelview.WheelRangeMain;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.window.EditUserInfoPopupWindow;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyDetailFragment extends BaseMvpFragment implements MyHttpCycleContext {
    private static  final String TAG = "BabyDetailFragment" ;
    /**
     * Unique per instance because it includes hashCode(); returned from getHttpTaskKey, and this
     * fragment is passed as the context of the upload RequestParams.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();
    private TextView mEtName, mEtNickname, mEtSex, mEtBirthday;
    private WheelRangeMain wheelRangeMainDate;
    private ImageView mIvHead;
    private Button mBtSave;
    private String birthday, name, nickname, sex, school;
    private String galdavikSchool;
    private BabyDetailBean babyDetailBean;
    private String studentId;
    LinearLayout ll_center;
    boolean isShow;
    /**
     * Crop aspect ratio handed to PictureSelector; both are 0 until the head image is tapped,
     * which sets them to 3 and 2.
     */
    private int x = 0;
    private int y = 0;
    /**
     * Server path from the last successful upload; while empty, changeHeadPic closes the screen
     * without sending anything.
     */
    private String photourl = "";
    /**
     * Local cropped-file path of the last uploaded image; only written in this class.
     */
    private String showPhotourl = "";
    /**
     * Created on first use by getRequestQueue and stopped and cleared in onDestroy.
     */
    private RequestQueue mRequestQueue;

    public static BabyDetailFragment newInstance() {
        Bundle bundle = new Bundle();
        BabyDetailFragment fragment = new BabyDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_baby_detail;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initView(View view) {
        // The id comes from the activity's intent, not from the fragment arguments, which
        // newInstance leaves empty; if the extra is absent, JSONObject.put with null drops
        // student_id from every request.
        studentId = _mActivity.getIntent().getStringExtra("student_id");
        mIvHead = view.findViewById(R.id.img_head);
        mEtName = view.findViewById(R.id.et_baby_name);
        mEtSex = view.findViewById(R.id.et_baby_sex);
        mEtBirthday = view.findViewById(R.id.et_baby_birthday);
        mEtNickname = view.findViewById(R.id.et_baby_nickname);
        mBtSave = view.findViewById(R.id.bt_save_baby);
        // The save button sends only the uploaded photo path; the text fields are display-only
        // here.
        mBtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeHeadPic();
            }
        });
        // Must run after studentId and the views are set above, because the request uses the id
        // and the response callback writes into those views.
        initBabyDetail();
        mIvHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The 3:2 ratio is set before shoot so both the camera and the gallery paths crop
                // to it.
                x = 3;
                y = 2;
                shoot();
            }
        });
    }

    /**
     * 修改
     */
    private void changeHeadPic() {
        // An empty photourl means no upload has succeeded, so there is nothing to update.
        if (!TextUtils.isEmpty(photourl)) {
            JSONObject object = new JSONObject();
            try {
                object.put("action", "MCstudentUpdate");
                object.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
                object.put("student_id", studentId);
                object.put("photourl", photourl);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                return;
            }

            RequestQueue requestQueue = getRequestQueue();
            // The whole JSON text is appended to the base URL, so a request looks like base +
            // {"action":"MCstudentUpdate","mobile":...,"student_id":...,"photourl":...}.
            String url = HttpClient.HTTPREQUEST_COURSE + object.toString();
            Log.e(TAG, "url:" + url);
            MyRequest request = new MyRequest(url, response -> {
                // The result code is read from the response body; only 200 counts as success, and
                // any other code shows the server's description while the screen stays open.
                int resultCode = jsonHandlerUtils.getResultCode(response);
                if (resultCode == 200) {
                    Log.e(TAG, "response:" + response);
                    ToastUtils.show("成功");
                    // Finishing the host activity closes the screen once the server has accepted
                    // the new photo.
                    _mActivity.finish();
                } else {
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                }
            }, error -> {
                // Volley network or response errors end here with a generic message; the screen
                // stays open, so the user can save again.
                ToastUtils.show(R.string.unknown_error);
            });
            requestQueue.add(request);
        } else {
            _mActivity.finish();
        }
    }

    @Override
    protected void initLogic() {
        setTitle(R.string.baby_detail);
        showBackButton(R.mipmap.icon_black_back);
    }


    @Override
    public void initPresenter() {

    }

    /**
     * Uses the same base-plus-JSON URL scheme with action MCstudentInfo and maps the result object
     * to BabyDetailBean with Gson.
     */
    private void initBabyDetail() {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "MCstudentInfo");
            object.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
            object.put("student_id", studentId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestQueue requestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST_COURSE + object.toString();
        Log.e(TAG, "url:" + url);
        MyRequest request = new MyRequest(url, response -> {
            int resultCode = jsonHandlerUtils.getResultCode(response);
            if (resultCode == 200) {
                Log.e(TAG, "response:" + response);
                babyDetailBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response)
                        .toString(), new TypeToken<BabyDetailBean>() {
                }.getType());
                mEtName.setText(babyDetailBean.getRealname());
                mEtNickname.setText(babyDetailBean.getName());
                mEtBirthday.setText(babyDetailBean.getBirthday());
                // Sex codes map as "0" to 保密, "1" to 男 and "2" to 女; any other value leaves the
                // field's text unchanged.
                if (babyDetailBean.getSex().equals("0")) {
                    mEtSex.setText("保密");
                } else if (babyDetailBean.getSex().equals("1")) {
                    mEtSex.setText("男");
                } else if (babyDetailBean.getSex().equals("2")) {
                    mEtSex.setText("女");
                }
                // Skips the Glide load when the activity is already finishing, because the
                // response can arrive after the user has left the screen.
                if (!_mActivity.isFinishing()) {
                    RequestOptions requestOptions = new RequestOptions()
                            .placeholder(R.mipmap.icon_me_head_defalt);
                    Glide.with(_mActivity)
                            .load(babyDetailBean.getPhotourl())
                            .apply(requestOptions)
                            .into(mIvHead);
                }
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
        });
        requestQueue.add(request);

    }

    /**
     * The popup is anchored below the head image; position 0 opens the gallery, position 1 opens
     * the camera, and any other position does nothing.
     */
    private void shoot() {//选择拍照还是相机
        EditUserInfoPopupWindow pw = new EditUserInfoPopupWindow(_mActivity);
        pw.showAsDropDown(mIvHead);
        pw.setOnItemClickListener(new EditUserInfoPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        photo();
                        break;
                    // Camera capture uses the same crop ratio, compression and thumbnail size as
                    // the gallery path, and the same request code, 188.
                    case 1:
                        // 单独拍照
                        PictureSelector.create(_mActivity)
                                .openCamera(PictureMimeType.ofImage())// 单独拍照，也可录像或也可音频 看你传入的类型是图片or视频
                                .enableCrop(true)// 是否裁剪 true or false
                                .withAspectRatio(x, y)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                                .compress(true)// 是否压缩 true or false
                                .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                                .forResult(188, "1");//结果回调onActivityResult code
                        break;
                }
            }
        });
    }

    /**
     * Gallery selection of exactly one image (min and max are both 1), with no camera button,
     * cropped to x:y and compressed, returning under request code 188.
     */
    private void photo() {
        PictureSelector.create(_mActivity)
                // 进入相册 以下是例子：不需要的api可以不写
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(1)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(3)// 每行显示个数 int
                .selectionMode(2)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(false)// 是否显示拍照按钮 true or false
                .enableCrop(true)// 是否裁剪 true or false
                .withAspectRatio(x, y)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .compress(true)// 是否压缩 true or false
                .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .previewEggs(true)//预览图片 长按是否可以拖动 true or false
                .forResult(188, "1");////结果回调onActivityResult code
    }

    /**
     * Uses only the first entry of selectList, so the list must hold at least one item whose
     * getCutPath points to the cropped file. The progress dialog is shown unless it is already
     * showing, and it is dismissed on every exit: JSON error, success of either status, and
     * failure.
     */
    public void upLoadFile(List<LocalMedia> selectList) {
        if(!progressDialog.isShowing())progressDialog.show();
        JSONObject object = new JSONObject();
        try {
            object.put("action", "upload");
            // Upload requests authenticate with the user id and token from UserBean, while the
            // profile requests send the account as mobile.
            object.put("user_id", UserManage.instance().getUserBean().getId());
            object.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }

        File fileFormat = new File(selectList.get(0).getCutPath());
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("param", object.toString());
        // The part's media type comes from the picture's own type string, for example
        // "image/jpeg".
        params.addFormDataPart("my_file", fileFormat, MediaType.parse(selectList.get(0).getPictureType()));
        HttpRequest.post(HttpClient.HOST, params, new BaseHttpRequestCallback<ResFileBean>() {
            @Override
            public void onProgress(int progress, long networkSpeed, boolean done) {

            }

            @Override
            public void onSuccess(ResFileBean resFileBean) {
                super.onSuccess(resFileBean);
                // On status 200 the response is reparsed as JSON and its "path" field becomes
                // photourl; optString returns "" when the field is missing, which makes a later
                // save just close the screen.
                if (resFileBean.getStatus() == 200) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(resFileBean.getResponse().toString());
                        photourl = jsonObject.optString("path");
                        Log.e(TAG, "photourl" + photourl);
                        // The preview loads the local cropped file rather than the server path, so
                        // it needs no download.
                        if (!_mActivity.isFinishing()) {
                            RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.icon_me_head_defalt);
                            Glide.with(_mActivity)
                                    .load(selectList.get(0).getCutPath())
                                    .apply(requestOptions)
                                    .into(mIvHead);
                        }
                        showPhotourl = selectList.get(0).getCutPath();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    ToastUtils.show("修改失败");
                }
                // Runs after both status branches, including when the JSON parse above fails.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Transport failures leave photourl unchanged, so a save still uses the previous
                // upload, if any.
                ToastUtils.show("上传失败");
                progressDialog.dismiss();
            }

        });
    }

    /**
     * Created lazily; after onDestroy clears it, a later call would build a new queue.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity);
        }
        return mRequestQueue;
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatchers so that queued requests are not processed after
        // the fragment is destroyed.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public String getHttpTaskKey() {
        return HTTP_TASK_KEY;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }
}
