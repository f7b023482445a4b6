/*
 * User detail fetch result: the detail data on success, or a bare failure call.
 */
package com.xl.sdklibrary.listener;

import com.xl.sdklibrary.vo.UserDetailVo;

//用户信息回调
public interface UserInfoListener {
    void successInvoke(UserDetailVo detailVo);
    void failInvoke();
}
