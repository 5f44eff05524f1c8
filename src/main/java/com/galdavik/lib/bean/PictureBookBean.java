package com.galdavik.lib.bean;

/**
 * description:绘本
 */
public class PictureBookBean extends VideoBean {
}
