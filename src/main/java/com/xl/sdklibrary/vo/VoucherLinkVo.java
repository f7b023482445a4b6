/*
 * Holds one integer status that reads 0 until something sets it.
 */
package com.xl.sdklibrary.vo;

public class VoucherLinkVo {

    private int status = 0;

    public int getStatus() {
        return status;
    }
}
