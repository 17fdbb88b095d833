/*
 * Rebuilds the in-memory download index from disk. It finds every "-header" file under the cache
 * root. It deletes a header and its content file when the header can't be parsed, the content is
 * missing or FileCache.isDownloadValid rejects it, and it registers each survivor's model.
 * Survivors are then sorted newest first by the content's last-modified time. Once the running
 * size passes MAX_CACHE_BYTES, the remaining files are deleted and unregistered.
 */
package com.vallania.sdk.base.common.download.utils;

import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.download.model.DownloadModel;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * At start-up: drops expired and orphaned cache files, keeps the cache under its size limit
 * (least recently used first), and loads the models of what stays.
 */
public final class CacheInitTask implements Runnable {

    /**
     * 200 MiB, counted over content files only; header sizes are not added.
     */
    public static final long MAX_CACHE_BYTES = 200L * 1024 * 1024;

    @Override
    public void run() {
        File root = FileCache.getCacheDir();
        if (root == null) {
            return;
        }
        List<File> headers = new ArrayList<>();
        collectHeaders(root, headers);
        List<File[]> kept = new ArrayList<>();
        for (File header : headers) {
            // Strips the suffix to get the content path; e.g. ".../abc-header" pairs with
            // ".../abc".
            File content = new File(header.getPath().substring(0, header.getPath().length() - "-header".length()));
            DownloadModel model = HeaderParser.parseHeader(header);
            if (model == null || !content.isFile() || !FileCache.isDownloadValid(model, 100)) {
                if (model != null) {
                    FileCache.updateDownloadModel(model.url, null);
                }
                header.delete();
                content.delete();
                continue;
            }
            FileCache.updateDownloadModel(model.url, model);
            kept.add(new File[]{header, content});
        }
        // Newest first, so the eviction loop keeps the most recently touched files and drops the
        // oldest.
        Collections.sort(kept, (a, b) -> Long.compare(b[1].lastModified(), a[1].lastModified()));
        long total = 0;
        for (File[] pair : kept) {
            total += pair[1].length();
            // total keeps growing after the limit is passed, so every later file is also removed,
            // even one that alone would fit.
            if (total > MAX_CACHE_BYTES) {
                DownloadModel model = HeaderParser.parseHeader(pair[0]);
                if (model != null) {
                    FileCache.updateDownloadModel(model.url, null);
                }
                pair[0].delete();
                pair[1].delete();
            }
        }
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "cache init, files kept: " + Math.min(kept.size(), FileCache.downloadCache.size()));
    }

    private static void collectHeaders(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectHeaders(file, out);
            } else if (file.getName().endsWith("-header")) {
                out.add(file);
            }
        }
    }
}
