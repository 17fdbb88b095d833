// Stand-in for the OM SDK's FriendlyObstructionPurpose (not served): why a view covers the ad.
package com.iab.omid.library.algorixco.adsession;

public enum FriendlyObstructionPurpose {
    VIDEO_CONTROLS,
    CLOSE_AD,
    NOT_VISIBLE,
    OTHER
}
