package com.galdavik.mychild_tw.db.entity;

import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

public class RecentPlayMusicInfo {

    @Id(autoincrement = true)
    private Long my_id;
    private String id;

    private String resource_music_id;

    private String type_name;
    private String name;
    private String music_path;
    private String image_path;
    private String is_buy;
    private String is_listen;
    private String is_sheet;
    private String is_explain;

    @Generated(hash = 1333250250)
    public RecentPlayMusicInfo(Long my_id, String id, String resource_music_id,
            String type_name, String name, String music_path, String image_path,
            String is_buy, String is_listen, String is_sheet, String is_explain) {
        this.my_id = my_id;
        this.id = id;
        this.resource_music_id = resource_music_id;
        this.type_name = type_name;
        this.name = name;
        this.music_path = music_path;
        this.image_path = image_path;
        this.is_buy = is_buy;
        this.is_listen = is_listen;
        this.is_sheet = is_sheet;
        this.is_explain = is_explain;
    }

    @Generated(hash = 1224288215)
    public RecentPlayMusicInfo() {
    }

    public Long getMy_id() {
        return this.my_id;
    }

    public void setMy_id(Long my_id) {
        this.my_id = my_id;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResource_music_id() {
        return this.resource_music_id;
    }

    public void setResource_music_id(String resource_music_id) {
        this.resource_music_id = resource_music_id;
    }

    public String getType_name() {
        return this.type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMusic_path() {
        return this.music_path;
    }

    public void setMusic_path(String music_path) {
        this.music_path = music_path;
    }

    public String getImage_path() {
        return this.image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getIs_buy() {
        return this.is_buy;
    }

    public void setIs_buy(String is_buy) {
        this.is_buy = is_buy;
    }

    public String getIs_listen() {
        return this.is_listen;
    }

    public void setIs_listen(String is_listen) {
        this.is_listen = is_listen;
    }

    public String getIs_sheet() {
        return this.is_sheet;
    }

    public void setIs_sheet(String is_sheet) {
        this.is_sheet = is_sheet;
    }

    public String getIs_explain() {
        return this.is_explain;
    }

    public void setIs_explain(String is_explain) {
        this.is_explain = is_explain;
    }
}
