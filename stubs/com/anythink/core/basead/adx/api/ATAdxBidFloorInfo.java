// Stand-in for the TopOn SDK (com.anythink), which is not served: a plain ad SDK with only the members
// that the TopOn MAX adapter calls. Its ads load from what they are given (see StandInSdk).
package com.anythink.core.basead.adx.api;

/** The bid floor of an ADX load. The stand-in fills regardless of it, as a floor is the caller's check. */
public class ATAdxBidFloorInfo {

    final double ecpm;

    public ATAdxBidFloorInfo(double ecpm) {
        this.ecpm = ecpm;
    }
}
