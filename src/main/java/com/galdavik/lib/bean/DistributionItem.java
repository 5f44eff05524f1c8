/*
 * Holds one entry of a filter list as an id and a name, both strings with plain getters and
 * setters.
 */
package com.galdavik.lib.bean;

/**
 * description:筛选列表(标签/分组/子分组)里的一项,id 为 "-1" 表示全部
 */
public class DistributionItem {

    private String id;
    private String name;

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
}
