/*
 * Reports the outcome of a paged list request: page info with items, or a failure message and
 * code.
 */
package com.xl.sdklibrary.base.listener;

import com.xl.sdklibrary.base.bean.PagerBean;

import java.util.ArrayList;

/**
 * 说明：请求回调
 *
 */
public interface NetArrayListListener<T> {


    void success(PagerBean<T> pager, ArrayList<T> result, String msg);

    void fail(String msg, int code);

}
