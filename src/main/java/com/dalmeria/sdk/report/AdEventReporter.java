/*
 * Builds one event message for each ad lifecycle moment (app-store info, auction, generic event,
 * ad request, banner load, ad response, metrics, show and load result) and passes it, with an
 * envelope and a ReportType, to the inherited sendEvent. Most methods build the envelope from the
 * Ad. reportAdRequest builds it from the trace log, reportAdResponse builds it from the log and
 * the request, and reportEvent sends no envelope at all. Timing fields are durations between named
 * marks in AdBaseParams, such as "start", "net_req_start", "net_req_end", "ad_filled",
 * "ad_rendered" and "ad_impression". Each method calls buildPartial, checks isInitialized and
 * throws UninitializedMessageException before anything is sent. BaseReporter then decides whether
 * the message passes the configured filter.
 */
package com.dalmeria.sdk.report;

import android.text.TextUtils;

import com.dalmeria.sdk.AdError;
import com.dalmeria.sdk.auction.AbstractAd;
import com.dalmeria.sdk.auction.Ad;
import com.dalmeria.sdk.auction.AdEventListener;
import com.dalmeria.sdk.ad.NativeAdWrapper;
import com.dalmeria.sdk.auction.AdAssets;
import com.dalmeria.sdk.config.ConfigManager;
import com.dalmeria.sdk.trace.TimingEvent;
import com.dalmeria.sdk.core.RequestClient;
import static com.dalmeria.sdk.request.AdRequestBuilder.buildBaseRequest;
import static com.dalmeria.sdk.request.AdRequestBuilder.buildRequest;
import com.dalmeria.sdk.interstitial.VideoInterstitialAd;
import com.dalmeria.sdk.parse.AdMediaInfo;
import com.google.protobuf.UninitializedMessageException;
import com.dalmeria.sdk.touch.AdSize;
import com.dalmeria.sdk.nativead.NativeAdImpl;
import com.dalmeria.sdk.proto.AdMetrics;
import com.dalmeria.sdk.bid.AdMetricsBuilder;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.proto.AdRequestBuilder;
import com.dalmeria.sdk.proto.AdRequestEvent;
import com.dalmeria.sdk.proto.AdResponse;
import com.dalmeria.sdk.bid.AdResponseBuilder2;
import com.dalmeria.sdk.proto.AppStoreEvent;
import com.dalmeria.sdk.bid.AppStoreEventBuilder;
import com.dalmeria.sdk.proto.AuctionEvent;
import com.dalmeria.sdk.bid.AuctionEventBuilder;
import com.dalmeria.sdk.proto.BannerLoad;
import com.dalmeria.sdk.bid.BannerLoadBuilder;
import com.dalmeria.sdk.proto.EventRecordBuilder;
import com.dalmeria.sdk.proto.EventRecord;
import com.dalmeria.sdk.proto.LoadResult;
import com.dalmeria.sdk.bid.LoadResultBuilder;
import com.dalmeria.sdk.bid.ReportEnvelope;
import com.dalmeria.sdk.bid.ReportType;
import com.dalmeria.sdk.proto.ShowEvent;
import com.dalmeria.sdk.bid.ShowEventBuilder;
import com.dalmeria.sdk.render.RenderStats;
import com.dalmeria.sdk.load.AdBaseParams;
import com.dalmeria.sdk.render.BaseAdView;
import com.dalmeria.sdk.render.PlaybackInfo;

/**
 * 构建各类广告生命周期事件，并交由 {@link BaseReporter} 上报。
 */
public final class AdEventReporter extends BaseReporter implements EventReporter {

