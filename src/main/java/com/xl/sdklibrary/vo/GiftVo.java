/*
 * Plain holder for a gift entry with four string fields. Each field starts as "" rather than null,
 * so a getter returns null only if null was set explicitly.
 */
package com.xl.sdklibrary.vo;

public class GiftVo {

    private String cardname = "";
    private String content = "";
    private String card_no = "";
    private String meth = "";

    public String getCardname() {
        return cardname;
    }

    public String getContent() {
        return content;
    }

    public String getCard_no() {
        return card_no;
    }

    public void setCardname(String cardname) {
        this.cardname = cardname;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getMeth() {
        return meth;
    }

    public void setMeth(String meth) {
        this.meth = meth;
    }
}
