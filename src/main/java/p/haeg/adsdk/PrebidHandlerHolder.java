package p.haeg.adsdk;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/** The remote config of Prebid interstitials: where the GAM ad and the event handler sit. */
public class PrebidHandlerHolder extends BaseAdConfig {
    private final RefGenericConfigAdNetworksDetails gamAdDetails;
    private final RefGenericConfigAdNetworksDetails eventHandlerDetails;

    public PrebidHandlerHolder(JSONObject json) {
        super(json, "prebid_interstitial");
        gamAdDetails = details("gam");
        eventHandlerDetails = details("handler");
    }

    public RefGenericConfigAdNetworksDetails getGamAdDetails() { return gamAdDetails; }

    public RefGenericConfigAdNetworksDetails getEventHandlerDetails() { return eventHandlerDetails; }
}
