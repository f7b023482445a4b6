/*
 * Describes a clickable text label: its title, a bold flag, a text colour stored as a packed ARGB
 * int, and a LabelClick listener.
 */
package com.xl.sdklibrary.vo;

import android.graphics.Color;

import com.xl.sdklibrary.listener.LabelClick;

public class LabelVo {
    private String title = "";
    private boolean textStyleIsBold = false;

    /**
     * parseColor turns the 6-digit hex string into 0xFFFDC14D, an opaque colour, and this runs for
     * each new instance.
     */
    private int color = Color.parseColor("#FDC14D");

    /**
     * This field has no default, so getMyLabelClick returns null until a listener is set.
     */
    private LabelClick myLabelClick;

    public LabelClick getMyLabelClick() {
        return myLabelClick;
    }

    public void setMyLabelClick(LabelClick myLabelClick) {
        this.myLabelClick = myLabelClick;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isTextStyleIsBold() {
        return textStyleIsBold;
    }

    public void setTextStyleIsBold(boolean textStyleIsBold) {
        this.textStyleIsBold = textStyleIsBold;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
