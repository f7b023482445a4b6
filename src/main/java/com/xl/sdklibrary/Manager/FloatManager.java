/*
 * Places a draggable floating view in its own window through WindowManager. The view can be
 * dragged once it has been held briefly, snaps to the left or right screen edge on release, and
 * after an idle delay tucks half off that edge while turning and fading. onTouch schedules two
 * kinds of delayed messages on a main-looper Handler, and handleMessage then either unlocks
 * dragging or runs the tuck animation. The shared layout params hold the window position, which is
 * restored from and saved to preferences as JSON. addWindowView must run before any touch or
 * message arrives, since both paths use mWindowView.
 */
package com.xl.sdklibrary.Manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.xl.sdklibrary.ui.view.FloatView;
import com.xl.sdklibrary.utils.SpUtils;

import org.json.JSONObject;

public class FloatManager implements View.OnTouchListener, Handler.Callback {
    /**
     * Values of Message.what: downEventType unlocks dragging 100 ms after a press, and cancelType
     * starts the edge tuck animation.
     */
    private static final int downEventType = 0;
    private static final int cancelType = 1;
    //1.5秒后根据左右来滚动view
    private static final float MAX_ADSORB_EDGE_TIMEOUT = 1500;
    /**
     * Preference key whose value is a JSON object holding the floatX and floatY keys below;
     * saveLastLocal writes it and initLocal reads it.
     */
    public static final String floatLocalKey = "floatLocal";
    public static final String float_last_x = "floatX";
    public static final String float_last_y = "floatY";

    private float downX = 0.0f;
    private float downY = 0.0f;

    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mLayoutParams;

    private final Handler mHandler;
    private FloatView mWindowView;
    /**
     * isAddedWindow is written under mLock and read by callers without it; isCanMove gates
     * ACTION_MOVE handling and is set by the delayed press message or when the tuck animation
     * ends.
     */
    private volatile boolean isAddedWindow = false;
    private volatile boolean isCanMove = false;
    /**
     * True while the view is on the left side; it picks the tuck direction, and the public
     * isLeftOrRight() returns its negation.
     */
    private boolean isLeftOrRight = true;
    /**
     * Zero-length array used only as a monitor, so adding and removing the window do not
     * interleave.
     */
    private final byte[] mLock = new byte[0];
    //是否被隐藏
    private boolean hidden;


    public FloatManager(WindowManager windowManager) {
        this.mWindowManager = windowManager;
        this.mLayoutParams = new WindowManager.LayoutParams();
        // Bound to the main looper, so handleMessage and every animation it starts run on the UI
        // thread, whichever thread sends the message.
        this.mHandler = new Handler(Looper.getMainLooper(), this);
        // Needs mLayoutParams created and mWindowManager assigned first, because initLocal reads
        // the display through the window manager.
        initWindowManagerValues();
    }

