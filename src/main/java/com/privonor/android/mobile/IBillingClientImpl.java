/*
 * Declares the operations a BillingClient hands on to. It gives each implementation read access to
 * the configuration, context and purchase listener, all of which are held in one shared argument
 * object. Subclasses implement the billing calls and report asynchronous results to the listener
 * passed with each call. scheduleOnMainThread lets them post those callbacks to the main thread.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Context;

/**
 * What a {@link BillingClient} delegates to.
 */
abstract class IBillingClientImpl {
    /**
     * Set once in the constructor. Every getter reads through this object on each call, so config,
     * context and listener always come from the same args.
     */
    private final BillingClientImplArgsBase<ConfigWithoutIntegration> args;

    IBillingClientImpl(BillingClientImplArgsBase<ConfigWithoutIntegration> args) {
        this.args = args;
    }

    protected ConfigWithoutIntegration getConfig() {
        return args.getConfig();
    }

    protected Context getContext() {
        return args.getContext();
    }

    protected PurchasesUpdatedListener getListener() {
        return args.getListener();
    }

    /**
     * Posts to the main thread's queue through MainThreadScheduler, so the runnable runs later
     * even when this is called from the main thread itself.
     */
    protected void scheduleOnMainThread(Runnable runnable) {
        MainThreadScheduler.schedule(runnable);
    }

    /**
     * The two overloads differ only in the kind of flow parameters they take; both return a
     * BillingResult at once rather than through a listener.
     */
    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowTokenParams params);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    public abstract void validateAsync(ValidateParams params, ValidateResponseListener listener);

    public abstract void endConnection();

    public abstract void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener);

    public abstract void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener);

    public abstract void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener);

    public abstract void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener);

    public abstract void startConnection(BillingClientStateListener listener);

    /**
     * Returns the state object instead of a status code, so callers can ask about it through the
     * IBillingConnectionState questions.
     */
    public abstract IBillingConnectionState getBillingConnectionState();

    public abstract BillingResult isFeatureSupported(String feature);

    public abstract void getAuthenticationToken(IAuthenticationTokenCallback callback);
}
