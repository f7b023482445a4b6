/*
 * Pairs a status with a popup list that starts null rather than empty, so callers must null-check
 * getPopups.
 */
package com.xl.sdklibrary.vo;

import java.util.ArrayList;

public class AutoVo {

    private int status = 0;
    private ArrayList<AutoLinkVo> popups = null;

    public int getStatus() {
        return status;
    }

    public ArrayList<AutoLinkVo> getPopups() {
        return popups;
    }
}
