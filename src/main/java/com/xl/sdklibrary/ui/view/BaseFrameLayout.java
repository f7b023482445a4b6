/*
 * Base for frame layouts whose content is inflated from a layout found by resource name. Every
 * constructor chains to the four-argument one. That constructor inflates the layout to fill this
 * view, adds it, then calls initView and initData in that order.
 */
package com.xl.sdklibrary.ui.view;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.xl.sdklibrary.utils.ResourceUtils;

public abstract class BaseFrameLayout  extends FrameLayout {

    public BaseFrameLayout(@NonNull Context context) {
        this(context,null);
    }

    public BaseFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BaseFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    public BaseFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // This runs inside the superclass constructor, before a subclass's own constructor body
        // and field initializers, so a field initializer in a subclass would overwrite values set
        // in initView or initData.
        init();
    }

    private void init(){
        int layoutId = ResourceUtils.getInstance().getLayoutId(getLayoutId());
        // Inflated with this as parent only to resolve layout params, then added explicitly, with
        // params replaced so the content fills the frame.
        View inflate = LayoutInflater.from(getContext()).inflate(layoutId,this,false);
        inflate.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        addView(inflate);
        initView(inflate);
        initData();
    }

    /**
     * Returns a layout resource name, which init resolves to an id.
     */
    public abstract String getLayoutId();

    public abstract void initView(View parentView);

    public abstract void initData();


}
