package com.dalmeria.sdk.touch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * A countdown that can be paused and resumed: message 1 is the tick. The pause itself (setting
 * stopped, taking the tick out and keeping remainingMillis) is done by its owners.
 */
public final class CountdownTimer {
    /**
     * Told each tick with the time left, and once at the end.
     */
    public interface Listener {
        void onTick(long remainingMillis);

        void onFinish();
    }

    public final long intervalMillis;
    public final Listener listener;
    public boolean stopped;
    public boolean finished;
    public long pausedAt;
    public long remainingMillis;
    public long endTime;
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            tick();
        }
    };

    public CountdownTimer(long millis, long intervalMillis, Listener listener) {
        this.remainingMillis = millis;
        this.intervalMillis = intervalMillis;
        this.listener = listener;
    }

    public synchronized void start() {
        stopped = false;
        finished = false;
        endTime = SystemClock.elapsedRealtime() + remainingMillis;
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    /**
     * Goes on from the time kept when it was paused.
     */
    public void resume() {
        start();
    }

    synchronized void tick() {
        if (stopped || finished) {
            return;
        }
        long left = endTime - SystemClock.elapsedRealtime();
        if (left <= 0) {
            finished = true;
            remainingMillis = 0;
            listener.onFinish();
            return;
        }
        listener.onTick(left);
        handler.sendEmptyMessageDelayed(1, Math.min(intervalMillis, left));
    }
}
