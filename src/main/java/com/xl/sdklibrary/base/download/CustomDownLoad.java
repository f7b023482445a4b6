/*
 * Runs game APK downloads through the system DownloadManager and mirrors each task in the local
 * download table. enqueueDownload builds a request from a FileDownloadBean, with optional headers,
 * a target file named from the game name and id, and a Range header when resuming. It then
 * enqueues the request, records the new id as STATUS_RUNNING through GameDowningDataHelper and
 * calls TimeQueryDownTask.startQuery. The other methods take a task by its DownloadManager id to
 * read its state, percent progress, total size or local path, or to remove it. An id of -1 means
 * the bean has no task, and those methods then return a default or do nothing.
 */
package com.xl.sdklibrary.base.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.xl.sdklibrary.Manager.AppCoreManger;
import com.xl.sdklibrary.base.bean.DownLoadState;
import com.xl.sdklibrary.base.bean.FileDownloadBean;
import com.xl.sdklibrary.base.db.GameDowningDataHelper;
import com.xl.sdklibrary.utils.LogUtils;
import com.xl.sdklibrary.utils.StringUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Set;

/**
 * DESCRIPTION：下载
 */
class CustomDownLoad {

    /**
     * getInstance reads this outside the lock, and volatile publishes the fully built instance to
     * other threads.
     */
    private static volatile CustomDownLoad customDownLoad;
    /**
     * Taken from the Application once. The lookup and removal methods return a default when it is
     * null.
     */
    private DownloadManager downloadManager = null;

