package com.fenritro.anrwatchdog;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A thread that posts a tick to the main thread and checks, one timeout later, that it ran. When
 * it did not, the main thread is blocked: the ANR listener gets one {@link ANRError} for that
 * block, and the recovery listener is called once the main thread runs the tick again.
 */
public class ANRWatchDog extends Thread {

    public interface ANRListener {
        void onAppNotResponding(ANRError error);
    }

    public interface RecoveryListener {
        void onRecovered();
    }

    private static final String TAG = "ANRWatchDog";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int timeoutMs;

    private ANRListener anrListener = error -> {
        throw error;
    };
    private RecoveryListener recoveryListener;
    private boolean ignoreDebugger = false;
    // null reports the main thread alone; "" reports every thread.
    private String threadNamePrefix = null;
    private boolean logThreadsWithoutStackTrace = false;

    // Time the main thread has not run the tick for, 0 once it has.
    private volatile long tick = 0;
    private volatile boolean reported = false;

    private final Runnable ticker = () -> {
        tick = 0;
        if (reported) {
            reported = false;
            RecoveryListener listener = recoveryListener;
            if (listener != null) {
                listener.onRecovered();
            }
        }
    };

    public ANRWatchDog(int timeoutMs) {
        super("|ANR-WatchDog|");
        this.timeoutMs = timeoutMs;
        setDaemon(true);
    }

    public ANRWatchDog setANRListener(ANRListener listener) {
        this.anrListener = listener;
        return this;
    }

    public ANRWatchDog setRecoveryListener(RecoveryListener listener) {
        this.recoveryListener = listener;
        return this;
    }

    public ANRWatchDog setIgnoreDebugger(boolean ignoreDebugger) {
        this.ignoreDebugger = ignoreDebugger;
        return this;
    }

    public ANRWatchDog setReportAllThreads() {
        this.threadNamePrefix = "";
        return this;
    }

    public ANRWatchDog setLogThreadsWithoutStackTrace(boolean logThreadsWithoutStackTrace) {
        this.logThreadsWithoutStackTrace = logThreadsWithoutStackTrace;
        return this;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            boolean post = tick == 0;
            tick += timeoutMs;
            if (post) {
                mainHandler.post(ticker);
            }
            try {
                Thread.sleep(timeoutMs);
            } catch (InterruptedException e) {
                return;
            }
            if (tick == 0 || reported) {
                continue;
            }
            if (!ignoreDebugger && (Debug.isDebuggerConnected() || Debug.waitingForDebugger())) {
                Log.w(TAG, "An ANR was detected but ignored because the debugger is connected");
                continue;
            }
            ANRError error = threadNamePrefix != null
                    ? ANRError.New(tick, threadNamePrefix, logThreadsWithoutStackTrace)
                    : ANRError.NewMainOnly(tick);
            reported = true;
            anrListener.onAppNotResponding(error);
        }
    }
}
