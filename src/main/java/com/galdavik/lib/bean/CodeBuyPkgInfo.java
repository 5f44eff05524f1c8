package com.galdavik.lib.bean;

/**
 * description:激活码对应的套餐(activationCodeCheck 返回)
 */
public class CodeBuyPkgInfo {

    private String id;//套餐 id，兑换时作为 pay_role_id 提交
    private String name;//套餐名
    private String valid_time;//有效时长(秒)

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValid_time() {
        return valid_time;
    }
}
