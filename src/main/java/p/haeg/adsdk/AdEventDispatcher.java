/*
 * Gates and delivers ad verification results to either a registered AdEventCallback or the
 * publisher's AHListener. Loaded and not-verified events are dropped once the dispatcher is
 * stopped or an incident has blocked. Incidents set the blocked flag and go to the callback only
 * while nothing was blocked before, or else are scheduled on the main thread for the listener.
 * Analyzed results can be held back: after setDeferred(true) the latest one waits in
 * pendingRunnable until flushPending releases it, with lock guarding that slot and the flushed
 * flag. The constructor, reset and destroy all restore fresh flags through initFlags, and destroy
 * also releases the callback.
 */
package p.haeg.adsdk;

import android.text.TextUtils;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.diagnostic.AHAdAnalyzedResult;
import com.appharbr.sdk.engine.listeners.AHAnalyze;
import com.appharbr.sdk.engine.listeners.AHIncident;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.listeners.AdAnalyzedInfo;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdEventDispatcher {

    /**
     * Guards pendingRunnable and the deferred/flushed check in deliverAnalyzed against a
     * concurrent flushPending or clearPending.
     */
    public final Object lock = new Object();
    public final AtomicBoolean deferred = new AtomicBoolean(false);
    public final AtomicBoolean flushed = new AtomicBoolean(false);
    /**
     * Holds only the most recent deferred delivery; a second deferred result overwrites the first.
     */
    public Runnable pendingRunnable = null;
    /**
     * initFlags replaces this with a new instance instead of resetting it in place, so code that
     * reads the field later, such as the delayed incident task, sees the new flag.
     */
    public AtomicBoolean stopped;
    public AtomicBoolean blocked;
    /**
     * When set, dispatchIncident reports to it and returns without touching the AHListener path.
     */
    public AdEventCallback callback = null;

    public AdEventDispatcher() {
        initFlags();
    }

    public void stop() {
        stopped.set(true);
    }

    public void reset() {
        initFlags();
    }

    /**
     * Flags are cleared before the callback is released and dropped, so later incidents take the
     * AHListener path.
     */
    public void destroy() {
        initFlags();
        if (callback != null) {
            callback.release();
        }
        callback = null;
    }

    public void flushPending() {
        // Without deferral nothing was parked, so flushed stays false and later deliveries keep
        // running at once.
        if (!deferred.get()) {
            return;
        }
        Runnable runnable;
        synchronized (lock) {
            // Setting flushed under the lock makes any later deliverAnalyzed run its action at
            // once instead of parking it.
            flushed.set(true);
            runnable = pendingRunnable;
            pendingRunnable = null;
        }
        if (runnable != null) {
            // The runnable is taken out of the slot inside the lock but is run outside it, on the
            // main thread.
            MainThreadRunner.runOnMainThread(runnable);
        }
    }

    public final void clearPending() {
        synchronized (lock) {
            pendingRunnable = null;
            deferred.set(false);
            flushed.set(false);
        }
    }

    public final void initFlags() {
        blocked = new AtomicBoolean(false);
        stopped = new AtomicBoolean(false);
        clearPending();
    }

    public void setCallback(AdEventCallback callback) {
        this.callback = callback;
    }

    public boolean hasCallback() {
        return callback != null;
    }

    public AdEventCallback getCallback() {
        return callback;
    }

    public void dispatchLoaded(AdEventPayload payload) {
        // Nothing is reported after stop() or after a blocking incident, until reset or destroy
        // clears the flags.
        if (!stopped.get() && !blocked.get()) {
            Object ad = payload.getView();
            AdFormat format = payload.getFormat();
            AdSdk sdk = payload.getSdk();
            String unitId = payload.getUnitId();
            String creativeId = payload.getCreativeId();
            AHListener listener = payload.getListener();
            // The callback hears of each load; the AHListener gets an analyzed result only if it
            // also implements AHAnalyze.
            if (callback != null) {
                callback.onAdLoaded(ad, format, sdk, unitId);
            }
            if (listener != null) {
                AdAnalyzedInfo info = new AdAnalyzedInfo(AHAdAnalyzedResult.ANALYZED_SUCCESSFULLY_ON_AD_LOAD);
                info.setView(ad);
                info.setAdFormat(format);
                info.setUnitId(unitId);
                info.setAdNetwork(sdk);
                info.setCreativeId(creativeId);
                if (listener instanceof AHAnalyze) {
                    deliverAnalyzed((AHAnalyze) listener, info);
                }
            }
        }
    }

    public void setDeferred(boolean deferred) {
        this.deferred.set(deferred);
    }

    public final void deliverAnalyzed(final AHAnalyze listener, final AdAnalyzedInfo info) {
        Runnable action = () -> {
            listener.onAdAnalyzed(info);
            onAnalyzedInfo(info);
        };

        // While deferred and not yet flushed, the action waits until flushPending() runs it
        boolean shouldRun;
        synchronized (lock) {
            // Example: deferred false runs now; deferred true with flushed false parks the action;
            // deferred true with flushed true runs now.
            shouldRun = !deferred.get() || flushed.get();
            if (!shouldRun) {
                pendingRunnable = action;
            }
        }
        if (shouldRun) {
            MainThreadRunner.runOnMainThread(action);
        }
    }

    public void dispatchNotVerified(AdEventPayload payload) {
        if (!stopped.get() && !blocked.get()) {
            Object ad = payload.getView();
            AdFormat format = payload.getFormat();
            AdSdk sdk = payload.getSdk();
            String unitId = payload.getUnitId();
            String creativeId = payload.getCreativeId();
            DirectMediationAdNotVerifyReason reason = payload.getReason();
            AHListener listener = payload.getListener();
            // A null reason drops the event, which also keeps toAnalyzedResult from switching on
            // null.
            if (reason != null) {
                if (callback != null) {
                    callback.onAdNotVerified(ad, format, reason, sdk, unitId);
                }

                if (listener != null) {
                    AdAnalyzedInfo info = new AdAnalyzedInfo(toAnalyzedResult(reason));
                    info.setView(ad);
                    info.setAdFormat(format);
                    info.setUnitId(unitId);
                    info.setAdNetwork(sdk);
                    info.setCreativeId(creativeId);

                    if (listener instanceof AHAnalyze) {
                        deliverAnalyzed((AHAnalyze) listener, info);
                    }
                }
            }
        }
    }

    public void logIncident(AdIncidentInfo adIncidentInfo) {
        // Logs only when debug is enabled; a null network, format or view is printed as an empty
        // string.
        if (AdVerificationHelper.debug.isEnabled())
            ErrorLogger.log("AdSentry Incident Detected - \n"
                    + " AdNetwork: " + (adIncidentInfo.getAdNetwork() != null ? adIncidentInfo.getAdNetwork() : "") + "\n"
                    + " AdFormat: " + (adIncidentInfo.getAdFormat() != null ? adIncidentInfo.getAdFormat().name() : "") + "\n"
                    + " AdUnitId: " + adIncidentInfo.getUnitId() + "\n"
                    + " CreativeId: " + adIncidentInfo.getCreativeId() + "\n"
                    + " Blocking Reasons: " + (Arrays.toString(adIncidentInfo.getBlockReasons())) + "\n"
                    + " Reporting Reasons: " + (Arrays.toString(adIncidentInfo.getReportReasons())) + "\n"
                    + " ShouldLoadNewAd: " + adIncidentInfo.getShouldLoadNewAd()
                    + (!TextUtils.isEmpty(adIncidentInfo.getUserDefineApp()) ? "\n User Define App: " + adIncidentInfo.getUserDefineApp() : "")
                    + (!TextUtils.isEmpty(adIncidentInfo.getUserDefineDomain()) ? "\n User Define Domain: " + adIncidentInfo.getUserDefineDomain() : "")
                    + "\n" + " AdView Object HashCode: " + (adIncidentInfo.getView() != null ? adIncidentInfo.getView().hashCode() : "")
            );
    }

    public void dispatchIncident(Object adViewObject,
                                 AdFormat adFormatType,
                                 AdSdk adNetworkType,
                                 String cid,
                                 String adUnitId,
                                 AHListener ampListener,
                                 Set<AdBlockReason> blockReasons,
                                 Set<AdBlockReason> reportReasons,
                                 String packageName,
                                 String domainName) {

        // An incident with neither block nor report reasons changes no state and reports nothing.
        if (blockReasons.isEmpty() && reportReasons.isEmpty()) {
            return;
        }

        // Sampled before blocked is set, so wasBlocked tells whether an earlier incident already
        // blocked.
        boolean wasBlocked = blocked.get();
        boolean ignored = stopped.get();

        if (!blockReasons.isEmpty()) {
            blocked.set(true);
        }

        boolean shouldLoadNewAd = true;
        // Non-full-screen formats always ask for a new ad; full-screen formats do so only while
        // the dispatcher is not stopped.
        if (adFormatType.isFullScreenFormat()) {
            shouldLoadNewAd = !ignored;
        }

        if (callback != null) {
            // Once blocked, later incidents, report-only ones included, skip the callback until
            // the flags are reset.
            if (!wasBlocked) {
                callback.onAdIncident(adViewObject, adFormatType, adNetworkType, cid, adUnitId, blockReasons, reportReasons, packageName, domainName, shouldLoadNewAd, ignored);
            } else {
                ErrorLogger.debug("Was already blocked, skipping another customMediationListenerWrapper.onAdIncident call!");
            }
            return;
        }

        if (ampListener != null) {
            AdIncidentInfo adIncidentInfo = new AdIncidentInfo(
                    blockReasons.toArray(new AdBlockReason[0]),
                    reportReasons.toArray(new AdBlockReason[0]),
                    shouldLoadNewAd,
                    packageName,
                    domainName
            );
            adIncidentInfo.setView(adViewObject);
            adIncidentInfo.setAdFormat(adFormatType);
            adIncidentInfo.setUnitId(adUnitId);
            adIncidentInfo.setAdNetwork(adNetworkType);
            adIncidentInfo.setCreativeId(cid);

            boolean finalShouldLoadNewAd = shouldLoadNewAd;
            logIncident(adIncidentInfo);
            // Example: a full-screen ad, not stopped, with one block reason gets shouldLoadNewAd
            // true and a delay of 800 ms; a banner or a stopped full-screen ad runs with no delay.
            MainThreadRunner.runOnMainThreadDelayed(() -> {
                    if (!blockReasons.isEmpty() && !wasBlocked) {
                        // Recomputed from the stopped flag as it stands when the task runs, since
                        // stop() may be called during the delay.
                        adIncidentInfo.setShouldLoadNewAd(!adFormatType.isFullScreenFormat() || !stopped.get());
                        ampListener.onAdBlocked(adIncidentInfo);
                        onIncidentInfo(adIncidentInfo);
                    }
                    if (ampListener instanceof AHIncident) {
                        // AHIncident receives false for a report-only incident; with block reasons
                        // it gets the value computed before scheduling.
                        adIncidentInfo.setShouldLoadNewAd(!blockReasons.isEmpty() && finalShouldLoadNewAd);
                        ((AHIncident) ampListener).onAdIncident(adIncidentInfo);
                    }
                }, getIncidentDelay(finalShouldLoadNewAd, adFormatType)
            );
        }
    }

    public final long getIncidentDelay(boolean shouldLoadNewAd, AdFormat format) {
        return shouldLoadNewAd && format.isFullScreenFormat() ? 800L : 0L;
    }

    public final AHAdAnalyzedResult toAnalyzedResult(DirectMediationAdNotVerifyReason reason) {
        // TIMEOUT and AD_VALIDATED_ON_DISPLAY both mean the ad will be analyzed at display time;
        // any reason not listed maps to the unsupported-network result.
        switch (reason) {
            case TIMEOUT:
            case AD_VALIDATED_ON_DISPLAY:
                return AHAdAnalyzedResult.WILL_ANALYZE_ON_DISPLAY;
            case NOT_ANALYZED_HOUSE_CAMPAIGN:
                return AHAdAnalyzedResult.NOT_ANALYZED_HOUSE_CAMPAIGN;
            case NOT_ANALYZED_SDK_NOT_INITIALIZED:
                return AHAdAnalyzedResult.NOT_ANALYZED_SDK_NOT_INITIALIZED;
            case NOT_ANALYZED_INITIALIZATION_IN_PROGRESS:
                return AHAdAnalyzedResult.NOT_ANALYZED_INITIALIZATION_IN_PROGRESS;
            case NOT_ANALYZED_POLICY_UNAVAILABLE:
                return AHAdAnalyzedResult.NOT_ANALYZED_POLICY_UNAVAILABLE;
            default:
                return AHAdAnalyzedResult.NOT_ANALYZED_UNSUPPORTED_AD_NETWORK_OR_VERSION_MISMATCH;
        }
    }

    /**
     * Empty hook run after each analyzed delivery; onIncidentInfo plays the same role after
     * onAdBlocked.
     */
    public final void onAnalyzedInfo(AdAnalyzedInfo info) {
    }

    public final void onIncidentInfo(AdIncidentInfo info) {
    }
}
