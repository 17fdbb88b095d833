package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Billing client modelled after Google Play Billing Library's `BillingClient`.
 * <p>
 * A `BillingClient` reference must be obtained first by calling {@link BillingClient#newBuilder} method.
 * All calls are delegated to the underlying {@link IBillingClientImpl}.
 */
@SuppressWarnings("LongLogTag")
public class BillingClient {
    private static final float ASYNC_BUILD_TIMEOUT_IN_SECS = 30.0F;
    private static final boolean DEFAULT_EXTERNAL_PURCHASING_ENABLED = true;
    private static final boolean DEFAULT_PENDING_PURCHASES_ENABLED = true;

    /**
     * Product types that could be used to describe one-time purchase products or subscriptions.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE_USE})
    @StringDef({ ProductType.INAPP, ProductType.SUBS, ProductType.PLAY_PASS_SUBS })
    public @interface ProductType {
        /**
         * A one-time purchase product.
         */
        String INAPP = "inapp";

        /**
         * A recurring purchase Subscription product.
         */
        String SUBS = "subs";

        /**
         * An in-app product, which can be part of a Play Pass subscription.
         */
        String PLAY_PASS_SUBS = "play_pass_subs";
    }

    /**
     * Client-specific response codes.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @IntDef({
            BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingResponseCode.SERVICE_DISCONNECTED,
            BillingResponseCode.OK,
            BillingResponseCode.USER_CANCELED,
            BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingResponseCode.BILLING_UNAVAILABLE,
            BillingResponseCode.ITEM_UNAVAILABLE,
            BillingResponseCode.DEVELOPER_ERROR,
            BillingResponseCode.ERROR,
            BillingResponseCode.ITEM_ALREADY_OWNED,
            BillingResponseCode.ITEM_NOT_OWNED,
            BillingResponseCode.NETWORK_ERROR
    })
    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    /**
     * Features whose support can be checked with {@link #isFeatureSupported(String)}.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @StringDef({
            FeatureType.SUBSCRIPTIONS,
            FeatureType.SUBSCRIPTIONS_UPDATE,
            FeatureType.PRICE_CHANGE_CONFIRMATION,
            FeatureType.PRODUCT_DETAILS,
            FeatureType.BILLING_CONFIG,
            FeatureType.ALTERNATIVE_BILLING_ONLY,
            FeatureType.IN_APP_MESSAGING
    })
    public @interface FeatureType {
        /**
         * Purchase/query for subscriptions.
         */
        String SUBSCRIPTIONS = "subscriptions";

        /**
         * Subscriptions update/replace.
         */
        String SUBSCRIPTIONS_UPDATE = "subscriptionsUpdate";

        /**
         * Price change confirmation for subscriptions.
         */
        String PRICE_CHANGE_CONFIRMATION = "priceChangeConfirmation";

        String PRODUCT_DETAILS = "fff";

        String BILLING_CONFIG = "ggg";

        String ALTERNATIVE_BILLING_ONLY = "jjj";

        String IN_APP_MESSAGING = "bbb";
    }

    private final IBillingClientImpl impl;

    /**
     * Launches a billing flow for a purchase.
     */
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        return impl.launchBillingFlow(activity, params);
    }

    /**
     * Launches a billing flow for a purchase identified by a payment token.
     */
    public BillingResult launchBillingFlow(@NonNull Activity activity,
                                           @NonNull String paymentToken,
                                           @NonNull String developerPayload) {
        try {
            var params = BillingFlowTokenParams
                    .newBuilder()
                    .setPaymentToken(paymentToken)
                    .setDeveloperPayload(developerPayload)
                    .build();

            return impl.launchBillingFlow(activity, params);
        } catch (Exception e) {
            return Error
                    .of(e, "Failed to launch a token based billing flow (token=%s)", paymentToken)
                    .toBillingResult();
        }
    }

    /**
     * Launches a billing flow for a purchase described by the given token params.
     */
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowTokenParams params) {
        return impl.launchBillingFlow(activity, params);
    }

    /**
     * Acknowledges an in-app purchase.
     *
     * @param params     Params for acknowledging purchases, see {@link AcknowledgePurchaseParams}.
     * @param listener   Listener that's notified after an acknowledgement has finished. See {@link AcknowledgePurchaseResponseListener}.
     */
    void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params,
                             @NonNull AcknowledgePurchaseResponseListener listener) {
        impl.acknowledgePurchase(params, listener);
    }

    /**
     * Consumes a given in-app product.
     *
     * @param consumeParams Params for consuming, see {@link ConsumeParams}.
     * @param listener      Listener that's notified after the consumption has finished. See {@link ConsumeResponseListener}.
     */
    public void consumeAsync(@NonNull ConsumeParams consumeParams, @NonNull ConsumeResponseListener listener) {
        impl.consumeAsync(consumeParams, listener);
    }

    /**
     * Validates a purchase.
     *
     * @param params   Params for the validation, see {@link ValidateParams}.
     * @param listener Listener that's notified after the validation has finished. See {@link ValidateResponseListener}.
     */
    public void validateAsync(@NonNull ValidateParams params, @NonNull ValidateResponseListener listener) {
        impl.validateAsync(params, listener);
    }

    /**
     * Ends this BillingClient's connection.
     */
    public void endConnection() {
        impl.endConnection();
    }

    /**
     * Gets the billing config data in an async callback.
     */
    void getBillingConfigAsync(@NonNull GetBillingConfigParams params, @NonNull BillingConfigResponseListener listener) {
        impl.getBillingConfigAsync(params, listener);
    }

    /**
     * Queries details for a list of products.
     */
    public void queryProductDetailsAsync(@NonNull QueryProductDetailsParams params, @NonNull ProductDetailsResponseListener listener) {
        impl.queryProductDetailsAsync(params, listener);
    }

    /**
     * Queries the purchase history.
     *
     * @param params   Params for the lookup, see {@link QueryPurchaseHistoryParams}.
     * @param listener Listener that's notified after the query finishes. See {@link PurchaseHistoryResponseListener}.
     */
    void queryPurchaseHistoryAsync(@NonNull final QueryPurchaseHistoryParams params,
                                   @NonNull final PurchaseHistoryResponseListener listener) {
        impl.queryPurchaseHistoryAsync(params, listener);
    }

    /**
     * Queries for purchases.
     *
     * @param setParams    Params for the lookup, see {@link QueryPurchasesParams}.
     * @param listener     Receives the result of the purchase query. See {@link PurchasesResponseListener}.
     */
    public void queryPurchasesAsync(@NonNull QueryPurchasesParams setParams, @NonNull PurchasesResponseListener listener) {
        impl.queryPurchasesAsync(setParams, listener);
    }

    /**
     * Starts a connection. The result is reported to the given {@link BillingClientStateListener}.
     */
    public void startConnection(@NonNull BillingClientStateListener listener) {
        impl.startConnection(listener);
    }

    /**
     * Checks whether a given feature is supported.
     *
     * @param feature a specific feature to check the availability for. See {@link FeatureType} class for the list of values.
     * @return `BillingResult` indicating the feature support for this `BillingClient` instance.
     */
    public BillingResult isFeatureSupported(@NonNull @FeatureType String feature) {
        return impl.isFeatureSupported(feature);
    }

    /**
     * Requests the current authentication token and passes it to the given callback.
     */
    public void getAuthenticationToken(@NonNull IAuthenticationTokenCallback callback) {
        impl.getAuthenticationToken(callback);
    }

    /**
     * Returns an integer constant representing the state of the connection.
     *
     * @return connection State
     */
    public @ConnectionState int getConnectionState() {
        var connectionState = impl.getBillingConnectionState();

        return  connectionState.isDisconnected() ? ConnectionState.DISCONNECTED :
                connectionState.isConnecting()   ? ConnectionState.CONNECTING   :
                connectionState.isConnected()    ? ConnectionState.CONNECTED    :
                                                   ConnectionState.CLOSED;
    }

    public boolean isReady() {
        return getConnectionState() == BillingClient.ConnectionState.CONNECTED;
    }

    /**
     * Creates a builder for a BillingClient.
     */
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    private BillingClient(@NonNull IBillingClientImpl impl) {
        this.impl = impl;
    }

    public static final class Builder {
        @NonNull private final Context context;
        @Nullable private PurchasesUpdatedListener listener;
        @Nullable private Config config;
        private boolean pendingPurchasesEnabled = DEFAULT_PENDING_PURCHASES_ENABLED;
        private boolean externalPurchasingEnabled = DEFAULT_EXTERNAL_PURCHASING_ENABLED;

        /**
         * Constructs a builder with the specified Context.
         */
        private Builder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * Specifies the {@link PurchasesUpdatedListener} that receives purchase updates. It is required.
         */
        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Enables pending purchases for one-time products.
         */
        Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;

            return this;
        }

        /**
         * Enables external purchasing for all transactions.
         */
        Builder enableExternalPurchasing() {
            this.externalPurchasingEnabled = true;

            return this;
        }

        /**
         * Specifies the {@link Config} with the configuration values. It is required.
         */
        public Builder setConfig(@NonNull Config config) {
            this.config = config;

            return this;
        }

        /**
         * Creates a {@link BillingClient} instance asynchronously.
         */
        public void buildAsync(@NonNull IBillingClientCreateListener listener) {
            if (context == null) {
                listener.onBillingClientCreateFailed(BillingResult.create(BillingResponseCode.DEVELOPER_ERROR, "A valid Context is required."));

                return;
            }

            if (!pendingPurchasesEnabled) {
                listener.onBillingClientCreateFailed(BillingResult.create(
                        BillingResponseCode.DEVELOPER_ERROR,
                        "Pending purchases for one-time products must be enabled."));

                return;
            }

            if (!externalPurchasingEnabled) {
                listener.onBillingClientCreateFailed(BillingResult.create(
                        BillingResponseCode.DEVELOPER_ERROR,
                        "External purchasing must be enabled using `Builder.enableExternalPurchasing()`."));

                return;
            }

            if (this.listener == null) {
                listener.onBillingClientCreateFailed(BillingResult.create(
                        BillingResponseCode.DEVELOPER_ERROR,
                        "A valid listener for purchase updates is required."));

                return;
            }

            if (config == null) {
                listener.onBillingClientCreateFailed(BillingResult.create(BillingResponseCode.DEVELOPER_ERROR, "A valid configuration is required."));

                return;
            }

            Logger.init(config.getCommon().getLogLevel());
            Logger.debug(config.toString());

            var threadPool = new ThreadPool();

            FutureUtils.ifCompleted(
                BillingClientFactory.create(new BillingClientImplArgs(config, context, threadPool, this.listener)),
                either -> either.voidFold(
                    listener::onBillingClientCreateFailed,
                    impl -> listener.onBillingClientCreated(new BillingClient(impl))),
                threadPool.getExecutorService());
        }

        /**
         * Creates a {@link BillingClient} instance synchronously.
         *
         * @throws IllegalArgumentException When some required parameter isn't provided or is invalid,
         *                                  when the creation fails or takes too long,
         *                                  or when it encounters an internal error.
         */
        public BillingClient build() throws IllegalArgumentException {
            var future = new CompletableFuture<Either<BillingResult, BillingClient>>();

            buildAsync(new IBillingClientCreateListener() {
                @Override
                public void onBillingClientCreated(@NonNull BillingClient client) {
                    FutureUtils.completeAsRight(future, client);
                }

                @Override
                public void onBillingClientCreateFailed(@NonNull BillingResult result) {
                    FutureUtils.completeAsLeft(future, result);
                }
            });

            try {
                var either = future.get((long) (ASYNC_BUILD_TIMEOUT_IN_SECS * 1000), TimeUnit.MILLISECONDS);

                if (either.isLeft()) {
                    throw new IllegalArgumentException(either.getLeft().getDebugMessage());
                }

                return either.getRight();
            } catch (TimeoutException e) {
                throw new IllegalArgumentException("Billing client creation has been going on for too long.");
            } catch (ExecutionException | InterruptedException e) {
                Logger.errorD("An exception has occurred, while building a billing client", e);
                throw new IllegalArgumentException("Billing client creation has encountered an internal unrecoverable error.");
            }
        }
    }

    /**
     * `BillingClient` states that are returned by {@link #getConnectionState()}.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @IntDef({ConnectionState.DISCONNECTED, ConnectionState.CONNECTING, ConnectionState.CONNECTED, ConnectionState.CLOSED})
    public @interface ConnectionState {
        int DISCONNECTED = 0;

        int CONNECTING = 1;

        int CONNECTED = 2;

        int CLOSED = 3;
    }
}
