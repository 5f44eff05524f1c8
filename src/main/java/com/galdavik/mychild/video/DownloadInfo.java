/*
 * Carries one download record in one of two shapes. The five-argument constructor fills the
 * per-thread progress fields, while the setters fill the finished-video fields and leave url null.
 * DownlaodSqlTool.insertInfos uses that null url to tell the two shapes apart. The progress fields
 * have getters only, so they are fixed at construction.
 */
package com.galdavik.mychild.video;

/**
 * 下载信息：分段下载的进度（线程 id、起止位置、已完成长度、地址），
 * 或下载完成的视频（id、名称、封面、视频地址、本地 md5 文件名、加密状态）
 */
public class DownloadInfo {
    private int threadId;//下载器id
    private int startPos;//开始点
    private int endPos;//结束点
    private int compeleteSize;//完成度
    private String url;//下载文件的URL地址

    /**
     * Boxed Long that stays null until setId is called; it becomes the DownVideoInfo id when a
     * finished video is saved.
     */
    private Long id;
    private String name;
    private String image_path;
    private String video_path;
    private String md5Name;
    private String encryptStatus;//"1" 已加密，"0" 未加密

    /**
     * Used for finished-video records; the progress ints start at 0 and url at null.
     */
    public DownloadInfo() {
    }

    public DownloadInfo(int threadId, int startPos, int endPos, int compeleteSize, String url) {
        this.threadId = threadId;
        this.startPos = startPos;
        this.endPos = endPos;
        this.compeleteSize = compeleteSize;
        this.url = url;
    }

    public int getThreadId() {
        return threadId;
    }

    public int getStartPos() {
        return startPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public int getCompeleteSize() {
        return compeleteSize;
    }

    public String getUrl() {
        return url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getVideo_path() {
        return video_path;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }

    public String getMd5Name() {
        return md5Name;
    }

    public void setMd5Name(String md5Name) {
        this.md5Name = md5Name;
    }

    public String getEncryptStatus() {
        return encryptStatus;
    }

    public void setEncryptStatus(String encryptStatus) {
        this.encryptStatus = encryptStatus;
    }
}
