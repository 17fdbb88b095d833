package com.fenritro.anrwatchdog;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reported by {@link ANRWatchDog} when the main thread stayed blocked for at least
 * {@link #duration} ms. It carries a snapshot of the main thread's stack and, when the watchdog
 * reports all threads, of the other threads too.
 */
public class ANRError extends Error {

    private static final long serialVersionUID = 1L;

    /** How long the main thread had been blocked when the error was made, in ms. */
    public final long duration;

    // The main thread first, then the others by name.
    private final List<ThreadSnapshot> threads;

    private ANRError(long duration, List<ThreadSnapshot> threads) {
        super("Application Not Responding for at least " + duration + " ms.");
        this.duration = duration;
        this.threads = threads;
        setStackTrace(threads.get(0).stackTrace);
    }

    /** The stack belongs to the main thread, not to the watchdog that makes the error. */
    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }

    /**
     * Snapshots the main thread and every other thread whose name starts with threadPrefix;
     * threads without a stack are left out unless logThreadsWithoutStackTrace is set.
     */
    static ANRError New(long duration, String threadPrefix, boolean logThreadsWithoutStackTrace) {
        Thread mainThread = Looper.getMainLooper().getThread();
        List<ThreadSnapshot> others = new ArrayList<>();
        ThreadSnapshot main = null;
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            if (thread == mainThread) {
                main = new ThreadSnapshot(thread, entry.getValue());
            } else if (thread.getName().startsWith(threadPrefix)
                    && (logThreadsWithoutStackTrace || entry.getValue().length > 0)) {
                others.add(new ThreadSnapshot(thread, entry.getValue()));
            }
        }
        if (main == null) {
            main = new ThreadSnapshot(mainThread, mainThread.getStackTrace());
        }
        others.sort((a, b) -> a.name.compareTo(b.name));
        others.add(0, main);
        return new ANRError(duration, others);
    }

    /** Snapshots the main thread alone. */
    static ANRError NewMainOnly(long duration) {
        Thread mainThread = Looper.getMainLooper().getThread();
        return new ANRError(duration,
                Collections.singletonList(new ThreadSnapshot(mainThread, mainThread.getStackTrace())));
    }

    /** One object per thread, main thread first: {name, state, stack_trace}. */
    public static JSONArray collectThreadSnapshots(ANRError error) throws JSONException {
        JSONArray array = new JSONArray();
        for (ThreadSnapshot thread : error.threads) {
            JSONObject object = new JSONObject();
            object.put("name", thread.name);
            object.put("state", thread.state);
            object.put("stack_trace", formatFrames(thread.stackTrace));
            array.put(object);
        }
        return array;
    }

    /** The main thread as "name (STATE)" followed by one "\tat frame" line per frame. */
    public static String formatMainThreadStackTrace(ANRError error) {
        ThreadSnapshot main = error.threads.get(0);
        return main.name + " (" + main.state + ")\n" + formatFrames(main.stackTrace);
    }

    private static String formatFrames(StackTraceElement[] frames) {
        StringBuilder text = new StringBuilder();
        for (StackTraceElement frame : frames) {
            text.append("\tat ").append(frame).append('\n');
        }
        return text.toString();
    }

    private static final class ThreadSnapshot {
        final String name;
        final String state;
        final StackTraceElement[] stackTrace;

        ThreadSnapshot(Thread thread, StackTraceElement[] stackTrace) {
            this.name = thread.getName();
            this.state = thread.getState().name();
            this.stackTrace = stackTrace;
        }
    }
}
