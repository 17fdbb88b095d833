/*
 * Resolves where downloaded files and their "-header" sidecar files live on disk, and keeps an
 * in-memory map from each url to a DownloadModel describing its download. Paths for http urls are
 * built under the cache directory from CacheFileHelper.parseUrlInfo and rejected if they resolve
 * outside it; other urls are taken as local paths. existCacheSync parses the header file,
 * refreshes the map through updateDownloadModel, then judges freshness and progress with
 * isDownloadValid. existCacheInMemory makes the same judgement from the map alone, so it only sees
 * urls that a disk check or updateDownloadModel has already recorded.
 */
package com.vallania.sdk.base.common.download;

import android.net.Uri;
import android.text.TextUtils;

import com.vallania.sdk.ads.banner.LogMessageBuilder;
import com.vallania.sdk.base.common.AppContextProvider;
import com.vallania.sdk.base.common.download.model.DownloadModel;
import com.vallania.sdk.base.common.download.utils.CacheFileHelper;
import com.vallania.sdk.base.common.download.utils.CacheInitTask;
import com.vallania.sdk.base.common.download.utils.HeaderParser;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.FileUtils;
import com.vallania.sdk.base.common.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 文件目录管理: RootDir 为 application 内部根目录, 其下有 persistent 与 cache 两个目录
 * <p>
 * 下载相关 缓存文件 该缓存文件会进行 查询 更新操作，与header文件会统一地进行管理
 * <p>
 * 同时 我们该文件缓存模块会在内存中维持一份 各类的文件信息 DownloadModel 其中会维持一份当前的下载进度 信息等
 */
public class FileCache {

    /**
     * Shared across threads and keyed by the exact url string; every stored model's own url equals
     * its key, because updateDownloadModel drops mismatches.
     */
    public static final ConcurrentHashMap<String, DownloadModel> downloadCache = new ConcurrentHashMap<>();

