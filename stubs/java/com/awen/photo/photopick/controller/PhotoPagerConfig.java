/* Stand-in for the unserved photopicker (com.awen.photo:photopicker): only the members this project calls. */
package com.awen.photo.photopick.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

/**
 * 大图查看的参数。Builder.build() 用系统的查看器（ACTION_VIEW）打开 position 处的大图。
 */
public class PhotoPagerConfig {
    private final ArrayList<String> bigImageUrls;
    private final int position;
    private final boolean savaImage;
    private final String saveImageLocalPath;
    private final boolean openDownAnimate;

    private PhotoPagerConfig(Builder builder) {
        bigImageUrls = builder.bigImageUrls;
        position = builder.position;
        savaImage = builder.savaImage;
        saveImageLocalPath = builder.saveImageLocalPath;
        openDownAnimate = builder.openDownAnimate;
    }

    public static class Builder {
        private final Activity activity;
        private ArrayList<String> bigImageUrls = new ArrayList<>();
        private int position;
        private boolean savaImage;
        private String saveImageLocalPath;
        private boolean openDownAnimate;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** 大图地址（网址或本地路径） */
        public Builder setBigImageUrls(ArrayList<String> bigImageUrls) {
            this.bigImageUrls = bigImageUrls;
            return this;
        }

        /** 是否允许保存图片 */
        public Builder setSavaImage(boolean savaImage) {
            this.savaImage = savaImage;
            return this;
        }

        /** 打开时显示第几张 */
        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        /** 保存图片的目录 */
        public Builder setSaveImageLocalPath(String saveImageLocalPath) {
            this.saveImageLocalPath = saveImageLocalPath;
            return this;
        }

        /** 打开时是否做向下位移动画 */
        public Builder setOpenDownAnimate(boolean openDownAnimate) {
            this.openDownAnimate = openDownAnimate;
            return this;
        }

        /**
         * 打开 position 处的大图
         */
        public PhotoPagerConfig build() {
            // Only the image at position reaches the system viewer; the other URLs, the save flag
            // and path, and the open animation are stored but never read, whereas the library
            // opens all the URLs in its own swipeable pager.
            PhotoPagerConfig config = new PhotoPagerConfig(this);
            String url = bigImageUrls.get(position);
            Uri uri = url.contains("://") ? Uri.parse(url) : Uri.fromFile(new File(url));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            return config;
        }
    }
}
