/*
 * Home tab items, each mapped to an integer code read through getType.
 */
package com.xl.sdklibrary.enums;

/**
 * 标签页显示子项
 */
public enum HomeTabType {
    mine(1),
    welfare(2),
    moneyCard(3);

    private int mType;

    HomeTabType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
