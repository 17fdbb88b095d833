package com.privonor.android.store.entity.request.payment;

/**
 * Stand-in for the vendor's store SDK: part of the order request, held as given.
 */
public final class SDKTokenSettings {
    public final String token;
    public final BrowserType browserType;

    public SDKTokenSettings(String token, BrowserType browserType) {
        this.token = token;
        this.browserType = browserType;
    }
}
