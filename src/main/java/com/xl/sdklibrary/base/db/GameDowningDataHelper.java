/*
 * Keeps download records in the local table behind a lazily created, process-wide singleton. Each
 * public synchronized method opens the writable database through getSQLiteDatabase, runs one
 * insert, update, delete or query, and then calls closeDataHelper, so no connection is held
 * between calls that finish normally. Rows map to and from FileDownloadBean, with the state stored
 * as its enum name and read back with DownLoadState.valueOf. Exceptions are caught and logged, so
 * callers get a fallback result: false, a partial or empty list, or the bean they passed in.
 */
package com.xl.sdklibrary.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xl.sdklibrary.Manager.AppCoreManger;
import com.xl.sdklibrary.base.bean.DownLoadState;
import com.xl.sdklibrary.base.bean.FileDownloadBean;
import com.xl.sdklibrary.utils.LogUtils;

import java.util.ArrayList;

public class GameDowningDataHelper {

    /**
     * getInstance reads this outside the lock, and volatile makes the instance built inside the
     * lock visible to other threads once it is assigned.
     */
    private volatile static GameDowningDataHelper dataHelper;
    /**
     * Null before the first open, after a failed open and after each closeDataHelper;
     * getSQLiteDatabase fills it again.
     */
    private SQLiteDatabase mSQListDataBase = null;
    private DataBaseHelper dataBaseHelper = null;

    /**
     * Opens the database eagerly. A failure is only logged and leaves the fields null, so the
     * first operation retries the open through getSQLiteDatabase.
     */
    private GameDowningDataHelper() {
        try {
            dataBaseHelper = new DataBaseHelper(AppCoreManger.getInstance().getGlobalContext());
            mSQListDataBase = dataBaseHelper.getWritableDatabase();
        } catch (Exception ex) {
            LogUtils.e("获取数据库失败 = " + ex.getMessage());
        }
    }

    /**
     * 单例模式
     */
    public static GameDowningDataHelper getInstance() {
        // Double-checked locking: the unsynchronized test skips the lock once the instance exists.
        // The second test stops two threads that both saw null from building two instances.
        if (dataHelper == null) {
            synchronized (GameDowningDataHelper.class) {
                if (dataHelper == null) {
                    dataHelper = new GameDowningDataHelper();
                }
            }
        }
        return dataHelper;
    }

    /**
     * 获取数据库副本
     */
    private SQLiteDatabase getSQLiteDatabase() {
        // Both fields are recreated here because closeDataHelper sets them to null after each
        // operation. The operations are synchronized, so one thread's close never meets another
        // thread's use of the same database.
        if (dataBaseHelper == null) {
            this.dataBaseHelper = new DataBaseHelper(AppCoreManger.getInstance().getGlobalContext());
        }
        if (mSQListDataBase == null) {
            mSQListDataBase = dataBaseHelper.getWritableDatabase();
        }
        return mSQListDataBase;
    }

    /**
     * 释放数据库
     */
    private void closeDataHelper() {
        // SQLiteOpenHelper.close closes the database it handed out. Clearing both fields makes the
        // next getSQLiteDatabase open a fresh connection rather than return a closed one.
        if (dataBaseHelper != null) {
            dataBaseHelper.close();
        }
        dataBaseHelper = null;
        mSQListDataBase = null;
    }

