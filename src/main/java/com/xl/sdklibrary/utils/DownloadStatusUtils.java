/*
 * Looks up the stored download state of a game through a lazily created singleton that delegates
 * to GameDowningDataHelper. It falls back to STATUS_NORMAL when no bean is given.
 */
package com.xl.sdklibrary.utils;

import com.xl.sdklibrary.base.bean.DownLoadState;
import com.xl.sdklibrary.base.bean.FileDownloadBean;
import com.xl.sdklibrary.base.db.GameDowningDataHelper;

/**
 * 描述：进度监听
 */
public class DownloadStatusUtils {

    /**
     * volatile so that the double-checked locking in getInstance hands a fully built instance to
     * other threads.
     */
    private static volatile DownloadStatusUtils downloadStatusUtils = null;

    private DownloadStatusUtils() {

    }

    /**
     * 单例模式
     */
    public static DownloadStatusUtils getInstance() {
        if (downloadStatusUtils == null) {
            synchronized (DownloadStatusUtils.class) {
                if (downloadStatusUtils == null) {
                    downloadStatusUtils = new DownloadStatusUtils();
                }
            }
        }
        return downloadStatusUtils;
    }

    public DownLoadState getDownloadStatus(FileDownloadBean fileDownloadBean) {
        DownLoadState mDownloadStatus = DownLoadState.STATUS_NORMAL;
        if (fileDownloadBean != null) {
            // Queries by the bean's game id and also passes the bean along; the returned record's
            // state replaces the default.
            mDownloadStatus = GameDowningDataHelper.getInstance().queryDataByGameId(fileDownloadBean.getGameId(), fileDownloadBean).getDownLoadState();
        }
        return mDownloadStatus;
    }
}
