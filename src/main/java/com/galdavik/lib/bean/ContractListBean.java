/*
 * Holds one electronic contract entry: the package name, when it was created, how long it is valid
 * and where the contract can be viewed.
 */
package com.galdavik.lib.bean;

/**
 * description:电子合约
 */
public class ContractListBean {

    private String set_meal_name;//套餐名
    private String createtime;
    private String end_time;//有效期至
    /**
     * The view address is stored as received, and nothing here checks that it is non-null or a
     * well-formed URL before it is opened.
     */
    private String contract_view_url;//合约查看地址

    public String getSet_meal_name() {
        return set_meal_name;
    }

    public void setSet_meal_name(String set_meal_name) {
        this.set_meal_name = set_meal_name;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getContract_view_url() {
        return contract_view_url;
    }

    public void setContract_view_url(String contract_view_url) {
        this.contract_view_url = contract_view_url;
    }
}
