package com.xl.sdklibrary.base.bean;

/**
 * 分页信息
 */
public class PagerBean<T> {
}
