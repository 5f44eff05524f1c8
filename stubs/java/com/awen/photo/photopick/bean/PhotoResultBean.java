/* Stand-in for the unserved photopicker (com.awen.photo:photopicker): only the members this project calls. */
package com.awen.photo.photopick.bean;

/**
 * 选图结果。本项目只把它当作 PhotoPickConfig.Builder.OnPhotoResultCallback.onResult 的参数类型，
 * 没有读取任何内容。
 */
public class PhotoResultBean {
}
