/*
 * Base for drawables that paint with one shared Paint, set up as an anti-aliased fill in opaque
 * grey; subclasses supply draw.
 */
package com.xl.sdklibrary.ui.view.progress;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public abstract class PaintDrawable extends Drawable {
    protected Paint mPaint;
    protected PaintDrawable() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xFFAAAAAA);
    }
    /**
     * Paint.setColor also sets alpha from the colour, so calling it after setAlpha undoes that
     * alpha.
     */
    public void setColor(int color){
        mPaint.setColor(color);
    }
    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }
    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
