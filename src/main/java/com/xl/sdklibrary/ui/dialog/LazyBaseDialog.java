/*
 * An abstract BaseDialog subclass that only forwards both constructors and adds no behavior of its
 * own.
 */
package com.xl.sdklibrary.ui.dialog;

import android.content.Context;

/**
 * 网页类弹窗的基类，行为与 BaseDialog 相同；子类可覆写 getAnimation。
 * 构造函数里不创建布局，子类的字段在 super(...) 之后才赋值。
 */
public abstract class LazyBaseDialog extends BaseDialog {

    public LazyBaseDialog(Context context) {
        super(context);
    }

    public LazyBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
