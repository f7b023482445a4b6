/*
 * Carries an immutable snapshot of one file download: source URL, game name and id, progress,
 * total size, failure count, state, download id and package name. Instances come from Builder or
 * from a Parcel, and writeToParcel and the Parcel constructor must keep the same field order. The
 * Builder returned by getInstance is one shared object whose values stay between builds, so each
 * build starts from whatever was set last.
 */
package com.xl.sdklibrary.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述:
 * 文件下载实体类
 */
public class FileDownloadBean implements Parcelable {

    private final String fileUrl;
    private final String gameName;
    private final String mGameId;

    // 文件下载进度
    private final double downLoadProgress;
    // 文件总大小
    private final int fileTotalSize;
    // 文件下载失败次数
    private final int downFailCount;

    // 文件下载状态
    private final DownLoadState downLoadState;

    // 下载id
    private final long downLoadId;

    // apk包名
    private final String apkPackageName;

    public static final Creator<FileDownloadBean> CREATOR = new Creator<FileDownloadBean>() {
        @Override
        public FileDownloadBean createFromParcel(Parcel in) {
            return new FileDownloadBean(in);
        }

        @Override
        public FileDownloadBean[] newArray(int size) {
            return new FileDownloadBean[size];
        }
    };

    private FileDownloadBean(final Builder builder) {
        this.fileUrl = builder.fileUrl;
        this.gameName = builder.gameName;
        this.mGameId = builder.mGameId;
        this.downLoadId = builder.downLoadId;
        this.apkPackageName = builder.apkPackageName;
        this.downLoadProgress = builder.downLoadProgress;
        this.fileTotalSize = builder.fileTotalSize;
        this.downFailCount = builder.downFailCount;
        this.downLoadState = builder.downLoadState;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any mismatch would shift every
     * later value, for example reading the long id where a string is expected.
     */
    protected FileDownloadBean(Parcel in) {
        this.fileUrl = in.readString();
        this.gameName = in.readString();
        this.mGameId = in.readString();
        this.downLoadId = in.readLong();
        this.apkPackageName = in.readString();
        this.downLoadProgress = in.readDouble();
        this.fileTotalSize = in.readInt();
        this.downFailCount = in.readInt();
        // The enum's CREATOR restores the stage from the int that writeToParcel stored.
        this.downLoadState = in.readParcelable(DownLoadState.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileUrl);
        dest.writeString(this.gameName);
        dest.writeString(this.mGameId);
        dest.writeLong(this.downLoadId);
        dest.writeString(this.apkPackageName);
        dest.writeDouble(this.downLoadProgress);
        dest.writeInt(this.fileTotalSize);
        dest.writeInt(this.downFailCount);
        // The state is written through its own writeToParcel, as a single int ordinal.
        dest.writeParcelable(this.downLoadState, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getDownFailCount() {
        return downFailCount;
    }

    public DownLoadState getDownLoadState() {
        return downLoadState;
    }

    public int getFileTotalSize() {
        return fileTotalSize;
    }

    public double getDownLoadProgress() {
        return downLoadProgress;
    }

    public String getApkPackageName() {
        return apkPackageName;
    }

    public long getDownLoadId() {
        return downLoadId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameId() {
        return mGameId;
    }

    public static class Builder {
        /**
         * A single shared builder, volatile for the double-checked creation in getInstance.
         */
        private static volatile FileDownloadBean.Builder builder;

        /**
         * These defaults apply when a setter is never called: empty strings, zero progress, size
         * and failures, STATUS_NORMAL, and -1 as the download id.
         */
        private String fileUrl = "";
        private String gameName = "";
        private String mGameId = "";
        // 文件下载进度
        private double downLoadProgress = 0D;
        // 文件总大小
        private int fileTotalSize = 0;
        // 文件下载失败次数
        private int downFailCount = 0;

        // 文件下载状态
        private DownLoadState downLoadState = DownLoadState.STATUS_NORMAL;

        // 下载id
        private long downLoadId = -1;

        private String apkPackageName = "";

        /**
         * Returns the same builder on every call. Setters write into that one object, so values
         * from an earlier chain carry into the next build unless they are set again.
         */
        public static FileDownloadBean.Builder getInstance() {
            if (builder == null) {
                synchronized (FileDownloadBean.Builder.class) {
                    if (builder == null) {
                        builder = new FileDownloadBean.Builder();
                    }
                }
            }

            return builder;
        }

        /**
         * Each setter stores its value and returns this builder so calls can be chained. No setter
         * checks its argument, so null strings pass straight through to the bean.
         */
        public FileDownloadBean.Builder setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
            return this;
        }

        public FileDownloadBean.Builder setGameName(String gameName) {
            this.gameName = gameName;
            return this;
        }

        public FileDownloadBean.Builder setGameId(String gameId) {
            this.mGameId = gameId;
            return this;
        }

        public FileDownloadBean.Builder setDownLoadId(long downLoadId) {
            this.downLoadId = downLoadId;
            return this;
        }

        public FileDownloadBean.Builder setApkPackageName(String apkPackageName) {
            this.apkPackageName = apkPackageName;
            return this;
        }

        public FileDownloadBean.Builder setDownLoadProgress(double downLoadProgress) {
            this.downLoadProgress = downLoadProgress;
            return this;
        }

        public FileDownloadBean.Builder setFileTotalSize(int fileTotalSize) {
            this.fileTotalSize = fileTotalSize;
            return this;
        }

        public FileDownloadBean.Builder setDownFailCount(int downFailCount) {
            this.downFailCount = downFailCount;
            return this;
        }

        public FileDownloadBean.Builder setDownLoadState(DownLoadState downLoadState) {
            this.downLoadState = downLoadState;
            return this;
        }

        /**
         * Copies the builder's current values into a new bean. The builder is not reset, so the
         * next build starts from the same values.
         */
        public FileDownloadBean build() {
            return new FileDownloadBean(this);
        }

    }
}
