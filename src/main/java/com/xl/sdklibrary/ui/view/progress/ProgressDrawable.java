/*
 * Draws twelve dots in a circle with rising alpha and rotates the whole ring by one dot position
 * per frame. start schedules mFrame through the drawable's callback. Each frame advances mStep
 * modulo twelve, invalidates, and reschedules itself while mRunning is true. stop clears the flag
 * and unschedules the pending frame.
 */
package com.xl.sdklibrary.ui.view.progress;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.os.SystemClock;

/**
 * 加载中的旋转菊花: 12 个圆点由浅到深排成一圈，运行时每 80ms 转过一格
 */
public class ProgressDrawable extends PaintDrawable implements Animatable {

    private static final int DOT_COUNT = 12;
    private static final long FRAME_DELAY = 80;

    private int mStep = 0;
    private boolean mRunning = false;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            // mStep cycles from 0 to 11; draw turns it into a rotation of mStep * 30 degrees, so
            // step 3 gives 90 degrees.
            mStep = (mStep + 1) % DOT_COUNT;
            invalidateSelf();
            if (mRunning) {
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
            }
        }
    };

    public ProgressDrawable() {
        super();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // The radius is half the shorter side, and each dot's radius is an eighth of that. For
        // 96x96 bounds: radius 48, dot radius 6, with dot centres 42 from the centre so the dots
        // touch the edge.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        float dotRadius = radius / 8f;
        // The paint alpha is saved here and restored after the loop, so drawing does not overwrite
        // the alpha set from outside.
        int alpha = mPaint.getAlpha();
        canvas.save();
        canvas.rotate(mStep * 360f / DOT_COUNT, cx, cy);
        for (int i = 0; i < DOT_COUNT; i++) {
            // 越靠近头部的点越深
            mPaint.setAlpha(alpha * (i + 1) / DOT_COUNT);
            canvas.drawCircle(cx, cy - radius + dotRadius, dotRadius, mPaint);
            canvas.rotate(360f / DOT_COUNT, cx, cy);
        }
        canvas.restore();
        mPaint.setAlpha(alpha);
    }

    @Override
    public void start() {
        // Without this guard a second start would add a second chain of frames and double the spin
        // speed.
        if (mRunning) {
            return;
        }
        mRunning = true;
        scheduleSelf(mFrame, SystemClock.uptimeMillis() + FRAME_DELAY);
    }

    @Override
    public void stop() {
        mRunning = false;
        unscheduleSelf(mFrame);
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }
}
