// Stand-in for PubMatic OpenWrap's POBAdEventListener.
package com.pubmatic.sdk.openwrap.core;

public interface POBAdEventListener {
    void onAdClosed();
}
