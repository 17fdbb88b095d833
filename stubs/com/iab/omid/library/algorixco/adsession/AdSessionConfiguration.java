// Stand-in for the OM SDK's AdSessionConfiguration (not served): who reports impressions and
// video events.
package com.iab.omid.library.algorixco.adsession;

public final class AdSessionConfiguration {
    final Owner impressionOwner;
    final Owner videoEventsOwner;

    private AdSessionConfiguration(Owner impressionOwner, Owner videoEventsOwner) {
        this.impressionOwner = impressionOwner;
        this.videoEventsOwner = videoEventsOwner;
    }

    /**
     * isolateVerificationScripts is ignored here; the OM SDK keeps it in the configuration.
     */
    public static AdSessionConfiguration createAdSessionConfiguration(Owner impressionOwner,
            Owner videoEventsOwner, boolean isolateVerificationScripts) {
        if (impressionOwner == null || impressionOwner == Owner.NONE) {
            throw new IllegalArgumentException("Impression owner is none");
        }
        return new AdSessionConfiguration(impressionOwner, videoEventsOwner);
    }
}
