/*
 * Five URL strings, each starting as "", so a getter returns "" rather than null until its setter
 * runs.
 */
package com.xl.sdklibrary.vo;

public class WebLinkVo {
    private String my_url = "";
    private String welfare_url = "";
    private String sqk_url = "";
    private String pay_url = "";
    /**
     * This is separate from InitVo's coupon_url; nothing here copies one field into the other.
     */
    private String coupon_url = "";

    public String getMy_url() {
        return my_url;
    }

    public void setMy_url(String my_url) {
        this.my_url = my_url;
    }

    public String getWelfare_url() {
        return welfare_url;
    }

    public void setWelfare_url(String welfare_url) {
        this.welfare_url = welfare_url;
    }

    public String getSqk_url() {
        return sqk_url;
    }

    public void setSqk_url(String sqk_url) {
        this.sqk_url = sqk_url;
    }

    public String getPay_url() {
        return pay_url;
    }

    public void setPay_url(String pay_url) {
        this.pay_url = pay_url;
    }

    public String getCoupon_url() {
        return coupon_url;
    }

    public void setCoupon_url(String coupon_url) {
        this.coupon_url = coupon_url;
    }
}
