/*
 * Jump destinations, each paired with an integer code from 1 to 6 that getType returns.
 */
package com.xl.sdklibrary.enums;

/**
 * 跳转的位置
 */
public enum JumperType {
    webType(1),
    changePassword(2),
    service_center(3),
    feedback(4),
    recharge_record(5),
    account_security(6);

    private int mType = 0;

    JumperType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
