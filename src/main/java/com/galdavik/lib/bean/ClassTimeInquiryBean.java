/*
 * Carries class-hour totals as strings plus a list of ContractListBean. Only sign_hours,
 * sum_contract and contract_list have setters; sum_hours, sum_give_hours and remain_hours have
 * getters only, so unless something writes the fields directly they stay null.
 */
package com.galdavik.lib.bean;

import java.util.List;

public class ClassTimeInquiryBean {

    private String sign_hours;
    private String sum_contract;
    private String sum_hours;//合同总课时
    private String sum_give_hours;//赠送课时
    private String remain_hours;//剩余课时
    /**
     * Has no initial value, so getContract_list returns null until a list is set.
     */
    private List<ContractListBean> contract_list;

    public String getSign_hours() {
        return sign_hours;
    }

    public void setSign_hours(String sign_hours) {
        this.sign_hours = sign_hours;
    }

    public String getSum_contract() {
        return sum_contract;
    }

    public void setSum_contract(String sum_contract) {
        this.sum_contract = sum_contract;
    }

    public String getSum_hours() {
        return sum_hours;
    }

    public String getSum_give_hours() {
        return sum_give_hours;
    }

    public String getRemain_hours() {
        return remain_hours;
    }

    public List<ContractListBean> getContract_list() {
        return contract_list;
    }

    public void setContract_list(List<ContractListBean> contract_list) {
        this.contract_list = contract_list;
    }
}
