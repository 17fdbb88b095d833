/*
 * Turns three kinds of failure into flat JSON records and appends each one as a line of a text
 * file: process exit info (its native trace decoded as a tombstone on API 31+), uncaught
 * exceptions, and ANR watchdog reports. Every record carries a "source" and a "type", and stack
 * traces are capped near 128K characters. keepRecoveredRecords later reads the same file back,
 * keeps only ANR watchdog records whose restart_skipped_reason passes a caller's filter, and
 * rewrites the file through a temporary copy. putRelaunchInfo supplies the restart_skipped_reason
 * that this filter reads.
 */
package com.fenritro.crashhandler;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.os.Build;
import android.util.Log;

import com.fenritro.anrwatchdog.ANRError;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds single-line JSON crash info records and appends them to the crash info file, one record
 * per line. Records come from process exit info, uncaught exceptions and ANR watchdog reports.
 */
public final class CrashInfoFileWriter {
    private static final String TAG = "CrashInfoFileWriter";

    // Limit a single saved stack trace so a huge one (e.g. from a StackOverflowError) can't bloat
    // the crash info file.
    private static final int MAX_STACK_TRACE_SIZE = 128 * 1024 - 1;
    private static final String TEMP_SUFFIX = ".tmp";

    /**
     * Values of the "source" key; keepRecoveredRecords relies on SOURCE_ANR_WATCHDOG to tell
     * watchdog records from the other two kinds.
     */
    private static final String SOURCE_PROCESS_EXIT_INFO = "process_exit_info";
    private static final String SOURCE_UNCAUGHT_EXCEPTION = "uncaught_exception";
    private static final String SOURCE_ANR_WATCHDOG = "anr_watchdog";

    /**
     * Also returned by reasonCodeToString for REASON_CRASH, so exit-info crash records and
     * uncaught-exception records share one "type" value.
     */
    private static final String TYPE_APP_CRASH_EXCEPTION = "app crash(exception)";
    private static final String TYPE_ANR_POTENTIAL = "anr_potential";

    /** Set on ANR records that were kept by {@link #keepRecoveredRecords}. */
    private static final String KEY_RECOVERED = "recovered";
    /**
     * Same key putRelaunchInfo writes; a watchdog record without it is never kept on recovery.
     */
    private static final String KEY_RESTART_SKIPPED_REASON = "restart_skipped_reason";

    /** Decides, for an ANR record's {@code restart_skipped_reason}, whether the record should be kept. */
    public interface SkipReasonFilter {
        boolean keep(String skipReason);
    }

    private CrashInfoFileWriter() {}

    /**
     * Opens the file in append mode and writes the compact JSON form plus a newline; JSON escapes
     * line breaks inside strings such as stack traces, so each record takes one line, which
     * keepRecoveredRecords depends on. An I/O failure surfaces as a RuntimeException naming the
     * file.
     */
    public static void appendRecord(String filesDir, String fileName, JSONObject record) {
        File file = new File(filesDir, fileName);
        try (FileOutputStream fileOutputStream = new FileOutputStream(file, true);
             OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
             BufferedWriter writer = new BufferedWriter(outputStreamWriter)) {
            writer.write(record.toString());
            writer.newLine();
        } catch (IOException e) {
            throw new RuntimeException("Failed to save crash info to file: " + fileName, e);
        }
    }

