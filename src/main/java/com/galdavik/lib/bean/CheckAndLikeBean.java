/*
 * Carries one package offer for the selectable, recommended and purchased lists as plain string
 * fields with getters and setters. It implements Serializable, and that works because every field
 * is a String. A field of a non-serializable type added later would make serialization of the
 * whole object fail.
 */
package com.galdavik.lib.bean;

import java.io.Serializable;

/**
 * description:购买套餐(可选套餐/猜你喜欢/已购)
 */
public class CheckAndLikeBean implements Serializable {

    private String id;
    private String name;
    private String cover_path;
    /**
     * Compare the type code with equals on the literal, for example "2".equals(type), because it
     * is a String and may be null.
     */
    private String type;//套餐类型 "1"/"2"/"3"
    /**
     * The price strings are not parsed here, so any arithmetic needs a parse step that handles
     * null or non-numeric text.
     */
    private String price;//价格(元)
    private String discount_price;//优惠价(元)
    private String valid;//有效天数
    private String valid_time;
    private String expire_date;//VIP 到期日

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(String discount_price) {
        this.discount_price = discount_price;
    }

    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public String getValid_time() {
        return valid_time;
    }

    public void setValid_time(String valid_time) {
        this.valid_time = valid_time;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }
}
