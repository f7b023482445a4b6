/*
 * DWebView whose outline is clipped to a rounded rectangle with a 10dp radius and square bottom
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
 * @des 顶部圆角 webView
 */
public class TopRoundWebView extends DWebView {
    public TopRoundWebView(Context context) {
        super(context);
        init();
    }

    public TopRoundWebView(Context context, AttributeSet attrs) {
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
                        // The rectangle extends one radius past the bottom edge, pushing its
                        // bottom corners outside the view: height 600 and radius 30 give 0 to 630,
                        // so only the top corners show rounded.
                        outline.setRoundRect(0,0,view.getWidth() , view.getHeight()+radius, radius);
                    }
                });
            });
        }
    }
}
