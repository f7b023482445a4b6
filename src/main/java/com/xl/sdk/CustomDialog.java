/*
 * Dialog that gives BaseDialog the layout name dialog_custom through setLayout, then, in initView,
 * makes the view named tv_cancel close it.
 */
package com.xl.sdk;

import android.content.Context;
import android.view.View;

import com.xl.sdklibrary.ui.dialog.BaseDialog;
import com.xl.sdklibrary.utils.ResourceUtils;

/**
 * <pre>
 *      desc   : 自定义dialog
 * </pre>
 */
public class CustomDialog extends BaseDialog {
    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    protected String setLayout() {
        return "dialog_custom";
    }

    @Override
    protected void initView(View conentView) {
        // The id is resolved by name at run time; if the layout has no such view, findViewById
        // returns null and this call throws.
        conentView.findViewById(ResourceUtils.getInstance().getViewId("tv_cancel")).setOnClickListener(v -> dismiss());
    }
}
