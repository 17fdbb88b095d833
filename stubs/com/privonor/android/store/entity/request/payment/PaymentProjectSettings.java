package com.privonor.android.store.entity.request.payment;

/**
 * Stand-in for the vendor's store SDK: part of the order request, held as given.
 */
public final class PaymentProjectSettings {
    public final UiProjectSetting ui;
    public final Integer paymentMethod;
    public final String returnUrl;
    public final SettingsRedirectPolicy redirectPolicy;
    public final String externalId;
    public final Solution solution;
    public final SDKTokenSettings sdkTokenSettings;
    public final boolean emailConsentOptIn;

    public PaymentProjectSettings(UiProjectSetting ui, Integer paymentMethod, String returnUrl, SettingsRedirectPolicy redirectPolicy,
                                  String externalId, Solution solution, SDKTokenSettings sdkTokenSettings, boolean emailConsentOptIn) {
        this.ui = ui;
        this.paymentMethod = paymentMethod;
        this.returnUrl = returnUrl;
        this.redirectPolicy = redirectPolicy;
        this.externalId = externalId;
        this.solution = solution;
        this.sdkTokenSettings = sdkTokenSettings;
        this.emailConsentOptIn = emailConsentOptIn;
    }
}
