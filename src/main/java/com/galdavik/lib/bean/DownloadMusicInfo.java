package com.galdavik.lib.bean;

/**
 * description:正在下载的音频,DownMusicManage 以下载 id 为键保存
 */
public class DownloadMusicInfo {

}
