package com.galdavik.lib.bean;

/**
 * description:我的订单(myPayment 返回的一条支付记录)
 */
public class MyOrderBean {

    private String name;//套餐名
    private String cover_path;//封面
    private int type;//支付方式 1微信 2支付宝 3激活码 4苹果商店 5信用卡 6信用卡分期 7分成免费赠送 8谷歌商店
    private String out_trade_no;//订单号
    private String price;//价格(元)
    private String total_price;//实付金额(元)
    private String pay_time;//支付时间

    public String getName() {
        return name;
    }

    public String getCover_path() {
        return cover_path;
    }

    public int getType() {
        return type;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getPrice() {
        return price;
    }

    public String getTotal_price() {
        return total_price;
    }

    public String getPay_time() {
        return pay_time;
    }
}
