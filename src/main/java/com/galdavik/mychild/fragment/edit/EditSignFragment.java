/*
 * Shows a picture passed in through the hosting activity's intent, both blurred as a backdrop and
 * sharp in a framed view, and lets the user save it or replace it. The toolbar's right title
 * enters an edit mode, and the reset button inside it switches to camera and gallery choices. Two
 * flags, isEdit and isReset, track which panel is visible, and both the toolbar back arrow and the
 * system back key unwind them, reset first and then edit, before closing the activity. A
 * replacement picture is cropped, uploaded as a multipart form, and then a second request stores
 * the returned path against the record id from the intent; if that succeeds the activity finishes.
 */
package com.galdavik.mychild.fragment.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.PictureConfig;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.ResFileBean;
import com.galdavik.lib.glide.GlideBlurformation;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.MyHttpCycleContext;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.Attribute;
import com.galdavik.lib.util.FileUtil;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSignFragment extends BaseMvpFragment implements View.OnClickListener, MyHttpCycleContext {

    public static final String TAG = "EditSignFragment";
    private LinearLayout line_view;
    private LinearLayout line_view_two;
    private Button btn_save;
    private Button btn_reset;
    private Button btn_reset_camera;
    private Button btn_reset_photo;
    private ImageView iv_img;
    private ImageView iv_smile;
    private ImageView iv_smile_bg;
    /**
     * Passed together as the crop aspect ratio (20:28) to both the camera and the gallery picker.
     */
    private int x = 20;
    private int y = 28;
    /**
     * Edit mode: the right title is hidden and line_view is shown.
     */
    private boolean isEdit = false;
    /**
     * Reset mode: line_view_two replaces line_view; it is unwound before edit mode on back
     * navigation.
     */
    private boolean isReset = false;
    private String mPath = "";
    private String mShowPic = "";
    private String mId = "";
    /**
     * Set only when Glide delivers the sharp image, so after a failed load the save button does
     * nothing.
     */
    private Bitmap bitmap = null;

    public static EditSignFragment newInstance() {
        Bundle args = new Bundle();
        EditSignFragment fragment = new EditSignFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        setLeancloudPageName("编辑");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("编辑");
        super.onResume();
    }

    @Override
    protected void getBundleExtras(Bundle args) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_sign_photo_pick;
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

    @Override
    protected void initView(View view) {
        // The dialog opened here is dismissed by the Glide listener below, whether the sharp image
        // loads or fails.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // Must run before the Glide calls, because they load mShowPic read from the intent.
        initBundle();
        btn_save = (Button) view.findViewById(R.id.btn_save);
        btn_reset = (Button) view.findViewById(R.id.btn_reset);
        btn_reset_camera = (Button) view.findViewById(R.id.btn_reset_camera);
        btn_reset_photo = (Button) view.findViewById(R.id.btn_reset_photo);
        iv_img = (ImageView) view.findViewById(R.id.iv_img);
        iv_smile = (ImageView) view.findViewById(R.id.iv_smile);
        iv_smile_bg = (ImageView) view.findViewById(R.id.iv_smile_bg);
        line_view = (LinearLayout) view.findViewById(R.id.line_view);
        line_view_two = (LinearLayout) view.findViewById(R.id.line_view_two);
        btn_save.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
        btn_reset_camera.setOnClickListener(this);
        btn_reset_photo.setOnClickListener(this);
        // With Attribute.x at 1080, the backdrop is 1008 wide and (int)(1008 / 0.79) = 1275 high.
        int viewbgX = (int) ((Attribute.x / 15f) * 14);
        int viewbgY = (int) (viewbgX / 0.79f);
        ViewUtils.instance().setViewWH(iv_smile_bg, viewbgX, viewbgY);
        // With Attribute.x at 1080, viewsX is 648 and the height is (int)(648 / 0.71) = 912, while
        // the width is (int)(154.28 + 648) = 802.
        int viewsX = (int) ((Attribute.x / 10f) * 6);
        int viewsY = (int) (viewsX / 0.71f);
        ViewUtils.instance().setViewWH(iv_smile, (int) ((Attribute.x / 7f) + viewsX), viewsY);

        // First load of the same picture, blurred by GlideBlurformation, into the background image
        // view.
        Glide.with(this)
                .load(mShowPic).apply(RequestOptions.bitmapTransform(new GlideBlurformation(_mActivity))).into(iv_img);
        Glide.with(this).load(mShowPic).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressDialog.dismiss();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // The cast expects Glide to deliver a BitmapDrawable; that bitmap is what the save
                // button writes out.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                bitmap = bitmapDrawable.getBitmap();
                progressDialog.dismiss();
                return false;
            }
        }).apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(iv_smile);
    }

    private void initBundle() {
        mShowPic = _mActivity.getIntent().getStringExtra("pic");
        mId = _mActivity.getIntent().getStringExtra("id");
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        // Unwinds one mode at a time, checking reset before edit, and closes the activity only
        // when neither mode is active.
        showBackButton(R.mipmap.icon_black_back, v -> {
            if (isReset) {
                resetView();
            } else {
                if (isEdit) {
                    editView();
                } else {
                    _mActivity.finish();
                }
            }
        });
        tv_rightTitle.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_333333));
        setRightTitle(getString(R.string.edit), v -> editView());
    }

    @Override
    protected void initLogic() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                if (bitmap != null) {
                    // Always writes into FileUtil.IMGPATH, and the toast reports that directory on
                    // success.
                    boolean result = saveImageToGallery(FileUtil.IMGPATH, bitmap);
                    ToastUtils.show(result ? "图片已保存：" + FileUtil.IMGPATH : "保存失败");
                }
                break;
            case R.id.btn_reset:
                resetView();
                break;
            case R.id.btn_reset_camera:
                camera();
                break;
            case R.id.btn_reset_photo:
                photo();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the result of the JPEG compress, or false on any IOException while writing.
     */
    public boolean saveImageToGallery(String path, Bitmap bmp) {
        File appDir = new File(path);
        boolean success = false;
        if (!appDir.exists()) {
            // mkdir creates only the last directory level, so the parent of path must already
            // exist.
            appDir.mkdir();
        }
        // A millisecond timestamp name keeps repeated saves from overwriting each other.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            //保存图片后发送广播通知更新数据库
            success = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
            // Inserts a copy into the media store and also asks the media scanner to index the
            // file, so it shows up in gallery apps.
            MediaStore.Images.Media.insertImage(_mActivity.getContentResolver(), file.getAbsolutePath(), fileName, null);
            Uri uri = Uri.fromFile(file);
            _mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (success) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Toggles between the edit panel (line_view) and the camera/gallery panel (line_view_two),
     * then flips isReset.
     */
    private void resetView() {
        if (isReset) {
            line_view.setVisibility(View.VISIBLE);
            line_view_two.setVisibility(View.GONE);
        } else {
            line_view.setVisibility(View.GONE);
            line_view_two.setVisibility(View.VISIBLE);
        }
        isReset = !isReset;
    }

    /**
     * Hides the right title while editing and shows it again on exit, so edit mode cannot be
     * entered twice.
     */
    private void editView() {
        if (isEdit) {
            tv_rightTitle.setVisibility(View.VISIBLE);
            line_view.setVisibility(View.GONE);
        } else {
            tv_rightTitle.setVisibility(View.GONE);
            line_view.setVisibility(View.VISIBLE);
        }
        isEdit = !isEdit;
    }

    /**
     * 启动相机
     */
    private void camera() {
        // Both pickers use the same request code, so onActivityResult handles camera and gallery
        // results in the same way.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .enableCrop(true)
                .withAspectRatio(x, y)
                .forResult(PictureConfig.CHOOSE_REQUEST, "3");
    }

    /**
     * 启动相册
     */
    private void photo() {
        // Allows exactly one image, with cropping at the x:y ratio and no compression, so the
        // result always has a cut path.
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(3)
                .selectionMode(2)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(false)// 是否显示拍照按钮 true or false
                .enableCrop(true)// 是否裁剪 true or false
                .withAspectRatio(x, y)// int x裁剪比例  int y裁剪比例
                .compress(false)// 是否压缩 true or false
                .glideOverride(160, 160)
                .previewEggs(true)
                .minimumCompressSize(1024)// 小于多少kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST, "1");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are dropped without any message.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> mLocalMedias = PictureSelector.obtainMultipleResult(data);
            upLoadFile(mLocalMedias);
        }
    }

    /**
     * Posts the user id and token as the "param" JSON part, with the image as "my_file" typed by
     * the picture's MIME type.
     */
    public void upLoadFile(List<LocalMedia> localMedias) {
        progressDialog.show();
        JSONObject object = new JSONObject();
        try {
            object.put("action", "upload");
            object.put("user_id", UserManage.instance().getUserBean().getId());
            object.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        // Only the first picked item is uploaded, and its cropped file is used rather than the
        // original.
        File file = new File(localMedias.get(0).getCutPath());
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("param", object.toString());
        params.addFormDataPart("my_file", file, MediaType.parse(localMedias.get(0).getPictureType()));
        HttpRequest.post("http://app.service.example/", params, new BaseHttpRequestCallback<ResFileBean>() {
            @Override
            public void onSuccess(ResFileBean resFileBean) {
                super.onSuccess(resFileBean);
                // A status of 200 leads on to sign() with the returned path; a parse error or any
                // other status only shows a toast.
                if (resFileBean.getStatus() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(resFileBean.getResponse().toString());
                        mPath = jsonObject.optString("path");
                        sign();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.show(R.string.sign_error);
                    }
                } else {
                    ToastUtils.show(R.string.sign_error);
                }
                // Runs right after sign() is called, while sign's own request may still be
                // pending.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ToastUtils.show(R.string.sign_error);
                progressDialog.dismiss();
            }

            @Override
            public void onProgress(int progress, long networkSpeed, boolean done) {

            }
        });
    }

    /**
     * Sends the upload path and the intent's id to the server, serialized through
     * HttpClient.getUrlWithV2 with version v2.
     */
    private void sign() {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "userSignUpdate");
            object.put("user_sign_id", mId);
            object.put("path", mPath);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        // A separate queue per call, stopped in both callbacks once the single request completes.
        RequestQueue queue = Volley.newRequestQueue(_mActivity);
        String url = "http://app.service.example/" + "?version=v2" + "&param=" + HttpClient.getUrlWithV2(object);
        Log.e(TAG, "url=" + url);
        queue.add(new MyRequest(url, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                ToastUtils.show(R.string.update_sign_confirm);
                // Closing the activity on success returns the user to the screen that opened it.
                _mActivity.finish();
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            queue.stop();
            progressDialog.dismiss();
        }, error -> {
            queue.stop();
            ToastUtils.show(R.string.sign_error);
            progressDialog.dismiss();
        }));
    }

    @Override
    public Context getContext() {
        return _mActivity;
    }

    @Override
    public String getHttpTaskKey() {
        // Derived from this object's hash code, so separate fragment instances get separate keys
        // for their HTTP tasks.
        return "HttpTaskKey_" + hashCode();
    }

    /**
     * Consumes the back key while a mode is active, unwinding reset before edit; otherwise the
     * superclass decides.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (isReset) {
            resetView();
            return true;
        } else {
            if (isEdit) {
                editView();
                return true;
            } else {
                return super.onBackPressedSupport();
            }
        }
    }

}
