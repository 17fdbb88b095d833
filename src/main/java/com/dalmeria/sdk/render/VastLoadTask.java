/*
 * Runnable that parses VAST markup for an ad view, reports the outcome and, on success, starts
 * downloading the media file. Parsing goes through a fresh AdTracker stored on the view. The
 * result either fills the view's viewability tracker, assets and media flags, or becomes an
 * AdError, with the VAST error trackers fired for the reason. Unless a load timeout was already
 * logged, a VAST_LOAD event is sent. The callback then gets a failure, or a VastLoadCallback is
 * queued on the media downloader through an executor that ThreadPool holds and that is created
 * once under its class lock.
 */
package com.dalmeria.sdk.render;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.dalmeria.sdk.auction.AdAssets;
import com.dalmeria.sdk.ad.ResultCallback;
import com.dalmeria.sdk.bid.AdFormat2;
import com.dalmeria.sdk.bid.ReportEnvelope;
import com.dalmeria.sdk.bid.DownloadConfig;
import com.dalmeria.sdk.bid.Filter;
import com.dalmeria.sdk.bid.LoadEvent;
import com.dalmeria.sdk.bid.LoadEventBuilder;
import com.dalmeria.sdk.bid.ReportType;
import com.dalmeria.sdk.bid.SdkConfig;
import com.dalmeria.sdk.config.ConfigManager;
import com.dalmeria.sdk.download.DownloadRegistry;
import com.dalmeria.sdk.AdError;
import com.dalmeria.sdk.media.DownloadRequest;
import com.dalmeria.sdk.media.MediaDownloadRunnable;
import com.dalmeria.sdk.media.MediaDownloader;
import com.dalmeria.sdk.parse.AdData;
import com.dalmeria.sdk.parse.AdMediaInfo;
import com.dalmeria.sdk.parse.AdTracker;
import com.dalmeria.sdk.parse.ParseError;
import com.dalmeria.sdk.report.BaseReporter;
import com.dalmeria.sdk.request.AdRequestBuilder;
import com.dalmeria.sdk.thread.NamedThreadPoolExecutor;
import com.dalmeria.sdk.thread.ThreadPool;
import com.dalmeria.sdk.track.ViewabilityTracker;
import com.dalmeria.sdk.util.Defaults;
import com.google.protobuf.UninitializedMessageException;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class VastLoadTask implements Runnable {

    public final BaseAdView owner;
    public final String adMarkup;
    public final ResultCallback loadCallback;

    public VastLoadTask(BaseAdView baseAdView, String adMarkup, ResultCallback loadCallback) {
        this.owner = baseAdView;
        this.adMarkup = adMarkup;
        this.loadCallback = loadCallback;
    }

    @Override
    public final void run() {
        final BaseAdView adView = this.owner;
        String markup = this.adMarkup;
        AdError error;
        // Empty markup fails at once without creating a tracker, so the reporting below reads
        // whatever trackingHelper the view already held, possibly null.
        if (Defaults.isEmpty((CharSequence) markup)) {
            error = AdError.EMPTY_MARKUP;
        } else {
            // The new tracker replaces the view's helper before parsing, so the later reporting
            // reads this run's state.
            final AdTracker tracker = new AdTracker();
            adView.trackingHelper = tracker;
            Context ctx = adView.context;
            tracker.error = null;
            tracker.retryCount = 0;
            AdData adData;
            if (Defaults.isEmpty((CharSequence) markup)) {
                tracker.error = new ParseError(AdError.EMPTY_MARKUP, (Throwable) null);
                adData = null;
            } else {
                // elapsedMs is set only when parse returns; after an exception it keeps its
                // previous value.
                long startTime = SystemClock.elapsedRealtime();
                adData = null;
                try {
                    adData = tracker.parse(ctx, markup, tracker.maxRedirects, new ArrayList<>(), 0);
                    if (adData != null) {
                        tracker.bind(adData);
                    }
                    tracker.elapsedMs = SystemClock.elapsedRealtime() - startTime;
                } catch (Throwable t) {
                    Objects.toString(t.getCause());
                    tracker.error = new ParseError(AdError.PARSE_FAILED, t);
                }
            }
            // A VAST URL on plain http fails the load even if parsing produced media, after the
            // error trackers are fired with reason 2.
            if (URLUtil.isHttpUrl(adView.trackingHelper.vastUrl)) {
                ViewabilityTracker.track(adView.context, ThreadPool.getExecutor(), 2, adView.trackingHelper.errors);
                error = AdError.REDIRECT_HTTP;
            } else if (adData != null && adData.mediaInfo != null) {
                Filter targetingInfo = adView.adData.targetingInfo;
                // Targeting info falls back to the default Filter instance when the view's ad data
                // has none.
                adView.viewabilityTracker = new ViewabilityTracker(adView, adView.eventSink, adData, adView.dispatcher, targetingInfo == null ? Filter.DEFAULT_INSTANCE : targetingInfo);
                AdAssets assets = adView.response = new AdAssets(adData);
                // Flags are rebuilt from zero, with bit 1 for a video asset and bit 2 for an
                // image, so an ad with both yields 3.
                adView.promotionBanner = 0;
                if (assets.getVideo() != null) {
                    adView.promotionBanner |= 1;
                }
                if (adView.response.getImage() != null) {
                    adView.promotionBanner |= 2;
                }
                error = null;
            } else {
                final AdTracker currentTracker = adView.trackingHelper;
                error = currentTracker.error;
                final ArrayList errors = currentTracker.errors;
                if (error != null) {
                    // report the failure reason to the VAST error trackers
                    int code = error.code;
                    // Each listed error code maps to its own reason value for the error trackers;
                    // any other code uses 1.
                    if (code == 20014) {
                        ViewabilityTracker.track(adView.context, ThreadPool.getExecutor(), 5, errors);
                    } else if (code == 20017) {
                        ViewabilityTracker.track(adView.context, ThreadPool.getExecutor(), 7, errors);
                    } else if (code == 20018) {
                        ViewabilityTracker.track(adView.context, ThreadPool.getExecutor(), 9, errors);
                    } else if (code == 20023) {
                        ViewabilityTracker.track(adView.context, ThreadPool.getExecutor(), 2, errors);
                    } else if (code == 20024) {
                        ViewabilityTracker.track(adView.context, ThreadPool.getExecutor(), 3, errors);
                    } else if (code == 20022) {
                        ViewabilityTracker.track(adView.context, ThreadPool.getExecutor(), 4, errors);
                    } else {
                        ViewabilityTracker.track(adView.context, ThreadPool.getExecutor(), 1, errors);
                    }
                }
                // Parsing that produced neither media info nor an error is reported as NO_AD.
                if (error == null) {
                    error = AdError.NO_AD;
                }
            }
        }
        // If a load timeout has already been logged, nothing is reported and this task never
        // invokes the callback.
        if (!owner.eventLog.hasEvent("load_timeout")) {
            final BaseAdView adView2 = this.owner;
            // The ad timeout in milliseconds, or 0 without ad data, is sent as the load time.
            final long timeout = adView2.getAdData() != null ? adView2.getAdData().timeout : 0L;
            String vastId = "";
            String vastUrl = "";
            int retryCount;
            int elapsedMs;
            final AdTracker tracker2 = adView2.trackingHelper;
            if (tracker2 != null) {
                vastId = tracker2.vastId;
                // The VAST URL is included only for failed loads.
                if (error != null) {
                    vastUrl = tracker2.vastUrl;
                }
                retryCount = tracker2.retryCount;
                elapsedMs = (int) tracker2.elapsedMs;
            } else {
                elapsedMs = 0;
                retryCount = 0;
            }
            final BaseReporter reporter = adView2.eventSink;
            final LoadEventBuilder builder = LoadEvent.DEFAULT_INSTANCE.newBuilder();
            builder.loadTimeMs = (int) timeout;
            builder.retries = retryCount;
            builder.flags = adView2.promotionBanner;
            builder.parseMs = elapsedMs;
            String mediaUrl = "";
            final AdAssets response = adView2.response;
            if (response != null) {
                final AdMediaInfo mediaInfo = response.adData.mediaInfo;
                if (mediaInfo != null) {
                    mediaUrl = mediaInfo.mediaUrl;
                }
            }
            if (!TextUtils.isEmpty(mediaUrl)) {
                mediaUrl.getClass();
                builder.mediaUrl = mediaUrl;
            }
            if (!TextUtils.isEmpty(vastUrl)) {
                vastUrl.getClass();
                builder.vastUrl = vastUrl;
            }
            if (!TextUtils.isEmpty(vastId)) {
                vastId.getClass();
                builder.vastId = vastId;
            }
            if (error != null) {
                builder.status = 0;
                builder.errorCode = error.code;
                String errorMessage = AdError.describe(error);
                int state = Defaults.state;
                // A null description is sent as an empty string.
                builder.errorMessage = errorMessage == null ? "" : errorMessage;
            } else {
                builder.status = 1;
            }
            ReportEnvelope requestInfo = AdRequestBuilder.buildRequest(adView2).build();
            ReportType reportType = ReportType.VAST_LOAD;
            LoadEvent event = builder.build();
            // Protobuf rejects a message with unset required fields here, before it is sent.
            if (!event.isInitialized()) {
                throw new UninitializedMessageException(event);
            }
            reporter.sendEvent(requestInfo, reportType, event);

            final BaseAdView adView3 = this.owner;
            final ResultCallback callback = this.loadCallback;
            if (error == null) {
                adView3.eventLog.markEvent("va_parse_end", true);
                String url = "";
                final AdAssets assets = adView3.response;
                if (assets != null) {
                    final AdMediaInfo mediaInfo = assets.adData.mediaInfo;
                    if (mediaInfo != null) {
                        url = mediaInfo.mediaUrl;
                    }
                }
                // Media must use an https URL; a missing or empty URL fails here too.
                if (!URLUtil.isHttpsUrl(url)) {
                    callback.onFailure(AdError.INVALID_URL);
                } else {
                    // Integer division truncates, so a 4999 ms timeout gives 4 seconds. A rewarded
                    // video under 5 seconds is refused.
                    int seconds = (int) ((adView3.getAdData() != null ? adView3.getAdData().timeout : 0L) / 1000L);
                    if (adView3.adData.getAdType() == AdFormat2.RW_VIDEO && seconds < 5) {
                        callback.onFailure(AdError.DURATION_TOO_SHORT);
                    } else {
                        long startTime = System.currentTimeMillis();
                        // The callback receives the time at which the download was requested.
                        VastLoadCallback loadListener = new VastLoadCallback(adView3, callback, startTime);
                        adView3.eventLog.markEvent("md_load_start", true);
                        MediaDownloader downloader = adView3.cache;
                        DownloadRegistry registry = downloader.registry;
                        DownloadRequest request = new DownloadRequest(registry, loadListener, url);
                        // Under the registry lock, the request joins the callback list for its
                        // URL, so several requests for one URL share an entry.
                        synchronized (registry.lock) {
                            registry.getEntry(url).callbacks.add(request);
                        }
                        // the download executor is created on first use, sized from the SDK config
                        synchronized (ThreadPool.class) {
                            if (ThreadPool.downloadExecutor == null) {
                                DownloadConfig downloadConfig = null;
                                int maxThreads = 0;
                                ConfigManager configManager = ThreadPool.configManager;
                                if (configManager != null) {
                                    SdkConfig config = configManager.getConfig();
                                    if (config.hasDownloadConfig()) {
                                        downloadConfig = config.downloadConfig;
                                        if (downloadConfig == null) {
                                            downloadConfig = DownloadConfig.DEFAULT_INSTANCE;
                                        }
                                    }
                                    // The executor size comes from the download config when
                                    // present. Zero, negative or absent values, and a missing
                                    // config manager, all give 20 threads.
                                    if (downloadConfig != null) {
                                        maxThreads = downloadConfig.maxThreads;
                                    }
                                    if (maxThreads <= 0) {
                                        maxThreads = 20;
                                    }
                                } else {
                                    maxThreads = 20;
                                }
                                // The executor is created only while the shared field is still
                                // null, so later tasks reuse the same one.
                                ThreadPool.downloadExecutor = new NamedThreadPoolExecutor(0, maxThreads, 10L, TimeUnit.SECONDS, "dl_cr");
                            }
                        }
                        ThreadPool.downloadExecutor.submit(new MediaDownloadRunnable(downloader, adView3, url, request));
                    }
                }
            } else {
                adView3.eventLog.markEvent("va_parse_end", false);
                // Parse failures mark va_parse_end as false and hand the error straight to the
                // caller.
                callback.onFailure(error);
            }
        }
    }

}
