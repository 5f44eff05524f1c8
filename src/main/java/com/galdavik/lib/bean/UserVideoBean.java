package com.galdavik.lib.bean;

/**
 * description:获取用户视频列表  有就就用这个   进入别人的主页视频也用这个
 */
public class UserVideoBean extends MyChildBean {

}
