/*
 * Holds one label from the label list: its id, its name and a cover image path, all strings that
 * are set and read without any checks.
 */
package com.galdavik.lib.bean;

/**
 * description:标签(labelList)
 */
public class LabelBean {

    private String id;
    private String name;
    private String cover_path;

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

    public String getCover_path() {
        return cover_path;
    }

    public void setCover_path(String cover_path) {
        this.cover_path = cover_path;
    }
}
