/*
 * Reports download progress as a double, together with the file's download bean.
 */
package com.xl.sdklibrary.listener;

import com.xl.sdklibrary.base.bean.FileDownloadBean;

//下载 实时监听
public interface DownloadListener {
    void getDowning(double progress, FileDownloadBean fileBean);
}
