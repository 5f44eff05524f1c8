/* Stand-in for the unserved PictureSelector (com.github.LuckSiege.PictureSelector): only the members this project calls. */
package com.luck.picture.lib.config;

/**
 * 媒体类型
 */
public final class PictureMimeType {

    private PictureMimeType() {
    }

    /** 图片和视频 */
    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    /**
     * 由 mime 类型（如 "image/jpeg"、"video/mp4"）得到种类：1 图片，2 视频，3 音频。
     */
    public static int pictureToVideo(String pictureType) {
        if (pictureType != null && pictureType.startsWith("video")) {
            return 2;
        }
        if (pictureType != null && pictureType.startsWith("audio")) {
            return 3;
        }
        return 1;
    }
}
