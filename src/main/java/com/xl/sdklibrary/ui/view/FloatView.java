/*
 * Floating button view built from a layout looked up by name, with the root container and a tip
 * bubble on each side. showRedPointTips decides whether a bubble shows at all and sets its text on
 * both sides. showTips only moves an already visible bubble to the left or right. bubbleIsGone
 * hides both bubbles. Callers get the root container from floatView.
 */
package com.xl.sdklibrary.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.vo.FloatBubbleVo;

/**
 * 自定义悬浮窗口view
 */
public class FloatView extends FrameLayout {
    /**
     * Any of these is null if the inflated layout lacks that id; the bubble methods check the two
     * tip views before use.
     */
    private RelativeLayout rlFloatView;
    private TextView tvLeftActive;
    private TextView tvRightActive;

    public FloatView(Context context) {
        this(context,null);
    }

    /**
     * Private, so it is reachable only through the one-argument constructor.
     */
    private FloatView(Context context,AttributeSet attributeSet){
        this(context,attributeSet,0);
    }

    public FloatView(Context context,AttributeSet attributeSet,int defStyleAttr) {
        super(context,attributeSet,defStyleAttr);

        RelativeLayout.LayoutParams floatLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Inflated without attaching, then added to this frame by addView.
        View inflate = LayoutInflater.from(context).inflate(ResourceUtils.getInstance().getLayoutId("xl_sdk_float_view"), this, false);
        rlFloatView = inflate.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_float_view_root"));
        tvLeftActive = inflate.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_float_active_left_tips"));
        tvRightActive = inflate.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_float_active_right_tips"));
        addView(inflate);

    }


    /**
     * Exposes the layout's root container to callers.
     */
    public   RelativeLayout floatView() {
        return rlFloatView;
    }

    /**
     * Only switches sides when a bubble is already showing; if both are hidden it does nothing, so
     * a bubble hidden by showRedPointTips or bubbleIsGone stays hidden.
     */
    public void showTips(boolean isLeft) {
        if (!redPointIsVisible()){
            return;
        }
        if (isLeft){
            if (tvLeftActive!=null){
                tvLeftActive.setVisibility(VISIBLE);
            }
            if (tvRightActive!=null){
                tvRightActive.setVisibility(GONE);
            }

        }else {
            if (tvLeftActive!=null){
                tvLeftActive.setVisibility(GONE);
            }
            if (tvRightActive!=null){
                tvRightActive.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * A bubble shows only when status equals 1; a null value or any other status hides both. Both
     * views get the same text, so a later showTips can switch sides without setting it again.
     */
    public void showRedPointTips(boolean isLeft, FloatBubbleVo floatBubbleVo) {
        if (tvRightActive==null||tvLeftActive==null){
            return;
        }
        if (floatBubbleVo==null||floatBubbleVo.getStatus()!=1){
            tvLeftActive.setVisibility(GONE);
            tvRightActive.setVisibility(GONE);
            return;
        }
        tvLeftActive.setText(floatBubbleVo.getText());
        tvRightActive.setText(floatBubbleVo.getText());
        if (isLeft){
            tvLeftActive.setVisibility(VISIBLE);
            tvRightActive.setVisibility(GONE);
        }else {
            tvLeftActive.setVisibility(GONE);
            tvRightActive.setVisibility(VISIBLE);
        }

    }


    /**
     * Treats missing tip views as not visible.
     */
    private boolean redPointIsVisible(){
        if (tvLeftActive == null || tvRightActive == null) return false;
        return tvLeftActive.getVisibility() == VISIBLE || tvRightActive.getVisibility() == VISIBLE ;
    }

    public void bubbleIsGone() {
        if (tvLeftActive==null||tvRightActive==null){
            return;
        }
        tvLeftActive.setVisibility(GONE);
        tvRightActive.setVisibility(GONE);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
