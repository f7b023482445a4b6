/*
 * Restart choices (back to login, restart game, exit) paired with codes 0 to 2 through getType.
 */
package com.xl.sdklibrary.enums;

/**
 * 重启游戏类型
 */
public enum RestartGameType {
    restartLoginType(0),
    restartGameType(1),
    exitGameType(2);

    private int mType = 0;

    RestartGameType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
