/* Stand-in for the unserved PictureSelector (com.github.LuckSiege.PictureSelector): only the members this project calls. */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * 一次选择的参数。各个设置方法只记下参数，forResult 才真正打开相册或相机。
 */
public class PictureSelectionModel {
    private final PictureSelector selector;
    final int mimeType;
    private final boolean camera;
    int maxSelectNum = 9;
    int minSelectNum;
    int imageSpanCount = 4;
    int selectionMode = PictureConfig.MULTIPLE;
    boolean previewImage = true;
    boolean isCamera = true;
    boolean enableCrop;
    int aspectRatioX;
    int aspectRatioY;
    boolean compress;
    int cropCompressQuality = 90;
    int overrideWidth;
    int overrideHeight;
    boolean previewEggs;
    List<LocalMedia> selectionMedia;
    int recordVideoSecond;
    int videoMinSecond;
    /** 小于多少 KB 的图片不压缩 */
    int minimumCompressSize = 100;
    int requestCode;
    /** forResult 的第二个参数，调用方用来区分这次选择 */
    String tag;
    /** 拍照时交给相机的输出 Uri */
    Uri cameraUri;
    Context appContext;

    PictureSelectionModel(PictureSelector selector, int mimeType, boolean camera) {
        this.selector = selector;
        this.mimeType = mimeType;
        this.camera = camera;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        this.minSelectNum = minSelectNum;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        this.imageSpanCount = imageSpanCount;
        return this;
    }

    /** PictureConfig.SINGLE 或 PictureConfig.MULTIPLE */
    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel previewImage(boolean previewImage) {
        this.previewImage = previewImage;
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        this.isCamera = isCamera;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel cropCompressQuality(int cropCompressQuality) {
        this.cropCompressQuality = cropCompressQuality;
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        this.overrideWidth = width;
        this.overrideHeight = height;
        return this;
    }

    public PictureSelectionModel previewEggs(boolean previewEggs) {
        this.previewEggs = previewEggs;
        return this;
    }

    /** 已经选中的媒体，结果里会排在新选的前面 */
    public PictureSelectionModel selectionMedia(List<LocalMedia> selectionMedia) {
        this.selectionMedia = selectionMedia;
        return this;
    }

    public PictureSelectionModel recordVideoSecond(int recordVideoSecond) {
        this.recordVideoSecond = recordVideoSecond;
        return this;
    }

    public PictureSelectionModel videoMinSecond(int videoMinSecond) {
        this.videoMinSecond = videoMinSecond;
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int minimumCompressSize) {
        this.minimumCompressSize = minimumCompressSize;
        return this;
    }

    /**
     * 打开系统相册（ACTION_GET_CONTENT）或相机，结果以 requestCode 回到 create 时传入的
     * Activity / Fragment。
     */
    public void forResult(int requestCode, String tag) {
        // This opens the system file picker or camera app rather than the library's own picker
        // screen. So imageSpanCount, previewImage, isCamera, enableCrop, withAspectRatio,
        // cropCompressQuality, glideOverride, previewEggs, minSelectNum and videoMinSecond are
        // stored here but read nowhere in this stub.
        this.requestCode = requestCode;
        this.tag = tag;
        Activity activity = selector.getActivity();
        appContext = activity.getApplicationContext();
        Intent intent;
        if (camera && mimeType == PictureMimeType.ofVideo()) {
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (recordVideoSecond > 0) {
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, recordVideoSecond);
            }
        } else if (camera) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (mimeType == PictureMimeType.ofImage()) {
                intent.setType("image/*");
            } else if (mimeType == PictureMimeType.ofVideo()) {
                intent.setType("video/*");
            } else {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            }
            // The system picker cannot stop at a count, so maxSelectNum only decides whether
            // multiple choice is offered. For example, maxSelectNum 9 with 8 already selected
            // leaves 1, so multiple choice is turned off. Extra picks are cut later in
            // obtainMultipleResult, whereas the library's picker stops selection at the limit.
            int remaining = maxSelectNum - (selectionMedia == null ? 0 : selectionMedia.size());
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == PictureConfig.MULTIPLE && remaining > 1);
        }
        PictureSelector.sPending = this;
        selector.startActivityForResult(intent, requestCode);
    }
}
