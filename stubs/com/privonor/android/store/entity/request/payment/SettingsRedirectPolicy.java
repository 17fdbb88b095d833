package com.privonor.android.store.entity.request.payment;

/**
 * Stand-in for the vendor's store SDK: part of the order request, held as given.
 */
public final class SettingsRedirectPolicy {
    public final String redirectConditions;
    public final int delay;
    public final String statusForManualRedirection;
    public final String redirectButtonCaption;

    public SettingsRedirectPolicy(String redirectConditions, int delay, String statusForManualRedirection, String redirectButtonCaption) {
        this.redirectConditions = redirectConditions;
        this.delay = delay;
        this.statusForManualRedirection = statusForManualRedirection;
        this.redirectButtonCaption = redirectButtonCaption;
    }
}
