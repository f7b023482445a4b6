/*
 * Shows queued dialogs one at a time. addDialog only enqueues, showDialog takes the head and shows
 * it, and dismissDialog closes the current dialog and shows the next. Nothing is shown
 * automatically, so a caller must call showDialog once to start.
 */
package com.xl.sdklibrary.Manager;

import android.annotation.SuppressLint;
import android.app.Dialog;

import com.xl.sdklibrary.utils.LogUtils;

import java.util.LinkedList;
import java.util.Queue;

/**
 * @apiNote 弹窗管理
 */
public class DialogManager {

    @SuppressLint("StaticFieldLeak")
    private static volatile DialogManager dialogManager = null;

    private static final Queue<Dialog> dialogQueue = new LinkedList<>();

    private volatile Dialog queueLeader = null;

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        if (dialogManager == null) {
            synchronized (DialogManager.class) {
                if (dialogManager == null) {
                    dialogManager = new DialogManager();
                }
            }
        }
        return dialogManager;
    }

    /**
     * @apiNote 添加Dialog
     */
    public void addDialog(Dialog dialog) {
        dialogQueue.add(dialog);
    }


    /**
     * @apiNote 展示Dialog
     */
    public void showDialog() {
        try {
            // An empty queue sets queueLeader to null, so a later dismissDialog dismisses nothing
            // and only polls again.
            queueLeader = dialogQueue.poll();
            if (queueLeader != null) {
                queueLeader.show();
            }
        } catch (Exception e) {
            LogUtils.e("error = " + e.getMessage());
        }

    }


    /**
     * @apiNote 关闭Dialog
     */
    public void dismissDialog() {
        try {
            if (queueLeader != null) {
                // Each dismiss moves the queue forward by exactly one dialog, because showDialog
                // polls once.
                queueLeader.dismiss();
            }
            // 尝试展示下一个
            showDialog();
        } catch (Exception e) {
            LogUtils.e("error = " + e.getMessage());
        }
    }
}
