/*
 * Performs one cache download. run calls download, then removes this request from
 * MultipleDownloadAgent's map, but only while it is still the mapped entry, and hands the file or
 * a DownloadError to the request's current result listener. download streams the body into a
 * ".part" file and checks the byte count. It then renames the part over the cache file, writes the
 * JSON header file and records the model in FileCache; on a failed transfer the partial file is
 * deleted.
 */
package com.vallania.sdk.base.common.download.internal;

import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.download.listener.DownloadResultListener;
import com.vallania.sdk.base.common.download.model.DownloadError;
import com.vallania.sdk.base.common.download.model.DownloadModel;
import com.vallania.sdk.base.common.download.request.DownloadRequest;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads a request's url into its cache file, writes the "-header" file beside it (url,
 * Content-Type, timestamp, maxAge from Cache-Control, sizes), keeps the cache's model up to date
 * and reports progress and the result.
 */
public final class DownloadRunnable implements Runnable {

    /**
     * Captures the seconds of a max-age directive; e.g. "public, max-age=3600" gives 3600, stored
     * as 3600000 ms.
     */
    private static final Pattern MAX_AGE = Pattern.compile("max-age=(\\d+)");

    public final DownloadRequest request;

    public DownloadRunnable(DownloadRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        File result = null;
        DownloadError error = null;
        try {
            result = download();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [DownloadRunnable] " + request.url + " failed: " + e);
            // Every failure, whether HTTP or IO, becomes code -1 with the exception text.
            error = new DownloadError(-1, e.toString());
        }
        // Removing the entry before notifying lets the listener start the same url again and get a
        // new run, rather than have putIfAbsent ignore it.
        MultipleDownloadAgent.instance.requestMap.remove(request.url, request);
        // Read after the download, so a listener set while it ran still receives the result.
        DownloadResultListener listener = request.getResultListener();
        if (listener != null) {
            listener.onDownloadResult(result, error);
        }
    }

    private File download() throws Exception {
        String url = request.url;
        File file = FileCache.getCacheFile(url);
        File header = FileCache.getCacheFileWithSuffix(url, "-header");
        if (file == null || header == null) {
            throw new Exception("no cache file for " + url);
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            int code = connection.getResponseCode();
            // Any code other than 200, including 206 or 304, fails the download.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("http " + code);
            }
            DownloadModel model = new DownloadModel();
            model.url = url;
            model.timestamp = System.currentTimeMillis();
            model.fileType = connection.getContentType();
            model.totalSize = connection.getContentLengthLong();
            String cacheControl = connection.getHeaderField("Cache-Control");
            Matcher matcher = MAX_AGE.matcher(cacheControl == null ? "" : cacheControl);
            // No Cache-Control header, or one without max-age, gives 0, which DownloadModel reads
            // as always fresh.
            model.maxAge = matcher.find() ? Long.parseLong(matcher.group(1)) * 1000 : 0;
            // Bytes go to a sibling .part file, so a half-written body never sits at the cache
            // path.
            File part = new File(file.getPath() + ".part");
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    model.currentSize += n;
                    if (model.totalSize > 0) {
                        // E.g. 40960 of 102400 bytes gives 40. The percent < 100 guard means 100
                        // is never sent as progress; completion arrives only through the result
                        // listener.
                        int percent = (int) (model.currentSize * 100 / model.totalSize);
                        if (percent != lastPercent && percent < 100) {
                            lastPercent = percent;
                            DownloadRequest.ProgressListener progress = request.progressListener;
                            if (progress != null) {
                                progress.onProgress(percent);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                part.delete();
                throw e;
            }
            // Without a Content-Length (-1), the received size is taken as the total, so the check
            // below can't fail.
            if (model.totalSize <= 0) {
                model.totalSize = model.currentSize;
            }
            if (model.currentSize != model.totalSize) {
                part.delete();
                throw new Exception("incomplete download " + model.currentSize + "/" + model.totalSize);
            }
            // The old copy is deleted first, so the rename has a free target.
            if (file.exists()) {
                file.delete();
            }
            if (!part.renameTo(file)) {
                throw new Exception("cannot store " + file);
            }
            JSONObject json = new JSONObject();
            json.put("url", url).put("Content-Type", model.fileType == null ? "" : model.fileType)
                    .put("timestamp", model.timestamp).put("maxAge", model.maxAge)
                    .put("currentSize", model.currentSize).put("totalSize", model.totalSize);
            try (OutputStream out = new FileOutputStream(header)) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
            // The model is published only after both the file and the header are in place.
            FileCache.updateDownloadModel(url, model);
            return file;
        } finally {
            connection.disconnect();
        }
    }
}
