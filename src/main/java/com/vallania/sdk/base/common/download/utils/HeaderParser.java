/*
 * Reads the JSON header file that DownloadRunnable writes back into a DownloadModel, key by key.
 */
package com.vallania.sdk.base.common.download.utils;

import com.vallania.sdk.base.common.download.model.DownloadModel;
import com.vallania.sdk.base.common.util.StreamUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;

public final class HeaderParser {

    private HeaderParser() {
    }

    /** The model stored in a "-header" file, or null when it can't be read. */
    public static DownloadModel parseHeader(File headerFile) {
        try {
            // Any read or JSON error, including a missing file, yields null, which callers treat
            // as an unusable entry.
            JSONObject json = new JSONObject(StreamUtils.readToString(new FileInputStream(headerFile)));
            DownloadModel model = new DownloadModel();
            // Missing keys give "" or 0 rather than failing, so a partial header still parses.
            model.url = json.optString("url");
            model.fileType = json.optString("Content-Type");
            model.timestamp = json.optLong("timestamp");
            model.maxAge = json.optLong("maxAge");
            model.currentSize = json.optLong("currentSize");
            model.totalSize = json.optLong("totalSize");
            return model;
        } catch (Exception e) {
            return null;
        }
    }
}
