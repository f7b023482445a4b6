/*
 * Creates and opens the local SQLite database that holds download records. On the first open,
 * SQLiteOpenHelper calls onCreate, which builds the single table below.
 */
package com.xl.sdklibrary.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DESCRIPTION：数据库
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private final static String DATABASE_NAME = "xl_sdk.db";
    /**
     * onCreate runs only when the database file is new, so an existing install sees a change to
     * the table only through a higher version number and onUpgrade.
     */
    private final static int DATABASE_VERSION = 1;
    public final static String TABLE_NAME = "sdk_table";


    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createDownloadDB(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * 创建数据库
     */
    private void createDownloadDB(SQLiteDatabase sqLiteDatabase) {
        // Other code finds rows by downLoadId, or by gameId together with apkPackageName.
        // downLoadState stores the name of an enum constant as text.
        String gameDownload = "CREATE TABLE " + TABLE_NAME + "(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +//自增Key
                "fileUrl TEXT," +//下载连接
                "gameName TEXT," +//游戏名称
                "gameId TEXT," +//游戏id
                "downLoadId INTEGER," +//下载id
                "apkPackageName TEXT," +//包名
                "downLoadProgress REAL," +//下载进度
                "fileTotalSize INTEGER," +//文件总大小
                "downFailCount INTEGER," +//下载失败重试次数
                "downLoadState TEXT" +//下载状态
                ")";
        sqLiteDatabase.execSQL(gameDownload);
    }
}
