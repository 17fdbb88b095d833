package com.vallania.sdk.base.common.download.model;

/**
 * What the cache knows of one download: its url, when it was fetched, how long it stays fresh
 * (ms, 0 = always), its size so far and in all, and its content type.
 */
public class DownloadModel {
    public String url;
    public long timestamp;
    public long maxAge;
    public long currentSize;
    public long totalSize;
    public String fileType;

    @Override
    public String toString() {
        return "DownloadModel{url=" + url + ", timestamp=" + timestamp + ", maxAge=" + maxAge
                + ", size=" + currentSize + "/" + totalSize + ", type=" + fileType + "}";
    }
}
