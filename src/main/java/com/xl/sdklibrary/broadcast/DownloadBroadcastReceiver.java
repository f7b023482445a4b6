/*
 * Relays download-progress broadcasts to listeners. onReceive acts only on DOWNLOAD_ACTION intents
 * and reads a FileDownloadBean stored under DOWNLOAD_SEND_DATA_KEY. It passes the bean's progress
 * and the bean to each non-null listener in the shared list, then logs the id, name and progress.
 * Any exception on that path is caught and logged.
 */
package com.xl.sdklibrary.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xl.sdklibrary.base.bean.FileDownloadBean;
import com.xl.sdklibrary.listener.DownloadListener;
import com.xl.sdklibrary.utils.LogUtils;

import java.util.ArrayList;

public class DownloadBroadcastReceiver extends BroadcastReceiver {
    public static final String DOWNLOAD_ACTION = "com.xl.broadcast.download";
    public static final String DOWNLOAD_SEND_DATA_KEY = "download_key";
    /**
     * The list is static, so every receiver instance shares it. It holds the listener of the screen
     * that set one last, until that screen removes it.
     */
    private static final ArrayList<DownloadListener> listenerList = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (DOWNLOAD_ACTION.equals(intent.getAction())) {
                FileDownloadBean bean = intent.getParcelableExtra(DOWNLOAD_SEND_DATA_KEY);
                // A broadcast without the bean extra is dropped without a log line.
                if (bean != null) {
                    for (int i = 0; i < listenerList.size(); i++) {
                        DownloadListener listener = listenerList.get(i);
                        if (listener != null) {
                            listener.getDowning(bean.getDownLoadProgress(), bean);
                        }
                    }
                    LogUtils.e(bean.getDownLoadId() + ":" + bean.getGameName() + "--->下载进度 = " + bean.getDownLoadProgress());
                }
            }
        } catch (Exception e) {
            LogUtils.e("DownloadBroadcastReceiver " + e.getMessage());
        }
    }

    public void setDownloadListener(DownloadListener listener) {
        // Clearing first leaves exactly one entry after each call, so a second screen's listener
        // replaces the first; a null argument is stored but skipped in onReceive.
        listenerList.clear();
        listenerList.add(listener);
    }

    public void removeDownloadListener(DownloadListener listener) {
        listenerList.remove(listener);
    }
}
