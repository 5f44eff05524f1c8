/*
 * Lets the user prove their identity with their old phone number and a cropped, uploaded ID-card
 * photo, then continues the phone-number change. Tapping the photo text sets the upload mode,
 * clears any earlier upload and fixes the crop ratio at 335:229. It then opens a popup that starts
 * either the gallery or the camera picker. upLoadFile sends the first cropped image as a multipart
 * form and stores the server path in photourl, which the Next button requires. After that, Next
 * either calls applyUpdateMobile, when page_type is "1", or forwards the data to
 * VerifyNewPhoneNumActivity, when page_type is "2".
 */
package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.PictureConfig;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.ResFileBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.MyHttpCycleContext;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.me.BindPhoneNumActivity;
import com.galdavik.mychild.activity.me.VerifyNewPhoneNumActivity;
import com.galdavik.mychild.window.EditUserInfoPopupWindow;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe:身份认证
 */

public class IdentityAuthenticationFragment extends BaseMvpFragment implements View.OnClickListener,MyHttpCycleContext {


    private static final String TAG = "IdentityAuthenticationF";
    private ImageView mIvIdCard;//身份证照片
    private EditText mEtPhoneNum;//手机号码
    /**
     * pageType comes from the host intent's "page_type" extra. newPhoneNum and newCode are only
     * filled when pageType is "1", and only applyUpdateMobile sends them.
     */
    private String phoneNum, newPhoneNum, newCode, pageType;
    private TextView mTvSelect;//拍照选择
    /**
     * Starts at 0, so an upload result is only stored once the photo picker has been opened, which
     * sets this to 1.
     */
    private int mType = 0;//1为上传身份照片
    Button btnNext;
    //设置裁剪宽高
    private int x = 0;
    /**
     * Both start at 0 and become 335 and 229 when the photo picker is opened, so the gallery and
     * camera crops use a 335:229 aspect ratio.
     */
    private int y = 0;
    /**
     * photourl holds the server path from a successful upload and is sent as card_url;
     * showPhotourl keeps the local cropped file path of that same image.
     */
    private String background_path = "", photourl = "", showBackgroundPath = "", showPhotourl = "";
    /**
     * Built from this instance's hashCode and returned by getHttpTaskKey, so each fragment
     * instance has its own key; RequestParams(this) ties the upload to this context.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();

    public static IdentityAuthenticationFragment newInstance() {
       Bundle args = new Bundle();
        IdentityAuthenticationFragment fragment = new IdentityAuthenticationFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_identity_authentication;
    }

    @Override
    protected void initView(View view) {
        // Read from the activity's intent, not the fragment arguments, because newInstance only
        // attaches an empty Bundle.
        pageType = _mActivity.getIntent().getStringExtra("page_type");
        if (pageType.equals("1")){
            newPhoneNum = _mActivity.getIntent().getStringExtra("mobile");
            newCode = _mActivity.getIntent().getStringExtra("code");
        }
        btnNext = view.findViewById(R.id.btn_determine);
        mEtPhoneNum = view.findViewById(R.id.et_phone_num);
        mTvSelect = view.findViewById(R.id.tv_select_photo);
        mIvIdCard = view.findViewById(R.id.iv_idcard_photo);
        mTvSelect.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    protected void initLogic() {
        showBackButton(R.mipmap.icon_black_back);
        setTitle("身份认证");
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    private void shoot(){
        // Anchored below the ID-card image. Position 0 opens the gallery, position 1 opens the
        // camera, and any other position does nothing.
        EditUserInfoPopupWindow mEditUserInfoPopupWindow=new EditUserInfoPopupWindow(_mActivity);
        mEditUserInfoPopupWindow.showAsDropDown(mIvIdCard);
        mEditUserInfoPopupWindow.setOnItemClickListener(new EditUserInfoPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position){
                    case 0:
                        photo();
                        break;
                    case 1:
                        // Camera path: crops with the same x:y ratio as the gallery and
                        // compresses, but skips the gallery's selection limits.
                        PictureSelector.create(_mActivity)
                                .openCamera(PictureMimeType.ofImage())
                                .enableCrop(true)
                                .withAspectRatio(x, y)
                                .compress(true)
                                .glideOverride(160, 160)
                                .forResult(PictureConfig.CHOOSE_REQUEST,"2");
                        break;
                }
            }
        });
    }

    //打开相册裁剪
    private void photo(){
        // Exactly one image must be picked (min and max are 1), the in-gallery camera button is
        // hidden, and the pick is cropped to x:y and compressed.
        PictureSelector.create(_mActivity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(3)// 每行显示个数
                .selectionMode(2)
                .previewImage(true)// 是否可预览图片
                .isCamera(false)// 是否显示拍照按钮
                .enableCrop(true)// 是否裁剪
                .withAspectRatio(x, y)
                .compress(true)// 是否压缩
                .glideOverride(160, 160)
                .previewEggs(true)
                .forResult(PictureConfig.CHOOSE_REQUEST,"1");
    }

    /**
     * Only index 0 of the list is read, so the list must hold at least one item with a cut path.
     * The form carries a JSON "param" field (action, user_id, token) plus the file under
     * "my_file", using the picture's MIME type.
     */
    public void upLoadFile(final List<LocalMedia> selectList) {
        // The dialog is shown once here and dismissed on each exit: a JSON build error, a success
        // callback of either status, and a failure callback.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        //先上传数据
        JSONObject objectJson = new JSONObject();
        try {
            objectJson.put("action", "upload");
            objectJson.put("user_id", UserManage.instance().getUserBean().getId());
            objectJson.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        File file = new File(selectList.get(0).getCutPath());
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("param", objectJson.toString());
        params.addFormDataPart("my_file", file, MediaType.parse(selectList.get(0).getPictureType()));
        //上传时Content-Type=multipart/form-data
        String url ="http://api.app.example/";
        HttpRequest.post(url, params,
                new BaseHttpRequestCallback<ResFileBean>() {
                    @Override
                    public void onProgress(int progress, long networkSpeed, boolean done) {
                    }

                    @Override
                    public void onSuccess(ResFileBean resFileBean) {
                        super.onSuccess(resFileBean);
                        Log.e(TAG, "response:" + resFileBean);
                        // Any status other than 200 only shows a toast, so photourl stays empty
                        // from the picker tap and Next stays blocked.
                        if (resFileBean.getStatus() == 200) {
                            try {
                                JSONObject jsonObject=new JSONObject(resFileBean.getResponse().toString());
                                if (mType==1){//身份证照片
                                    // optString yields an empty string when "path" is missing,
                                    // which Next treats the same as no upload.
                                    photourl=jsonObject.optString("path");
                                    Log.e(TAG, "photourl:" + photourl);
                                    // The preview is only loaded while the activity is not
                                    // finishing; photourl is stored either way.
                                    if (!_mActivity.isFinishing()) {
                                        Glide.with(_mActivity).load(selectList.get(0).getCutPath())
                                                .apply(new RequestOptions()
                                                        .placeholder(R.drawable.icon_head_default)).into(mIvIdCard);
                                    }
                                    showPhotourl=selectList.get(0).getCutPath();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.show("上传失败");
                            }
                        } else {
                            ToastUtils.show("修改失败");
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        ToastUtils.show("上传失败");
                        progressDialog.dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.tv_select_photo://拍照选择
                // Clearing photourl here means an earlier upload no longer satisfies Next until
                // the new one succeeds.
                mType=1;
                photourl="";
                x = 335;
                y = 229;
                shoot();
                break;
            case R.id.btn_determine://下一步
                // Validation order is phone number first, then photo; the first failure shows its
                // toast and stops.
                phoneNum = mEtPhoneNum.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtils.show("请输入旧手机号!");
                    return;
                }
                if (TextUtils.isEmpty(photourl)) {
                    ToastUtils.show("请上传手持身份证照片!");
                    return;
                }
                // A pageType other than "1" or "2" passes validation but does nothing.
                if (pageType.equals("1")){
                    applyUpdateMobile();
                }else if (pageType.equals("2")){
                    bundle = new Bundle();
                    bundle.putString("type", "2");
                    bundle.putString("mobile", phoneNum);
                    // Passed as an empty string because this path has no verification code yet;
                    // the old number goes as "mobile" and the upload path as "card_url".
                    bundle.putString("code", "");
                    bundle.putString("card_url", photourl);
                    ActivityGoUtils.getInstance().readyGoThenKill(_mActivity, VerifyNewPhoneNumActivity.class, bundle);
                }
                break;
        }
    }

    @Override
    public String getHttpTaskKey() {
        return HTTP_TASK_KEY;
    }

    /**
     * 申请更换手机号
     */
    public void applyUpdateMobile() {
        // Sends the old number, the new number and code from the intent, and the card path
        // together in one applyUpdateMobile request.
        JSONObject objectJson = new JSONObject();
        try {
            objectJson.put("action", "applyUpdateMobile");
            objectJson.put("old_mobile", phoneNum);
            objectJson.put("new_mobile", newPhoneNum);
            objectJson.put("new_verify", newCode);
            objectJson.put("card_url", photourl);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        Response.Listener<String> responseListener = s -> {
            Log.e("IdentityAuthenticationF", "response=" + s.toString());
            // On result code 200 it opens BindPhoneNumActivity with the new number and type "3";
            // otherwise it shows the server's description.
            if (jsonHandlerUtils.getResultCode(s) == 200) {
                Bundle bundle = new Bundle();
                bundle.putString("mobile", newPhoneNum);
                bundle.putString("type", "3");
                ActivityGoUtils.getInstance().readyGoThenKill(_mActivity, BindPhoneNumActivity.class,bundle);
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(s), Toast.LENGTH_SHORT)
                        .show();
            }
        };
        Response.ErrorListener errorListener = volleyError -> {
            Toast.makeText(_mActivity, R.string.unknown_error,
                    Toast.LENGTH_SHORT).show();
        };
        // A new Volley queue is created on every call to this method.
        RequestQueue requestQueue = Volley.newRequestQueue(_mActivity);
        // The JSON is encoded by HttpClient.getUrlWithV2 into the "param" query value; the
        // three-argument StringRequest sends a GET.
        String url = "http://api.app.example/?version=v2&param=" + HttpClient.getUrlWithV2(objectJson);
        Log.e("IdentityAuthenticationF", "url=" + url);
        StringRequest request = new StringRequest(url, responseListener, errorListener);
        requestQueue.add(request);
    }
}
