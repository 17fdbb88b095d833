package com.privonor.android.store.entity.request.payment;

/**
 * Stand-in for the vendor's store SDK: part of the order request, held as given.
 */
public final class PaymentOptions {
    public final String currency;
    public final String locale;
    public final String country;
    public final boolean isSandbox;
    public final PaymentProjectSettings settings;
    public final CustomParameters customParameters;
    public final TrackingId trackingId;
    public final InstallSource installSource;

    public PaymentOptions(String currency, String locale, String country, boolean isSandbox, PaymentProjectSettings settings,
                          CustomParameters customParameters, TrackingId trackingId, InstallSource installSource) {
        this.currency = currency;
        this.locale = locale;
        this.country = country;
        this.isSandbox = isSandbox;
        this.settings = settings;
        this.customParameters = customParameters;
        this.trackingId = trackingId;
        this.installSource = installSource;
    }
}
