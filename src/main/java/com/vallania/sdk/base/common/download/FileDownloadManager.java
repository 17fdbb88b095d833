/*
 * Deduplicates file downloads per url and passes each result to every caller. startDownload first
 * checks the disk cache under a per-url lock and answers at once when a complete copy exists.
 * Otherwise it parks the listener in pendingListeners and, only for the first caller of a url,
 * starts a DownloadRequest whose FileDownloadCallback later notifies all parked listeners and
 * clears downloadingUrls and the lock. The async and weak variants change only the thread, or how
 * the listener is held, before reaching the same path.
 */
package com.vallania.sdk.base.common.download;

import android.text.TextUtils;

import com.vallania.sdk.ads.banner.LogMessageBuilder;
import com.vallania.sdk.base.common.download.internal.MultipleDownloadAgent;
import com.vallania.sdk.base.common.download.request.DownloadRequest;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FileDownloadManager {

    /**
     * onProgress has an empty default body; this class itself calls it only with 100, just before
     * onFinished, when the file exists.
     */
    public interface FileDownloadListener {
        void onFinished(File file, String errMsg);

        default void onProgress(int percent) {
        }
    }

    /**
     * Urls with a download in progress; entries are removed by FileDownloadCallback, or when
     * starting the download fails.
     */
    public static final ConcurrentLinkedQueue<String> downloadingUrls = new ConcurrentLinkedQueue<>();

    /**
     * A plain HashMap, so every access in this class goes through its monitor. Each list holds the
     * callers waiting on one url and is removed once they have been notified.
     */
    public static final HashMap<String, List<FileDownloadListener>> pendingListeners = new HashMap<>();

    /**
     * One ReentrantLock per url, created on demand by getLock and removed when the download
     * finishes or a cache hit is served.
     */
    public static final ConcurrentHashMap<String, Lock> urlLocks = new ConcurrentHashMap<>();

    public static void startDownload(String url, FileDownloadListener fileDownloadListener) {
        log("downloadFile start download url " + url);

        if (TextUtils.isEmpty(url)) {
            callbackFinishListener(null, "url is empty", fileDownloadListener);
            return;
        }

        // Serializes the disk cache check for one url. The lock is released in finally before the
        // listener is parked, so pending registration and download start-up happen outside it.
        Lock lock = getLock(url);

        try {
            lock.lock();

            // Only a copy that is 100 percent downloaded and not expired counts as a hit.
            boolean existCache = FileCache.existCacheSync(100, url);
            if (existCache) {
                File cacheFile = FileCache.getCacheFile(url);
                if (cacheFile != null && cacheFile.exists()) {
                    callbackProgressListener(100, fileDownloadListener);
                }
                log("downloadFile, has cache and cache is valid, url = " + url);
                // On a hit the listener is called directly, not through pendingListeners, and any
                // exception it throws is logged.
                if (fileDownloadListener != null) {
                    try {
                        fileDownloadListener.onFinished(cacheFile, null);
                    } catch (Exception e) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [FileDownloadManager]  callbackFinishListener Failed: " + e);
                    }
                }
                removeLock(url);

                return;
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [FileDownloadManager]  downloadFile Failed: " + e);
        } finally {
            lock.unlock();
        }

        // Parked before the start check, so a caller that finds the url already downloading still
        // gets the result from the running download's callback.
        addToPendingTask(url, fileDownloadListener);

        boolean addedUrl = false;
        try {
            // contains-then-add runs under the downloadingUrls monitor, so only one thread starts
            // a given url.
            synchronized (downloadingUrls) {
                if (!downloadingUrls.contains(url)) {
                    addedUrl = downloadingUrls.add(url);
                }
            }
            if (!addedUrl) {
                log("downloadFile, but the url is downloading, " + url);
            } else {
                log("downloadFile start downloading " + url);
                // 复用已存在的下载请求
                DownloadRequest request = (DownloadRequest) MultipleDownloadAgent.instance.requestMap.get(url);
                if (request == null) {
                    request = new DownloadRequest(url);
                }
                request.progressListener = new RequestProgressListener(url);
                request.setResultListener(new FileDownloadCallback(url));
                request.start();

            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [FileDownloadManager]  download Failed: ", e));
            // Only the thread that claimed the url unwinds it. This frees the url for a retry and
            // fails every parked listener with the exception text.
            if (addedUrl) {
                downloadingUrls.remove(url);
                callbackPendingTaskFinished(url, null, "download failed: " + e);
            }
        }

    }

    /**
     * Synchronous entry point. Listeners run on the calling thread for cache hits and empty urls,
     * and exceptions from startDownload are logged and dropped.
     */
    public static void downloadFile(String url, FileDownloadListener fileDownloadListener) {
        try {
            startDownload(url, fileDownloadListener);
        } catch (Exception e) {
            log("downloadFile catch " + url);
        }
    }

    /**
     * Runs the download through AsyncDownloadTask on the light executor and returns immediately.
     */
    public static void downloadFileAsync(String url, FileDownloadListener fileDownloadListener) {
        AsyncDownloadTask asyncDownloadTask = new AsyncDownloadTask(url, fileDownloadListener);
        ExecutorManager.executeLight(asyncDownloadTask, "downloadFileAsync");
    }

    /**
     * Uses the IO executor, initializing the executors once if it is absent. If it is still
     * absent, the call returns and the listener is never called.
     */
    public static void downloadFileAsyncWithWeak(String url, FileDownloadListener fileDownloadListener) {
        WeakAsyncDownloadTask task = new WeakAsyncDownloadTask(url, fileDownloadListener);
        if (ExecutorManager.ioExecutor == null) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "mIOExecutor is null");
            ExecutorManager.initExecutors(null, false);
        }
        if (ExecutorManager.ioExecutor == null) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "executeIO no init");
            return;
        }
        try {
            ExecutorManager.ioExecutor.execute(task);
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "mIOExecutor error", e);
        }
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "executeIO");
    }

    public static void downloadFileWithWeak(String url, FileDownloadListener fileDownloadListener) {
        // The listener is reachable only through this WeakReference inside WeakListenerWrapper, so
        // the manager's lists hold it only weakly.
        WeakReference<FileDownloadListener> weakReference = new WeakReference(fileDownloadListener);
        downloadFile(url, new WeakListenerWrapper(weakReference));
    }

    /**
     * A null listener is not recorded, and the same listener added twice is called twice.
     */
    public static void addToPendingTask(String url, FileDownloadListener fileDownloadListener) {
        if (fileDownloadListener == null) {
            return;
        }
        try {
            synchronized (pendingListeners) {
                List<FileDownloadListener> listeners = pendingListeners.get(url);
                if (listeners == null) {
                    listeners = new ArrayList<>();
                    pendingListeners.put(url, listeners);
                }

                listeners.add(fileDownloadListener);
                log("downloadFile addToPendingTask FileDownloadListener.size()  = " + listeners.size());
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [FileDownloadManager]  addToPendingTask Failed: ", e));
        }
    }

    /**
     * Listeners run while the pendingListeners monitor is held, so a listener that blocks delays
     * other urls. A listener that throws is logged and the rest are still called.
     */
    public static void callbackPendingTaskFinished(String url, File cacheFile, String errMsg) {
        try {
            synchronized (pendingListeners) {
                List<FileDownloadListener> listeners = pendingListeners.get(url);
                if (listeners == null || listeners.isEmpty()) {
                    return;
                }
                for (FileDownloadListener listener : listeners) {
                    if (listener == null) {
                        continue;
                    }

                    if (cacheFile != null && cacheFile.exists()) {
                        callbackProgressListener(100, listener);
                    }
                    callbackFinishListener(cacheFile, errMsg, listener);
                }
                // Removed after notifying, so the next startDownload for this url builds a fresh
                // list.
                pendingListeners.remove(url);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [FileDownloadManager]  callbackPendingTaskFinished Failed: ", e));
        }
    }

    private static void callbackFinishListener(File cacheFile, String errMsg, FileDownloadListener fileDownloadListener) {
        try {
            if (fileDownloadListener != null) {
                fileDownloadListener.onFinished(cacheFile, errMsg);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [FileDownloadManager]  callbackFinishListener Failed: ", e));
        }
    }

    private static void callbackProgressListener(int progress, FileDownloadListener fileDownloadListener) {
        try {
            if (fileDownloadListener != null) {
                fileDownloadListener.onProgress(progress);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [FileDownloadManager]  callbackProgressListener Failed: ", e));
        }
    }

    /**
     * Check-and-put runs under the urlLocks monitor so that concurrent callers get the same lock.
     * Returns null for an empty url.
     */
    private static Lock getLock(String url) {
        Lock lock = null;
        try {
            if (!TextUtils.isEmpty(url)) {
                synchronized (urlLocks) {
                    if (urlLocks.get(url) == null) {
                        urlLocks.put(url, new ReentrantLock());
                    }
                }
                lock = urlLocks.get(url);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [FileDownloadManager]  getLock Failed: ", e));
        }
        return lock;
    }

    /**
     * Drops only the map entry. A thread holding or waiting on the old lock keeps that object,
     * while later callers get a new lock.
     */
    public static void removeLock(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                urlLocks.remove(url);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [FileDownloadManager]  removeLock Failed: ", e));
        }
    }

    /**
     * Swallows logging failures, so callers that log from inside catch blocks cannot throw from
     * here.
     */
    public static void log(String message) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, message);
        } catch (Exception ignored) {
        }
    }
}
