/*
 * Base for an ad object that records its own lifecycle events, reports impressions and clicks, and
 * answers auction win and loss notices. The constructor turns the request data into tracker lists.
 * Impression, click, win and loss paths build a macro map, resolve each tracker against it and
 * pass it to the dispatcher. Once-only events ("ad_click", "ad_rendered") and the "ad_destroy" and
 * expiry gates are all read from eventLog. The slots list is shared between click handling and
 * openSlot, and every walk over it holds the list's own monitor.
 */
package com.dalmeria.sdk.auction;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dalmeria.sdk.AdListener;
import com.dalmeria.sdk.bid.EventBuilder;
import com.dalmeria.sdk.bid.EventMessage;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.bid.EventType;
import com.dalmeria.sdk.bid.Filter;
import com.dalmeria.sdk.bid.AdFormat2;
import com.dalmeria.sdk.bid.ReportType;
import com.dalmeria.sdk.bid.ReportEnvelope;
import com.dalmeria.sdk.bid.ReportingConfig;
import com.dalmeria.sdk.bid.SdkConfig;
import com.dalmeria.sdk.bid.Limit;
import com.dalmeria.sdk.AdError;
import com.dalmeria.sdk.common.FeatureFlags;
import com.dalmeria.sdk.report.AdEventReporter;
import com.dalmeria.sdk.report.EventReporter;
import com.dalmeria.sdk.touch.AdSize;
import com.dalmeria.sdk.touch.TouchPoint;
import com.dalmeria.sdk.interaction.ClickInfo;
import com.dalmeria.sdk.interaction.InteractionContext;
import com.dalmeria.sdk.interaction.InteractionEvent;
import com.dalmeria.sdk.load.AdBaseParams;
import com.dalmeria.sdk.interstitial.VideoInterstitialAd;
import com.google.protobuf.ByteString;
import com.google.protobuf.UninitializedMessageException;
import com.dalmeria.sdk.request.AdRequestBuilder;
import com.dalmeria.sdk.request.RequestQueue;
import com.dalmeria.sdk.config.AdConfigStore;
import com.dalmeria.sdk.tracker.ClickTracker;
import com.dalmeria.sdk.tracker.ImpressionTracker;
import com.dalmeria.sdk.tracker.LossTracker;
import com.dalmeria.sdk.tracker.Tracker;
import com.dalmeria.sdk.tracker.WinTracker;
import com.dalmeria.sdk.util.Defaults;

