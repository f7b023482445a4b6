/*
 * Update check outcome: success carries the update data, and failInvoke reports failure.
 */
package com.xl.sdklibrary.listener;

import com.xl.sdklibrary.vo.UpdateVo;

/**
 * 更新包的回调
 */
public interface CheckUpdateListener {
    void success(UpdateVo updateVo);
    void failInvoke();
}
