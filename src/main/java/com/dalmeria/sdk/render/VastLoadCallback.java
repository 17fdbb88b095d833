/*
 * Closes a video's media load. A finished download marks md_load_end as successful and reports
 * success. A failed one marks it failed and reports a ParseError with MEDIA_DOWNLOAD_FAILED that
 * carries the cause.
 */
package com.dalmeria.sdk.render;

import com.dalmeria.sdk.AdError;
import com.dalmeria.sdk.ad.ResultCallback;

import java.io.File;

/**
 * Ends a video load when its media download is done: marks md_load_end and tells the result.
 */
public final class VastLoadCallback {
    public final BaseAdView adView;
    public final ResultCallback callback;
    public final long startTime;

    public VastLoadCallback(BaseAdView adView, ResultCallback callback, long startTime) {
        this.adView = adView;
        this.callback = callback;
        this.startTime = startTime;
    }

    public void onDownloaded(File file) {
        // The mark is made before the callback, so the log holds it even if the callback throws.
        adView.eventLog.markEvent("md_load_end", true);
        callback.onSuccess();
    }

    public void onDownloadFailed(Exception failure) {
        adView.eventLog.markEvent("md_load_end", false);
        callback.onFailure(new com.dalmeria.sdk.parse.ParseError(AdError.MEDIA_DOWNLOAD_FAILED, failure));
    }
}
