/*
 * An order reply read through getters. Both amounts are kept as strings, so any comparison or sum
 * needs parsing, and every field is empty until filled.
 */
package com.xl.sdklibrary.vo;

/**
 * 下单结果 final_money 为实付金额, money 为订单金额
 */
public class PayOrderVo {

    private String oid = "";
    private String tip = "";
    private String final_money = "";
    private String money = "";

    public String getOid() {
        return oid;
    }

    public String getTip() {
        return tip;
    }

    public String getFinal_money() {
        return final_money;
    }

    public String getMoney() {
        return money;
    }
}
