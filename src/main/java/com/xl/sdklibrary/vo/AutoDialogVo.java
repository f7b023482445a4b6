/*
 * Holds two popup payloads, coupon_popups and init_popups, which both start as null. Each getter
 * returns null until its setter is called.
 */
package com.xl.sdklibrary.vo;

public class AutoDialogVo {

    private VoucherLinkVo coupon_popups = null;
    private AutoVo init_popups = null;

    public VoucherLinkVo getCoupon_popups() {
        return coupon_popups;
    }

    public void setCoupon_popups(VoucherLinkVo coupon_popups) {
        this.coupon_popups = coupon_popups;
    }

    public AutoVo getInit_popups() {
        return init_popups;
    }

    public void setInit_popups(AutoVo init_popups) {
        this.init_popups = init_popups;
    }

}
