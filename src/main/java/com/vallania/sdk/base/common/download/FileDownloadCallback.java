/*
 * Result listener attached to each DownloadRequest that FileDownloadManager starts. It reports the
 * outcome to every listener pending for the url, treating a missing result file as failure, then
 * clears the url from downloadingUrls and drops its lock so a later call can start a new download.
 */
package com.vallania.sdk.base.common.download;

import com.vallania.sdk.base.common.download.listener.DownloadResultListener;
import com.vallania.sdk.base.common.download.model.DownloadError;

import java.io.File;

public final class FileDownloadCallback implements DownloadResultListener {

    public final String url;

    public FileDownloadCallback(String url) {
        this.url = url;
    }

    @Override
    public void onDownloadResult(File result, DownloadError error) {
        if (result != null && result.exists()) {
            FileDownloadManager.callbackPendingTaskFinished(url, result, "");
            FileDownloadManager.log("downloadFile, url = " + url + "  success");
        } else {
            FileDownloadManager.callbackPendingTaskFinished(url, null, error.toString());
            FileDownloadManager.log("downloadFile, url = " + url + "  failed, error = " + error);
        }

        FileDownloadManager.downloadingUrls.remove(url);

        FileDownloadManager.removeLock(url);
    }

}
