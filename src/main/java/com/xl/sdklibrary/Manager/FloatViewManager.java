/*
 * Keeps one manager for the floating button and its dialog. showFloatView builds a new FloatView
 * and FloatManager for an activity, and a tap opens the dialog, first fetching the web link if it
 * is not known yet. Showing the dialog removes the floating window, and the callback given to
 * FloatDialog brings it back 200 ms later if that activity is still alive. The dialog belongs to
 * one activity and is rebuilt once that activity is finishing or destroyed. destroyFloat tears
 * everything down and clears the singleton.
 */
package com.xl.sdklibrary.Manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.xl.sdklibrary.ui.dialog.FloatDialog;
import com.xl.sdklibrary.ui.view.FloatView;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.StringUtils;
import com.xl.sdklibrary.vo.FloatBubbleVo;

public class FloatViewManager {

    private static FloatViewManager floatViewManager;
    /**
     * Static main-looper handler used to post the delayed re-show of the floating view.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private FloatManager mFloatManager;
    private FloatView mFloatView;
    private Activity floatDialogActivity;
    private FloatDialog floatDialog;

    public static FloatViewManager getInstance() {
        if (floatViewManager == null) {
            synchronized (FloatViewManager.class) {
                if (floatViewManager == null) {
                    floatViewManager = new FloatViewManager();
                }
            }
        }
        return floatViewManager;
    }


    /**
     * Builds the dialog up front only when a live current activity exists; otherwise
     * showFloatDialog builds it on first use.
     */
    private FloatViewManager() {
        Activity activity = ActivityCoreManager.getInstance().getCurrentActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            //初始化DialogView
            initFloatDialog(activity);
        }
    }

    /**
     * Removes any attached window first, so calling this twice does not leave the previous window
     * in place.
     */
    public void showFloatView(Activity activity) {
        closeFloatWindow();
        mFloatView = new FloatView(activity);
        mFloatView.setVisibility(View.VISIBLE);
        mFloatManager = new FloatManager(getWindowManager(activity));
        mFloatManager.addWindowView(mFloatView);
        mFloatView.setOnClickListener(v -> {
            // When the web link URL is already known the dialog opens at once; otherwise it opens
            // from the callback passed to getWebUrl.
            if (ConstantUtils.webLinkVo != null && StringUtils.stringNotEmpty(ConstantUtils.webLinkVo.getMy_url())) {
                showFloatDialog(activity);
            } else
                EventApiManager.getInstance().getWebUrl(() -> showFloatDialog(activity));
        });
    }

    public void dismissFloatDialog() {
        Activity activity = ActivityCoreManager.getInstance().getCurrentActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // Dismissal is posted to the current activity's UI thread, and nothing happens when
            // there is no live activity.
            activity.runOnUiThread(() -> {
                if (floatDialog != null && floatDialog.isShowing()) {
                    floatDialog.dismiss();
                }
            });
        }
    }

    private void showFloatDialog(Activity activity) {
        // Rebuilds the dialog preferring the current activity, then the activity that showed the
        // button; when neither is alive, any old dialog is kept.
        if (floatDialogActivity == null || floatDialogActivity.isFinishing() || floatDialogActivity.isDestroyed()) {
            Activity localActivity = ActivityCoreManager.getInstance().getCurrentActivity();
            if (localActivity != null && !localActivity.isDestroyed() && !localActivity.isFinishing()) {
                initFloatDialog(localActivity);
            } else if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                initFloatDialog(activity);
            }
        }
        if (floatDialog != null && !floatDialog.isShowing()) {
            floatDialog.show();
            // Hides the floating window while the dialog is up.
            closeFloatWindow();
            if (mFloatView != null) {
                mFloatView.bubbleIsGone();
            }
        }
    }

    /**
     * Calls destroyView on any previous dialog before replacing it, and records which activity
     * owns the new one.
     */
    private void initFloatDialog(Activity activity) {
        floatDialogActivity = activity;
        if (floatDialog != null) {
            floatDialog.destroyView();
        }
        floatDialog = FloatDialog.getInstance(activity, () -> {
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                mHandler.postDelayed(() -> showFloatView(activity), 200);
            }
        });
    }

    private void closeFloatWindow() {
        // References are cleared only when the window was attached; otherwise the manager and view
        // are kept.
        if (mFloatManager != null && mFloatManager.isAddedWindow()) {
            mFloatManager.removeWindowView(mFloatView);
            mFloatManager = null;
            mFloatView = null;
        }
    }

    /**
     * Side defaults to true when no FloatManager exists; FloatManager reports true for the right
     * side.
     */
    public void showBubbleTips(FloatBubbleVo redPoint) {
        boolean isLeftOrRight = true;
        if (mFloatManager != null) {
            isLeftOrRight = mFloatManager.isLeftOrRight();
        }
        if (mFloatView != null) {
            mFloatView.showRedPointTips(isLeftOrRight, redPoint);
        }
    }

    public void hiddenFloatView() {
        closeFloatWindow();
    }

    private WindowManager getWindowManager(Activity activity) {
        if (activity != null) {
            return activity.getWindowManager();
        } else {
            return null;
        }
    }

    public void destroyFloat() {
        closeFloatWindow();
        if (floatDialog != null) {
            floatDialog.destroyView();
        }
        floatDialog = null;
        floatDialogActivity = null;
        // Clearing the static instance makes the next getInstance build a new manager and dialog.
        floatViewManager = null;
    }
}
