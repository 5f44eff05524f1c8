/*
 * Holds one activity entry on the home page, as given in the moduleList response: its id, name,
 * description and the path of its large cover image. Every field is a string with a plain getter
 * and setter.
 */
package com.galdavik.lib.bean;

/**
 * description:首页的活动入口(moduleList 返回的 activity)
 */
public class ActiveBean {

    private String id;
    private String name;
    private String description;
    private String big_cover_path;//活动大图

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBig_cover_path() {
        return big_cover_path;
    }

    public void setBig_cover_path(String big_cover_path) {
        this.big_cover_path = big_cover_path;
    }
}
