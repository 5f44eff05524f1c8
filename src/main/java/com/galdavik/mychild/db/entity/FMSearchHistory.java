package com.galdavik.mychild.db.entity;

import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 搜索历史
 */
public class FMSearchHistory {

    @Id(autoincrement = true)
    private Long id;

    private String keyword;

    public FMSearchHistory() {
    }

    @Generated(hash = 666346234)
    public FMSearchHistory(Long id, String keyword) {
        this.id = id;
        this.keyword = keyword;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
