/*
 * Delivers a list of exit items as an ArrayList of ExitVo.
 */
package com.xl.sdklibrary.listener;

import com.xl.sdklibrary.vo.ExitVo;

import java.util.ArrayList;

/**
 * 大厅数据返回
 */
public interface ExitListener {
    void exitList(ArrayList<ExitVo> arr);
}
