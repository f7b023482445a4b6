/*
 * DWebView whose outline is clipped to a rounded rectangle with a 10dp radius and square right
 * corners; below Lollipop no clipping is set.
 */
package com.xl.sdklibrary.ui.view.web;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.xl.sdklibrary.utils.DensityUtil;

/**
 *
 * @des 左侧圆角 webView
 */
public class LeftRoundWebView extends DWebView {
    public LeftRoundWebView(Context context) {
        super(context);
        init();
    }

    public LeftRoundWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private  void init () {
        //设置圆角弧度
        int radius = DensityUtil.dp2pxInt(10);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            post(()->{
                setClipToOutline(true);
                setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // The rectangle extends one radius past the right edge, pushing its right
                        // corners outside the view: width 300 and radius 30 give 0 to 330, so only
                        // the left corners show rounded.
                        outline.setRoundRect(0,0,view.getWidth()+radius , view.getHeight(), radius);
                    }
                });
            });
        }
    }
}