    /**
     * * 插入数据
     *
     * @param fileDownloadBean
     */
    public synchronized void insertData(FileDownloadBean fileDownloadBean) {
        // Writes every bean field into a new row and leaves ID to autoincrement. A null state
        // makes name() throw, so the catch logs it and no row is inserted.
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("fileUrl", fileDownloadBean.getFileUrl());
            contentValues.put("gameName", fileDownloadBean.getGameName());
            contentValues.put("gameId", fileDownloadBean.getGameId());
            contentValues.put("downLoadId", fileDownloadBean.getDownLoadId());
            contentValues.put("apkPackageName", fileDownloadBean.getApkPackageName());
            contentValues.put("downLoadProgress", fileDownloadBean.getDownLoadProgress());
            contentValues.put("fileTotalSize", fileDownloadBean.getFileTotalSize());
            contentValues.put("downFailCount", fileDownloadBean.getDownFailCount());
            contentValues.put("downLoadState", fileDownloadBean.getDownLoadState().name());
            // Inserts without checking for an existing row, so repeated calls give duplicate rows.
            // saveDownLoadData in CustomDownLoad calls checkHasData first and chooses update when
            // a row exists.
            getSQLiteDatabase().insert(DataBaseHelper.TABLE_NAME, null, contentValues);
            // Reached only when insert does not throw. If an exception skips this close, the next
            // call reuses the fields that are still open.
            closeDataHelper();
        } catch (Exception e) {
            LogUtils.e("插入数据失败 = " + e.getMessage());
        }
    }

    /**
     * 删除数据
     */
    public synchronized boolean deleteData(FileDownloadBean fileDownloadBean) {
        boolean deleteSuccess = false;
        try {
            // Removes every row with this download id. The id is bound as a string, and SQLite
            // converts it to a number because the column has INTEGER affinity.
            int result = getSQLiteDatabase().delete(DataBaseHelper.TABLE_NAME, "downLoadId=?", new String[]{String.valueOf(fileDownloadBean.getDownLoadId())});
            // delete returns how many rows it removed, so 0 still counts as success; only an
            // exception leaves the result false.
            deleteSuccess = result >= 0 ? true : false;
            closeDataHelper();
        } catch (Exception e) {
            LogUtils.e("删除数据失败 = " + e.getMessage());
        }
        return deleteSuccess;
    }

    /**
     * 更新数据
     *
     * @param fileDownloadBean
     */
    public synchronized void updateData(FileDownloadBean fileDownloadBean, DownLoadState downLoadState) {
        // Rows are matched by gameId and apkPackageName, so a new downLoadId from a re-enqueue
        // overwrites the old one in the same row. Those two key columns are not rewritten, and the
        // stored state comes from the argument, not from the bean's own state.
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("fileUrl", fileDownloadBean.getFileUrl());
            contentValues.put("gameName", fileDownloadBean.getGameName());
            contentValues.put("downLoadId", fileDownloadBean.getDownLoadId());
            contentValues.put("downLoadProgress", fileDownloadBean.getDownLoadProgress());
            contentValues.put("fileTotalSize", fileDownloadBean.getFileTotalSize());
            contentValues.put("downFailCount", fileDownloadBean.getDownFailCount());
            contentValues.put("downLoadState", downLoadState.name());
            getSQLiteDatabase().update(DataBaseHelper.TABLE_NAME, contentValues, "gameId=? AND apkPackageName =?", new String[]{fileDownloadBean.getGameId(), fileDownloadBean.getApkPackageName()});
            closeDataHelper();
        } catch (Exception e) {
            LogUtils.e("更新数据失败 = " + e.getMessage());
        }
    }


    /**
     * 查询单个数据,查不到时返回传入的数据(为空时返回默认数据)
     *
     * @param downLoadId
     * @param fileDownloadBean
     */
    public synchronized FileDownloadBean queryData(long downLoadId, FileDownloadBean fileDownloadBean) {
        // Built before the query so that a null argument still yields a non-null result. If no row
        // matches, the caller's bean or this default comes back unchanged.
        FileDownloadBean defaultBean = FileDownloadBean.Builder.getInstance().build();
        if (fileDownloadBean == null) {
            fileDownloadBean = defaultBean;
        }
        try {
            Cursor cursor = getSQLiteDatabase().query(DataBaseHelper.TABLE_NAME, null, "downLoadId=?", new String[]{String.valueOf(downLoadId)}, null, null, null);
            // Only the first matching row is read, even if several rows share the id.
            if (cursor.moveToNext()) {
                // valueOf throws on a null or unknown name; the catch then logs it and the
                // fallback bean is returned.
                String downLoadState = cursor.getString(cursor.getColumnIndex("downLoadState"));
                fileDownloadBean = FileDownloadBean.Builder.getInstance()
                        .setFileUrl(cursor.getString(cursor.getColumnIndex("fileUrl")))
                        .setGameName(cursor.getString(cursor.getColumnIndex("gameName")))
                        .setGameId(cursor.getString(cursor.getColumnIndex("gameId")))
                        .setDownLoadId(cursor.getLong(cursor.getColumnIndex("downLoadId")))
                        .setApkPackageName(cursor.getString(cursor.getColumnIndex("apkPackageName")))
                        .setDownLoadProgress(cursor.getDouble(cursor.getColumnIndex("downLoadProgress")))
                        .setFileTotalSize(cursor.getInt(cursor.getColumnIndex("fileTotalSize")))
                        .setDownFailCount(cursor.getInt(cursor.getColumnIndex("downFailCount")))
                        .setDownLoadState(DownLoadState.valueOf(downLoadState))
                        .build();
            }
            // Closed before closeDataHelper so the cursor is released before its database
            // connection.
            cursor.close();
            closeDataHelper();
        } catch (Exception e) {
            LogUtils.e("查找单个数据失败 = " + e.getMessage());
        }
        return fileDownloadBean;
    }


    /**
     * 根据游戏id,游戏包名查找单个数据,包名取自传入的数据
     *
     * @param gameId
     * @param gamingDownLoadingBean
     */
    public synchronized FileDownloadBean queryDataByGameId(String gameId, FileDownloadBean gamingDownLoadingBean) {
        // A null bean is replaced before the query because its package name is the second lookup
        // key.
        FileDownloadBean defaultBean = FileDownloadBean.Builder.getInstance().build();
        if (gamingDownLoadingBean == null) {
            gamingDownLoadingBean = defaultBean;
        }
        try {
            // Uses the same key pair that updateData matches on, so this finds the row that
            // updates reach; the first matching row wins.
            Cursor cursor = getSQLiteDatabase().query(DataBaseHelper.TABLE_NAME, null, "gameId=? AND apkPackageName =?",
                    new String[]{gameId, gamingDownLoadingBean.getApkPackageName()}, null, null, null);
            if (cursor.moveToNext()) {
                String downLoadState = cursor.getString(cursor.getColumnIndex("downLoadState"));
                gamingDownLoadingBean = FileDownloadBean.Builder.getInstance()
                        .setFileUrl(cursor.getString(cursor.getColumnIndex("fileUrl")))
                        .setGameName(cursor.getString(cursor.getColumnIndex("gameName")))
                        .setGameId(cursor.getString(cursor.getColumnIndex("gameId")))
                        .setDownLoadId(cursor.getLong(cursor.getColumnIndex("downLoadId")))
                        .setApkPackageName(cursor.getString(cursor.getColumnIndex("apkPackageName")))
                        .setDownLoadProgress(cursor.getDouble(cursor.getColumnIndex("downLoadProgress")))
                        .setFileTotalSize(cursor.getInt(cursor.getColumnIndex("fileTotalSize")))
                        .setDownFailCount(cursor.getInt(cursor.getColumnIndex("downFailCount")))
                        .setDownLoadState(DownLoadState.valueOf(downLoadState))
                        .build();
            }
            cursor.close();
            closeDataHelper();
        } catch (Exception e) {
            LogUtils.e("根据游戏id,包名查找单个数据失败 = " + e.getMessage());
        }
        return gamingDownLoadingBean;
    }

    /**
     * 获取正在下载的数据
     */
    public synchronized ArrayList<FileDownloadBean> queryDowningData() {
        // Stays empty when no row is running or the query fails. A failure partway through the
        // loop returns the rows already added.
        ArrayList<FileDownloadBean> downData = new ArrayList<>();
        try {
            // The state is compared as text against the enum name, matching how insertData and
            // updateData store it.
            Cursor cursor = getSQLiteDatabase().query(DataBaseHelper.TABLE_NAME, null, "downLoadState=?", new String[]{DownLoadState.STATUS_RUNNING.name()}, null, null, null);
            while (cursor.moveToNext()) {
                String downLoadState = cursor.getString(cursor.getColumnIndex("downLoadState"));
                FileDownloadBean fileDownloadBean = FileDownloadBean.Builder.getInstance()
                        .setFileUrl(cursor.getString(cursor.getColumnIndex("fileUrl")))
                        .setGameName(cursor.getString(cursor.getColumnIndex("gameName")))
                        .setGameId(cursor.getString(cursor.getColumnIndex("gameId")))
                        .setDownLoadId(cursor.getLong(cursor.getColumnIndex("downLoadId")))
                        .setApkPackageName(cursor.getString(cursor.getColumnIndex("apkPackageName")))
                        .setDownLoadProgress(cursor.getDouble(cursor.getColumnIndex("downLoadProgress")))
                        .setFileTotalSize(cursor.getInt(cursor.getColumnIndex("fileTotalSize")))
                        .setDownFailCount(cursor.getInt(cursor.getColumnIndex("downFailCount")))
                        .setDownLoadState(DownLoadState.valueOf(downLoadState))
                        .build();
                downData.add(fileDownloadBean);
            }
            cursor.close();
            closeDataHelper();
        } catch (Exception e) {
            LogUtils.e("查询数据失败 = " + e.getMessage());
        }
        return downData;
    }

    /**
     * 是否有该数据
     */
    public synchronized boolean checkHasData(String fileUrl, String gameId) {
        boolean hasData = false;
        try {
            // Looks up by fileUrl and gameId, a different key pair from the gameId and package
            // name that updateData matches on.
            Cursor cursor = getSQLiteDatabase().query(DataBaseHelper.TABLE_NAME, null, "fileUrl=? AND gameId=?", new String[]{fileUrl, gameId}, null, null, null);
            // moveToNext on a fresh cursor is true exactly when at least one row matched.
            hasData = cursor.moveToNext();
            cursor.close();
            closeDataHelper();
        } catch (Exception e) {
            LogUtils.e("判断是否有数据失败 = " + e.getMessage());
        }
        return hasData;
    }
}
