package com.vallania.sdk.base.common.webview;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.vallania.sdk.base.common.download.FileCache;

import java.io.File;
import java.io.FileInputStream;

/**
 * Serves a creative's files from the download cache.
 */
public final class WebResourceCache {

    private WebResourceCache() {
    }

    /** The cached file of the url with its stored type, or null when it isn't fully cached. */
    public static WebResourceResponse getCachedResponse(String url) {
        try {
            if (!FileCache.existCacheInMemory(100, url)) {
                return null;
            }
            File file = FileCache.getCacheFile(url);
            if (file == null || !file.isFile()) {
                return null;
            }
            String type = FileCache.getCacheFileType(url);
            String mime = TextUtils.isEmpty(type) ? "application/octet-stream" : type.split(";")[0].trim();
            return new WebResourceResponse(mime, "UTF-8", new FileInputStream(file));
        } catch (Exception e) {
            return null;
        }
    }
}
