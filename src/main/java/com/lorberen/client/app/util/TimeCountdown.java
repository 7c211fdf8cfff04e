/*
 * Counts down on the main thread. The constructor posts a Runnable that reports the remaining
 * time, subtracts intervalMs and posts itself again. This repeats until msLeft reaches zero or
 * below, when it reports (0, true) and stops reposting. removeCallback drops any pending tick.
 */
package com.lorberen.client.app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 倒计时，创建后立即开始。在主线程上每隔 intervalMs 回调一次剩余毫秒数，
 * 如 (3000, 1000)：3000, 2000, 1000，然后 (0, isFinish=true)。
 */
public abstract class TimeCountdown {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int intervalMs;
    private int msLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (msLeft <= 0) {
                countdownListener(0, true);
                return;
            }
            countdownListener(msLeft, false);
            // Subtracting after the callback makes the first report the full total. With (2500,
            // 1000) the reports are 2500, 1500, 500, then the finish call.
            msLeft -= intervalMs;
            handler.postDelayed(this, intervalMs);
        }
    };

    public TimeCountdown(int totalMs, int intervalMs) {
        this.msLeft = totalMs;
        this.intervalMs = intervalMs;
        handler.post(tick);
    }

    /**
     * @param msLeft   剩余毫秒
     * @param isFinish 最后一次回调为 true
     */
    public abstract void countdownListener(int msLeft, boolean isFinish);

    /**
     * 停止，之后不再回调
     */
    public void removeCallback() {
        handler.removeCallbacks(tick);
    }
}
