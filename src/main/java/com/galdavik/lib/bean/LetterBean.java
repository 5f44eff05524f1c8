/*
 * Holds a direct message conversation reduced to its id.
 */
package com.galdavik.lib.bean;

/**
 * description:私信会话
 */
public class LetterBean {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
