/*
 * Sends a heartbeat through EventApiManager every five minutes on the main thread. The runnable
 * reschedules itself after each call, so one startHead call keeps the chain going.
 */
package com.xl.sdklibrary.Manager;

import android.os.Handler;
import android.os.Looper;

public class HeartBeatManager {
    private static HeartBeatManager heartBeatManager;
    /**
     * 5 * 60 * 1000 = 300000 ms between heartbeats.
     */
    private static final int delayTime = 5 * 60 * 1000;
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    private static final Runnable heartRunnable = () -> {
        EventApiManager.getInstance().heartbeat();
        HeartBeatManager.getInstance().startHead(delayTime);
    };

    private HeartBeatManager() {}

    public static HeartBeatManager getInstance() {
        if (heartBeatManager == null) {
            synchronized (HeartBeatManager.class) {
                if (heartBeatManager == null) {
                    heartBeatManager = new HeartBeatManager();
                }
            }
        }
        return heartBeatManager;
    }

    /**
     * Removing first keeps at most one heartbeat pending, so repeated calls restart the countdown
     * instead of stacking.
     */
    public void startHead(int perTime) {
        mHandler.removeCallbacks(heartRunnable);
        mHandler.postDelayed(heartRunnable, perTime);
    }
}
