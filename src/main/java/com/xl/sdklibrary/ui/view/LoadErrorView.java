/*
 * Error page whose retry view forwards taps to a ClickListener supplied by setLoadUrlListener.
 * BaseFrameLayout inflates its content from "xl_sdk_url_load_error".
 */
package com.xl.sdklibrary.ui.view;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.xl.sdklibrary.listener.ClickListener;
import com.xl.sdklibrary.utils.ResourceUtils;

/**
 * 加载错误页面
 */
public  class LoadErrorView extends BaseFrameLayout {
    /**
     * Null until setLoadUrlListener is called; taps before that are ignored.
     */
    private ClickListener mListener;

    /**
     * Only the layout-inflation constructor exists, so this view is created from XML.
     */
    public LoadErrorView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void initView(View parentView) {
        TextView tvLoadUrl = parentView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_load_url"));
        tvLoadUrl.setOnClickListener(view -> {
            if (mListener!=null){
                mListener.onClick();
            }
        });
    }
    public void setLoadUrlListener(ClickListener listener){
        this.mListener=listener;
    }

    @Override
    public String getLayoutId() {
        return "xl_sdk_url_load_error";
    }

    @Override
    public void initData() {

    }


}