    /**
     * Returns root/cache, creating it if needed. Any failure, including a null root from
     * getRootDir, is logged and gives null, which callers must handle.
     */
    public static File getCacheDir() {
        File file = null;
        try {
            String fileDir = getRootDir().getAbsolutePath() + File.separator + "cache";
            file = new File(fileDir);
            FileUtils.createDir(fileDir);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, LogMessageBuilder.build("    >> [FileCache] getFileDir Failed: ", e));
            return null;
        }
        return file;
    }

    /**
     * Same pattern as getCacheDir, for root/persistent; nothing in this class does more with it
     * than create it.
     */
    public static File getPersistentDir() {
        File file = null;
        try {
            String fileDir = getRootDir().getAbsolutePath() + File.separator + "persistent";
            file = new File(fileDir);
            FileUtils.createDir(fileDir);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, LogMessageBuilder.build("    >> [FileCache] getPersistentDir Failed: ", e));
            return null;
        }
        return file;
    }

    /**
     * Root is "vallania" under the app's internal files dir; a failed mkdirs is not checked, so
     * the returned File may not exist.
     */
    public static File getRootDir() {
        File dir = null;
        try {
            String directoryPath = AppContextProvider.getInstance().getContext().getFilesDir()
                    .getAbsolutePath() + File.separator + "vallania";
            dir = new File(directoryPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, LogMessageBuilder.build("    >> [FileCache] getRootDir Failed: ", e));
        }
        return dir;
    }

    /**
     * Creates the directories in the order root, persistent, cache, then hands further setup to
     * CacheInitTask on the light executor, so that work may still be running when this returns.
     */
    public static void initCache() {
        try {
            getRootDir();
            getPersistentDir();
            getCacheDir();
            ExecutorManager.executeLight(new CacheInitTask(), "CacheManager-init");
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, LogMessageBuilder.build("    >> [FileCache]  initCache Failed: ", e));
        }

    }

    public static File getCacheFile(String url) {
        return getCacheFileWithSuffix(url, null);
    }

    /**
     * Synchronized on the class, so checks for all urls run one at a time, each reading a header
     * file and rewriting the shared map entry.
     */
    public static synchronized boolean existCacheSync(int mustReachPercent, String url) {
        try {
            File contentFile = getCacheFile(url);

            File headerFile = getCacheFileWithSuffix(url, "-header");

            // Both the content file and its header sidecar must pass FileUtils.isValidFile;
            // otherwise the answer is no cache and the map is left unchanged.
            if (!FileUtils.isValidFile(headerFile) || !FileUtils.isValidFile(contentFile)) {
                VallaniaLog.log("FileCache", VallaniaLog.AdLogEvent.CUSTOM, "existCache, no cache, header or content not exists   url = " + url);
                return false;
            }
            CacheFileHelper.touchFile(headerFile);
            CacheFileHelper.touchFile(contentFile);
            // The parsed header becomes the map entry for url (a null model removes it) before
            // validity is judged, so an expired or partial model is still recorded.
            DownloadModel downloadModel = HeaderParser.parseHeader(headerFile);

            updateDownloadModel(url, downloadModel);
            return isDownloadValid(downloadModel, mustReachPercent);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "    >> [FileCache]  existCacheSync Failed: " + e + "   url = " + url);
            return false;
        }
    }

    /**
     * Memory-only counterpart of existCacheSync with no disk access; it returns false for any url
     * whose header has not yet been parsed or put into the map.
     */
    public static boolean existCacheInMemory(int mustReachPercent, String url) {
        boolean hasCache;
        try {
            if (!downloadCache.containsKey(url)) {
                return false;
            }
            DownloadModel downloadModel = downloadCache.get(url);
            hasCache = isDownloadValid(downloadModel, mustReachPercent);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, LogMessageBuilder.build("    >> [FileCache]  existCacheSync Failed: ", e));
            return false;
        }
        return hasCache;
    }

    /**
     * Returns null for an empty url or for a url with no map entry.
     */
    public static DownloadModel getDownloadModel(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        DownloadModel model = null;
        try {
            model = downloadCache.get(url);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, LogMessageBuilder.build("    >> [FileCache]  getDownloadModel Failed: ", e));
        }
        return model;
    }

    /**
     * 根据maxAge 和 当前的下载进度进行综合判断
     */
    public static boolean isDownloadValid(DownloadModel downloadModel, int mustReachPercent) {
        try {
            VallaniaLog.log("FileCache", VallaniaLog.AdLogEvent.CUSTOM, "isDownloadValid, downloadModel = " + downloadModel);
            if (downloadModel == null) {
                return false;
            }
            long mTimestamp = downloadModel.timestamp;
            long maxAge = downloadModel.maxAge;

            // Expiry applies only when both values are positive. maxAge is added to timestamp and
            // compared with currentTimeMillis, so both must be in milliseconds. Example: timestamp
            // 1000 with maxAge 500 has expired at time 1600, while a maxAge of 0 never expires.
            if (mTimestamp > 0 && maxAge > 0) {
                boolean timeout = (mTimestamp + maxAge) < System.currentTimeMillis();
                if (timeout) {
                    VallaniaLog.log("FileCache", VallaniaLog.AdLogEvent.CUSTOM, "isDownloadValid, no cache, cache file is timeout   url = " + downloadModel.url);
                    return false;
                }
            }
            // Truncated percent, e.g. 999 of 1000 bytes gives 99 and fails a mustReachPercent of
            // 100. A totalSize of 0 or less (unknown length) counts as 0 percent.
            int currentProgress = downloadModel.totalSize > 0
                    ? (int) (downloadModel.currentSize / (double) downloadModel.totalSize * 100) : 0;

            boolean hasCache = currentProgress >= mustReachPercent;
            if (!hasCache) {
                VallaniaLog.log("FileCache", VallaniaLog.AdLogEvent.CUSTOM, "isDownloadValid, no cache, currentProgress is less than target   url = " + downloadModel.url);
            } else {
                VallaniaLog.log("FileCache", VallaniaLog.AdLogEvent.CUSTOM, "isDownloadValid, has cache    url = " + downloadModel.url);
            }
            return hasCache;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, LogMessageBuilder.build("    >> [FileCache]  isDownloadValid Failed: ", e));
            return false;
        }
    }

    /**
     * Returns null when the url yields no file name or no local path, an empty string when
     * anything throws (for example a null url), and the resolved path otherwise.
     */
    public static String getFilePathWithSuffix(String url, String suffix) {
        String localPath = "";
        File dir = getCacheDir();
        try {
            File file;
            // Any url starting with "http", including https, maps into the cache directory. The
            // parsed path and name are joined with no separator added, and the suffix is appended
            // to the name.
            if (url.startsWith("http")) {
                HashMap<String, String> hashMap = CacheFileHelper.parseUrlInfo(url);

                String pathName = hashMap.get("path");
                String fileName = hashMap.get("name");
                if (TextUtils.isEmpty(fileName)) {
                    return null;
                }

                if (!TextUtils.isEmpty(suffix)) {
                    fileName = fileName + suffix;
                }

                file = new File(dir, pathName + fileName);
                // Rejects names whose canonical form leaves the cache directory, for example a
                // parsed path containing "..".
                if (!isInsideDir(dir, file)) {
                    return null;
                }
            } else {
                Uri uri = Uri.parse(url);
                if (TextUtils.isEmpty(uri.getPath())) {
                    return null;
                }

                //非http地址 按本地路径处理
                if (TextUtils.isEmpty(suffix)) {
                    file = new File(uri.getPath());
                } else {
                    // For local paths, any non-empty suffix maps to the "-header" name, whatever
                    // the suffix text is.
                    file = new File(uri.getPath() + "-header");
                }
            }
            localPath = file.getPath();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, LogMessageBuilder.build("    >> [FileCache]  getFilePathWithSuffix Failed: ", e));
        }
        return localPath;
    }

    /**
     * Compares canonical paths with a trailing separator on the base, so base /files/cache matches
     * /files/cache/a but not the sibling /files/cache2/a. A null dir skips the check.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        if (dir == null) {
            return true;
        }
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * A null model removes the entry. A model whose url differs from the key is ignored, and any
     * existing entry stays in place.
     */
    public static void updateDownloadModel(String url, DownloadModel downloadModel) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            if (downloadModel == null) {
                downloadCache.remove(url);
                return;
            }
            if (TextUtils.equals(url, downloadModel.url)) {
                downloadCache.put(url, downloadModel);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, LogMessageBuilder.build("    >> [FileCache]  updateDownloadModel Failed: ", e));
        }
    }

    /**
     * Wraps getFilePathWithSuffix, turning a null or empty path into null, then passes the File
     * through CacheFileHelper.touchFile before returning it.
     */
    public static File getCacheFileWithSuffix(String url, String suffix) {
        File file = null;
        try {
            String path = getFilePathWithSuffix(url, suffix);
            if (TextUtils.isEmpty(path)) {
                return null;
            }

            file = new File(path);
            CacheFileHelper.touchFile(file);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, LogMessageBuilder.build("    >> [FileCache]  getCacheFileWithSuffix Failed: ", e));
            return null;
        }
        return file;
    }

    /**
     * Returns the Content-Type field of the JSON stored in the header file. It gives null when
     * either file is invalid, the header is empty or anything throws; optString yields an empty
     * string when the field is missing.
     */
    public static String getCacheFileType(String url) {

        try {
            File contentFile = getCacheFile(url);

            File headerFile = getCacheFileWithSuffix(url, "-header");

            if (!FileUtils.isValidFile(contentFile) || !FileUtils.isValidFile(headerFile)) {
                return null;
            }

            FileInputStream inputStream = null;

            if (headerFile != null && headerFile.exists()) {
                inputStream = new FileInputStream(headerFile);
            }

            String header = "";
            if (inputStream == null) {
                return null;
            }

            header = StreamUtils.readToString(inputStream);
            if (TextUtils.isEmpty(header)) {
                return null;
            }
            JSONObject headerObj = new JSONObject(header);
            return headerObj.optString("Content-Type");

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, LogMessageBuilder.build("    >> [FileCache]  getCacheFileType Failed: ", e));
            return null;
        }
    }

}