    /**
     * Hands the config manager and the request client to BaseReporter, which also records the
     * construction time in startTime.
     */
    public AdEventReporter(ConfigManager context, RequestClient requestClient) {
        super(context, requestClient);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  应用商店信息事件
    // ════════════════════════════════════════════════════════════════════════

    public final void reportAppStore(
        Ad ad,
        int iconCount,
        int ratingMin,
        int version,
        String name,
        int downloads,
        int minDownloads,
        int maxDownloads,
        int category,
        int packageName,
        String title,
        int status
    ) {
        // The pattern used in every report is to set the fields one by one. At the end
        // buildPartial is called and isInitialized is checked, and an uninitialized message
        // throws instead of being sent.
        AppStoreEventBuilder builder = AppStoreEvent.DEFAULT_INSTANCE.newBuilder();
        builder.iconCount = iconCount;
        builder.ratingMin = ratingMin;
        builder.version = version;
        builder.name = name == null ? "" : name;
        builder.downloads = downloads;
        builder.minDownloads = minDownloads;
        builder.maxDownloads = maxDownloads;
        builder.category = category;
        builder.age = packageName;
        builder.size = status;
        // A null or empty title leaves the builder's default in place, while a null name is turned
        // into "" so the field is always assigned.
        if (!TextUtils.isEmpty(title)) {
            builder.title = title;
        }
        // The envelope carries the ad-level request data, and the event message is sent alongside
        // it as the payload.
        ReportEnvelope envelope = buildRequest(ad).build();
        ReportType type = ReportType.APPSTORE;
        AppStoreEvent event = builder.buildPartial();
        if (!event.isInitialized()) {
            throw new UninitializedMessageException(event);
        }
        sendEvent(envelope, type, event);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  竞价事件
    // ════════════════════════════════════════════════════════════════════════

    public final void reportAuction(
        Ad ad,
        int priceMin,
        double price,
        String creative,
        String billingUrl,
        double currencyRate,
        int level,
        int areaOrdinal,
        int errorCode,
        int duration,
        String errorMessage
    ) {
        // Null string arguments are replaced by "" before assignment, so null never reaches the
        // message fields.
        AuctionEventBuilder builder = AuctionEvent.DEFAULT_INSTANCE.newBuilder();
        builder.priceMin = priceMin;
        builder.price = price;
        builder.creative = creative == null ? "" : creative;
        builder.billingUrl = billingUrl == null ? "" : billingUrl;
        builder.currencyRate = currencyRate;
        builder.level = level;
        builder.size = areaOrdinal;
        builder.type = errorCode;
        builder.duration = duration;
        builder.precision = errorMessage == null ? "" : errorMessage;
        ReportEnvelope envelope = buildRequest(ad).build();
        ReportType type = ReportType.AUCTION;
        AuctionEvent event = builder.buildPartial();
        if (!event.isInitialized()) {
            throw new UninitializedMessageException(event);
        }
        sendEvent(envelope, type, event);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  通用事件
    // ════════════════════════════════════════════════════════════════════════

    public final void reportEvent(
        boolean success,
        int level,
        String errorMessage,
        int errorCode,
        int eventType
    ) {
        // This event has no Ad, so it is sent with a null envelope further down.
        EventRecordBuilder builder = EventRecord.DEFAULT_INSTANCE.newBuilder();
        builder.totalTime = eventType;
        builder.errorMessage = errorMessage == null ? "" : errorMessage;
        builder.errorCode = level;
        builder.bandwidthEstimate = errorCode;
        // The success flag is stored as an int, with 1 for success and 0 for failure.
        builder.eventCode = success ? 1 : 0;
        ReportType type = ReportType.EVENT;
        EventRecord event = builder.buildPartial();
        if (!event.isInitialized()) {
            throw new UninitializedMessageException(event);
        }
        sendEvent(null, type, event);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  广告请求事件
    // ════════════════════════════════════════════════════════════════════════

    public final void reportAdRequest(AdBaseParams log, AdError error) {
        // The envelope is built from the trace log rather than from an Ad.
        ReportEnvelope envelope = buildBaseRequest(log).build();
        ReportType type = ReportType.AD_REQUEST;
        AdRequestBuilder builder = AdRequestEvent.DEFAULT_INSTANCE.newBuilder();
        builder.eventCode = 0;
        // The error is dereferenced directly, so a null error throws NullPointerException before
        // anything is sent.
        builder.errorCode = error.code;
        String errorMessage = AdError.describe(error);
        builder.errorMessage = errorMessage == null ? "" : errorMessage;
        TimingEvent start = log.getEvent("start");
        // Measures the time from the "start" mark up to the moment of this call, or 0 when there
        // is no start mark. For example, a start timestamp of 1000 with a current time of 1350
        // gives 350.
        builder.parseCost = (int) (start != null ? System.currentTimeMillis() - start.timestamp : 0L);
        // These two values split the request into the time before the network request began and
        // the time the network round trip took, both cast from long to int.
        builder.loadCost = (int) log.getDuration("start", "net_req_start");
        builder.netReqCost = (int) log.getDuration("net_req_start", "net_req_end");
        AdRequestEvent event = builder.buildPartial();
        if (!event.isInitialized()) {
            throw new UninitializedMessageException(event);
        }
        sendEvent(envelope, type, event);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  广告加载事件
    // ════════════════════════════════════════════════════════════════════════

    public final void reportBannerLoad(Ad ad, int width, int height, boolean eventType, int duration, String error) {
        ReportEnvelope envelope = buildRequest(ad).build();
        ReportType type = ReportType.BANNER_LOAD;
        BannerLoadBuilder builder = BannerLoad.DEFAULT_INSTANCE.newBuilder();
        builder.frameRate = width;
        builder.width = height;
        // The boolean argument is stored as 1 or 0, and a null error string becomes "".
        builder.height = eventType ? 1 : 0;
        builder.version = duration;
        builder.networkInfo = error == null ? "" : error;
        BannerLoad event = builder.buildPartial();
        if (!event.isInitialized()) {
            throw new UninitializedMessageException(event);
        }
        sendEvent(envelope, type, event);
    }

    /**
     * Starts from the shared timing and view fields of buildResponse and then marks the response
     * as a failure (eventCode 0) with the error's code and description. The error must not be
     * null.
     */
    public final void reportAdResponse(AdBaseParams log, Ad ad, AdRequest2 request, AdError error) {
        AdResponseBuilder2 response = buildResponse(log, ad);
        response.eventCode = 0;
        response.errorCode = error.getCode();
        String errorMessage = AdError.describe(error);
        response.errorMessage = errorMessage == null ? "" : errorMessage;

        // The timeout stage is worked out only for error code 20011. For every other code
        // timeoutStage keeps the builder default.
        if (error.getCode() == 20011) {
            // 找出超时前最后一个阶段
            TimingEvent timeoutStage = null;
            // The backward scan and the read of the found entry run under one lock on log.timings.
            // Code that synchronizes on the same list therefore cannot change it between the two
            // steps.
            synchronized (log.timings) {
                int lastIndex = log.timings.size() - 1;
                int timeoutIndex = -1;
                // Walks from the newest mark backwards to the last "load_timeout" and picks the
                // mark just before it. With [start, net_req_start, net_req_end, load_timeout],
                // index 3 matches, index 2 (net_req_end) is picked, and the stage becomes 2. If
                // "load_timeout" is missing or is the first entry, the index stays negative and no
                // stage is set.
                while (lastIndex >= 0) {
                    if (TextUtils.equals(((TimingEvent) log.timings.get(lastIndex)).name, "load_timeout")) {
                        timeoutIndex = lastIndex - 1;
                        break;
                    }
                    lastIndex--;
                }
                if (timeoutIndex >= 0) {
                    timeoutStage = (TimingEvent) log.timings.get(timeoutIndex);
                }
            }
            if (timeoutStage != null) {
                // Maps the stage name to a numeric stage. Any name not listed here leaves
                // timeoutStage unchanged.
                switch (((TimingEvent) timeoutStage).name) {
                    case "va_parse_start":
                        response.timeoutStage = 4;
                        break;
                    case "md_load_start":
                        response.timeoutStage = 6;
                        break;
                    case "net_req_start":
                        response.timeoutStage = 1;
                        break;
                    case "net_req_end":
                        response.timeoutStage = 2;
                        break;
                    default:
                        break;
                }
            }
        }

        // The envelope here comes from the log and the request, with null as the third argument,
        // not from the Ad.
        ReportEnvelope envelope = buildRequest(log, request, null).build();
        ReportType type = ReportType.AD_RESPONSE_CALLBACK;
        AdResponse event = response.buildPartial();
        if (!event.isInitialized()) {
            throw new UninitializedMessageException(event);
        }
        sendEvent(envelope, type, event);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  广告展示事件
    // ════════════════════════════════════════════════════════════════════════

    public final void reportAdMetrics(AdBaseParams log, Ad ad, float duration, ReportType type) {
        // The size is written as a "WxH" string, so a 320 by 50 ad gives "320x50". getAdSize must
        // return non-null.
        AdSize size = ad.getAdSize();
        AdMetricsBuilder metrics = AdMetrics.DEFAULT_INSTANCE.newBuilder();
        metrics.duration = duration;
        // impressionCost runs from fill to impression and loadCost from render to impression. Both
        // are durations between marks in the log.
        metrics.impressionCost = (int) log.getDuration("ad_filled", "ad_impression");
        metrics.loadCost = (int) log.getDuration("ad_rendered", "ad_impression");
        metrics.size = size.width + "x" + size.height;
        // Ads that implement AdEventListener are read as BaseAdView for the video status and media
        // source, and as VideoInterstitialAd for the playback progress.
        if (ad instanceof AdEventListener) {
            AdEventListener info = (AdEventListener) ad;
            BaseAdView adView = (BaseAdView) info;
            metrics.videoStatus = adView.videoStatus;
            String mediaSource = adView.getPlaybackInfo().mediaSource;
            metrics.videoTrack = mediaSource != null ? mediaSource : "";
            metrics.videoDuration = ((VideoInterstitialAd) info).progress;
        }
        // The play count is read from the ad slot's stats reporter, and is 0 when the slot has no
        // reporter.
        if (ad instanceof NativeAdWrapper) {
            RenderStats renderStats = ((NativeAdImpl) ad).adSlot.statsReporter;
            metrics.videoPlayCount = renderStats != null ? renderStats.stats.timing.count : 0;
        }
        ReportEnvelope envelope = buildRequest(ad).build();
        AdMetrics event = metrics.buildPartial();
        if (!event.isInitialized()) {
            throw new UninitializedMessageException(event);
        }
        // The report type comes from the caller, so the same metrics payload can be sent under
        // different types.
        sendEvent(envelope, type, event);
    }

    /**
     * Every duration is taken between two named trace marks and cast to int. What getDuration
     * returns when a mark is missing is decided inside AdBaseParams.
     */
    public static AdResponseBuilder2 buildResponse(AdBaseParams log, Ad ad) {
        AdResponseBuilder2 response = AdResponse.DEFAULT_INSTANCE.newBuilder();
        response.totalTime = (int) log.getDuration("start", "net_req_end");
        response.parseCost = (int) log.getDuration("start", "net_req_start");
        response.loadCost = (int) log.getDuration("net_req_start", "net_req_end");
        response.mdLoadCost = (int) log.getDuration("start", "ad_filled");
        response.mdExtraCost = (int) log.getDuration("net_req_end", "ad_filled");
        if (ad instanceof AdEventListener) {
            BaseAdView adView = (BaseAdView) (AdEventListener) ad;
            // resType is 0 when the cached entry has no payload. With a payload it is 1 when
            // videoStatus is at least 100 and 2 otherwise, so a payload with videoStatus 40 gives
            // 2. hasVideo is simply 1 when a payload exists.
            response.resType = adView.cache.entry.payload != null ? (adView.videoStatus >= 100 ? 1 : 2) : 0;
            response.videoProgress = adView.videoStatus;
            response.hasVideo = adView.cache.entry.payload == null ? 0 : 1;
            response.viewCount = adView.viewCount;
            // appInfo is set only when playback info exists. Otherwise it keeps the builder
            // default.
            PlaybackInfo playbackInfo = adView.getPlaybackInfo();
            if (playbackInfo != null) {
                String mediaSource = playbackInfo.mediaSource;
                response.appInfo = mediaSource == null ? "" : mediaSource;
            }
        }
        return response;
    }

    public final void reportShow(AbstractAd ad, AdError error) {
        ShowEventBuilder show = ShowEvent.DEFAULT_INSTANCE.newBuilder();
        // Whether the ad was rendered is taken from the presence of an "ad_rendered" mark in the
        // ad's own event log.
        show.isRendered = ad.eventLog.hasEvent("ad_rendered") ? 1 : 0;
        // A null error means a successful show (eventCode 1). A non-null error gives eventCode 0
        // together with its code and description.
        if (error != null) {
            show.eventCode = 0;
            show.errorCode = error.getCode();
            String errorMessage = AdError.describe(error);
            show.errorMessage = errorMessage == null ? "" : errorMessage;
        } else {
            show.eventCode = 1;
        }
        if (ad instanceof AdEventListener) {
            AdAssets r = ((BaseAdView) (AdEventListener) ad).response;
            AdMediaInfo mediaInfo;
            String mediaName;
            // The media name falls back to "" when the response, its media info or the name is
            // null.
            if (r != null && (mediaInfo = r.adData.mediaInfo) != null) {
                mediaName = mediaInfo.name;
            } else {
                mediaName = "";
            }
            show.mediaInfo = mediaName != null ? mediaName : "";
        }
        ReportEnvelope envelope = buildRequest(ad).build();
        ReportType type = ReportType.SHOW_EVENT;
        ShowEvent event = show.buildPartial();
        if (!event.isInitialized()) {
            throw new UninitializedMessageException(event);
        }
        sendEvent(envelope, type, event);
    }

    /**
     * The outcome is sent as the string "failed" or "success", chosen only by whether an error was
     * passed. The report type is chosen by the caller.
     */
    public final void reportLoadResult(Ad ad, String requestId, String type, int requests, int adType, AdError error, ReportType reportType) {
        LoadResultBuilder builder = LoadResult.DEFAULT_INSTANCE.newBuilder();
        builder.requestId = requestId == null ? "" : requestId;
        builder.adId = type == null ? "" : type;
        builder.somaTagId = requests;
        builder.provider = adType;
        if (error != null) {
            builder.errorCode = error.code;
            String errorMessage = AdError.describe(error);
            builder.errorMessage = errorMessage != null ? errorMessage : "";
            builder.eventStatus = "failed";
        } else {
            builder.eventStatus = "success";
        }
        ReportEnvelope envelope = buildRequest(ad).build();
        LoadResult event = builder.buildPartial();
        if (!event.isInitialized()) {
            throw new UninitializedMessageException(event);
        }
        sendEvent(envelope, reportType, event);
    }
}
