/*
 * Holds only the callback type through which a finished photo pick hands back its PhotoResultBean
 * result.
 */
package com.galdavik.mychild.photoPick;

import com.awen.photo.photopick.bean.PhotoResultBean;

/**
 * 选图的配置
 */
public class PhotoPickConfig {

    public static class Builder {

        /**
         * 选图完成的回调
         */
        public interface OnPhotoResultCallback {
            void onResult(PhotoResultBean result);
        }
    }
}
