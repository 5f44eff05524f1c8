/*
 * Wraps the photopick library's viewer. The nested Builder collects image lists and options, and
 * build both returns a PhotoPagerConfig holding those values and opens the viewer through the
 * library's own builder. The viewer receives a single list of URLs, and position indexes into that
 * list.
 */
package com.galdavik.mychild.photoPick;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 大图查看的参数：大图、缩略图地址，从第几张开始，能否保存及保存目录。Builder.build() 打开查看页
 * （交给 com.awen.photo.photopick 的查看器）。没有大图地址时用缩略图地址。
 */
public class PhotoPagerConfig {
    private final ArrayList<String> bigImageUrls;
    private final ArrayList<String> smallImageUrls;
    private final int position;
    private final boolean savaImage;
    private final String saveImageLocalPath;
    private final boolean openDownAnimate;

    private PhotoPagerConfig(Builder builder) {
        // The lists are stored by reference, so a list passed to a setter and changed later also
        // changes this config.
        bigImageUrls = builder.bigImageUrls;
        smallImageUrls = builder.smallImageUrls;
        position = builder.position;
        savaImage = builder.savaImage;
        saveImageLocalPath = builder.saveImageLocalPath;
        openDownAnimate = builder.openDownAnimate;
    }

    public static class Builder {
        private final Activity activity;
        /**
         * The lists start out non-null so the addSingle methods can append without a setter call
         * first.
         */
        private ArrayList<String> bigImageUrls = new ArrayList<>();
        private ArrayList<String> smallImageUrls = new ArrayList<>();
        private int position;
        private boolean savaImage;
        private String saveImageLocalPath;
        private boolean openDownAnimate;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * 大图地址（网址或本地路径）
         */
        public Builder setBigImageUrls(ArrayList<String> bigImageUrls) {
            // With null here, a later addSingleBigImageUrl throws NullPointerException, while
            // build treats null as empty.
            this.bigImageUrls = bigImageUrls;
            return this;
        }

        /**
         * 缩略图地址，和大图一一对应
         */
        public Builder setSmallImageUrls(ArrayList<String> smallImageUrls) {
            this.smallImageUrls = smallImageUrls;
            return this;
        }

        /**
         * 加一张大图
         */
        public Builder addSingleBigImageUrl(String bigImageUrl) {
            bigImageUrls.add(bigImageUrl);
            return this;
        }

        /**
         * 加一张缩略图
         */
        public Builder addSingleSmallImageUrl(String smallImageUrl) {
            smallImageUrls.add(smallImageUrl);
            return this;
        }

        /**
         * 是否允许保存图片
         */
        public Builder setSavaImage(boolean savaImage) {
            this.savaImage = savaImage;
            return this;
        }

        /**
         * 打开时显示第几张
         */
        public Builder setPosition(int position) {
            // Not checked against the size of the list that build picks.
            this.position = position;
            return this;
        }

        /**
         * 保存图片的目录
         */
        public Builder setSaveImageLocalPath(String saveImageLocalPath) {
            this.saveImageLocalPath = saveImageLocalPath;
            return this;
        }

        /**
         * 打开时是否做向下位移动画
         */
        public Builder setOpenDownAnimate(boolean openDownAnimate) {
            this.openDownAnimate = openDownAnimate;
            return this;
        }

        /**
         * 打开查看页，显示 position 处的图片
         */
        public PhotoPagerConfig build() {
            PhotoPagerConfig config = new PhotoPagerConfig(this);
            // Example: an empty big list with small [a, b] shows a and b; big [A] with small [a,
            // b] shows only A, because the small list is then not sent at all.
            ArrayList<String> urls = bigImageUrls == null || bigImageUrls.isEmpty() ? smallImageUrls : bigImageUrls;
            // Calling build on the library builder opens the viewer from activity, so this method
            // does more than return config.
            new com.awen.photo.photopick.controller.PhotoPagerConfig.Builder(activity)
                    .setBigImageUrls(urls)
                    .setSavaImage(savaImage)
                    .setPosition(position)
                    .setSaveImageLocalPath(saveImageLocalPath)
                    .setOpenDownAnimate(openDownAnimate)
                    .build();
            return config;
        }
    }
}
