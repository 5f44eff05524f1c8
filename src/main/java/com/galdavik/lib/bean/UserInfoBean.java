/*
 * Holds a user's profile data: string fields for identity, display, follow state, school and
 * token, an android.net.Uri for a third-party avatar, and a long expiry timestamp. setUserInfoBean
 * fills twelve of the fields in one call, while token, school_id, the two branch-school fields,
 * thirdHeadUri and pkg_expiredate can only be set through their own setters. All fields start
 * null, or 0 for the long.
 */
package com.galdavik.lib.bean;

import android.net.Uri;

public class UserInfoBean {

    //用户头像url
    private String photourl;
    private String name;
    //用户感言签名
    private String personal_sign;
    private String background_path;
    private String campus;
    /**
     * token is never touched by setUserInfoBean, so a profile refresh keeps the existing token.
     */
    private String token;
    private String id;
    /**
     * role, is_follow and status are strings; compare them with equals, not ==.
     */
    private String role;
    private String account;
    /**
     * myFollow and myfans are strings, so any count in them needs parsing before arithmetic.
     */
    private String myFollow;
    private String myfans;
    private String is_follow;
    private String status;
    private String school_id;
    /**
     * school_id and the two branch-school fields sit outside setUserInfoBean and keep their values
     * when it runs.
     */
    private String branckSchoolName;
    private String branchSchoolId;
    //第三方登陆用户头像的uri
    private Uri thirdHeadUri;
    /**
     * Primitive long, so it defaults to 0 rather than null and reads back 0 until
     * setPkg_expiredate is called.
     */
    private long pkg_expiredate;//会员有效期时间戳

    public long getPkg_expiredate() {
        return pkg_expiredate;
    }

    public void setPkg_expiredate(long pkg_expiredate) {
        this.pkg_expiredate = pkg_expiredate;
    }

    public Uri getThirdHeadUri() {
        return thirdHeadUri;
    }

    public void setThirdHeadUri(Uri thirdHeadUri) {
        this.thirdHeadUri = thirdHeadUri;
    }

    /**
     * Parameter order differs from field declaration order (id and role first, photourl fifth,
     * campus last); swapping two String arguments still compiles, so match the order here exactly.
     */
    public void setUserInfoBean(String id, String role, String account, String name, String photourl,
                                String background_path, String personal_sign,
                                String myFollow, String myfans, String is_follow, String status, String campus) {
        this.id = id;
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
        this.campus = campus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getBackground_path() {
        return background_path;
    }

    public void setBackground_path(String background_path) {
        this.background_path = background_path;
    }

    public String getPersonal_sign() {
        return personal_sign;
    }

    public void setPersonal_sign(String personal_sign) {
        this.personal_sign = personal_sign;
    }

    public String getMyFollow() {
        return myFollow;
    }

    public void setMyFollow(String myFollow) {
        this.myFollow = myFollow;
    }

    public String getMyfans() {
        return myfans;
    }

    public void setMyfans(String myfans) {
        this.myfans = myfans;
    }

    public String getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getCampus() {
        return campus;
    }

    public void setCampus(String campus) {
        this.campus = campus;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBranckSchoolName() {
        return branckSchoolName;

    }

    public void setBranckSchoolName(String branckSchoolName) {
        this.branckSchoolName = branckSchoolName;
    }

    public String getBranchSchoolId() {
        return branchSchoolId;
    }

    public void setBranchSchoolId(String branchSchoolId) {
        this.branchSchoolId = branchSchoolId;
    }
}