    private void initWindowManagerValues() {
        // With WRAP_CONTENT size and TOP|LEFT gravity, x and y are pixel offsets from the
        // top-left corner.
        mLayoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        initLocal();
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Restores the saved position. y is kept only if it lies in (0, screenHeight] and otherwise is
     * set a third of the way down. x snaps to 0 when the saved value is at most half the width,
     * and otherwise to the larger of the screen's width and height. On a 1080 by 2400 screen,
     * saved {floatX: 900, floatY: 0} gives y 800 and x 2400. Missing keys read as 0 through
     * optInt. Any exception, such as unparsable text, falls back to x 0 and y a third of the
     * height.
     */
    private void initLocal() {
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        try {
            String localStr = SpUtils.getString(floatLocalKey);
            JSONObject jsonObject = new JSONObject(localStr);
            int last_x = jsonObject.optInt(float_last_x);
            int last_y = jsonObject.optInt(float_last_y);
            if (last_y > 0 && last_y <= screenHeight) {
                mLayoutParams.y = last_y;
            } else {
                mLayoutParams.y = screenHeight / 3;
            }
            if (last_x <= screenWidth / 2) {
                mLayoutParams.x = 0;
            } else {
                mLayoutParams.x = Math.max(screenWidth, metrics.heightPixels);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mLayoutParams.x = 0;
            mLayoutParams.y = screenHeight / 3;
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        if (mWindowView != null) {
            mWindowView.setOnClickListener(listener);
        }
    }

    /**
     * Uses the default 1500 ms before the first tuck.
     */
    public void addWindowView(FloatView floatView) {
        addWindowView(floatView, (long) MAX_ADSORB_EDGE_TIMEOUT);
    }

    /**
     * Attaches the view and makes this class its touch listener under the lock, then schedules the
     * first tuck duration ms later.
     */
    public void addWindowView(FloatView floatView, long duration) {
        synchronized (mLock) {
            this.mWindowView = floatView;
            this.mWindowView.setOnTouchListener(this);
            mWindowManager.addView(mWindowView, mLayoutParams);
            isAddedWindow = true;
        }
        mHandler.sendMessageDelayed(mHandler.obtainMessage(cancelType), duration);
    }

    /**
     * Marks the view hidden and clears any leftover tuck translation before detaching the given
     * view. Pending Handler messages stay queued; clearAllMessage removes them.
     */
    public void removeWindowView(View view) {
        synchronized (mLock) {
            hidden = true;
            mWindowView.setTranslationX(0);
            mWindowManager.removeView(view);
            isAddedWindow = false;
        }
    }

    public boolean isAddedWindow() {
        return isAddedWindow;
    }

    /**
     * Drops pending press and tuck messages so neither fires later.
     */
    public void clearAllMessage() {
        mHandler.removeMessages(cancelType);
        mHandler.removeMessages(downEventType);
    }

    /**
     * Each press cancels pending messages and arms dragging 100 ms later, so a quick tap never
     * moves the window. Release snaps the view to an edge, saves the position, shows tips and
     * schedules the next tuck. The event is consumed only when the finger travelled at least 5 px
     * on either axis, which lets a tap reach the click listener. For example, a press at (100,
     * 200) released at (103, 202) gives offsets 3 and 2, so the method returns false.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mHandler.removeMessages(downEventType);
                mHandler.removeMessages(cancelType);
                mHandler.sendEmptyMessageDelayed(downEventType, 100);
                // Stays false until the downEventType message arrives, so moves before then are
                // ignored.
                isCanMove = false;
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isCanMove) {
                    int halfWidth = view.getMeasuredWidth() / 2;
                    // Centres the view under the finger: with a measured width of 120 and raw x
                    // 500, the window x becomes 440.
                    mLayoutParams.x = (int) event.getRawX() - halfWidth;
                    mLayoutParams.y = (int) event.getRawY() - view.getMeasuredHeight() / 2;
                    mWindowManager.updateViewLayout(mWindowView, mLayoutParams);
                    DisplayMetrics dm = new DisplayMetrics();
                    mWindowManager.getDefaultDisplay().getMetrics(dm);
                    int screenWidth = dm.widthPixels;
                    // Same side test as the snap on release: the view's centre against the middle.
                    isLeftOrRight = mLayoutParams.x + halfWidth <= screenWidth / 2;
                    mWindowView.floatView();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Every release or cancel schedules the next tuck 1500 ms later.
                mHandler.sendEmptyMessageDelayed(cancelType, (long) MAX_ADSORB_EDGE_TIMEOUT);
                float upX = event.getRawX();
                float upY = event.getRawY();
                DisplayMetrics dm = new DisplayMetrics();
                mWindowManager.getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                // Snap test: with x 440, width 120 and a 1080 screen, the centre 500 is at most
                // 540, so x becomes 0. Otherwise x becomes the larger of width and height, at or
                // past the right edge.
                if (mLayoutParams.x + view.getMeasuredWidth() / 2 <= screenWidth / 2) {
                    mLayoutParams.x = 0;
                } else {
                    mLayoutParams.x = Math.max(screenWidth, dm.heightPixels);
                }
                mWindowManager.updateViewLayout(mWindowView, mLayoutParams);
                // Persists the snapped position so the next FloatManager restores it in initLocal.
                saveLastLocal();
                if (mWindowView != null) {
                    // !isLeftOrRight is true for the right side; the flag was last set during
                    // ACTION_MOVE or by a tuck message, not by the snap above.
                    mWindowView.showTips(!isLeftOrRight);
                }
                float offsetX = Math.abs(downX - upX);
                float offsetY = Math.abs(downY - upY);
                return offsetX >= 5f || offsetY >= 5f;
            default:
                return false;
        }
        return false;
    }


    /**
     * Writes x and y as a JSON object under floatLocalKey; failures are only printed.
     */
    private void saveLastLocal() {
        try {
            JSONObject jsonObject = new JSONObject();
            if (mLayoutParams != null) {
                jsonObject.put(float_last_x, mLayoutParams.x);
                jsonObject.put(float_last_y, mLayoutParams.y);
                SpUtils.saveString(floatLocalKey, jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread and returns early, still reporting the message as handled, when the
     * view has no inner layout. A press message restores the layout and unlocks dragging. A tuck
     * message takes the side from x, where 0 or less counts as left, and starts the animation.
     */
    @Override
    public boolean handleMessage(Message msg) {
        RelativeLayout floatLayout = mWindowView.floatView();
        if (floatLayout == null) {
            return true;
        }
        switch (msg.what) {
            case downEventType:
                actionUpEvent(floatLayout);
                break;
            case cancelType:
                isLeftOrRight = mLayoutParams.x <= 0;
                alphaFloatView(floatLayout);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Undoes what a tuck left behind (translation, half alpha and rotation), then allows dragging.
     */
    private void actionUpEvent(RelativeLayout floatLayout) {
        if (hidden) {
            mWindowView.setTranslationX(0);
            hidden = false;
        }
        floatLayout.setAlpha(1f);
        floatLayout.setRotation(0);
        isCanMove = true;
    }

    /**
     * Slides the window view by half the layout's width, negative on the left and positive on the
     * right. At the same time it turns the layout 90 degrees (positive on the left, negative on
     * the right) and fades it to 0.5. isCanMove becomes true when the set ends.
     */
    private void alphaFloatView(RelativeLayout floatLayout) {
        hidden = true;
        int halfWidth = floatLayout.getMeasuredWidth() / 2;
        ObjectAnimator anim = ObjectAnimator.ofFloat(mWindowView, "translationX", 0, halfWidth);
        if (isLeftOrRight) {
            anim = ObjectAnimator.ofFloat(mWindowView, "translationX", 0, -halfWidth);
        }
        ObjectAnimator rotationObjectAnimator = ObjectAnimator.ofFloat(floatLayout, "rotation", 0, -90);
        if (isLeftOrRight) {
            rotationObjectAnimator = ObjectAnimator.ofFloat(floatLayout, "rotation", 0, 90);
        }
        ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofFloat(floatLayout, "alpha", 1f, 0.5f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim, rotationObjectAnimator, alphaObjectAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isCanMove = true;
            }
        });

        set.start();
    }

    /**
     * Returns true when the view is on the right, the opposite of the field's meaning.
     */
    public boolean isLeftOrRight() {
        return !isLeftOrRight;
    }
}
