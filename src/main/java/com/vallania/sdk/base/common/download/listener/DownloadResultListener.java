package com.vallania.sdk.base.common.download.listener;

import com.vallania.sdk.base.common.download.model.DownloadError;

import java.io.File;

public interface DownloadResultListener {
    /** The downloaded file, or null with the error. */
    void onDownloadResult(File result, DownloadError error);
}
