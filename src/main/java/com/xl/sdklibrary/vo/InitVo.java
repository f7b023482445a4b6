/*
 * Initialization settings: a nested GameInfoVo, two int flags and three URL strings. Each int
 * defaults to 0 and each string to "".
 */
package com.xl.sdklibrary.vo;

public class InitVo {

    /**
     * This is the only field that defaults to null, so getGameInfo needs a null check before use.
     */
    private GameInfoVo gameInfo = null;
    /**
     * These are plain ints; nothing in this class checks or limits their values.
     */
    private int quick_reg = 0;
    private int filter_calls = 0;
    private String agreement_user_url = "";
    private String agreement_privacy_url = "";
    private String coupon_url = "";

    public int getQuick_reg() {
        return quick_reg;
    }

    public void setQuick_reg(int quick_reg) {
        this.quick_reg = quick_reg;
    }

    public int getFilter_calls() {
        return filter_calls;
    }

    public void setFilter_calls(int filter_calls) {
        this.filter_calls = filter_calls;
    }

    public String getAgreement_user_url() {
        return agreement_user_url;
    }

    public void setAgreement_user_url(String agreement_user_url) {
        this.agreement_user_url = agreement_user_url;
    }

    public String getAgreement_privacy_url() {
        return agreement_privacy_url;
    }

    public void setAgreement_privacy_url(String agreement_privacy_url) {
        this.agreement_privacy_url = agreement_privacy_url;
    }

    public GameInfoVo getGameInfo() {
        return gameInfo;
    }

    public void setGameInfo(GameInfoVo gameInfo) {
        this.gameInfo = gameInfo;
    }


    public String getCoupon_url() {
        return coupon_url;
    }

    public void setCoupon_url(String coupon_url) {
        this.coupon_url = coupon_url;
    }
}
