/*
 * Runs a one-second countdown on the main looper and passes each decremented value to a listener;
 * each tick reschedules itself until removeCountDown stops the chain.
 */
package com.xl.sdklibrary.help;

import android.os.Handler;
import android.os.Looper;

import com.xl.sdklibrary.listener.CountDownListener;

/**
 * 倒计时 助手
 */
public class CountDownHelper {

    private static Handler mHandle = new Handler(Looper.getMainLooper());
    private static final long delayTime = 1000;//延迟1秒执行
    //当前时间 秒数
    private long currentTime = 0;
    private CountDownListener mListener;

    private final Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Starting at 2, the ticks report 1, 0 and -1, and the next tick then stops.
            if (currentTime < 0) {
                return;
            }

            currentTime -= 1;

            if (null != mListener) {
                mListener.countDown(currentTime);
            }

            mHandle.postDelayed(countDownRunnable, delayTime);

        }
    };

    public void startCountDown(long time, CountDownListener listener) {

        mListener = listener;
        currentTime = time;

        // Drops any pending tick, so a restart never runs two chains.
        mHandle.removeCallbacks(countDownRunnable);
        mHandle.postDelayed(countDownRunnable, delayTime);
    }

    public void removeCountDown() {
        mHandle.removeCallbacks(countDownRunnable);
    }


}
