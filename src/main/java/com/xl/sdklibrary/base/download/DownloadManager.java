/*
 * Front end for game APK downloads. Each start, retry and pause request is handed to a shared
 * three-thread pool. There it reads the game's stored record through GameDowningDataHelper, asks
 * CustomDownLoad for the live state and writes the result back. Starting a download that is
 * already running only restarts progress polling in TimeQueryDownTask; otherwise any old APK file
 * is deleted and the download is enqueued again. Status queries and listener changes run on the
 * caller's thread, and restartDownloadingStatus rewrites the stored in-progress records on a
 * thread of its own.
 */
package com.xl.sdklibrary.base.download;

import android.net.Uri;

import com.xl.sdklibrary.Manager.AppConfig;
import com.xl.sdklibrary.Manager.AppCoreManger;
import com.xl.sdklibrary.base.bean.DownLoadState;
import com.xl.sdklibrary.base.bean.FileDownloadBean;
import com.xl.sdklibrary.base.db.GameDowningDataHelper;
import com.xl.sdklibrary.broadcast.DownloadBroadcastReceiver;
import com.xl.sdklibrary.listener.DownloadListener;
import com.xl.sdklibrary.utils.FileUtils;
import com.xl.sdklibrary.utils.LogUtils;
import com.xl.sdklibrary.utils.StringUtils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    /**
     * The instance is volatile so that the double-checked locking in getInstance never hands out a
     * partly constructed object.
     */
    private static volatile DownloadManager mDownloadManager;
    private static final int THREAD_POOL_SIZE = 3; // 固定线程池大小
    /**
     * One static pool, never shut down, serves every caller. Up to three tasks run at once, so a
     * start and a pause queued for the same game may run concurrently or in either order.
     */
    private static final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);

    public static DownloadManager getInstance() {
        if (mDownloadManager == null) {
            synchronized (DownloadManager.class) {
                if (mDownloadManager == null) {
                    mDownloadManager = new DownloadManager();
                }
            }
        }
        return mDownloadManager;
    }

    private DownloadManager() {
    }

    /**
     * 开始下载
     */
    public void startDowning(FileDownloadBean downloadBean) {
        // A fresh start passes isRetry false and a retry passes true; the flag is only forwarded
        // to CustomDownLoad.enqueueDownload.
        startDowning(downloadBean, false);
    }

    /**
     * 当下载出现错误，调用此方法重新下载
     *
     * @param downloadBean 要重新下载的数据
     */
    public void retryDowning(FileDownloadBean downloadBean) {
        startDowning(downloadBean, true);
    }

    private void startDowning(FileDownloadBean downloadBean, boolean isRetry) {
        // The whole body runs on the pool, so this method returns before any lookup is made;
        // failures only reach the log through the catch below.
        fixedThreadPool.execute(() -> {
            try {
                //查询该游戏的下载数据
                FileDownloadBean apkDownloadData = GameDowningDataHelper.getInstance().queryDataByGameId(downloadBean.getGameId(), downloadBean);
                //查看当前下载的状态
                DownLoadState state = CustomDownLoad.getInstance().getDownLoadState(apkDownloadData);
                //更新数据为当前查询的状态
                GameDowningDataHelper.getInstance().updateData(downloadBean, state);


                //正在下载
                if (state == DownLoadState.STATUS_RUNNING) {
                    //开始轮询进度
                    TimeQueryDownTask.getInstance().startQuery();
                    // Returning here leaves the running download untouched and skips file
                    // deletion; the stored state has already been refreshed from CustomDownLoad
                    // above.
                    return;
                }

                // The file name is the game name, an underscore, the id and .apk; a game named
                // Star with id 7 maps to Star_7.apk.
                String path = downloadBean.getGameName() + "_" + downloadBean.getGameId() + ".apk";
                Uri destinationUri = Uri.withAppendedPath(Uri.fromFile(AppCoreManger.getInstance().getGlobalContext().getExternalFilesDir("files")), path);

                if (!StringUtils.stringIsEmpty(destinationUri.toString())) {
                    // java.io.File needs a java.net.URI, so the android Uri string, which has a
                    // file scheme from Uri.fromFile, is converted; a malformed string throws and
                    // lands in the catch.
                    File file = new File(new URI(destinationUri.toString()));
                    if (file.exists()) {
                        // A previous file at this path is removed before enqueueing. If the delete
                        // fails, this is only logged and the download is still enqueued.
                        if (file.delete()) {
                            LogUtils.e(file + " 删除成功");
                        } else {
                            LogUtils.e(file + " 删除失败");
                        }
                    }
                }

                // The stored record from the lookup is enqueued, not the caller's bean, together
                // with an empty map.
                CustomDownLoad.getInstance().enqueueDownload(new HashMap<>(), apkDownloadData, isRetry);

            } catch (Exception e) {
                LogUtils.e("下载出错 = " + e.getMessage());
            }
        });
    }

    /**
     * 暂停下载
     */
    public void pauseDowning(FileDownloadBean downloadBean) {
        fixedThreadPool.execute(() -> {
            FileDownloadBean apkDownloadData = GameDowningDataHelper.getInstance().queryDataByGameId(downloadBean.getGameId(), downloadBean);
            // Pause acts on a running task, or one still pending or waiting for a network; in any
            // other state the call does nothing.
            DownLoadState state = CustomDownLoad.getInstance().getDownLoadState(apkDownloadData);
            if (state == DownLoadState.STATUS_RUNNING || state == DownLoadState.STATUS_PENDING || state == DownLoadState.STATUS_PAUSED) {
                // The record is rebuilt with live progress and total size so that the paused row
                // keeps how far the download got; the URL, ids, package name and fail count are
                // copied unchanged.
                FileDownloadBean.Builder builder = FileDownloadBean.Builder.getInstance()
                        .setFileUrl(apkDownloadData.getFileUrl())
                        .setGameName(apkDownloadData.getGameName())
                        .setGameId(apkDownloadData.getGameId())
                        .setDownLoadId(apkDownloadData.getDownLoadId())
                        .setApkPackageName(apkDownloadData.getApkPackageName())
                        .setDownLoadProgress(CustomDownLoad.getInstance().getDownLoadProgress(apkDownloadData))
                        .setFileTotalSize(CustomDownLoad.getInstance().getFileTotalSize(apkDownloadData))
                        .setDownLoadState(DownLoadState.STATUS_PAUSED)
                        .setDownFailCount(apkDownloadData.getDownFailCount());

                FileDownloadBean downloadData = builder.build();

                // The record is first written as paused, and only then is the task removed from
                // CustomDownLoad.
                GameDowningDataHelper.getInstance().updateData(downloadData, DownLoadState.STATUS_PAUSED);
                CustomDownLoad.getInstance().removeDownTask(apkDownloadData);
            }
        });
    }

    /**
     * 获取下载的进度
     *
     * @return 下载进度
     */
    public double getDownloadProgress(FileDownloadBean downloadBean) {
        // Reads progress straight from CustomDownLoad, with no database lookup and no thread hop.
        return CustomDownLoad.getInstance().getDownLoadProgress(downloadBean);
    }

    /**
     * 获取当前下载状态
     *
     * @return 当前下载状态
     */
    public DownLoadState getApkStatus(FileDownloadBean downloadBean) {
        // An installed package outranks any download state; for example, a finished download whose
        // APK is now installed reports STATUS_INSTALL_SUCCESS.
        if (FileUtils.isAppInstalled(downloadBean.getApkPackageName())) {
            return DownLoadState.STATUS_INSTALL_SUCCESS;
        }
        return CustomDownLoad.getInstance().getDownLoadState(downloadBean);
    }

    /**
     * 设置下载状态回调
     *
     * @param downloadListener 状态回调
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        DownloadBroadcastReceiver receiver = AppConfig.getReceiver();
        // The new listener replaces the one before; a null listener or a missing receiver leaves
        // the existing listener unchanged.
        if (receiver != null && downloadListener != null) {
            receiver.setDownloadListener(downloadListener);
        }
    }

    /**
     * 移除下载状态回调
     *
     * @param downloadListener 状态回调
     */
    public void removeDownloadListener(DownloadListener downloadListener) {
        DownloadBroadcastReceiver receiver = AppConfig.getReceiver();
        // Unlike setDownloadListener, a null listener is passed on to the receiver here.
        if (receiver != null) {
            receiver.removeDownloadListener(downloadListener);
        }
    }

    /*******************************************************************************************/
    /******************************重置下载中数据的状态*******************************************/
    /*******************************************************************************************/

    public void restartDownloadingStatus() {
        // Uses a plain thread instead of the pool, so this reset does not wait behind queued start
        // or pause tasks.
        new Thread(() -> {
            ArrayList<FileDownloadBean> apkDatas = GameDowningDataHelper.getInstance().queryDowningData();
            for (int i = 0; i < apkDatas.size(); i++) {
                FileDownloadBean apkDownLoadData = apkDatas.get(i);
                updateData(apkDownLoadData, CustomDownLoad.getInstance().getDownLoadProgress(apkDownLoadData));
            }
        }).start();
    }

    private void updateData(FileDownloadBean downloadBean, double downLoadProgress) {
        FileDownloadBean bean;
        // STATUS_NORMAL is the default. A record whose progress is not exactly 100.00 is reset to
        // normal, so 99.99 becomes STATUS_NORMAL and 100.0 becomes STATUS_SUCCESSFUL.
        DownLoadState state = DownLoadState.STATUS_NORMAL;
        FileDownloadBean.Builder builder = FileDownloadBean.Builder.getInstance()
                .setFileUrl(downloadBean.getFileUrl())
                .setGameName(downloadBean.getGameName())
                .setGameId(downloadBean.getGameId())
                .setDownLoadId(downloadBean.getDownLoadId())
                .setApkPackageName(downloadBean.getApkPackageName())
                .setDownLoadProgress(downLoadProgress)
                .setFileTotalSize(CustomDownLoad.getInstance().getFileTotalSize(downloadBean));


        //如果完成，更改状态为成功
        if (downLoadProgress == 100.00) {
            builder.setDownLoadState(DownLoadState.STATUS_SUCCESSFUL);
        } else {
            builder.setDownLoadState(state);
        }
        bean = builder.build();
        // The record is persisted under the state that was just chosen for it.
        GameDowningDataHelper.getInstance().updateData(bean, bean.getDownLoadState());
    }
}