import io.appmetrica.analytics.AdRevenue;
import io.appmetrica.analytics.AdType;
import io.appmetrica.analytics.AppMetrica;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public abstract class AbstractAd implements Ad {
    public ViewGroup container;
    public AdListener listener;
    public final Context context;
    public final AdRequest2 adData;
    public final AdConfigStore dispatcher;
    public final AdBaseParams eventLog;
    public final RequestQueue statsReporter;
    public final AdEventReporter eventSink;
    /**
     * Start of the ad's lifetime for isExpired; a value of zero or less makes it fall back to the
     * "net_req_end" event time.
     */
    public final long requestTime;
    public final ArrayList impressionTrackers;
    public final ArrayList clickTrackers;
    /**
     * ImpressionSlot entries keyed by slotId; openSlot keeps at most one entry per id and moves a
     * reopened slot to the tail.
     */
    public final LinkedList slots;
    /**
     * Both auction tracker lists are the immutable empty list, and auctionState is null, unless
     * the constructor's native-ad test passes.
     */
    public final List winTrackers;
    public final List lossTrackers;
    public final AuctionState auctionState;
    /**
     * Counts only the first click; its sole use is to fire onAdClicked once.
     */
    public int clickCount;


    public AbstractAd(Context context, AdBaseParams eventLog, AdRequest2 adData, AdConfigStore dispatcher, RequestQueue statsReporter, AdEventReporter eventSink, long requestTime) {
        slots = new LinkedList();
        this.context = context;
        this.eventLog = eventLog;
        this.adData = adData;
        this.dispatcher = dispatcher;
        this.statsReporter = statsReporter;
        this.eventSink = eventSink;
        this.requestTime = requestTime;
        // A null targetingInfo is replaced by Filter.DEFAULT_INSTANCE, so the tracker filters
        // never see null.
        TargetingFilter targetingFilter = new TargetingFilter(adData.targetingInfo != null ? adData.targetingInfo : Filter.DEFAULT_INSTANCE);
        impressionTrackers = Tracker.create(this, adData.impTrackers, targetingFilter, ImpressionTracker.class);
        clickTrackers = Tracker.create(this, adData.clickTrackers, targetingFilter, ClickTracker.class);
        // Auction tracking is set up only for a native ad whose timeout equals 2; getPrice applies
        // the same timeout test.
        if (adData.hasNativeAd() && adData.timeout == 2) {
            LimitFilter limitFilter = new LimitFilter(adData.targetingInfo != null ? adData.targetingInfo : Filter.DEFAULT_INSTANCE);
            winTrackers = Tracker.create(this, (adData.nativeAd != null ? adData.nativeAd : Limit.DEFAULT_INSTANCE).winLimits, limitFilter, WinTracker.class);
            lossTrackers = Tracker.create(this, (adData.nativeAd != null ? adData.nativeAd : Limit.DEFAULT_INSTANCE).lossLimits, limitFilter, LossTracker.class);
            auctionState = new AuctionState();
        } else {
            // With empty lists the win and loss loops dispatch nothing, and a null auctionState
            // leaves the macro map empty.
            winTrackers = lossTrackers = Collections.EMPTY_LIST;
            auctionState = null;
        }
        clickCount = 0;
    }

    public abstract void releaseResources();

    /**
     * Returns null when the creative id is empty; otherwise wraps the id, the interaction context
     * and adData.duration.
     */
    public final InteractionEvent createInteractionEvent(int action, long time) {
        AdRequest2 adData = this.adData;
        // The id may still be held as raw bytes; decode it once and cache the string.
        Object rawAdId = adData.creative;
        String adId;
        if (rawAdId instanceof String) {
            adId = (String) rawAdId;
        } else {
            adId = ((ByteString) rawAdId).toStringUtf8();
            // Writing the decoded string back means later calls take the String branch and skip
            // decoding.
            adData.creative = adId;
        }
        InteractionContext interactionContext = getInteractionContext();
        int duration = this.adData.duration;
        // The empty check runs after caching, so the decoded value is stored even when the method
        // returns null.
        if (TextUtils.isEmpty(adId)) {
            return null;
        }
        return new InteractionEvent(adId, interactionContext, duration, action, time);
    }

    /**
     * The ad the interactions are recorded for; none here, a native or video ad has one.
     */
    public InteractionContext getInteractionContext() {
        return null;
    }

    @Override
    public final void destroy() {
        releaseResources();
    }

    /**
     * Only the first call marks "ad_rendered"; later calls find the event and do nothing.
     */
    public final void masterRendered() {
        if (!eventLog.hasEvent("ad_rendered")) {
            eventLog.markEvent("ad_rendered", true);
        }
    }

    @Override
    public final boolean isExpired() {
        long time = requestTime;
        if (time <= 0) time = eventLog.getEventTime("net_req_end");
        // Expired only when the age is strictly greater than adData.count: with time 1000 and
        // count 30000, now 31000 is still live and 31001 is expired.
        return System.currentTimeMillis() - time > adData.count;
    }

    @Override
    public final void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The sink hears about the failure before the optional listener does.
     */
    public final void reportDisplayFailure(AdError adError2) {
        eventSink.reportShow(this, adError2);
        if (listener != null)
            listener.onAdDisplayFailed(adError2);
    }

    /**
     * Ignored once the ad is expired or destroyed; otherwise adds the touch to every slot with a
     * matching id, then records the click.
     */
    public final void dispatchClick(TouchPoint touchPoint, int duration, int slotId, ClickInfo clickInfo) {
        if (isExpired() || eventLog.hasEvent("ad_destroy")) {
            return;
        }
        synchronized (slots) {
            Iterator iterator = slots.iterator();
            while (iterator.hasNext()) {
                ImpressionSlot slot = (ImpressionSlot) iterator.next();
                if (slot.slotId != slotId) {
                    continue;
                }
                slot.addTouch(touchPoint);
            }
        }
        recordClick(touchPoint, duration, slotId, clickInfo);
    }

    /**
     * Only the first click, while the ad isn't destroyed, marks "ad_click" and fires the click
     * trackers through reportClick. The CLICK event message is built and sent on every call, and
     * the listener hears only the first.
     */
    public final void recordClick(TouchPoint touchPoint, int duration, int slotId, ClickInfo clickInfo) {
        ImpressionSlot slot = null;
        if (!eventLog.hasEvent("ad_click") && !eventLog.hasEvent("ad_destroy")) {
            eventLog.markEvent("ad_click", true);
            Point point = null;
            if (touchPoint != null)
                point = touchPoint.point;
            reportClick(point, duration, slotId, clickInfo);
        }
        // Formatted as "x,y", for example a point at (120, 45) gives "120,45"; it stays empty when
        // there is no touch point.
        String touchPosition = "";
        if (touchPoint != null) {
            if (touchPoint.point != null)
                touchPosition = touchPoint.point.x + "," + touchPoint.point.y;
        }
        EventReporter reporter = eventSink;
        int promotionDuration = adData.duration;
        // clickInfo is dereferenced here, so callers must pass a non-null value.
        int clickIndex = clickInfo.index;
        // This walk and the next two over slots hold the same lock that openSlot and
        // dispatchClick hold.
        synchronized (slots) {
            Iterator iterator = slots.iterator();
            while (iterator.hasNext()) {
                slot = (ImpressionSlot) iterator.next();
                if (slot.slotId == slotId)
                    break;
                slot = null;
            }
        }
        // Time from the "ad_impression" event to now, by the slot's clock; it stays 0 when no slot
        // has this id.
        long timeToImpression = 0;
        if (slot != null)
            timeToImpression = slot.currentTimeMillis() - eventLog.getEventTime("ad_impression");
        slot = null;
        synchronized (slots) {
            Iterator its = slots.iterator();
            while (its.hasNext()) {
                slot = (ImpressionSlot) its.next();
                if (slot.slotId == slotId)
                    break;
                slot = null;
            }
        }
        // Time since the slot was opened: openedAt 5000 and now 7500 give 2500.
        long timeToClick = 0;
        if (slot != null)
            timeToClick = slot.currentTimeMillis() - slot.openedAt;
        // trackerCount sums the trackers of all slots, while slotTrackerCount takes only the first
        // slot with this id.
        int trackerCount = 0;
        synchronized (slots) {
            Iterator it = slots.iterator();
            while (it.hasNext()) {
                ImpressionSlot s = (ImpressionSlot) it.next();
                trackerCount += s.trackers.size();
            }
        }
        int slotTrackerCount = 0;
        synchronized (slots) {
            for (ImpressionSlot s : (LinkedList<ImpressionSlot>) slots) {
                if (s.slotId == slotId) {
                    slotTrackerCount = s.trackers.size();
                    break;
                }
            }
        }
        AdSize adSize = getAdSize();

        EventBuilder eventBuilder = EventMessage.DEFAULT_INSTANCE.newBuilder();
        eventBuilder.duration = promotionDuration;
        eventBuilder.slotId = slotId;
        // The index field gets the duration argument, while the duration field above gets
        // adData.duration.
        eventBuilder.index = duration;
        eventBuilder.touchPosition = touchPosition == null ? "" : touchPosition;
        eventBuilder.clickIndex = clickIndex;
        // Size text is width then height, such as "320x50".
        String adSizeStr = adSize.width + "x" + adSize.height;
        eventBuilder.adSize = adSizeStr == null ? "" : adSizeStr;
        // Both times are longs cut to int by the cast.
        eventBuilder.timeToImpression = (int) timeToImpression;
        eventBuilder.timeToClick = (int) timeToClick;
        eventBuilder.trackerCount = trackerCount;
        eventBuilder.slotTrackerCount = slotTrackerCount;
        if (this instanceof AdEventListener) {
            eventBuilder.progress = ((VideoInterstitialAd) (AdEventListener) this).progress;
        }
        ReportEnvelope envelope = AdRequestBuilder.buildRequest(this).build();

        ReportType reportType = ReportType.CLICK;
        // buildPartial plus this check behaves like build(): required fields left unset raise
        // UninitializedMessageException before anything is sent.
        EventMessage message = eventBuilder.buildPartial();
        if (!message.isInitialized())
            throw new UninitializedMessageException(message);

        reporter.sendEvent(envelope, reportType, message);
        if (clickCount == 0) {
            clickCount++;
            if (listener != null)
                listener.onAdClicked();
        }
    }

    // Win and loss notifications share the auction counters; each one drops the other's macros.
    public final HashMap buildMacros(boolean isLoss) {
        // Example: winCount 2 and winPrice 1.5 give, for a win, "__NUMBER__" = "2" and
        // "__AUCTION_MIN_TO_WIN__" = "1.5000"; a loss call drops both win entries.
        HashMap macros = new HashMap();
        if (auctionState != null) {
            final AuctionState auctionState = this.auctionState;
            final HashMap map = new HashMap();
            final int winCount = auctionState.winCount;
            // Zero counts, empty bidders, non-positive prices and a zero reason are left out of
            // the map rather than filled with defaults.
            if (winCount > 0) {
                map.put("__WIN__NUMBER__", String.valueOf(winCount));
            }
            final int lossCount = auctionState.lossCount;
            if (lossCount > 0) {
                map.put("__LOSS__NUMBER__", String.valueOf(lossCount));
            }
            // winBidder fills "__MIN_BIDDER__" here, and lossBidder fills "__WIN_BIDDER__" below.
            if (!TextUtils.isEmpty((CharSequence) auctionState.winBidder)) {
                map.put("__MIN_BIDDER__", auctionState.winBidder);
            }
            final double winPrice = auctionState.winPrice;
            if (winPrice > 0.0) {
                final int defaultsValue = Defaults.value;
                // Locale.ENGLISH keeps a dot as the decimal separator on any device locale, with
                // four places, so 1.5 becomes "1.5000".
                map.put("__AUCTION_MIN_TO_WIN__", String.format(Locale.ENGLISH, "%.4f", winPrice));
            }
            if (!TextUtils.isEmpty((CharSequence) auctionState.lossBidder)) {
                map.put("__WIN_BIDDER__", auctionState.lossBidder);
            }
            final double lossPrice = auctionState.lossPrice;
            if (lossPrice > 0.0) {
                final int defaultsValue = Defaults.value;
                map.put("__AUCTION_PRICE__", String.format(Locale.ENGLISH, "%.4f", lossPrice));
            }
            final int lossReason = auctionState.lossReason;
            if (lossReason != 0) {
                map.put("__AUCTION_LOSS__", String.valueOf(lossReason));
            }
            macros.putAll(map);
        }
        // The side's own counter is renamed to "__NUMBER__"; all macros of the other side are
        // removed.
        if (isLoss) {
            if (macros.containsKey("__LOSS__NUMBER__")) {
                macros.put("__NUMBER__", macros.get("__LOSS__NUMBER__"));
                macros.remove("__LOSS__NUMBER__");
            }
            macros.remove("__AUCTION_MIN_TO_WIN__");
            macros.remove("__MIN_BIDDER__");
            macros.remove("__WIN__NUMBER__");
        } else {
            if (macros.containsKey("__WIN__NUMBER__")) {
                macros.put("__NUMBER__", macros.get("__WIN__NUMBER__"));
                macros.remove("__WIN__NUMBER__");
            }
            macros.remove("__AUCTION_PRICE__");
            macros.remove("__WIN_BIDDER__");
            macros.remove("__AUCTION_LOSS__");
            macros.remove("__LOSS__NUMBER__");
        }
        return macros;
    }

    @Override
    public final double getPrice() {
        if (eventLog.hasEvent("ad_destroy") || adData.timeout != 2) {
            return 0.0;
        }
        Limit limit = adData.nativeAd;
        Limit limit2;
        if (limit != null) {
            limit2 = limit;
        } else {
            limit2 = Limit.DEFAULT_INSTANCE;
        }
        if (limit2 != null) {
            return limit2.price;
        }
        return 0.0;
    }

    @Override
    public final void notifyAdWin(String bidder, double price) {
        if (eventLog.hasEvent("ad_impression")
                || eventLog.hasEvent("ad_destroy")
                || isExpired()) {
            eventLog.hasEvent("ad_impression");
            eventLog.hasEvent("ad_destroy");
            isExpired();
            return;
        }
        if (auctionState != null) {
            ++auctionState.winCount;
            auctionState.winBidder = bidder;
            auctionState.winPrice = price;
        }

        HashMap macros = buildMacros(false);
        for (Tracker tracker : (List<Tracker>) winTrackers) {
            Tracker resolved = tracker.resolve(macros);
            // The type test is on the original tracker, and the resolved tracker is cast to the
            // same class before its fields are set.
            if (tracker instanceof WinTracker) {
                WinTracker winTracker = (WinTracker) resolved;
                winTracker.count = auctionState != null ? auctionState.winCount : 0;
                winTracker.bidder = bidder;
                winTracker.price = price;
            }
            // Each resolved tracker is handed to the dispatcher, including those that aren't
            // WinTracker.
            dispatcher.dispatch(resolved);
        }
    }


    @Override
    public final void notifyAdLoss(String bidder, double price, int loss) {
        if (eventLog.hasEvent("ad_impression")
                || eventLog.hasEvent("ad_destroy")
                || isExpired()) {
            eventLog.hasEvent("ad_impression");
            eventLog.hasEvent("ad_destroy");
            isExpired();
            return;
        }
        if (auctionState != null) {
            final AuctionState auctionState2 = auctionState;
            auctionState2.lossCount++;
            auctionState2.lossBidder = bidder;
            auctionState2.lossPrice = price;
            auctionState2.lossReason = loss;
        }
        final HashMap macros = buildMacros(true);
        for (final Tracker tracker : (List<Tracker>) lossTrackers) {
            final Tracker value = tracker.resolve(macros);
            if (tracker instanceof LossTracker) {
                final LossTracker lossTracker = (LossTracker) value;
                lossTracker.count = (auctionState != null) ? auctionState.lossCount : 0;
                lossTracker.bidder = bidder;
                lossTracker.price = price;
                lossTracker.reason = loss;
            }
            dispatcher.dispatch(value);
        }
    }

    /**
     * Reuses an existing slot with this id or creates one, and always leaves it at the tail.
     * openedAt is set only while it is 0, so reopening keeps the first open time used by
     * timeToClick.
     */
    public final void openSlot(int slotId) {
        ImpressionSlot found = null;
        synchronized (slots) {
            Iterator iterator = slots.iterator();
            while (iterator.hasNext()) {
                ImpressionSlot slot = (ImpressionSlot) iterator.next();
                if (slot.slotId == slotId) {
                    found = slot;
                    break;
                }
            }
            if (found == null) {
                found = new ImpressionSlot(slotId);
            } else {
                slots.remove(found);
            }
            if (found.openedAt == 0) {
                found.openedAt = System.currentTimeMillis();
            }
            slots.add(found);
        }
    }

    /**
     * Enqueues the stats event at the "ad_impression" time, fires the impression trackers, reports
     * metrics with friction, then optionally reports revenue.
     */
    public void reportImpression(float friction) {
        statsReporter.enqueueEvent(this, EventType.IMPRESSION, eventLog.getEventTime("ad_impression"));
        HashMap baseMacros = buildMacros(false);
        for (Object obj : impressionTrackers) {
            Tracker tracker = (Tracker) obj;
            dispatcher.dispatch(tracker.resolve(baseMacros));
        }
        eventSink.reportAdMetrics(eventLog, this, friction, ReportType.IMPRESSION);
        // Forward the impression revenue to AppMetrica when the server config enables it.
        if (eventLog.config != null) {
            try {
                SdkConfig sdkConfig = eventLog.config.getConfig();
                // Null when the config has no reporting section; the default instance when it has
                // one but the field is null.
                ReportingConfig reporting = sdkConfig.hasReporting()
                        ? (sdkConfig.reporting != null ? sdkConfig.reporting : ReportingConfig.DEFAULT_INSTANCE)
                        : null;
                // Revenue goes to AppMetrica only for revenueMode 1 and once the appMetricaReady
                // flag is set.
                if (reporting != null && reporting.revenueMode == 1 && adData != null
                        && FeatureFlags.appMetricaReady.get()) {
                    AdFormat2 adType = adData.getAdType();
                    // Formats outside the four mapped ones are reported as AdType.OTHER.
                    AdType adKitType = AdType.OTHER;
                    if (adType == AdFormat2.BANNER) {
                        adKitType = AdType.BANNER;
                    } else if (adType == AdFormat2.NATIVE) {
                        adKitType = AdType.NATIVE;
                    } else if (adType == AdFormat2.RW_VIDEO) {
                        adKitType = AdType.REWARDED;
                    } else if (adType == AdFormat2.INSTL) {
                        adKitType = AdType.INTERSTITIAL;
                    }
                    // The amount is adData.bidFloor in USD; new BigDecimal(double) keeps the
                    // double's exact binary value.
                    AdRevenue.Builder revenueBuilder = AdRevenue.newBuilder(
                            new BigDecimal(adData.bidFloor),
                            Currency.getInstance("USD"));
                    // Placement id and ad unit id both take the landing URL.
                    AdRevenue adRevenue = revenueBuilder
                            .withAdNetwork("Harbor Media")
                            .withAdPlacementId(adData.getLandingUrl())
                            .withAdType(adKitType)
                            .withAdUnitId(adData.getLandingUrl())
                            .build();
                    AppMetrica.reportAdRevenue(adRevenue);
                    String revenueStr = Objects.toString(adRevenue.adRevenue);
                    String currencyStr = Objects.toString(adRevenue.currency);
                    String typeStr = Objects.toString(adRevenue.adType);
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Enqueues the CLICK stats event at the "ad_click" time, then dispatches every click tracker
     * resolved against the win-side macros.
     */
    public void reportClick(Point point, int p1, int p2, ClickInfo p3) {
        statsReporter.enqueueEvent(this, EventType.CLICK, eventLog.getEventTime("ad_click"));
        HashMap baseMacros = buildMacros(false);
        for (Object obj : clickTrackers) {
            Tracker tracker = (Tracker) obj;
            dispatcher.dispatch(tracker.resolve(baseMacros));
        }
    }
}
