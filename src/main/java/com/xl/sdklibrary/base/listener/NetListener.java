package com.xl.sdklibrary.base.listener;

/**
 * 说明：请求回调
 *
 */
public interface NetListener<T> {

    //请求结果
    void success(T result, String msg);

    //请求失败
    void fail(String msg, int code);

}