    /**
     * Rewrites the file keeping only ANR watchdog records whose {@code restart_skipped_reason} passes
     * the filter; every kept record is tagged with {@link #KEY_RECOVERED}. The file is deleted when
     * nothing is kept.
     *
     * @return how many records were kept, or {@code -1} if the file didn't exist.
     */
    public static int keepRecoveredRecords(String filesDir, String fileName, SkipReasonFilter filter) {
        File file = new File(filesDir, fileName);
        if (!file.exists()) {
            return -1;
        }

        List<String> lines = new ArrayList<>();
        try (InputStreamReader input = new InputStreamReader(new FileInputStream(file));
             BufferedReader reader = new BufferedReader(input)) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                try {
                    JSONObject record = new JSONObject(line);
                    // optString returns an empty string when "source" is missing, so such records
                    // are dropped just like exit-info and uncaught-exception records.
                    if (!SOURCE_ANR_WATCHDOG.equals(record.optString("source"))) {
                        continue;
                    }
                    // The null fallback separates a missing key from a present one; a missing
                    // reason drops the record without consulting the filter.
                    String skipReason = record.optString(KEY_RESTART_SKIPPED_REASON, null);
                    if (skipReason == null || !filter.keep(skipReason)) {
                        continue;
                    }
                    // Tagging happens before serialising, so the rewritten line carries
                    // "recovered": true, and running recovery twice leaves the value unchanged.
                    record.put(KEY_RECOVERED, true);
                    lines.add(record.toString());
                } catch (JSONException e) {
                    // Don't carry malformed line(s) forward.
                    Log.w(TAG, "Dropping malformed ANR record on recovery", e);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to read crash info file: " + fileName, e);
        }

        // With nothing kept the file is removed rather than left empty; a false delete() only
        // counts as failure if the file still exists afterwards, and the method then reports 0,
        // not -1.
        if (lines.isEmpty()) {
            if (!file.delete() && file.exists()) {
                throw new RuntimeException("Failed to delete crash info file: " + fileName);
            }
            return 0;
        }

        // The kept lines go to a temporary file that is flushed and synced before it replaces the
        // original, so a failure while writing leaves the original file untouched and only the
        // temporary copy is removed.
        File temp = new File(filesDir, fileName + TEMP_SUFFIX);
        try (FileOutputStream fileOutputStream = new FileOutputStream(temp, false);
             OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
             BufferedWriter writer = new BufferedWriter(outputStreamWriter)) {
            for (String line : lines) {
                writer.write(line);
                writer.newLine();
            }
            writer.flush();
            fileOutputStream.getFD().sync();
        } catch (IOException e) {
            temp.delete();
            throw new RuntimeException("Failed to write crash info file: " + fileName, e);
        }

        // If the rename fails, the temporary copy is deleted and the caller gets an exception
        // instead of a count.
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new RuntimeException("Failed to replace crash info file: " + fileName);
        }
        return lines.size();
    }

    /**
     * The readable "type" comes from reasonCodeToString while the raw code stays under "reason";
     * the trace is read, truncated and stored only when non-empty, and I/O errors from reading it
     * propagate to the caller.
     */
    public static JSONObject buildFromExitInfo(ApplicationExitInfo exitInfo) throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("source", SOURCE_PROCESS_EXIT_INFO);
        jsonObject.put("type", reasonCodeToString(exitInfo.getReason()));
        jsonObject.put("reason", exitInfo.getReason());
        jsonObject.put("date", exitInfo.getTimestamp());
        jsonObject.put("process", exitInfo.getProcessName());
        jsonObject.put("pid", exitInfo.getPid());
        jsonObject.put("signal", exitInfo.getStatus());
        jsonObject.put("importance", exitInfo.getImportance());
        // Only IMPORTANCE_FOREGROUND and IMPORTANCE_VISIBLE count as foreground; any other
        // importance, such as a service, is stored as background true.
        jsonObject.put("background", isBackgroundImportance(exitInfo.getImportance()));
        // kB to bytes
        jsonObject.put("pss", exitInfo.getPss() << 10);
        jsonObject.put("rss", exitInfo.getRss() << 10);
        putIfNotNull(jsonObject, "description", exitInfo.getDescription());

        String stackTrace = truncateStackTrace(readExitInfoTrace(exitInfo));
        if (stackTrace != null && !stackTrace.isEmpty()) {
            jsonObject.put("stack_trace", stackTrace);
        }

        // getDefiningUid exists only from API 31 (S), so records from older devices lack this key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            jsonObject.put("defining_uid", exitInfo.getDefiningUid());
        }
        return jsonObject;
    }

    /**
     * The "date" is the wall-clock time when the record is built and "duration" comes straight
     * from the error; the main-thread trace is truncated like the other sources.
     */
    public static JSONObject buildFromAnrError(ANRError anrError, boolean isAppInBackground) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("source", SOURCE_ANR_WATCHDOG);
        jsonObject.put("type", TYPE_ANR_POTENTIAL);
        jsonObject.put("message", anrError.getMessage());
        jsonObject.put("date", System.currentTimeMillis());
        jsonObject.put("duration", anrError.duration);
        jsonObject.put("background", isAppInBackground);
        jsonObject.put("threads", ANRError.collectThreadSnapshots(anrError));
        jsonObject.put("stack_trace", truncateStackTrace(ANRError.formatMainThreadStackTrace(anrError)));
        return jsonObject;
    }

    /**
     * Stores the crashing thread's id and name, the exception class and its printed stack trace
     * cut to the size limit. An empty activity log is passed on as null, so putIfNotNull leaves
     * out "activity_log" instead of storing an empty string.
     */
    public static JSONObject buildFromUncaughtException(Thread thread, Throwable throwable, boolean isAppInBackground, String activityLog) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("source", SOURCE_UNCAUGHT_EXCEPTION);
        jsonObject.put("type", TYPE_APP_CRASH_EXCEPTION);
        jsonObject.put("message", throwable.getMessage());
        jsonObject.put("date", System.currentTimeMillis());
        jsonObject.put("thread_id", thread.getId());
        jsonObject.put("thread_name", thread.getName());
        jsonObject.put("background", isAppInBackground);
        jsonObject.put("exception_type", throwable.getClass().getName());
        jsonObject.put("stack_trace", truncateStackTrace(formatStackTrace(throwable)));

        putIfNotNull(jsonObject, "activity_log", activityLog != null && !activityLog.isEmpty() ? activityLog : null);

        return jsonObject;
    }

    /**
     * Appends the relaunch-request flags to a record. No-op when no relaunch was requested, so records
     * that were never about a relaunch keep their original shape.
     */
    public static void putRelaunchInfo(JSONObject record, boolean relaunchRequested, boolean performed, String skipReason) throws JSONException {
        if (!relaunchRequested) {
            return;
        }
        record.put("relaunch_requested", true);
        record.put("relaunch_performed", performed);
        putIfNotNull(record, "restart_skipped_reason", skipReason);
    }

    /**
     * Returns null when the exit info has no trace stream; otherwise the trace as text, or as a
     * formatted tombstone for native crashes on API 31+.
     */
    private static String readExitInfoTrace(ApplicationExitInfo exitInfo) throws IOException {
        InputStream traceInputStream = exitInfo.getTraceInputStream();
        if (traceInputStream == null) {
            return null;
        }

        // For native crashes on API 31+ try to format the trace as a tombstone first; if that fails,
        // reset the stream and read it as text instead.
        if (exitInfo.getReason() == ApplicationExitInfo.REASON_CRASH_NATIVE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try (InputStream stream = new BufferedInputStream(traceInputStream)) {
                // Marking the start allows a second pass as text; the 128K-byte limit bounds how
                // far the parser may read before that second pass becomes impossible.
                stream.mark(128 * 1024);
                try {
                    String tombstoneText = TombstoneFormatter.format(stream);
                    if (tombstoneText != null) {
                        return tombstoneText;
                    }
                    Log.w(TAG, "Native crash trace is not a tombstone, reading it as text");
                } catch (IOException e) {
                    Log.w(TAG, "Failed to parse native crash tombstone, reading it as text", e);
                }
                try {
                    stream.reset();
                } catch (IOException e) {
                    // The parser read past the mark limit, so the trace can't be re-read.
                    Log.w(TAG, "Native crash trace can't be re-read as text", e);
                    return null;
                }
                // Reads from the marked start, so the text holds the whole trace rather than
                // whatever the parser left unread.
                return readStackTrace(stream);
            }
        }

        return readStackTrace(traceInputStream);
    }

    /**
     * Decodes with the default charset and stops at 131072 characters: the length is checked
     * before each 8192-char read and the last chunk is trimmed, e.g. at 126976 characters a full
     * read appends only 4096. Closing the reader also closes the given stream.
     */
    private static String readStackTrace(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        char[] buf = new char[8192];
        try (Reader reader = new InputStreamReader(inputStream)) {
            int len;
            while (stringBuilder.length() < 128 * 1024 && (len = reader.read(buf)) != -1) {
                stringBuilder.append(buf, 0, Math.min(len, 128 * 1024 - stringBuilder.length()));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * printStackTrace includes causes and suppressed exceptions, so the text can be long; closing
     * the PrintWriter flushes it into the StringWriter before toString.
     */
    private static String formatStackTrace(Throwable throwable) {
        StringWriter sw = new StringWriter();
        try (PrintWriter pw = new PrintWriter(sw)) {
            throwable.printStackTrace(pw);
        }
        return sw.toString();
    }

    private static String truncateStackTrace(String stackTrace) {
        if (stackTrace == null || stackTrace.length() <= MAX_STACK_TRACE_SIZE) {
            return stackTrace;
        }
        String truncated = " [stack trace too large]";
        // Keeps the first 131047 characters and appends the 24-character marker, so a longer trace
        // always ends at exactly 131071 characters.
        return stackTrace.substring(0, MAX_STACK_TRACE_SIZE - truncated.length()) + truncated;
    }

    private static void putIfNotNull(JSONObject jsonObject, String key, Object value) throws JSONException {
        if (value == null) {
            return;
        }
        // Whitespace-only strings are treated like null, so fields such as the description or skip
        // reason never appear blank.
        if (value instanceof String && ((String) value).trim().isEmpty()) {
            return;
        }
        jsonObject.put(key, value);
    }

    private static boolean isBackgroundImportance(int importance) {
        return importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    /**
     * Maps ApplicationExitInfo reason codes to the strings stored under "type"; any code not
     * listed yields "unknown".
     */
    public static String reasonCodeToString(int reason) {
        switch (reason) {
            case ApplicationExitInfo.REASON_ANR: return "anr";
            case ApplicationExitInfo.REASON_CRASH: return TYPE_APP_CRASH_EXCEPTION;
            case ApplicationExitInfo.REASON_CRASH_NATIVE: return "app crash(native)";
            case ApplicationExitInfo.REASON_DEPENDENCY_DIED: return "dependency died";
            case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE: return "excessive resource usage";
            case ApplicationExitInfo.REASON_EXIT_SELF: return "exit_self";
            case ApplicationExitInfo.REASON_FREEZER: return "freezer";
            case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE: return "initialization failure";
            case ApplicationExitInfo.REASON_LOW_MEMORY: return "low_memory";
            case ApplicationExitInfo.REASON_OTHER: return "other kills by system";
            case ApplicationExitInfo.REASON_PACKAGE_STATE_CHANGE: return "state change";
            case ApplicationExitInfo.REASON_PACKAGE_UPDATED: return "package updated";
            case ApplicationExitInfo.REASON_PERMISSION_CHANGE: return "permission change";
            case ApplicationExitInfo.REASON_SIGNALED: return "signaled";
            case ApplicationExitInfo.REASON_USER_REQUESTED: return "user requested";
            case ApplicationExitInfo.REASON_USER_STOPPED: return "user stopped";
            default: return "unknown";
        }
    }
}
