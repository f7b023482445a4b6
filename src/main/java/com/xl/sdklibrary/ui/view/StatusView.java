/*
 * View whose height defaults to the system status bar height, so layouts can reserve that space.
 * The height is looked up once for the whole class. On API levels above 29 it uses the public
 * framework dimension; otherwise it reads the internal R$dimen field by reflection. onMeasure
 * applies it unless the parent fixes the height.
 */
package com.xl.sdklibrary.ui.view;

import android.content.Context;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.xl.sdklibrary.Manager.AppCoreManger;
import com.xl.sdklibrary.utils.LogUtils;

import java.lang.reflect.Field;

/**
 * 自定义状态栏高度
 */
public class StatusView extends View {

    /**
     * Computed once when the class is initialised and shared by every instance; stays 0 if the
     * lookup fails.
     */
    private static int mStatusHeight=getStatusHeight();

    public StatusView(@NonNull Context context) {
        this(context,null);
    }

    public StatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public StatusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static int getStatusHeight() {
        int statusHeight = 0;
        try {
            // Above API 29 the public "status_bar_height" dimen of the android package is used;
            // older levels read the resource id from the internal dimen class through reflection.
            if (Build.VERSION.SDK_INT>29) {
                int resourceId = AppCoreManger.getInstance().getApplication().getResources().getIdentifier("status_bar_height", "dimen", "android");
                // getIdentifier returns 0 when the resource is not found, leaving the height at 0.
                if (resourceId > 0) {
                    //根据资源ID获取响应的尺寸值
                    statusHeight = AppCoreManger.getInstance().getApplication().getResources().getDimensionPixelSize(resourceId);
                }
            }else {
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimen = dimenClass.getDeclaredConstructor().newInstance();
                Field field = dimenClass.getField("status_bar_height");
                int resourceId = Integer.parseInt(field.get(dimen).toString());
                statusHeight = AppCoreManger.getInstance().getApplication().getResources().getDimensionPixelSize(resourceId);

            }

        } catch (Exception e) {
            // Any lookup failure is only logged, and the method returns 0.
            LogUtils.e(e.getMessage());
        }
        return statusHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only when the height is not exact (wrap_content or unspecified) is it replaced by the
        // status bar height; an exact height from the layout is kept.
        if (MeasureSpec.getMode(heightMeasureSpec)!=MeasureSpec.EXACTLY){
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),mStatusHeight);
        }
    }
}
