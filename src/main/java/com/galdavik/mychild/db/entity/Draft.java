package com.galdavik.mychild.db.entity;

import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 草稿
 */
public class Draft {

    @Id(autoincrement = true)
    private Long id;

    private String content;
    private Long create_time;
    private String resources;
    private String type;
    private String pictureType;

    public Draft() {
    }

    @Generated(hash = 854130015)
    public Draft(Long id, String content, Long create_time, String resources, String type,
            String pictureType) {
        this.id = id;
        this.content = content;
        this.create_time = create_time;
        this.resources = resources;
        this.type = type;
        this.pictureType = pictureType;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCreate_time() {
        return this.create_time;
    }

    public void setCreate_time(Long create_time) {
        this.create_time = create_time;
    }

    public String getResources() {
        return this.resources;
    }

    public void setResources(String resources) {
        this.resources = resources;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPictureType() {
        return this.pictureType;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }
}
