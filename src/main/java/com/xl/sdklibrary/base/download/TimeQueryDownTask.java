/*
 * Polls the progress of every stored in-progress download once a second while any remain. A
 * main-thread Handler schedules each tick and hands the database and CustomDownLoad work to one
 * background thread. That work refreshes each record, counts failures and asks DownloadManager to
 * retry while the count is at most five. It then broadcasts the record and either reschedules
 * itself or stops when no records are left.
 */
package com.xl.sdklibrary.base.download;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.xl.sdklibrary.Manager.AppCoreManger;
import com.xl.sdklibrary.base.bean.DownLoadState;
import com.xl.sdklibrary.base.bean.FileDownloadBean;
import com.xl.sdklibrary.base.db.GameDowningDataHelper;
import com.xl.sdklibrary.utils.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class TimeQueryDownTask {

    //最大请求失败次数
    private static final int retryMaxCount = 5;
    //一秒钟
    private static final long delayTime = 1000;
    //单例模式
    private static volatile TimeQueryDownTask timeQueryDownTask;
    //创建handler
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    //创建线程池
    private static final Executor singleThreadPool = Executors.newSingleThreadExecutor();


    public static TimeQueryDownTask getInstance() {
        if (timeQueryDownTask == null) {
            synchronized (TimeQueryDownTask.class) {
                if (timeQueryDownTask == null) {
                    timeQueryDownTask = new TimeQueryDownTask();
                }
            }
        }
        return timeQueryDownTask;
    }

    private TimeQueryDownTask() {
    }

    /**
     * 开始查询
     */
    public void startQuery() {
        // Removing the pending tick first means repeated calls keep only one scheduled tick, set
        // to one second after the latest call.
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, delayTime);
    }

    /**
     * This runs on the main looper and only dispatches the query to the executor, keeping database
     * and progress lookups off the main thread.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (singleThreadPool != null) {
                singleThreadPool.execute(queryProgressRunnable);
            }
        }
    };


    /**
     * The single-thread executor runs ticks one after another, so two passes never update the same
     * records at once.
     */
    private final Runnable queryProgressRunnable = () -> {
        ArrayList<FileDownloadBean> apkDatas = GameDowningDataHelper.getInstance().queryDowningData();
        for (int i = 0; i < apkDatas.size(); i++) {
            FileDownloadBean apkDownLoadData = apkDatas.get(i);
            updateData(apkDownLoadData, CustomDownLoad.getInstance().getDownLoadProgress(apkDownLoadData));
        }
        // With no in-progress records the loop ends, and only another startQuery call starts it
        // again.
        if (apkDatas.isEmpty()) {
            mHandler.removeCallbacks(runnable);
        } else {
            // Clearing before posting keeps a single pending tick even if startQuery posted one
            // meanwhile.
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable, delayTime);
        }
    };


    private void updateData(FileDownloadBean downloadData, double downloadProgress) {
        // The state is read once and used for both the stored state and the fail count, so both
        // agree within one pass.
        DownLoadState status = CustomDownLoad.getInstance().getDownLoadState(downloadData);
        FileDownloadBean.Builder builder = FileDownloadBean.Builder.getInstance()
                .setFileUrl(downloadData.getFileUrl())
                .setGameName(downloadData.getGameName())
                .setGameId(downloadData.getGameId())
                .setDownLoadId(downloadData.getDownLoadId())
                .setApkPackageName(downloadData.getApkPackageName())
                .setDownLoadProgress(downloadProgress)
                .setFileTotalSize(CustomDownLoad.getInstance().getFileTotalSize(downloadData));

        //如果完成，更改状态为成功
        if (downloadProgress == 100.00) {
            builder.setDownLoadState(DownLoadState.STATUS_SUCCESSFUL);
        } else {
            builder.setDownLoadState(status);
        }

        //如果失败，失败次数加一
        if (status == DownLoadState.STATUS_FAILED) {
            builder.setDownFailCount(downloadData.getDownFailCount() + 1);
        } else {
            builder.setDownFailCount(downloadData.getDownFailCount());
        }

        FileDownloadBean bean = builder.build();

        GameDowningDataHelper.getInstance().updateData(bean, bean.getDownLoadState());

        // For example, a stored count of 4 plus a failure gives 5, so a retry is requested; a
        // stored count of 5 becomes 6 and no retry follows.
        if (status == DownLoadState.STATUS_FAILED && bean.getDownFailCount() <= retryMaxCount) {
            LogUtils.e("重试次数 = " + bean.getDownFailCount());
            DownloadManager.getInstance().retryDowning(bean);
        }

        // The broadcast goes out for every record on every tick, after the row has been persisted.
        sendProgressEvent(bean);
    }

    /**
     * 发送进度广播
     *
     * @param downloadData 数据
     */
    private void sendProgressEvent(FileDownloadBean downloadData) {
        Intent intent = new Intent();
        intent.setAction("com.xl.broadcast.download");
        // This putExtra overload needs FileDownloadBean to be Parcelable or Serializable.
        intent.putExtra("download_key", downloadData);
        AppCoreManger.getInstance().getGlobalContext().sendBroadcast(intent);
    }

}
