/*
 * Lists the stages of a game package download, from not started through installed or failed, and
 * makes each stage Parcelable by its position number.
 */
package com.xl.sdklibrary.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述:
 * 下载状态
 */
public enum DownLoadState implements Parcelable {
    STATUS_NORMAL, // apk未下载，默认状态

    STATUS_PENDING, // 下载等待
    STATUS_PAUSED, // 下载暂停
    STATUS_RUNNING, // 下载运行 正在下载中...
    STATUS_SUCCESSFUL, // 下载成功 未安装
    STATUS_INSTALL_SUCCESS, // 安装成功 可启动
    STATUS_FAILED; // 下载失败


    public static final Creator<DownLoadState> CREATOR = new Creator<DownLoadState>() {
        @Override
        public DownLoadState createFromParcel(Parcel in) {
            return fromInt(in.readInt());
        }

        @Override
        public DownLoadState[] newArray(int size) {
            return new DownLoadState[size];
        }
    };

    /**
     * Maps a number back to a stage. 0 and any value outside 1 to 6 give STATUS_NORMAL, and 4, for
     * example, gives STATUS_SUCCESSFUL. The cases follow declaration order, so reordering the
     * constants would break parcel round trips.
     */
    public static DownLoadState fromInt(int value) {
        switch (value) {
            case 1:
                return STATUS_PENDING;
            case 2:
                return STATUS_PAUSED;
            case 3:
                return STATUS_RUNNING;
            case 4:
                return STATUS_SUCCESSFUL;
            case 5:
                return STATUS_INSTALL_SUCCESS;
            case 6:
                return STATUS_FAILED;
            default:
                return STATUS_NORMAL;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as the ordinal and read back through fromInt.
        dest.writeInt(this.ordinal());
    }
}
