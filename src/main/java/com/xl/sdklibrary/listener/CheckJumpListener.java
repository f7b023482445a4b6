/*
 * Jump check outcome: open the app, or show a download dialog with the version data.
 */
package com.xl.sdklibrary.listener;

import com.xl.sdklibrary.vo.AppVersionVo;

/**
 * 检查 应用内跳转的回调
 */
public interface CheckJumpListener {
    void jumpToApp();

    void showDownloadDialog(AppVersionVo versionVo);
}
