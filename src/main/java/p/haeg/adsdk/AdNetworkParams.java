package p.haeg.adsdk;

import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;

import kotlinx.coroutines.CoroutineScope;

/**
 * What the engine knows of one ad it follows: the network's ad object, the ad's info (the mediator it
 * came through, its format and unit), the ad's dispatcher and event bus, and the publisher's
 * AHListener.
 */
public class AdNetworkParams {
    private final AdEventDispatcher eventDispatcher;
    private final AdInfo mediatorExtraData;
    private final Object ad;
    private final EventBus eventBus;
    private final AHListener ahListener;
    private final Object inAppBidding;
    private CoroutineScope scope = AppGlobals.INSTANCE.scope();
    private MetaDataExtractor metaDataExtractor;
    private AdEventHandler adVerificationTracker;
    private Object adListener;
    private String adapterName = "";
    private BaseBannerAdapter<?> adapter;
    private AdFormatHolder formatHolder;
    private boolean hasExtractedData;
    private Object extractedData;

    public AdNetworkParams(AdEventDispatcher eventDispatcher, AdInfo adInfo, Object ad, EventBus eventBus,
                           AHListener ahListener, Object inAppBidding) {
        this.eventDispatcher = eventDispatcher;
        this.mediatorExtraData = adInfo;
        this.ad = ad;
        this.eventBus = eventBus;
        this.ahListener = ahListener;
        this.inAppBidding = inAppBidding;
        this.adVerificationTracker = new AdEventHandler(eventDispatcher);
    }

    public AdEventDispatcher getEventDispatcher() { return eventDispatcher; }

    public AdInfo getMediatorExtraData() { return mediatorExtraData; }

    /** The network's ad object, as the mediator handed it over. */
    public Object getAd() { return ad; }

    public EventBus getEventBus() { return eventBus; }

    public AHListener getAhListener() { return ahListener; }

    public Object getInAppBidding() { return inAppBidding; }

    public CoroutineScope getScope() { return scope; }

    public void setScope(CoroutineScope scope) { this.scope = scope; }

    public MetaDataExtractor getMetaDataExtractor() { return metaDataExtractor; }

    public void setMetaDataExtractor(MetaDataExtractor metaDataExtractor) { this.metaDataExtractor = metaDataExtractor; }

    public AdEventHandler getAdVerificationTracker() { return adVerificationTracker; }

    /** The publisher's listener of the ad, for formats that pass it on. */
    public Object getAdListener() { return adListener; }

    public void setAdListener(Object adListener) { this.adListener = adListener; }

    /** The class name of the mediation adapter that served the ad. */
    public String getAdapterName() { return adapterName; }

    public void setAdapterName(String adapterName) { this.adapterName = adapterName; }

    public boolean isNativeAd() { return mediatorExtraData.getFormat() == AdFormat.NATIVE; }

    public BaseBannerAdapter<?> getAdapter() { return adapter; }

    public void setAdapter(BaseBannerAdapter<?> adapter) {
        this.adapter = adapter;
        mediatorExtraData.setAdapter(adapter);
    }

    public AdFormatHolder getFormatHolder() { return formatHolder; }

    public void setFormatHolder(AdFormatHolder formatHolder) { this.formatHolder = formatHolder; }

    public boolean getHasExtractedData() { return hasExtractedData; }

    public void setHasExtractedData(boolean hasExtractedData) { this.hasExtractedData = hasExtractedData; }

    public Object getExtractedData() { return extractedData; }

    public void setExtractedData(Object extractedData) { this.extractedData = extractedData; }
}