    private CustomDownLoad() {
        downloadManager = (DownloadManager) AppCoreManger.getInstance().getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static CustomDownLoad getInstance() {
        if (customDownLoad == null) {
            synchronized (CustomDownLoad.class) {
                if (customDownLoad == null) {
                    customDownLoad = new CustomDownLoad();
                }
            }
        }
        return customDownLoad;
    }

    /**
     * 暂停和下载
     */
    public long enqueueDownload(HashMap<String, String> headerMap, FileDownloadBean fileDownloadBean, boolean isRetry) {
        // -1 is the no-task id that the other methods test for. A missing bean or an empty URL
        // returns it without enqueueing or saving anything.
        long downloadID = -1;
        if (fileDownloadBean == null || StringUtils.stringIsEmpty(fileDownloadBean.getFileUrl())) {
            return downloadID;
        }
        final DownloadManager.Request request = new DownloadManager.
                Request(Uri.parse(fileDownloadBean.getFileUrl()));
        // Headers are added only for a non-empty map, and keys with null or empty values are
        // skipped.
        if (!(headerMap == null || headerMap.keySet().isEmpty())) {
            Set<String> keys = headerMap.keySet();
            for (String key : keys) {
                String value = headerMap.get(key);
                if (!StringUtils.stringIsEmpty(value)) {
                    request.addRequestHeader(key, value);
                }
            }
        }
        // 在数据连接的下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        // The name depends only on the game name and id, so a resume or retry targets the same
        // file that partFile measures below.
        String fileName = fileDownloadBean.getGameName() + "_" + fileDownloadBean.getGameId() + ".apk";
        request.setDestinationInExternalFilesDir(AppCoreManger.getInstance().getGlobalContext(), "files", fileName);
        // 设置移动网络,漫游下载

        request.allowScanningByMediaScanner();
        // The download is not allowed over a roaming connection. VISIBILITY_VISIBLE shows the
        // notification while the download runs and drops it on completion.
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("通知");
        request.setDescription(fileDownloadBean.getGameName() + "正在下载...");

        double currentDownProgress = fileDownloadBean.getDownLoadProgress();
        // The cast truncates to whole bytes: 33.3% of 1001 bytes is 333.33, which gives 333.
        int downTotalSize = fileDownloadBean.getFileTotalSize();
        // Resume offset in bytes from the percent progress, e.g. 40.0% of 1000 bytes gives a Range
        // start of 400; it is sent only when strictly between 0 and the total and the bytes before
        // it are still in the target file. Removing a paused or failed task deletes its file, so
        // such a task loads the whole file again.
        int downResumeByte = (int) ((currentDownProgress * downTotalSize) / 100);
        // Resolves to the same place as the request destination: the app's external files
        // directory of type files plus the file name. A missing file has length 0, which blocks
        // resuming.
        File partFile = new File(AppCoreManger.getInstance().getGlobalContext().getExternalFilesDir("files"), fileName);
        if (downResumeByte > 0 && downTotalSize > 0 && downResumeByte < downTotalSize && partFile.length() >= downResumeByte) {
            request.addRequestHeader("Range", "bytes=" + downResumeByte + "-");
            LogUtils.e("获取暂停进度 = " + downResumeByte + " ,总进度 = " + downTotalSize);
        }

        // DownloadManager gives a new id for every enqueue, retries included, so the record saved
        // next must carry this id for later lookups to find the task.
        downloadID = downloadManager.enqueue(request);
        saveDownLoadData(fileDownloadBean, downloadID, isRetry);
        //检测是否要查询
        TimeQueryDownTask.getInstance().startQuery();
        return downloadID;
    }

    /**
     * 保存下载的状态
     *
     * @param fileDownloadBean
     * @param downLoadId
     * @param isRetry
     */
    private void saveDownLoadData(FileDownloadBean fileDownloadBean, long downLoadId, boolean isRetry) {
        // The URL and game id decide between update and insert, so one download keeps one row
        // across retries.
        boolean isHasData = GameDowningDataHelper.getInstance().checkHasData(fileDownloadBean.getFileUrl(), fileDownloadBean.getGameId());
        // The record starts at progress 0 and STATUS_RUNNING. The size is read from
        // DownloadManager with the incoming bean's id, so a bean with no task (-1) records 0.
        FileDownloadBean.Builder builder = FileDownloadBean.Builder.getInstance()
                .setFileUrl(fileDownloadBean.getFileUrl())
                .setGameName(fileDownloadBean.getGameName())
                .setGameId(fileDownloadBean.getGameId())
                .setDownLoadId(downLoadId)
                .setApkPackageName(fileDownloadBean.getApkPackageName())
                .setDownLoadProgress(0)
                .setFileTotalSize(getInstance().getFileTotalSize(fileDownloadBean))
                .setDownLoadState(DownLoadState.STATUS_RUNNING);
        // A new download resets the failure count. A retry keeps the caller's count, since nothing
        // here raises it.
        if (!isRetry) {
            builder.setDownFailCount(0);
        } else {
            builder.setDownFailCount(fileDownloadBean.getDownFailCount());
        }
        if (isHasData) {
            GameDowningDataHelper.getInstance().updateData(builder.build(), DownLoadState.STATUS_RUNNING);
        } else {
            GameDowningDataHelper.getInstance().insertData(builder.build());
        }
    }

    /**
     * 获取下载状态
     */
    public DownLoadState getDownLoadState(FileDownloadBean fileDownloadBean) {
        // STATUS_NORMAL also covers a task that DownloadManager no longer has, such as one already
        // removed.
        if (fileDownloadBean == null || fileDownloadBean.getDownLoadId() == -1 || downloadManager == null) {
            return DownLoadState.STATUS_NORMAL;
        }
        Cursor cursor = null;
        DownLoadState downLoadState = DownLoadState.STATUS_NORMAL;
        try {
            DownloadManager.Query query = new DownloadManager.Query().
                    setFilterById(fileDownloadBean.getDownLoadId());
            cursor = downloadManager.query(query);
            // Returning inside try still runs the finally block, so the cursor is closed on this
            // path too.
            if (null == cursor || !cursor.moveToFirst()) {
                return downLoadState;
            }
            int state = cursor.getInt(cursor.
                    getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (state) {
                case DownloadManager.STATUS_FAILED://下载失败
                    downLoadState = DownLoadState.STATUS_FAILED;
                    break;
                case DownloadManager.STATUS_PAUSED://下载暂停
                    downLoadState = DownLoadState.STATUS_PAUSED;
                    break;
                case DownloadManager.STATUS_PENDING://正在准备下载
                    downLoadState = DownLoadState.STATUS_PENDING;
                    break;
                case DownloadManager.STATUS_RUNNING://正在下载
                    downLoadState = DownLoadState.STATUS_RUNNING;
                    break;
                case DownloadManager.STATUS_SUCCESSFUL://下载成功
                    downLoadState = DownLoadState.STATUS_SUCCESSFUL;
                    break;
                // Any status code outside the five known ones is reported as failed.
                default:
                    downLoadState = DownLoadState.STATUS_FAILED;
                    break;
            }
        } catch (Exception e) {
            // An exception before the switch leaves the result at STATUS_NORMAL.
            LogUtils.e(fileDownloadBean.getGameName() + ",获取下载状态失败 = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return downLoadState;
    }

    /**
     * 获取文件下载进度
     */
    public double getDownLoadProgress(FileDownloadBean fileDownloadBean) {
        // No task or no manager gives 0, the same value as a task that has not received any bytes.
        if (fileDownloadBean == null || fileDownloadBean.getDownLoadId() == -1 || downloadManager == null) {
            return 0;
        }
        Cursor cursor = null;
        double downLoadProgress = 0;
        try {
            DownloadManager.Query query = new DownloadManager.Query().
                    setFilterById(fileDownloadBean.getDownLoadId());
            cursor = downloadManager.query(query);
            if (null == cursor || !cursor.moveToFirst()) {
                return downLoadProgress;
            }
            //已经下载字节数
            long cur = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            //总需下载字节数
            long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // Percent from bytes, e.g. 250 of 1000 gives 25.0; while the size is not known yet (0 or
            // -1) the progress stays 0.
            if (total > 0) {
                // Multiplying by 100.0 forces floating-point division, so 333 of 1000 bytes gives
                // 33.3 rather than 0.
                downLoadProgress = cur * 100.0 / total;
            }

        } catch (Exception e) {
            LogUtils.e(fileDownloadBean.getGameName() + ",获取下载进度失败 = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return downLoadProgress;
    }


    /**
     * 获取文件大小
     */
    public int getFileTotalSize(FileDownloadBean fileDownloadBean) {
        // The size is read as an int, so it may be -1 while DownloadManager does not know it yet,
        // and files beyond Integer.MAX_VALUE bytes (about 2 GB) do not fit.
        if (fileDownloadBean == null || fileDownloadBean.getDownLoadId() == -1 || downloadManager == null) {
            return 0;
        }
        Cursor cursor = null;
        int total = 0;
        try {
            DownloadManager.Query query = new DownloadManager.Query().
                    setFilterById(fileDownloadBean.getDownLoadId());
            cursor = downloadManager.query(query);
            if (null == cursor || !cursor.moveToFirst()) {
                return total;
            }
            //总需下载字节数
            total = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        } catch (Exception e) {
            LogUtils.e(fileDownloadBean.getGameName() + ",获取下载进度失败 = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return total;
    }


    /**
     * 移除下载任务
     *
     * @param fileDownloadBean
     */
    public void removeDownTask(FileDownloadBean fileDownloadBean) {
        // remove cancels the task and deletes its file, partial or complete; the row in the local
        // table is not touched here.
        if (fileDownloadBean == null || fileDownloadBean.getDownLoadId() == -1 || downloadManager == null) {
            return;
        }
        try {
            downloadManager.remove(fileDownloadBean.getDownLoadId());
        } catch (Exception e) {
            LogUtils.e(fileDownloadBean.getGameName() + ",移除下载任务失败 = " + e.getMessage());
        }
    }


    /**
     * 暂停下载
     *
     * @param fileDownloadBean
     */
    public void pauseDownTask(FileDownloadBean fileDownloadBean) {
        if (fileDownloadBean == null || fileDownloadBean.getDownLoadId() == -1 || downloadManager == null) {
            return;
        }
        try {
            // A running task, or one still pending or waiting for a network, is acted on; pausing
            // removes the DownloadManager task and its partial file.
            DownLoadState downloadState = getDownLoadState(fileDownloadBean);
            // Successful, failed and unknown tasks are left alone, so a finished file is not
            // deleted.
            if (downloadState == DownLoadState.STATUS_RUNNING || downloadState == DownLoadState.STATUS_PENDING
                    || downloadState == DownLoadState.STATUS_PAUSED) {
                downloadManager.remove(fileDownloadBean.getDownLoadId());
            }
        } catch (Exception e) {
            LogUtils.e(fileDownloadBean.getGameName() + ",移除下载任务失败 = " + e.getMessage());
        }
    }

    /**
     * 获取下载路径
     */
    private String getDownloadPath(long downLoadId) {
        // Gives an empty string for no task, for a task without a local URI yet, or for a failed
        // lookup.
        if (downloadManager == null || downLoadId == -1) {
            return "";
        }
        Cursor cursor = null;
        String returnPath = "";
        try {
            DownloadManager.Query query = new DownloadManager.Query().
                    setFilterById(downLoadId);
            cursor = downloadManager.query(query);
            if (null == cursor || !cursor.moveToFirst()) {
                return returnPath;
            }
            //下载uri
            String uriString = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
            if (StringUtils.stringIsEmpty(uriString)) {
                return returnPath;
            }
            // Decodes percent escapes but keeps the URI form with its scheme. For example, %20
            // becomes a space, and a literal plus also becomes a space.
            returnPath = URLDecoder.decode(uriString, "UTF-8");
        } catch (Exception e) {
            LogUtils.e("查询失败 = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnPath;
    }
}
