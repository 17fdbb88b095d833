// Stand-in for the TopOn SDK (com.anythink), which is not served: a plain ad SDK with only the members
// that the TopOn MAX adapter calls. Its ads load from what they are given (see StandInSdk).
package com.anythink.core.basead.adx.api;

import com.anythink.core.api.StandInSdk;

/** A placement in ADX network mode loads ads that carry an auction handler. */
public class ATAdxSetting {

    private static final ATAdxSetting instance = new ATAdxSetting();

    public static ATAdxSetting getInstance() {
        return instance;
    }

    public void openAdxNetworkMode(String placementId) {
        StandInSdk.openAdx(placementId);
    }
}
