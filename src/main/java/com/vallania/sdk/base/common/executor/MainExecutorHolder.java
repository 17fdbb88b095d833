package com.vallania.sdk.base.common.executor;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler.
 */
public final class MainExecutorHolder {

    public static final MainExecutorHolder INSTANCE = new MainExecutorHolder();

    public final Handler handler = new Handler(Looper.getMainLooper());

    private MainExecutorHolder() {
    }

    /** Runs the task on the main thread: at once when called there, else posted. */
    public void execute(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
