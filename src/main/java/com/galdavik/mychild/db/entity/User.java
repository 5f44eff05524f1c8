package com.galdavik.mychild.db.entity;

import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 登录用户
 */
public class User {

    @Id(autoincrement = true)
    private Long id;

    private String user_id;
    private String token;
    private String role;
    private String account;
    private String name;
    private String photourl;
    private String background_path;
    private String personal_sign;
    private String myFollow;
    private String myfans;
    private String is_follow;
    private String status;

    public User() {
    }

    @Generated(hash = 1613724063)
    public User(Long id, String user_id, String token, String role, String account, String name,
            String photourl, String background_path, String personal_sign, String myFollow,
            String myfans, String is_follow, String status) {
        this.id = id;
        this.user_id = user_id;
        this.token = token;
        this.role = role;
        this.account = account;
        this.name = name;
        this.photourl = photourl;
        this.background_path = background_path;
        this.personal_sign = personal_sign;
        this.myFollow = myFollow;
        this.myfans = myfans;
        this.is_follow = is_follow;
        this.status = status;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUser_id() {
        return this.user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRole() {
        return this.role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getAccount() {
        return this.account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotourl() {
        return this.photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getBackground_path() {
        return this.background_path;
    }

    public void setBackground_path(String background_path) {
        this.background_path = background_path;
    }

    public String getPersonal_sign() {
        return this.personal_sign;
    }

    public void setPersonal_sign(String personal_sign) {
        this.personal_sign = personal_sign;
    }

    public String getMyFollow() {
        return this.myFollow;
    }

    public void setMyFollow(String myFollow) {
        this.myFollow = myFollow;
    }

    public String getMyfans() {
        return this.myfans;
    }

    public void setMyfans(String myfans) {
        this.myfans = myfans;
    }

    public String getIs_follow() {
        return this.is_follow;
    }

    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
