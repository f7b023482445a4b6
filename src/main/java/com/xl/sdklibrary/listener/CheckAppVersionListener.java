/*
 * Version check outcome: invokeNext gets the version data, and failInvoke signals failure.
 */
package com.xl.sdklibrary.listener;

import com.xl.sdklibrary.vo.AppVersionVo;

/**
 * 查询版本号 成功的回调
 */
public interface CheckAppVersionListener {
    void invokeNext(AppVersionVo versionVo);

    void failInvoke();
}
