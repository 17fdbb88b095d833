/*
 * Implements the billing client on top of the XPayments, XInventory and store request libraries,
 * driven by a connection state machine that moves from Disconnected through Connecting and
 * Connected to an authenticated state and finally to Closed. Most operations first call
 * authenticateAsync, which creates, refreshes or joins the authenticated state holding the store
 * manager, the purchase manager and an optional event manager. They then run network work on the
 * thread pool and post listener results to the main thread, skipping delivery once the client is
 * closed. Both launchBillingFlow overloads open a proxy activity that starts the payment screen,
 * then settle the outcome from the payment result and a retried server poll of invoice status.
 * Product queries share one paged virtual-item fetch per authenticated state and reuse identical
 * pending requests by signature with a reference count.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privonor.android.inventory.XInventory;
import com.privonor.android.payments.CustomDomainConfig;
import com.privonor.android.payments.PayStationDomainConfig;
import com.privonor.android.payments.XPayments;
import com.privonor.android.payments.caching.PayStationCache;
import com.privonor.android.payments.data.AccessToken;
import com.privonor.android.payments.entity.response.InvoicesDataResponse;
import com.privonor.android.payments.ui.ActivityOrientationLock;
import com.privonor.android.payments.ui.utils.BrowserUtils;
import com.privonor.android.payments.ui.utils.NavigationEvent;
import com.privonor.android.payments.ui.utils.NavigationEventManager;
import com.privonor.android.store.entity.request.payment.BrowserType;
import com.privonor.android.store.entity.request.payment.CustomParameters;
import com.privonor.android.store.entity.request.payment.DesktopSettings;
import com.privonor.android.store.entity.request.payment.InstallSource;
import com.privonor.android.store.entity.request.payment.PaymentOptions;
import com.privonor.android.store.entity.request.payment.PaymentProjectSettings;
import com.privonor.android.store.entity.request.payment.SDKTokenSettings;
import com.privonor.android.store.entity.request.payment.SettingsRedirectPolicy;
import com.privonor.android.store.entity.request.payment.Solution;
import com.privonor.android.store.entity.request.payment.TrackingId;
import com.privonor.android.store.entity.request.payment.UiProjectSetting;
import com.privonor.android.store.entity.response.order.OrderResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Package-private and final, so it is reached only through the billing client types of this
 * package; the integration settings arrive separately, while everything else (thread pool,
 * context, listener, config) comes through the base-class arguments and is read back with
 * getConfig, getContext and getListener.
 */
final class BillingClientImplPrivonor extends IBillingClientImpl {
    private static final boolean FORCE_DOUBLE_CHECK_PAYMENT_CANCELLATION = true;

    /**
     * Request code used both when starting the payment activity and when the proxy checks which
     * result came back; it comes from the hash of a fixed string passed through Math.abs, so both
     * flows and both proxy callbacks compare against the same value.
     */
    private static final int RC_PRIVONOR_PAYMENT = Math.abs("privonor_payment_request_code".hashCode());

    /**
     * Holds the Privonor authentication and events settings. Authentication, order lookups and the
     * store manager all read the project ID from here.
     */
    private final Config.Integration.Privonor integration;
    /**
     * Supplies the executor that nearly every asynchronous step in this class runs on;
     * endConnection calls shutdownNow on it, after which the executor rejects new tasks and
     * pending continuations scheduled on it do not run.
     */
    private final ThreadPool threadPool;
    /**
     * Created once per client from the application context and handed to every event manager that
     * initial authentication creates, so all of them observe the same focus source.
     */
    private final FocusMonitor focusMonitor;

    /**
     * Current client state; volatile so a read outside a lock sees the latest write, while the
     * check-then-replace sequences in authenticateAsync, queryProductDetailsAsync,
     * queryPurchasesAsync, consumeAsync, startConnection and endConnection run inside
     * synchronized(this).
     */
    private volatile IBillingConnectionStatePrivonor connectionState;

    BillingClientImplPrivonor(
            @NonNull Config.Integration.Privonor integration,
            @NonNull BillingClientImplArgsBase<ConfigWithoutIntegration> args
    ) {
        // The base class keeps the shared arguments; getConfig, getContext and getListener used
        // throughout this class read them back from there.
        super(args);

        // A new client is Disconnected, and only startConnection moves it out of that state; until
        // then authenticateAsync answers with a wrong-state failure.
        this.connectionState = BillingConnectionStatePrivonor.Disconnected.getInstance();
        this.integration = integration;
        this.threadPool = args.getThreadPool();
        // The application context is cast to Application; a context whose application context is
        // not an Application throws ClassCastException here, before the client exists.
        this.focusMonitor = new FocusMonitor((Application) args.getContext().getApplicationContext());
    }

    // Launches a billing (payment) flow using a given payment token
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowTokenParams billingFlowParams) {
        // A closed client answers SERVICE_DISCONNECTED synchronously without touching the
        // purchases listener; any later state change is checked again after authentication.
        if (getBillingConnectionStateInternal().isClosed()) {
            return BillingResultHelper.SERVICE_DISCONNECTED;
        }

        // Config sections are read once per call, so every step of this flow sees the same sandbox
        // flag, retry policies and event listeners even if they change meanwhile.
        final ConfigWithoutIntegration.Common commonConfig = getConfig().getCommon();
        final ConfigWithoutIntegration.Payments paymentsConfig = getConfig().getPayments();
        final ConfigWithoutIntegration.Payments.EventListeners eventListeners = paymentsConfig.getEventListeners();
        // The stopwatch exists only in debug mode; every timing call below checks it for null
        // first, so with debug off no timing work happens at all.
        final StartStopWatch watch = commonConfig.isDebugEnabled() ? new StartStopWatch() : null;

        // The sandbox flag is captured here and passed both to the payment intents and to every
        // invoice status request, so both talk to the same environment.
        final boolean sandboxEnabled = commonConfig.isSandboxEnabled();
        final String token = billingFlowParams.getPaymentToken();

        Logger.debug("[LaunchBillingFlow] Sandbox: " + sandboxEnabled + " Token: " + token);

        // The cancellation error is built only when needed; the same supplier serves the
        // early-cancel return, a CANCELLED invoice, and the rewrite of a bare "cancelled" failure
        // in the final listener stage.
        final Supplier<Error> getUserCancelledError = () -> Error.of("Payment flow using token has been cancelled (token=%s)", token);

        final BillingFlowCanceller canceller = billingFlowParams.getCanceller();
        // A canceller already triggered before launch returns code 1, the code this method also
        // uses for cancelled payments, and nothing else starts, not even authentication.
        if (canceller != null && canceller.isCancelled()) {
            return getUserCancelledError.get().toBillingResult(1);
        }

        // Bridges the caller's BillingFlowCanceller to the retry scheduler: cancelling the flow
        // cancels the pending invoice poll and order-details retries through this object; without
        // a caller canceller the retries get null and cannot be cut short.
        final AsyncRetryScheduler.Canceller retryCanceller = Optional.ofNullable(canceller)
                .map((anything) -> {
                    final AsyncRetryScheduler.Canceller c = new AsyncRetryScheduler.Canceller();
                    canceller.setCallback(c::cancel);
                    return c;
                })
                .orElse(null);

        // Stops the stopwatch with the "Authenticated" label once authenticateAsync finishes; null
        // when debug is off, which also tells authenticateAsync to create no stopwatch of its own.
        final Consumer<StartStopWatch> authenticationWatchConsumer;
        if (watch != null) {
            authenticationWatchConsumer = (w) -> {
                w.stop("[LaunchBillingFlow] Authenticated", Logger::verbose);
            };
        } else {
            authenticationWatchConsumer = null;
        }

        // Authentication runs first; whether it succeeds or fails, the continuation hops to the
        // main thread, where this flow builds intents and opens activities.
        FutureUtils.ifCompleted(
                authenticateAsync(authenticationWatchConsumer),
                (either) -> {
                    scheduleOnMainThread(() -> {
                        // Single sink for every outcome of this flow: Left carries a failure,
                        // Right pairs the final invoice with the purchases to report, possibly an
                        // empty list; the listener stage at the end of this lambda consumes it.
                        final CompletableFuture<
                                Either<
                                        BillingResult,
                                        Pair<Server.OrderStatusInfo.Invoice, List<Purchase>>>> purchasesFuture = new CompletableFuture<>();
                        either.voidFold(
                                (failure) -> {
                                    // An authentication failure skips the payment screen and goes
                                    // straight to the final listener stage with that failure.
                                    FutureUtils.completeAsLeft(purchasesFuture, failure);
                                },
                                (authenticatedData) -> {
                                    Logger.debug("[LaunchBillingFlow] Warming up the payments module..");
                                    try {
                                        // As the log line says, this warms up the payments module:
                                        // an intent with a placeholder token is built and thrown
                                        // away, and any exception is ignored, so a failure here
                                        // never stops the flow.
                                        final Object ignored = new XPayments.IntentBuilder(activity)
                                                .accessToken(new AccessToken("dummy"))
                                                .isSandbox(sandboxEnabled)
                                                .setPayStationClosedCallback((voidStatusCallback) -> {})
                                                .build();
                                    } catch (Exception ignored) {
                                        // ignored
                                    }

                                    // The state is read again because it can change while
                                    // authentication runs, for example back to Connected after an
                                    // authentication failure, or to Closed.
                                    final IBillingConnectionStatePrivonor connectionState = getBillingConnectionStateInternal();
                                    if (connectionState.isAuthenticated()) {
                                        // The caller's payment token becomes the payment access
                                        // token directly; no order is created in this overload,
                                        // and the same token drives the invoice poll and
                                        // order-details query below.
                                        final AccessToken accessToken = new AccessToken(billingFlowParams.getPaymentToken());
                                        // The activity kind for the payment screen is the
                                        // configured one as adjusted by ActivityUtils for the
                                        // calling Activity; the result feeds the intent builder
                                        // and the OrderInfo built later.
                                        final ConfigWithoutIntegration.Payments.Activity paymentActivity = ActivityUtils.adjustForOptimalActivity(activity, paymentsConfig.getActivity());
                                        // Wraps the optional loaded listener into a navigation
                                        // listener that posts onLoaded to the main thread for
                                        // every finished, failed or aborted page load; it is
                                        // registered when the proxy opens and removed when it
                                        // closes or fails to open.
                                        final Optional<NavigationEventManager.IEventListener> maybeNavigationEventListener = Optional.ofNullable(eventListeners)
                                                .flatMap((x) -> Optional.ofNullable(x.getLoadedListener()))
                                                .map((l) -> {
                                                    return (NavigationEventManager.IEventListener) (e) -> {
                                                        if (e instanceof NavigationEvent.LoadingFinished
                                                                || e instanceof NavigationEvent.LoadingFailed
                                                                || e instanceof NavigationEvent.LoadingAborted) {
                                                            scheduleOnMainThread(l::onLoaded);
                                                        }
                                                    };
                                                });

                                        try {
                                            // The proxy activity's callbacks receive the opened
                                            // Activity, from which the payment activity is
                                            // started, and later the result of that activity,
                                            // which settles this flow.
                                            ProxyActivity.open(
                                                    activity,
                                                    new ProxyActivity.IListener() {
                                                        @Override
                                                        public void onProxyActivityOpened(Activity activity) {
                                                            Logger.debug(
                                                                    "Starting a proxy activity for payment (token=%s activity=%s)",
                                                                    token,
                                                                    paymentActivity
                                                            );

                                                            // Notifies the loaded listener once loading is over
                                                            maybeNavigationEventListener.ifPresent(NavigationEventManager::addListener);
                                                            // Redirect scheme and host come from the configured
                                                            // redirect URI or the package default; a null part
                                                            // is not set on the builder, so the builder keeps
                                                            // whatever it already had for it.
                                                            final RedirectUrl redirectUrl = makePaymentRedirectUrl(activity, paymentsConfig);
                                                            final XPayments.IntentBuilder paymentIntentBuilder = XPayments.createIntentBuilder(activity)
                                                                    .accessToken(accessToken)
                                                                    .isSandbox(sandboxEnabled);
                                                            if (redirectUrl.scheme != null) {
                                                                paymentIntentBuilder.setRedirectUriScheme(redirectUrl.scheme);
                                                            }
                                                            if (redirectUrl.host != null) {
                                                                paymentIntentBuilder.setRedirectUriHost(redirectUrl.host);
                                                            }
                                                            // Activity type and system-browser flag are both
                                                            // derived from the adjusted activity, so the intent
                                                            // matches the activity kind stored in OrderInfo.
                                                            paymentIntentBuilder.setActivityType(ActivityUtils.convActivityToActivityType(paymentActivity));
                                                            paymentIntentBuilder.setForceSystemBrowser(paymentActivity.isSystem());
                                                            // Maps the configured integer lock: 0 gives
                                                            // PORTRAIT, 1 gives LANDSCAPE, and null or any other
                                                            // value, for example 2, passes null to the builder.
                                                            paymentIntentBuilder.setActivityOrientationLock(
                                                                    Optional.ofNullable(paymentsConfig.getActivityOrientationLock())
                                                                            .flatMap((x) -> {
                                                                                switch (x) {
                                                                                    case 0:
                                                                                        return Optional.of(ActivityOrientationLock.PORTRAIT);
                                                                                    case 1:
                                                                                        return Optional.of(ActivityOrientationLock.LANDSCAPE);
                                                                                    default:
                                                                                        return Optional.empty();
                                                                                }
                                                                            })
                                                                            .orElse(null)
                                                            );
                                                            // The image is derived only for a trusted web
                                                            // activity configuration, through
                                                            // mapIfTrustedWebActivity with the TWA image
                                                            // converter.
                                                            paymentIntentBuilder.setTrustedWebActivityImage(
                                                                    paymentActivity.mapIfTrustedWebActivity(ActivityUtils::convertTWAActivityToImage)
                                                            );

                                                            // Started from the proxy activity with
                                                            // RC_PRIVONOR_PAYMENT, the code
                                                            // onProxyActivityClosed compares against before it
                                                            // accepts the result.
                                                            activity.startActivityForResult(
                                                                    paymentIntentBuilder.build(),
                                                                    RC_PRIVONOR_PAYMENT
                                                            );

                                                            // The opened listener fires right after
                                                            // startActivityForResult returns, not when the
                                                            // payment page has loaded; the loaded listener
                                                            // registered above covers the page load.
                                                            if (eventListeners != null && eventListeners.getOpenedListener() != null) {
                                                                scheduleOnMainThread(() -> eventListeners.getOpenedListener().onOpened());
                                                            }
                                                        }

                                                        @Override
                                                        public void onProxyActivityClosed(@Nullable ProxyActivity.Result result) {
                                                            // Stays empty when no result arrives or it cannot be
                                                            // parsed; the server check then accepts any invoice
                                                            // of the token instead of one specific invoice.
                                                            Optional<Long> maybeInvoiceId = Optional.empty();

                                                            // A null result is handled like a matching one: the
                                                            // server is asked for the invoice status either way.
                                                            // Only a result carrying another request code fails
                                                            // at once, without a server query.
                                                            if (result == null || result.getRequestCode() == RC_PRIVONOR_PAYMENT) {
                                                                if (result != null) {
                                                                    Logger.debug("Proxy activity received a payment result (resultCode=%d resultData=%s)", result.getCode(), result.getData());
                                                                    XPayments.Result xResult = null;
                                                                    // A parse failure is logged and tolerated because
                                                                    // the server query below, not the local result,
                                                                    // decides the outcome; xResult simply stays null.
                                                                    try {
                                                                        xResult = XPayments.Result.fromResultIntent(result.getData());
                                                                    } catch (Exception e) {
                                                                        Logger.debug(
                                                                                e,
                                                                                "Failed to parse the payment activity's result for a billing flow with the token (token=%s)",
                                                                                token
                                                                        );
                                                                    }
                                                                    // An invoice ID found in the parsed result narrows
                                                                    // the server check to that invoice; otherwise the
                                                                    // poll takes the first final invoice among all of
                                                                    // them.
                                                                    maybeInvoiceId = Optional
                                                                            .ofNullable(xResult)
                                                                            .flatMap(MiscUtils::extractInvoiceIdFromResult);
                                                                } else {
                                                                    Logger.debug(
                                                                            "Payments activity closed unexpectedly, checking invoice status with the server (token=%s)..",
                                                                            token
                                                                    );
                                                                }

                                                                // Polling policy: the configured
                                                                // pending-order-status override if present,
                                                                // otherwise the default profile; the same policy is
                                                                // reused for the order-details query further down.
                                                                final AsyncRetryScheduler.RetryPolicy retryPolicy = AsyncRetryScheduler.RetryPolicy.fromRetryPolicies(
                                                                        commonConfig.getRetryPolicies(),
                                                                        RetryPolicies::getPendingOrderStatusQueryRetryProfileOverride,
                                                                        RetryProfile::getDefault
                                                                );

                                                                // Polls the invoice status until a final status
                                                                // arrives, the caller cancels, or retries run out;
                                                                // running out yields a code-1 cancellation failure
                                                                // from checkInvoiceStatusAsync.
                                                                FutureUtils.voidFold(
                                                                        checkInvoiceStatusAsync(
                                                                                accessToken,
                                                                                maybeInvoiceId.orElse(null),
                                                                                sandboxEnabled,
                                                                                retryPolicy,
                                                                                retryCanceller,
                                                                                threadPool
                                                                        ),
                                                                        (failure) -> {
                                                                            // Code-1 failures, which include exhausted polling,
                                                                            // are logged as warnings and others as errors; both
                                                                            // complete the flow as a failure with the unchanged
                                                                            // result.
                                                                            if (failure.getResponseCode() != 1) {
                                                                                Logger.errorD(failure.toString());
                                                                            } else {
                                                                                Logger.warnD("Invoice status query failed: %s", failure.toString());
                                                                            }
                                                                            FutureUtils.completeAsLeft(purchasesFuture, failure);
                                                                        },
                                                                        (invoice) -> {
                                                                            final XPayments.Status status;
                                                                            // Server status maps to a local outcome: DONE to
                                                                            // COMPLETED, CANCELED to CANCELLED, and any other
                                                                            // final status to UNKNOWN, which later becomes a
                                                                            // code-1 error naming that status.
                                                                            switch (invoice.getStatus()) {
                                                                                case DONE:
                                                                                    status = XPayments.Status.COMPLETED;
                                                                                    break;
                                                                                case CANCELED:
                                                                                    status = XPayments.Status.CANCELLED;
                                                                                    break;
                                                                                default:
                                                                                    Logger.debug("Unexpected invoice status: " + invoice.getStatus());
                                                                                    status = XPayments.Status.UNKNOWN;
                                                                                    break;
                                                                            }

                                                                            // A completed invoice reports a purchase only
                                                                            // through its completed order; with no completed
                                                                            // order ID, the override or config flag decides
                                                                            // between a placeholder purchase and an empty
                                                                            // success.
                                                                            if (status == XPayments.Status.COMPLETED) {
                                                                                OptionalUtils.voidFold(
                                                                                        invoice.getCompletedOrderId(),
                                                                                        (completedOrderId) -> {
                                                                                            // Order details are fetched under the same retry
                                                                                            // policy and canceller as the invoice poll, using
                                                                                            // the project ID and the payment token; Error
                                                                                            // results are mapped to BillingResult so the retry
                                                                                            // scheduler can handle them.
                                                                                            FutureUtils.voidFold(
                                                                                                    FutureUtils.runWithRetry(
                                                                                                            () -> {
                                                                                                                return FutureUtils.mapLeft(
                                                                                                                        Server.getOrderDetailsAsync(
                                                                                                                                completedOrderId.intValue(),
                                                                                                                                integration.getAuthentication().getProjectId(),
                                                                                                                                accessToken,
                                                                                                                                threadPool.getExecutorService()
                                                                                                                        ),
                                                                                                                        Error::toBillingResult,
                                                                                                                        threadPool.getExecutorService()
                                                                                                                );
                                                                                                            },
                                                                                                            retryPolicy,
                                                                                                            retryCanceller,
                                                                                                            threadPool.getExecutorService()
                                                                                                    ),
                                                                                                    (failure) -> {
                                                                                                        // An order-details failure after a paid invoice is
                                                                                                        // reported as a plain failure, not a cancellation,
                                                                                                        // so the final stage does not call the cancelled
                                                                                                        // listener unless its code is 1.
                                                                                                        final Error error = Error.of(
                                                                                                                "Failed to query information for an order (token=%s):\n  %s",
                                                                                                                token,
                                                                                                                failure.getDebugMessage()
                                                                                                        );
                                                                                                        Logger.errorD(error);
                                                                                                        FutureUtils.completeAsLeft(purchasesFuture, error.toBillingResult());
                                                                                                    },
                                                                                                    (orderStatusInfo) -> {
                                                                                                        // Only the first SKU of the order is used for the
                                                                                                        // purchase; an order that lists no SKUs fails
                                                                                                        // instead of reporting a purchase.
                                                                                                        OptionalUtils.voidFold(
                                                                                                                orderStatusInfo.getSkus()
                                                                                                                        .stream()
                                                                                                                        .findFirst(),
                                                                                                                (sku) -> {
                                                                                                                    // The token flow has no external transaction,
                                                                                                                    // account or profile IDs, so those OrderInfo fields
                                                                                                                    // are null; the developer payload comes from the
                                                                                                                    // caller's params.
                                                                                                                    final var orderInfo = new OrderInfo(
                                                                                                                            completedOrderId,
                                                                                                                            accessToken,
                                                                                                                            sku,
                                                                                                                            billingFlowParams.getDeveloperPayload(),
                                                                                                                            null,
                                                                                                                            null,
                                                                                                                            null,
                                                                                                                            paymentActivity
                                                                                                                    );
                                                                                                                    // createBillingFlowResult signs one purchase from
                                                                                                                    // the invoice ID and the completed order ID; the
                                                                                                                    // invoice is paired with it so the final stage can
                                                                                                                    // log its ID.
                                                                                                                    final Either<BillingResult, Pair<Server.OrderStatusInfo.Invoice, List<Purchase>>> paymentFlowResult =
                                                                                                                            createBillingFlowResult(
                                                                                                                                    orderInfo,
                                                                                                                                    invoice.getInvoiceId()
                                                                                                                            ).mapRight((purchases) -> Pair.create(
                                                                                                                                    invoice,
                                                                                                                                    purchases
                                                                                                                            ));
                                                                                                                    purchasesFuture.complete(paymentFlowResult);
                                                                                                                },
                                                                                                                () -> {
                                                                                                                    // A paid order without item data fails with a
                                                                                                                    // generic code, which the final stage treats as a
                                                                                                                    // failure rather than a cancellation.
                                                                                                                    final Error error = Error.of(
                                                                                                                            "Payment status doesn't contain the item information (token=%s)",
                                                                                                                            token
                                                                                                                    );
                                                                                                                    Logger.errorD(error);
                                                                                                                    FutureUtils.completeAsLeft(purchasesFuture, error.toBillingResult());
                                                                                                                }
                                                                                                        );
                                                                                                    },
                                                                                                    threadPool.getExecutorService()
                                                                                            );
                                                                                        },
                                                                                        () -> {
                                                                                            // The payment went through, but the invoice has no completed order ID
                                                                                            if (Optional.ofNullable(billingFlowParams.getInvokePurchasesUpdatedIfOrderIdMissingOverride())
                                                                                                    .orElse(paymentsConfig.isInvokePurchasesUpdatedIfOrderIdMissing())
                                                                                            ) {
                                                                                                // Placeholder purchase built from the invoice ID alone
                                                                                                final long invoiceId = invoice.getInvoiceId();
                                                                                                // This branch runs when the per-call override, or
                                                                                                // the config flag if the override is null, is true;
                                                                                                // for example an override of false suppresses the
                                                                                                // placeholder even when the config enables it. With
                                                                                                // no order ID, the invoice ID is used for both
                                                                                                // signature inputs.
                                                                                                final UUID orderSignature = Purchase.generateSignature(invoiceId, invoiceId);
                                                                                                if (orderSignature != null) {
                                                                                                    // The placeholder purchase carries the invoice ID,
                                                                                                    // an order ID of -1 and the developer payload, with
                                                                                                    // the first argument and the trailing fields null; a
                                                                                                    // Purchase.create failure is converted to a
                                                                                                    // BillingResult.
                                                                                                    final Either<BillingResult, Pair<Server.OrderStatusInfo.Invoice, List<Purchase>>> paymentFlowResult =
                                                                                                            Purchase.create(
                                                                                                                    null,
                                                                                                                    orderSignature,
                                                                                                                    invoiceId,
                                                                                                                    -1L,
                                                                                                                    billingFlowParams.getDeveloperPayload(),
                                                                                                                    null,
                                                                                                                    null,
                                                                                                                    null,
                                                                                                                    null,
                                                                                                                    null,
                                                                                                                    null
                                                                                                            ).mapBoth(
                                                                                                                    Error::toBillingResult,
                                                                                                                    (purchase) -> Pair.create(
                                                                                                                            invoice,
                                                                                                                            Collections.singletonList(purchase)
                                                                                                                    )
                                                                                                            );
                                                                                                    purchasesFuture.complete(paymentFlowResult);
                                                                                                } else {
                                                                                                    // A null signature fails the flow instead of
                                                                                                    // reporting an unsigned placeholder purchase; the
                                                                                                    // message names the invoice ID and the token.
                                                                                                    FutureUtils.completeAsLeft(
                                                                                                            purchasesFuture,
                                                                                                            Error.of(
                                                                                                                    "Failed to generate a purchase signature for a customized payment token without an order ID (invoice_id=%d token=%s)",
                                                                                                                    invoiceId,
                                                                                                                    token
                                                                                                            ).toBillingResult()
                                                                                                    );
                                                                                                }
                                                                                                // Returning here keeps the empty-success completion
                                                                                                // below from also running for this invoice.
                                                                                                return;
                                                                                            }

                                                                                            // Successful, but empty result for the checked invoice
                                                                                            FutureUtils.completeAsRight(
                                                                                                    purchasesFuture,
                                                                                                    Pair.create(invoice, Collections.emptyList())
                                                                                            );
                                                                                        }
                                                                                );
                                                                            } else {
                                                                                // A CANCELLED invoice gets the token-specific
                                                                                // cancellation message, an unknown status a message
                                                                                // naming the last status; both carry code 1, so the
                                                                                // final stage calls the cancelled listener for
                                                                                // either.
                                                                                final Error error;
                                                                                if (status == XPayments.Status.CANCELLED) {
                                                                                    error = getUserCancelledError.get();
                                                                                } else {
                                                                                    error = Error.of(
                                                                                            "Unknown payment status (token=%s last_known_status=%s)",
                                                                                            token,
                                                                                            invoice.getStatus()
                                                                                    );
                                                                                }
                                                                                FutureUtils.completeAsLeft(
                                                                                        purchasesFuture,
                                                                                        error.toBillingResult(1)
                                                                                );
                                                                            }
                                                                        },
                                                                        threadPool.getExecutorService()
                                                                );
                                                            } else {
                                                                // A foreign request code completes the flow as a
                                                                // failure straight away, without any server query.
                                                                Logger.errorD(
                                                                        "Payments activity returned an unexpected request code (expected=%d actual=%d token=%s)",
                                                                        RC_PRIVONOR_PAYMENT,
                                                                        result.getRequestCode(),
                                                                        token
                                                                );

                                                                FutureUtils.completeAsLeft(
                                                                        purchasesFuture,
                                                                        Error.of("Payments activity closed unexpectedly")
                                                                                .toBillingResult()
                                                                );

                                                                // The navigation listener is removed and the method
                                                                // returns here, so the shared removal at the end
                                                                // runs only for matching or null results and no
                                                                // listener is removed twice.
                                                                maybeNavigationEventListener.ifPresent(NavigationEventManager::removeListener);
                                                                return; // prevent the unregistration from happening again
                                                            }

                                                            maybeNavigationEventListener.ifPresent(NavigationEventManager::removeListener);
                                                        }
                                                    }
                                            );
                                        } catch (Exception e) {
                                            // If ProxyActivity.open throws, the navigation
                                            // listener is removed in case it was registered and
                                            // the flow fails with the exception attached.
                                            Logger.errorD("Failed to start a proxy activity for payment flow: ", e);

                                            maybeNavigationEventListener.ifPresent(NavigationEventManager::removeListener);

                                            FutureUtils.completeAsLeft(
                                                    purchasesFuture,
                                                    Error.of(e, "Failed to start payment flow")
                                                            .toBillingResult()
                                            );
                                        }
                                    } else {
                                        // Authentication succeeded but the state is no longer
                                        // authenticated, for example Closed; a wrong-state result
                                        // naming the expected and actual states is reported.
                                        FutureUtils.completeAsLeft(
                                                purchasesFuture,
                                                BillingResult.forWrongState(
                                                        "LaunchBillingFlow",
                                                        BillingConnectionStatePrivonor.IAuthenticated.getStaticName(),
                                                        connectionState
                                                )
                                        );
                                    }
                                }
                        );

                        // Final stage shared by every branch: stops the total timer, then on the
                        // main thread delivers the outcome only if the client has not been closed
                        // meanwhile.
                        FutureUtils.ifCompleted(
                                purchasesFuture,
                                (result) -> {
                                    if (watch != null) {
                                        watch.stop("[LaunchBillingFlow] Total", Logger::verbose);
                                    }

                                    scheduleOnMainThread(() -> {
                                        getBillingConnectionStateInternal()
                                                .ifNotClosed(() -> {
                                                    result.voidFold(
                                                            (failure) -> {
                                                                final BillingResult fixedUpFailure;
                                                                // A code-1 failure whose debug message equals
                                                                // "cancelled" ignoring case is replaced with the
                                                                // token-specific cancellation message, keeping the
                                                                // code; other failures pass through unchanged.
                                                                if (failure.getResponseCode() == 1
                                                                        && failure.getDebugMessage().equalsIgnoreCase("cancelled")
                                                                ) {
                                                                    fixedUpFailure = getUserCancelledError
                                                                            .get()
                                                                            .toBillingResult(failure.getResponseCode());
                                                                } else {
                                                                    fixedUpFailure = failure;
                                                                }
                                                                getListener().onPurchasesUpdated(fixedUpFailure, null);
                                                                // Every code-1 failure, rewritten or not, also fires
                                                                // the cancelled event listener after
                                                                // onPurchasesUpdated has been called.
                                                                if (failure.getResponseCode() == 1) {
                                                                    if (eventListeners != null && eventListeners.getCancelledListener() != null) {
                                                                        eventListeners.getCancelledListener().onCancelled();
                                                                    }
                                                                }
                                                            },
                                                            (pair) -> {
                                                                // The pair is unpacked here; the invoice is needed
                                                                // only for the log line when no purchase is
                                                                // reported.
                                                                final var purchases = pair.second;
                                                                final Server.OrderStatusInfo.Invoice invoice = pair.first;
                                                                // An empty list comes from a completed invoice with
                                                                // no order ID and placeholders turned off;
                                                                // onPurchasesUpdated is skipped and only a log line
                                                                // is written, but the completed listener below still
                                                                // fires.
                                                                if (!purchases.isEmpty()) {
                                                                    getListener().onPurchasesUpdated(BillingResultHelper.OK, purchases);
                                                                } else {
                                                                    Logger.info(
                                                                            "[LaunchBillingFlow] Payment was successful, the result came without a valid order ID and will likely be handled on the developer's backend (invoice_id=%d)",
                                                                            invoice.getInvoiceId()
                                                                    );
                                                                }

                                                                if (eventListeners != null && eventListeners.getCompletedListener() != null) {
                                                                    eventListeners.getCompletedListener().onCompleted();
                                                                }
                                                            }
                                                    );
                                                });
                                    });
                                },
                                threadPool.getExecutorService()
                        );
                    });
                },
                threadPool.getExecutorService()
        );

        // OK here means only that the flow has started; the actual outcome arrives later through
        // onPurchasesUpdated and the event listeners.
        return BillingResultHelper.OK;
    }

    // Launches a billing (payment) flow using an order created from a given SKU
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams billingFlowParams) {
        // A closed client answers SERVICE_DISCONNECTED synchronously and no order is created.
        if (getBillingConnectionStateInternal().isClosed()) {
            return BillingResultHelper.SERVICE_DISCONNECTED;
        }

        final var skuDetailsParamsList = billingFlowParams.productDetailsParamsList;

        // Exactly one product is accepted: an empty list returns EMPTY_SKU_LIST and two or more
        // return MULTI_ITEM_PURCHASES_UNSUPPORTED, both before any authentication.
        if (skuDetailsParamsList.isEmpty()) {
            return BillingResultHelper.EMPTY_SKU_LIST;
        }

        if (skuDetailsParamsList.size() > 1) {
            return BillingResultHelper.MULTI_ITEM_PURCHASES_UNSUPPORTED;
        }

        // Config sections are read once, so order creation, the intent and the status polling all
        // use the same settings for this flow.
        final ConfigWithoutIntegration.Common commonConfig = getConfig().getCommon();
        final ConfigWithoutIntegration.Payments paymentsConfig = getConfig().getPayments();
        final StartStopWatch watch = commonConfig.isDebugEnabled() ? new StartStopWatch() : null;

        final boolean sandboxEnabled = commonConfig.isSandboxEnabled();
        final var skuDetailsParams = skuDetailsParamsList.get(0);
        final var productDetails = skuDetailsParams.getProductDetails();

        // Price details are formatted only when DEBUG logging is allowed; a product without
        // one-time offer details prints n/a for each price field.
        if (Logger.isAllowed(LogLevel.DEBUG)) {
            final var oneTimePurchaseOfferDetails = Optional.ofNullable(productDetails.getOneTimePurchaseOfferDetails());
            Logger.debug(
                    "[LaunchBillingFlow] Sandbox: %b\n\tSku: %s\n\tPrice: %s\n\tCurrency: %s\n\tPriceMicros: %s",
                    sandboxEnabled,
                    productDetails.getProductId(),
                    oneTimePurchaseOfferDetails.map((v) -> v.getFormattedPrice()).orElse("n/a"),
                    oneTimePurchaseOfferDetails.map((v) -> v.getPriceCurrencyCode()).orElse("n/a"),
                    oneTimePurchaseOfferDetails.map((v) -> v.getFullPriceAmountMicros()).map(String::valueOf).orElse("n/a")
            );
        }

        // Same role as in the token flow, but the message names the product ID instead of the
        // token.
        final Supplier<Error> getUserCancelledError = () -> Error.of("Payment flow has been cancelled (sku=%s)", productDetails.getProductId());

        // A canceller already triggered returns code 1 at once, before authentication or order
        // creation.
        final BillingFlowCanceller canceller = billingFlowParams.getCanceller();
        if (canceller != null && canceller.isCancelled()) {
            return getUserCancelledError.get().toBillingResult(1);
        }

        // Bridges the caller's canceller to the retry scheduler, so cancelling the flow also
        // cancels pending order-creation retries and the status poll.
        final AsyncRetryScheduler.Canceller retryCanceller = Optional.ofNullable(canceller)
                .map((anything) -> {
                    final AsyncRetryScheduler.Canceller c = new AsyncRetryScheduler.Canceller();
                    canceller.setCallback(c::cancel);
                    return c;
                })
                .orElse(null);

        // Authentication is chained with order creation: flatMapRight runs createOrderAsync only
        // after a successful authentication, and an authentication failure passes straight to the
        // main-thread stage.
        final CompletableFuture<Either<BillingResult, AuthPayload>> authFuture =
                authenticateAsync((watch != null) ? (w) -> w.stop("[LaunchBillingFlow] Authenticated", Logger::verbose) : null);

        FutureUtils.ifCompleted(
                FutureUtils.flatMapRight(
                        authFuture,
                        (authData) -> {
                            final IBillingConnectionStatePrivonor innerConnectionState = getBillingConnectionStateInternal();
                            // Order creation needs the authenticated state's store manager; any
                            // other state yields a wrong-state failure, logged only when the
                            // client is not closed so a shutdown stays quiet.
                            if (innerConnectionState instanceof BillingConnectionStatePrivonor.IAuthenticated) {
                                final BillingConnectionStatePrivonor.IAuthenticated authConnectionState = (BillingConnectionStatePrivonor.IAuthenticated) innerConnectionState;
                                // The adjusted activity kind is chosen before order creation
                                // because the order's browser type and the later intent must
                                // agree.
                                final ConfigWithoutIntegration.Payments.Activity paymentActivity = ActivityUtils.adjustForOptimalActivity(activity, paymentsConfig.getActivity());
                                // Order creation runs under the create-order retry profile with
                                // the caller's canceller; each attempt calls createOrderAsync
                                // afresh, so options are rebuilt per attempt.
                                return FutureUtils.runWithRetry(
                                        () -> {
                                            return createOrderAsync(
                                                    billingFlowParams,
                                                    skuDetailsParams,
                                                    getContext(),
                                                    authData.authenticatorWithToken,
                                                    commonConfig,
                                                    paymentsConfig,
                                                    paymentActivity,
                                                    authConnectionState.getStoreManager(),
                                                    threadPool,
                                                    (watch != null) ? (w) -> w.stop("[LaunchBillingFlow] Formed an order", Logger::verbose) : null
                                            );
                                        },
                                        AsyncRetryScheduler.RetryPolicy.fromRetryPolicies(
                                                commonConfig.getRetryPolicies(),
                                                RetryPolicies::getCreateOrderRetryProfileOverride,
                                                RetryProfile::getDefault
                                        ),
                                        retryCanceller,
                                        threadPool.getExecutorService()
                                );
                            } else {
                                // The wrong-state result is built before the closed check so it is
                                // returned even when logging is skipped.
                                final BillingResult result = BillingResult.forWrongState(
                                        "LaunchBillingFlow",
                                        BillingConnectionStatePrivonor.IAuthenticated.getStaticName(),
                                        innerConnectionState
                                );
                                innerConnectionState.ifNotClosed(() -> {
                                    Logger.errorD(result.toString());
                                });
                                return FutureUtils.completedAsLeft(result);
                            }
                        },
                        threadPool.getExecutorService()
                ),
                (either) -> {
                    // Everything after order creation runs on the main thread, where the proxy
                    // activity is opened.
                    scheduleOnMainThread(() -> {
                        // The final stage calls no listener at all for an empty optional, not even
                        // the completed listener; only a present list reaches onPurchasesUpdated.
                        final CompletableFuture<
                                Either<
                                        BillingResult,
                                        // An empty optional means there's nothing to report
                                        Optional<List<Purchase>>>> purchasesFuture = new CompletableFuture<>();
                        // Read here on the main thread and shared by the proxy callbacks and the
                        // final stage of this flow.
                        final ConfigWithoutIntegration.Payments.EventListeners eventListeners = paymentsConfig.getEventListeners();

                        either.voidFold(
                                (failure) -> {
                                    // A failed authentication or order creation goes straight to
                                    // the final stage; no proxy activity is opened.
                                    FutureUtils.completeAsLeft(purchasesFuture, failure);
                                },
                                (orderInfo) -> {
                                    // The log shows the order ID and its token, which the payment
                                    // intent uses as the access token.
                                    Logger.debug(
                                            "Created an order for a product (sku=%s order_id=%d access_token=%s)",
                                            orderInfo.skuNe,
                                            orderInfo.orderId,
                                            orderInfo.accessToken
                                    );

                                    // The state is checked again after order creation, because the
                                    // client may have been closed or lost authentication while the
                                    // order was being created.
                                    final IBillingConnectionStatePrivonor innerConnectionState = getBillingConnectionStateInternal();
                                    if (innerConnectionState.isAuthenticated()) {
                                        final BillingConnectionStatePrivonor.IAuthenticated authConnectionState =
                                                (BillingConnectionStatePrivonor.IAuthenticated) connectionState;
                                        // The purchase manager, event-based or inventory-based
                                        // depending on the events config read during
                                        // authentication, turns a completed payment result into
                                        // purchases.
                                        final PrivonorPurchaseManager purchaseManager = authConnectionState.getPurchaseManager();
                                        // Same loaded-listener wrapper as the token flow: onLoaded
                                        // is posted to the main thread for every finished, failed
                                        // or aborted page load.
                                        final Optional<NavigationEventManager.IEventListener> maybeNavigationEventListener = Optional.ofNullable(eventListeners)
                                                .flatMap((x) -> Optional.ofNullable(x.getLoadedListener()))
                                                .map((l) -> {
                                                    return (NavigationEventManager.IEventListener) (e) -> {
                                                        if (e instanceof NavigationEvent.LoadingFinished
                                                                || e instanceof NavigationEvent.LoadingFailed
                                                                || e instanceof NavigationEvent.LoadingAborted) {
                                                            scheduleOnMainThread(l::onLoaded);
                                                        }
                                                    };
                                                });

                                        try {
                                            // The proxy's callbacks carry the opened activity and,
                                            // when it closes, the payment activity's result for
                                            // this order.
                                            ProxyActivity.open(
                                                    activity,
                                                    new ProxyActivity.IListener() {
                                                        @Override
                                                        public void onProxyActivityOpened(Activity activity2) {
                                                            Logger.debug(
                                                                    "Starting a proxy activity for payment (order_id=%d accessToken=%s activity=%s)",
                                                                    orderInfo.orderId,
                                                                    orderInfo.accessToken,
                                                                    orderInfo.activity
                                                            );
                                                            // Notifies the loaded listener once loading is over
                                                            maybeNavigationEventListener.ifPresent(NavigationEventManager::addListener);

                                                            // The access token comes from the created order;
                                                            // unlike the token flow, no warm-up intent is built
                                                            // first.
                                                            final XPayments.IntentBuilder paymentIntentBuilder =
                                                                    XPayments.createIntentBuilder(activity2)
                                                                            .accessToken(orderInfo.accessToken)
                                                                            .isSandbox(sandboxEnabled);

                                                            // Redirect scheme and host follow the same rules as
                                                            // in the token flow, so both flows redirect to the
                                                            // same default.
                                                            final RedirectUrl redirectUrl = makePaymentRedirectUrl(activity2, paymentsConfig);

                                                            if (redirectUrl.scheme != null) {
                                                                paymentIntentBuilder.setRedirectUriScheme(redirectUrl.scheme);
                                                            }
                                                            if (redirectUrl.host != null) {
                                                                paymentIntentBuilder.setRedirectUriHost(redirectUrl.host);
                                                            }

                                                            // Activity type, system-browser flag and TWA image
                                                            // come from the activity stored in the order, the
                                                            // same one createOrderAsync turned into the browser
                                                            // type.
                                                            paymentIntentBuilder.setActivityType(ActivityUtils.convActivityToActivityType(orderInfo.activity));
                                                            paymentIntentBuilder.setForceSystemBrowser(orderInfo.activity.isSystem());
                                                            // Same integer mapping as the token flow: 0 gives
                                                            // PORTRAIT, 1 gives LANDSCAPE, any other value or
                                                            // null passes null.
                                                            paymentIntentBuilder.setActivityOrientationLock(
                                                                    Optional.ofNullable(paymentsConfig.getActivityOrientationLock())
                                                                            .flatMap((x) -> {
                                                                                switch (x) {
                                                                                    case 0:
                                                                                        return Optional.of(ActivityOrientationLock.PORTRAIT);
                                                                                    case 1:
                                                                                        return Optional.of(ActivityOrientationLock.LANDSCAPE);
                                                                                    default:
                                                                                        return Optional.empty();
                                                                                }
                                                                            })
                                                                            .orElse(null)
                                                            );
                                                            paymentIntentBuilder.setTrustedWebActivityImage(
                                                                    orderInfo.activity.mapIfTrustedWebActivity(ActivityUtils::convertTWAActivityToImage)
                                                            );

                                                            // Started with RC_PRIVONOR_PAYMENT so the close
                                                            // callback can tell this result apart from any other
                                                            // activity result.
                                                            activity2.startActivityForResult(
                                                                    paymentIntentBuilder.build(),
                                                                    RC_PRIVONOR_PAYMENT
                                                            );

                                                            // Fired right after the payment activity is started,
                                                            // before its page loads.
                                                            if (eventListeners != null && eventListeners.getOpenedListener() != null) {
                                                                scheduleOnMainThread(() -> eventListeners.getOpenedListener().onOpened());
                                                            }
                                                        }

                                                        @Override
                                                        public void onProxyActivityClosed(@Nullable ProxyActivity.Result result) {
                                                            // As in the token flow, a null result still leads to
                                                            // a server check, and only a mismatched request code
                                                            // fails directly.
                                                            if (result == null || result.getRequestCode() == RC_PRIVONOR_PAYMENT) {
                                                                if (result != null) {
                                                                    final XPayments.Result xResult;
                                                                    Logger.debug("Proxy activity received a payment result (resultCode=%d resultData=%s)", result.getCode(), result.getData());
                                                                    xResult = XPayments.Result.fromResultIntent(result.getData());
                                                                    // Built once here and reused by both the cancelled
                                                                    // and the unknown-status server checks below.
                                                                    final AsyncRetryScheduler.RetryPolicy retryPolicy = AsyncRetryScheduler.RetryPolicy.fromRetryPolicies(
                                                                            commonConfig.getRetryPolicies(),
                                                                            RetryPolicies::getPendingOrderStatusQueryRetryProfileOverride,
                                                                            RetryProfile::getDefault
                                                                    );
                                                                    // A COMPLETED result is trusted locally: the
                                                                    // purchase manager builds purchases without polling
                                                                    // the server, and when it returns no outcome the
                                                                    // flow completes with an empty optional and no
                                                                    // listener call.
                                                                    if (xResult.getStatus() == XPayments.Status.COMPLETED) {
                                                                        final Either<BillingResult, Optional<List<Purchase>>> paymentFlowResult =
                                                                                purchaseManager.completeBillingFlow(
                                                                                                xResult,
                                                                                                orderInfo,
                                                                                                BillingClientImplPrivonor::createBillingFlowResult
                                                                                        )
                                                                                        .map((x) -> x.mapRight(Optional::of))
                                                                                        .orElseGet(() -> Either.right(Optional.empty()));
                                                                        // Completing before the debug log keeps the log from
                                                                        // delaying the result; later completions of this
                                                                        // future have no effect.
                                                                        purchasesFuture.complete(paymentFlowResult);
                                                                        Logger.debug(
                                                                                "Payment activity has closed with `completed` (sku=%s order_id=%d)",
                                                                                orderInfo.skuNe.toString(),
                                                                                orderInfo.orderId
                                                                        );
                                                                    } else if (xResult.getStatus() == XPayments.Status.CANCELLED) {
                                                                        // The cancellation is double-checked with the server
                                                                        final Long expectedInvoiceId = MiscUtils.extractInvoiceIdFromResult(xResult).orElse(null);
                                                                        // The invoice ID from the cancelled result narrows
                                                                        // the server check to that invoice; if the server
                                                                        // reports it DONE, the purchase is reported despite
                                                                        // the local cancellation.
                                                                        if (Logger.isAllowed(LogLevel.DEBUG)) {
                                                                            Logger.debug(
                                                                                    "Payment activity has closed with `canceled`, but will double-check with the server (sku=%s order_id=%s expected_invoice_id=%s)",
                                                                                    orderInfo.skuNe,
                                                                                    orderInfo.orderId,
                                                                                    Optional.ofNullable(expectedInvoiceId).map(String::valueOf).orElse("n/a")
                                                                            );
                                                                        }
                                                                        // checkOrderStatusAsync maps DONE to a signed
                                                                        // purchase and every other final status to a code-1
                                                                        // failure; its list is wrapped in a present
                                                                        // optional, so a successful check always reaches the
                                                                        // listener.
                                                                        FutureUtils.ifCompleted(
                                                                                checkOrderStatusAsync(
                                                                                        orderInfo,
                                                                                        expectedInvoiceId,
                                                                                        sandboxEnabled,
                                                                                        retryPolicy,
                                                                                        retryCanceller,
                                                                                        threadPool
                                                                                ),
                                                                                (x) -> purchasesFuture.complete(x.mapRight(Optional::of)),
                                                                                threadPool.getExecutorService()
                                                                        );
                                                                    } else {
                                                                        // Any other local status falls back to a server
                                                                        // check without an expected invoice ID, taking the
                                                                        // first final invoice of the order.
                                                                        Logger.debug(
                                                                                "Payment activity didn't return any result, will check order status with the server (sku=%s order_id=%d)..",
                                                                                orderInfo.skuNe,
                                                                                orderInfo.orderId
                                                                        );
                                                                        FutureUtils.ifCompleted(
                                                                                checkOrderStatusAsync(
                                                                                        orderInfo,
                                                                                        null,
                                                                                        sandboxEnabled,
                                                                                        retryPolicy,
                                                                                        retryCanceller,
                                                                                        threadPool
                                                                                ),
                                                                                (x) -> purchasesFuture.complete(x.mapRight(Optional::of)),
                                                                                threadPool.getExecutorService()
                                                                        );
                                                                    }
                                                                } else {
                                                                    // No result at all: the order status is still
                                                                    // polled, with no expected invoice ID, under the
                                                                    // pending-order-status policy.
                                                                    Logger.debug(
                                                                            "Payments activity closed unexpectedly, checking order status with the server (sku=%s order_id=%d)..",
                                                                            orderInfo.skuNe,
                                                                            orderInfo.orderId
                                                                    );
                                                                    final AsyncRetryScheduler.RetryPolicy retryPolicy = AsyncRetryScheduler.RetryPolicy.fromRetryPolicies(
                                                                            commonConfig.getRetryPolicies(),
                                                                            RetryPolicies::getPendingOrderStatusQueryRetryProfileOverride,
                                                                            RetryProfile::getDefault
                                                                    );
                                                                    FutureUtils.ifCompleted(
                                                                            checkOrderStatusAsync(
                                                                                    orderInfo,
                                                                                    null,
                                                                                    sandboxEnabled,
                                                                                    retryPolicy,
                                                                                    retryCanceller,
                                                                                    threadPool
                                                                            ),
                                                                            (x) -> purchasesFuture.complete(x.mapRight(Optional::of)),
                                                                            threadPool.getExecutorService()
                                                                    );
                                                                }
                                                            } else {
                                                                Logger.errorD(
                                                                        "Payments activity returned an unexpected request code (expected=%d actual=%d sku=%s order_id=%d)",
                                                                        RC_PRIVONOR_PAYMENT,
                                                                        result.getRequestCode(),
                                                                        orderInfo.skuNe,
                                                                        orderInfo.orderId
                                                                );

                                                                // The code here is 6, not 1, so the final stage does
                                                                // not call the cancelled listener for a foreign
                                                                // request code.
                                                                FutureUtils.completeAsLeft(purchasesFuture, BillingResult.create(
                                                                        6,
                                                                        "Payments activity closed unexpectedly (unexpected request code)"
                                                                ));

                                                                // Early removal and return so the shared removal at
                                                                // the end of this callback does not run a second
                                                                // time.
                                                                maybeNavigationEventListener.ifPresent(NavigationEventManager::removeListener);
                                                                return; // prevent the unregistration from happening twice
                                                            }

                                                            maybeNavigationEventListener.ifPresent(NavigationEventManager::removeListener);
                                                        }
                                                    }
                                            );
                                        } catch (Exception e) {
                                            // Opening the proxy can throw; the listener is removed
                                            // and the flow fails with code 6 and the exception
                                            // attached.
                                            Logger.errorD("Failed to start a proxy activity for payment flow: ", e);

                                            maybeNavigationEventListener.ifPresent(NavigationEventManager::removeListener);

                                            FutureUtils.completeAsLeft(
                                                    purchasesFuture,
                                                    BillingResult.create(
                                                            6,
                                                            "Failed to start payment flow",
                                                            e
                                                    )
                                            );
                                        }
                                    } else {
                                        // Authentication held but the state changed before the
                                        // screen opened; the wrong-state result names the actual
                                        // state.
                                        FutureUtils.completeAsLeft(
                                                purchasesFuture,
                                                BillingResult.forWrongState(
                                                        "LaunchBillingFlow",
                                                        BillingConnectionStatePrivonor.IAuthenticated.getStaticName(),
                                                        innerConnectionState
                                                )
                                        );
                                    }
                                }
                        );

                        // Final stage: stops the total timer and, on the main thread, reports only
                        // if the client is still open.
                        FutureUtils.ifCompleted(
                                purchasesFuture,
                                (result) -> {
                                    if (watch != null) {
                                        watch.stop("[LaunchBillingFlow] Total", Logger::verbose);
                                    }

                                    scheduleOnMainThread(() -> {
                                        getBillingConnectionStateInternal()
                                                .ifNotClosed(() -> {
                                                    result.voidFold(
                                                            (failure) -> {
                                                                final BillingResult fixedUpFailure;
                                                                // A code-1 failure whose debug message equals
                                                                // "cancelled" ignoring case gets the SKU-specific
                                                                // cancellation message with the same code.
                                                                if (failure.getResponseCode() == 1
                                                                        && failure.getDebugMessage().equalsIgnoreCase("cancelled")
                                                                ) {
                                                                    fixedUpFailure = getUserCancelledError
                                                                            .get()
                                                                            .toBillingResult(failure.getResponseCode());
                                                                } else {
                                                                    fixedUpFailure = failure;
                                                                }
                                                                getListener().onPurchasesUpdated(fixedUpFailure, null);
                                                                // Any code-1 failure fires the cancelled listener
                                                                // after onPurchasesUpdated, whether or not its
                                                                // message was rewritten.
                                                                if (failure.getResponseCode() == 1) {
                                                                    if (eventListeners != null && eventListeners.getCancelledListener() != null) {
                                                                        eventListeners.getCancelledListener().onCancelled();
                                                                    }
                                                                }
                                                            },
                                                            (purchasesOptional) -> {
                                                                // An empty optional ends the flow silently; only a
                                                                // present list triggers onPurchasesUpdated followed
                                                                // by the completed listener.
                                                                purchasesOptional.ifPresent((purchases) -> {
                                                                    getListener().onPurchasesUpdated(BillingResultHelper.OK, purchases);

                                                                    if (eventListeners != null && eventListeners.getCompletedListener() != null) {
                                                                        eventListeners.getCompletedListener().onCompleted();
                                                                    }
                                                                });
                                                            }
                                                    );
                                                });
                                    });
                                },
                                threadPool.getExecutorService()
                        );
                    });
                },
                threadPool.getExecutorService()
        );

        // OK means the flow started; the purchase result arrives later through the listener.
        return BillingResultHelper.OK;
    }

    @Override
    public void acknowledgePurchase(
            @NonNull AcknowledgePurchaseParams acknowledgePurchaseParams,
            @NonNull AcknowledgePurchaseResponseListener listener
    ) {
        // Acknowledgement is not supported; the listener is still answered with NOT_SUPPORTED on
        // the main thread, whatever the connection state.
        scheduleOnMainThread(() -> {
            listener.onAcknowledgePurchaseResponse(BillingResultHelper.NOT_SUPPORTED);
        });
    }

    @Override
    public void consumeAsync(
            @NonNull ConsumeParams consumeParams,
            @NonNull ConsumeResponseListener listener
    ) {
        // A closed client returns without ever calling the listener.
        if (getBillingConnectionStateInternal().isClosed()) {
            return;
        }

        // Stopwatch only in debug mode; every stop below checks it for null.
        final StartStopWatch watch = getConfig().getCommon().isDebugEnabled() ? new StartStopWatch() : null;

        FutureUtils.ifCompleted(
                FutureUtils.flatMapRight(
                        authenticateAsync(
                                (watch != null) ? (w) -> w.stop("[Consume] Authenticated", Logger::verbose) : null
                        ),
                        (authData) -> {
                            // Assigned exactly once inside the lock, by whichever branch applies.
                            final CompletableFuture<Either<BillingResult, DecodedPurchaseToken>> future;

                            // The state is read and the consume call started under the lock, so
                            // other synchronized sections cannot replace the state between the
                            // check and its use.
                            synchronized (this) {
                                final IBillingConnectionStatePrivonor connectionState = getBillingConnectionStateInternal();
                                if (connectionState instanceof BillingConnectionStatePrivonor.IAuthenticated) {
                                    // The token is decoded first: a parse error fails the consume,
                                    // and a token that decodes to nothing fails with a message
                                    // asking for a valid token.
                                    future = DecodedPurchaseTokenPrivonor.parse(consumeParams.getPurchaseToken())
                                            .fold(
                                                    (failure) -> {
                                                        return FutureUtils.completedAsLeft(failure.toBillingResult());
                                                    },
                                                    (decodedPurchaseToken) -> {
                                                        return OptionalUtils.fold(
                                                                decodedPurchaseToken,
                                                                (privonorDecodedPurchaseToken) -> {
                                                                    Logger.debug("[Consume] Decoded a purchase token: (%s)", privonorDecodedPurchaseToken);
                                                                    // Consumption uses this authentication's token, the
                                                                    // consume-purchases retry profile and the thread
                                                                    // pool; the decoded token tells the purchase manager
                                                                    // which purchase to consume.
                                                                    return ((BillingConnectionStatePrivonor.IAuthenticated) connectionState)
                                                                            .getPurchaseManager()
                                                                            .consume(
                                                                                    authData.authenticatorWithToken.authToken,
                                                                                    consumeParams,
                                                                                    privonorDecodedPurchaseToken,
                                                                                    AsyncRetryScheduler.RetryPolicy.fromRetryPolicies(
                                                                                            getConfig().getCommon().getRetryPolicies(),
                                                                                            RetryPolicies::getConsumePurchasesRetryProfileOverride,
                                                                                            RetryProfile::getDefault
                                                                                    ),
                                                                                    threadPool,
                                                                                    (watch != null) ? (w) -> w.stop("[Consume] Purchase manager consumption", Logger::verbose) : null
                                                                            );
                                                                },
                                                                () -> {
                                                                    return FutureUtils.completedAsLeft(
                                                                            Error.of(
                                                                                    "A valid purchase token is required for consumption"
                                                                            ).toBillingResult()
                                                                    );
                                                                }
                                                        );
                                                    }
                                            );
                                } else {
                                    // A state without a purchase manager yields a wrong-state
                                    // failure, logged only when the client is not closed.
                                    final BillingResult result = BillingResult.forWrongState(
                                            "Consume",
                                            BillingConnectionStatePrivonor.IAuthenticated.getStaticName(),
                                            connectionState
                                    );
                                    connectionState.ifNotClosed(() -> {
                                        Logger.errorD(result.toString());
                                    });
                                    future = FutureUtils.completedAsLeft(result);
                                }
                            }

                            return future;
                        },
                        threadPool.getExecutorService()
                ),
                (either) -> {
                    if (watch != null) {
                        watch.stop("[Consume] Total", Logger::verbose);
                    }

                    // Results go to the main thread and are dropped if the client was closed while
                    // consuming.
                    scheduleOnMainThread(() -> {
                        getBillingConnectionStateInternal()
                                .ifNotClosed(() -> {
                                    either.voidFold(
                                            (failure) -> {
                                                listener.onConsumeResponse(failure, null);
                                            },
                                            (purchaseToken) -> {
                                                // On success the listener receives the caller's
                                                // original token string, not the decoded value
                                                // produced by the purchase manager.
                                                listener.onConsumeResponse(BillingResultHelper.OK, consumeParams.getPurchaseToken());
                                            }
                                    );
                                });
                    });
                },
                threadPool.getExecutorService()
        );
    }

    @Override
    public void validateAsync(
            @NonNull ValidateParams validateParams,
            @NonNull ValidateResponseListener listener
    ) {
        // A closed client returns without calling the listener.
        if (getBillingConnectionStateInternal().isClosed()) {
            return;
        }

        final StartStopWatch watch = getConfig().getCommon().isDebugEnabled() ? new StartStopWatch() : null;

        // Filled by the executor task below and read by the listener stage at the end of the
        // method.
        final CompletableFuture<Either<BillingResult, String>> futureResult = new CompletableFuture<>();

        // Runs on the executor without calling authenticateAsync, so validation works only once an
        // earlier call has authenticated the client; otherwise it fails with a wrong-state result.
        CompletableFuture.runAsync(
                () -> {
                    // Decoding and the order-ID extraction are chained, so any failing step
                    // becomes one Error that is converted to a BillingResult below.
                    DecodedPurchaseTokenPrivonor.parse(validateParams.getPurchaseToken())
                            .flatMapRight(
                                    (decodedPurchaseTokenOptional) -> {
                                        return OptionalUtils.fold(
                                                decodedPurchaseTokenOptional,
                                                (decodedPurchaseToken) -> {
                                                    // A decoded token without an original order ID
                                                    // cannot be validated; the order ID and the decoded
                                                    // token travel on together to the query step.
                                                    return Either.ofOptional(
                                                            decodedPurchaseToken.getOriginalOrderId(),
                                                            () -> Error.of(
                                                                    "Purchase doesn't have the original order ID associated with it (purchaseToken=%s)",
                                                                    validateParams.getPurchaseToken()
                                                            )
                                                    ).mapRight((orderId) -> Pair.create(orderId, decodedPurchaseToken));
                                                },
                                                () -> {
                                                    return Either.left(
                                                            Error.of("A valid purchase token is required for validation")
                                                    );
                                                }
                                        );
                                    }
                            )
                            .voidFold(
                                    (failure) -> {
                                        FutureUtils.completeAsLeft(futureResult, failure.toBillingResult());
                                    },
                                    (pair) -> {
                                        final Long orderId = pair.first;
                                        final DecodedPurchaseTokenPrivonor decodedPurchaseToken = pair.second;

                                        // The state is read once here; only an authenticated state
                                        // carries the store manager used to query the order.
                                        final IBillingConnectionStatePrivonor connectionState = getBillingConnectionStateInternal();
                                        if (connectionState.isAuthenticated()) {
                                            try {
                                                // A separate stopwatch times only the order query,
                                                // created only when debug timing is on.
                                                final StartStopWatch watch2 = (watch != null) ? new StartStopWatch() : null;
                                                // queryOrderAsync failures are logged and reported
                                                // with a generic validation error that names the
                                                // token.
                                                FutureUtils.voidFold(
                                                        ((BillingConnectionStatePrivonor.IAuthenticated) connectionState)
                                                                .getStoreManager()
                                                                .queryOrderAsync(orderId),
                                                        (failure) -> {
                                                            Logger.errorD(failure);
                                                            FutureUtils.completeAsLeft(
                                                                    futureResult,
                                                                    Error.of(
                                                                            "Failed to validate a purchase (purchaseToken=%s)",
                                                                            validateParams.getPurchaseToken()
                                                                    ).toBillingResult()
                                                            );
                                                        },
                                                        (response) -> {
                                                            if (watch2 != null) {
                                                                watch2.stop("[Validate] XStore order status", Logger::verbose);
                                                            }

                                                            // Only PAID or DONE validates; a null or any other
                                                            // status fails with code 8. Example: an order
                                                            // reporting PAID completes with the caller's token
                                                            // unchanged, while the same order reporting another
                                                            // status fails naming its SKU and original order ID.
                                                            if (Optional.ofNullable(response.getStatus())
                                                                    .filter((statusV) -> {
                                                                        return (statusV == OrderResponse.Status.PAID || statusV == OrderResponse.Status.DONE);
                                                                    })
                                                                    .isPresent()
                                                            ) {
                                                                FutureUtils.completeAsRight(futureResult, validateParams.getPurchaseToken());
                                                            } else {
                                                                FutureUtils.completeAsLeft(
                                                                        futureResult,
                                                                        Error.of(
                                                                                "The specified purchase couldn't be validated (sku=%s originalOrderId=%s)",
                                                                                decodedPurchaseToken.getSku(),
                                                                                orderId
                                                                        ).toBillingResult(8)
                                                                );
                                                            }
                                                        },
                                                        threadPool.getExecutorService()
                                                );
                                            } catch (Exception e) {
                                                // Exceptions thrown synchronously while starting the
                                                // query become a failure result instead of escaping
                                                // the executor task and leaving futureResult
                                                // incomplete.
                                                final Error error = Error.of(
                                                        e,
                                                        "Failed to validate a purchase (purchaseToken=%s)",
                                                        validateParams.getPurchaseToken()
                                                );
                                                Logger.errorD(error);
                                                FutureUtils.completeAsLeft(futureResult, error.toBillingResult());
                                            }
                                        } else {
                                            // Reached when the client has not authenticated yet or
                                            // lost authentication; the listener gets a wrong-state
                                            // result.
                                            FutureUtils.completeAsLeft(
                                                    futureResult,
                                                    BillingResult.forWrongState(
                                                            "Validate",
                                                            BillingConnectionStatePrivonor.IAuthenticated.getStaticName(),
                                                            connectionState
                                                    )
                                            );
                                        }
                                    }
                            );
                },
                threadPool.getExecutorService()
        );

        FutureUtils.ifCompleted(
                futureResult,
                (result) -> {
                    if (watch != null) {
                        watch.stop("[Validate] Total", Logger::verbose);
                    }

                    // Delivered on the main thread and dropped if the client was closed while
                    // validating.
                    scheduleOnMainThread(() -> {
                        getBillingConnectionStateInternal().ifNotClosed(() -> {
                            result.voidFold(
                                    (failure) -> {
                                        listener.onValidateResponse(failure, null);
                                    },
                                    (purchaseToken) -> {
                                        listener.onValidateResponse(BillingResultHelper.OK, purchaseToken);
                                    }
                            );
                        });
                    });
                },
                threadPool.getExecutorService()
        );
    }

    // Ends the client connection and shuts down the executor service
    @Override
    public void endConnection() {
        final ExecutorService executorService;
        // The state switch and the executor lookup happen under the lock; shutdownNow runs after
        // the lock is released.
        synchronized (this) {
            final IBillingConnectionStatePrivonor connectionState = getBillingConnectionStateInternal();
            // Only a state that is neither Closed nor Disconnected moves to Closed, so ending a
            // never-started client leaves it Disconnected; the executor is shut down in every
            // case.
            if (!connectionState.isClosed() && !connectionState.isDisconnected()) {
                // An authenticated state may own an event manager, which is shut down before the
                // state is replaced.
                if (connectionState instanceof BillingConnectionStatePrivonor.IAuthenticated) {
                    ((BillingConnectionStatePrivonor.IAuthenticated) connectionState)
                            .getEventManager()
                            .ifPresent(PrivonorEventManager::shutdown);
                    Logger.debug("Shutdown the event manager..");
                }
                setBillingConnectionState(BillingConnectionStatePrivonor.Closed.getInstance());
                Logger.debug("Switched to '" + getBillingConnectionStateInternal() + "'");
            }
            executorService = threadPool.getExecutorService();
        }
        // shutdownNow attempts to stop running tasks and drops queued ones, so continuations still
        // waiting on this executor never run.
        executorService.shutdownNow();
    }

    @Override
    public void getBillingConfigAsync(
            @NonNull GetBillingConfigParams getBillingConfigParams,
            @NonNull BillingConfigResponseListener listener
    ) {
        // Billing config is not supported; the listener gets NOT_SUPPORTED with null config on the
        // main thread.
        scheduleOnMainThread(() -> {
            listener.onBillingConfigResponse(BillingResultHelper.NOT_SUPPORTED, null);
        });
    }

    @Override
    public void queryProductDetailsAsync(
            @NonNull QueryProductDetailsParams queryProductDetailsParams,
            @NonNull ProductDetailsResponseListener listener
    ) {
        // A closed client returns without calling the listener.
        if (getBillingConnectionStateInternal().isClosed()) {
            return;
        }

        final ConfigWithoutIntegration.Common commonConfig = getConfig().getCommon();
        final StartStopWatch watch = commonConfig.isDebugEnabled() ? new StartStopWatch() : null;

        // An authentication failure goes straight to the listener on the main thread; on success
        // the request bookkeeping below runs on the executor.
        FutureUtils.voidFold(
                authenticateAsync(
                        (watch != null) ? (w) -> w.stop("[QueryProductDetails] Authenticated", Logger::verbose) : null
                ),
                (failure) -> {
                    scheduleOnMainThread(() -> {
                        getBillingConnectionStateInternal().ifNotClosed(() -> {
                            listener.onProductDetailsResponse(failure, null);
                        });
                    });
                },
                (authData) -> {
                    // The signature identifies equal queries and is the key of the per-state
                    // request cache.
                    final QueryProductDetailsParams.Signature signature = queryProductDetailsParams.getSignature();
                    // The cache is a plain HashMap, so every read and write of it in this method
                    // and in the completion handler happens inside synchronized(this).
                    synchronized (this) {
                        final IBillingConnectionStatePrivonor innerConnectionState = getBillingConnectionStateInternal();
                        final Optional<Either<
                                BillingConnectionStatePrivonor.AuthenticatedWithProducts,
                                QueryProductsDetailsRequest>> queryRequestResult;

                        // Three cases: products already being fetched for this state, where an
                        // identical pending request can be shared; authenticated without products,
                        // which starts the fetch; or any other state, which produces no request
                        // and a failure for the listener.
                        if (innerConnectionState instanceof BillingConnectionStatePrivonor.AuthenticatedWithProducts) {
                            final BillingConnectionStatePrivonor.AuthenticatedWithProducts productsConnectionState =
                                    (BillingConnectionStatePrivonor.AuthenticatedWithProducts) innerConnectionState;
                            final HashMap<QueryProductDetailsParams.Signature, QueryProductsDetailsRequest> productsRequests = productsConnectionState.productsRequests;
                            final @Nullable QueryProductsDetailsRequest cachedRequest = productsRequests.get(signature);
                            // Example: two calls with the same signature; the first builds and
                            // caches a request, the second finds it, stores a copy with its
                            // reference count raised by one, and waits on the same future.
                            if (cachedRequest != null) {
                                final QueryProductsDetailsRequest incCachedRequest = cachedRequest.withIncRefCount();
                                productsRequests.replace(signature, incCachedRequest);
                                queryRequestResult = Optional.of(Either.right(incCachedRequest));
                                Logger.debug(
                                        "Found an existing pending request for products details in the cache (signature=%s refCount=%d)",
                                        signature,
                                        incCachedRequest.refCount
                                );
                            } else {
                                // No identical request is pending, but the catalogue fetch already
                                // exists for this state; a new request will be built on that fetch
                                // future.
                                queryRequestResult = Optional.of(Either.left(productsConnectionState));
                                Logger.debug("No existing pending request for products details could be found in the cache (signature=%s)", signature);
                            }
                        } else if (innerConnectionState instanceof BillingConnectionStatePrivonor.Authenticated) {
                            final BillingConnectionStatePrivonor.Authenticated authConnectionState = (BillingConnectionStatePrivonor.Authenticated) innerConnectionState;

                            // The locale override wins; otherwise the device locale is used only
                            // when fallback is enabled, else no locale is sent with the item
                            // queries.
                            final Optional<LocaleInfo> localeInfo = OptionalUtils.or(commonConfig.getLocaleOverride(), () -> {
                                return OptionalUtils.of(
                                        commonConfig.isFallbackToDeviceLocale(),
                                        LocaleInfo::getDefault
                                );
                            });
                            // The whole catalogue is fetched once per authenticated state in pages
                            // of 50, under the query-products retry profile; the fetch future
                            // lives in the new AuthenticatedWithProducts state and is shared by
                            // every later product query of that state.
                            final BillingConnectionStatePrivonor.AuthenticatedWithProducts productsConnectionState =
                                    new BillingConnectionStatePrivonor.AuthenticatedWithProducts(
                                            authConnectionState,
                                            FutureUtils.runWithRetry(
                                                    () -> {
                                                        return fetchVirtualItemsAsync(
                                                                50,
                                                                localeInfo.orElse(null),
                                                                (offset, limit) -> {
                                                                    // Each page first checks the current state, so
                                                                    // paging stops at the next page once the client is
                                                                    // no longer authenticated.
                                                                    return checkIfAuthenticatedForPagedFetcher(
                                                                            offset,
                                                                            limit,
                                                                            getBillingConnectionStateInternal(),
                                                                            "QueryProductDetails"
                                                                    );
                                                                },
                                                                authConnectionState.getStoreManager(),
                                                                commonConfig.isFetchPersonalizedProductsOnly(),
                                                                commonConfig.isUseGeoLocaleOnProductQuery(),
                                                                threadPool,
                                                                (watch != null)
                                                                        ? (w) -> w.stop("[QueryProductDetails] Fetched virtual items", Logger::verbose)
                                                                        : null
                                                        );
                                                    },
                                                    AsyncRetryScheduler.RetryPolicy.fromRetryPolicies(
                                                            commonConfig.getRetryPolicies(),
                                                            RetryPolicies::getQueryProductsRetryProfileOverride,
                                                            RetryProfile::getDefault
                                                    ),
                                                    threadPool.getExecutorService()
                                            )
                                    );
                            // Later calls find AuthenticatedWithProducts and reuse its fetch
                            // future instead of starting another fetch.
                            setBillingConnectionState(productsConnectionState);
                            queryRequestResult = Optional.of(Either.left(productsConnectionState));

                            Logger.debug("Fetching virtual items from the server (request_signature=%s)", signature);
                        } else {
                            // Any other state is logged only at debug level, and only when not
                            // closed; the empty result leads to a generic code-6 failure for the
                            // listener.
                            innerConnectionState.ifNotClosed(() -> {
                                Logger.debug(
                                        MiscUtils.buildWrongConnectionStateErrorMessage(
                                                "[QueryProductDetails]",
                                                BillingConnectionStatePrivonor.IAuthenticated.getStaticName(),
                                                innerConnectionState
                                        )
                                );
                            });
                            queryRequestResult = Optional.empty();
                        }

                        OptionalUtils.voidFold(
                                queryRequestResult.map((it) -> {
                                    // A shared request passes through unchanged; otherwise a new
                                    // request is built from the state's fetch future and cached
                                    // under the signature.
                                    return it.getRightOr((productsConnectionState) -> {
                                        // Parsing into product details happens per request, so
                                        // different product lists reuse one catalogue fetch but do
                                        // their own matching.
                                        final var request = createQueryProductsDetailsRequest(
                                                queryProductDetailsParams,
                                                productsConnectionState.fetchedVirtualItemsFuture,
                                                commonConfig.isSkipNonExistentProductsOnQuery(),
                                                threadPool,
                                                (watch != null) ? (w) -> w.stop("[QueryProductDetails] Parsed virtual items", Logger::verbose) : null
                                        );

                                        // Stored under the signature so concurrent calls with an
                                        // equal signature share this parsed result.
                                        productsConnectionState.productsRequests.put(
                                                queryProductDetailsParams.getSignature(),
                                                request
                                        );

                                        Logger.debug("Created and cached a new unique product details request (signature=%s)", signature);

                                        return request;
                                    });
                                }),
                                (request) -> {
                                    // When the request finishes, its reference is released under
                                    // the lock before results are delivered.
                                    FutureUtils.ifCompleted(
                                            request.future,
                                            (result) -> {
                                                synchronized (this) {
                                                    // The state is checked again because it may have
                                                    // changed while waiting; a state without the cache
                                                    // has nothing to release.
                                                    if (getBillingConnectionStateInternal() instanceof BillingConnectionStatePrivonor.AuthenticatedWithProducts) {
                                                        final HashMap<QueryProductDetailsParams.Signature, QueryProductsDetailsRequest> productsRequests2 =
                                                                ((BillingConnectionStatePrivonor.AuthenticatedWithProducts) getBillingConnectionStateInternal()).productsRequests;
                                                        // The entry is looked up again by signature rather
                                                        // than using the captured request, because other
                                                        // callers may have replaced it with a copy holding a
                                                        // different count.
                                                        final var currentRequest = productsRequests2.get(signature);
                                                        if (currentRequest != null) {
                                                            // withDecRefCount returns the copy with one
                                                            // reference fewer, or nothing when none remain, in
                                                            // which case the entry is removed so the next query
                                                            // builds a fresh request.
                                                            OptionalUtils.voidFold(
                                                                    currentRequest.withDecRefCount(),
                                                                    (modifiedRequest) -> {
                                                                        productsRequests2.replace(signature, modifiedRequest);
                                                                        Logger.debug(
                                                                                "Removed reference to the products details request (signature=%s refCount=%d)",
                                                                                signature,
                                                                                modifiedRequest.refCount
                                                                        );
                                                                    },
                                                                    () -> {
                                                                        productsRequests2.remove(signature);
                                                                        Logger.debug("Removed the products details request from the cache (signature=%s)", signature);
                                                                    }
                                                            );
                                                        }
                                                    }
                                                }

                                                if (watch != null) {
                                                    watch.stop("[QueryProductDetails] Total", Logger::verbose);
                                                }

                                                // Results go to the main thread and are dropped if
                                                // the client was closed meanwhile.
                                                scheduleOnMainThread(() -> {
                                                    getBillingConnectionStateInternal().ifNotClosed(() -> {
                                                        result.voidFold(
                                                                (failure) -> {
                                                                    listener.onProductDetailsResponse(failure, null);
                                                                },
                                                                (productDetails) -> {
                                                                    listener.onProductDetailsResponse(BillingResultHelper.OK, productDetails);
                                                                }
                                                        );
                                                    });
                                                });
                                            },
                                            threadPool.getExecutorService()
                                    );
                                },
                                () -> {
                                    // No request could be created for the current state; the
                                    // listener gets a code-6 failure on the main thread unless the
                                    // client is closed.
                                    scheduleOnMainThread(() -> {
                                        getBillingConnectionStateInternal().ifNotClosed(() -> {
                                            listener.onProductDetailsResponse(
                                                    BillingResult.create(
                                                            6,
                                                            "Failed to create a product details query request"
                                                    ),
                                                    null
                                            );
                                        });
                                    });
                                }
                        );
                    }
                },
                threadPool.getExecutorService()
        );
    }

    @Override
    public void queryPurchaseHistoryAsync(
            @NonNull QueryPurchaseHistoryParams queryPurchaseHistoryParams,
            @NonNull PurchaseHistoryResponseListener listener
    ) {
        // Purchase history is not supported; the listener gets NOT_SUPPORTED with null on the main
        // thread.
        scheduleOnMainThread(() -> {
            listener.onPurchaseHistoryResponse(BillingResultHelper.NOT_SUPPORTED, null);
        });
    }

    @Override
    public void queryPurchasesAsync(
            @NonNull QueryPurchasesParams queryPurchasesParams,
            @NonNull PurchasesResponseListener listener
    ) {
        // A closed client returns without calling the listener.
        if (getBillingConnectionStateInternal().isClosed()) {
            return;
        }

        final ConfigWithoutIntegration.Common commonConfig = getConfig().getCommon();
        final StartStopWatch watch = commonConfig.isDebugEnabled() ? new StartStopWatch() : null;

        FutureUtils.ifCompleted(
                FutureUtils.flatMapRight(
                        authenticateAsync(
                                (watch != null) ? (w) -> w.stop("[QueryPurchases] Authenticated", Logger::verbose) : null
                        ),
                        (authData) -> {
                            final CompletableFuture<Either<BillingResult, List<Purchase>>> future;

                            synchronized (this) {
                                final IBillingConnectionStatePrivonor connectionState = getBillingConnectionStateInternal();
                                // A purchases query already in flight for this state is reused, so
                                // concurrent callers share one server query regardless of the
                                // params each one passed.
                                if (connectionState instanceof BillingConnectionStatePrivonor.IAuthenticated) {
                                    final var authConnectionState = (BillingConnectionStatePrivonor.IAuthenticated) connectionState;
                                    // The purchase manager's query result is reduced to its
                                    // purchase list for the listener.
                                    future = FutureUtils.mapRight(
                                            OptionalUtils.fold(
                                                    authConnectionState.getPurchasesQueryFuture(),
                                                    (pendingPurchasesQueryFuture) -> {
                                                        Logger.debug("Found a pending purchases fetch request, waiting on it..");
                                                        return pendingPurchasesQueryFuture;
                                                    },
                                                    () -> {
                                                        Logger.debug("No pending purchases fetch request found, creating a new one..");
                                                        // A new query uses this authentication's token, the
                                                        // query-purchases retry profile and the thread pool.
                                                        final var f = authConnectionState.getPurchaseManager()
                                                                .query(
                                                                        authData.authenticatorWithToken.authToken,
                                                                        queryPurchasesParams,
                                                                        AsyncRetryScheduler.RetryPolicy.fromRetryPolicies(
                                                                                getConfig().getCommon().getRetryPolicies(),
                                                                                RetryPolicies::getQueryPurchasesRetryProfileOverride,
                                                                                RetryProfile::getDefault
                                                                        ),
                                                                        threadPool,
                                                                        (watch != null) ? (w) -> w.stop("[QueryPurchases] Fetched purchases", Logger::verbose) : null
                                                                );
                                                        // The pending future is stored in a copy of the
                                                        // state so the next caller finds and joins it.
                                                        setBillingConnectionState(authConnectionState.withPurchasesQueryFutureI(f));
                                                        // Once the query finishes, the stored future is
                                                        // cleared under the lock from whatever authenticated
                                                        // state is current, so the next call starts a fresh
                                                        // query.
                                                        FutureUtils.ifCompleted(
                                                                f,
                                                                (result) -> {
                                                                    synchronized (this) {
                                                                        if (getBillingConnectionStateInternal() instanceof BillingConnectionStatePrivonor.IAuthenticated) {
                                                                            final var currentAuthConnectionState =
                                                                                    (BillingConnectionStatePrivonor.IAuthenticated) getBillingConnectionStateInternal();
                                                                            currentAuthConnectionState.getPurchasesQueryFuture().ifPresent((x) -> {
                                                                                Logger.debug("Removing existing pending purchases fetch request");
                                                                                setBillingConnectionState(currentAuthConnectionState.withPurchasesQueryFutureI(null));
                                                                            });
                                                                        }
                                                                    }
                                                                },
                                                                threadPool.getExecutorService()
                                                        );
                                                        return f;
                                                    }
                                            ),
                                            PrivonorPurchaseManager.QueryResult::getPurchases,
                                            threadPool.getExecutorService()
                                    );
                                } else {
                                    // A state without a purchase manager yields a wrong-state
                                    // failure, logged only when the client is not closed.
                                    final Error error = Error.of(MiscUtils.buildWrongConnectionStateErrorMessage(
                                            "[QueryPurchases]",
                                            BillingConnectionStatePrivonor.IAuthenticated.getStaticName(),
                                            connectionState
                                    ));
                                    connectionState.ifNotClosed(() -> {
                                        Logger.errorD(error);
                                    });
                                    future = FutureUtils.completedAsLeft(error.toBillingResult());
                                }
                            }

                            return future;
                        },
                        threadPool.getExecutorService()
                ),
                (either) -> {
                    if (watch != null) {
                        watch.stop("[QueryPurchases] Total", Logger::verbose);
                    }

                    // Results go to the main thread and are dropped if the client was closed
                    // meanwhile.
                    scheduleOnMainThread(() -> {
                        getBillingConnectionStateInternal().ifNotClosed(() -> {
                            either.voidFold(
                                    (failure) -> {
                                        listener.onQueryPurchasesResponse(failure, null);
                                    },
                                    (purchases) -> {
                                        listener.onQueryPurchasesResponse(BillingResultHelper.OK, purchases);
                                    }
                            );
                        });
                    });
                },
                threadPool.getExecutorService()
        );
    }

    // The `BillingClientStateListener` is always notified on the main (UI) thread.
    @Override
    public void startConnection(@NonNull BillingClientStateListener billingClientStateListener) {
        // The stopwatch times the whole connection setup when debug is on.
        final ConfigWithoutIntegration.Common configCommon = getConfig().getCommon();
        final StartStopWatch watch = configCommon.isDebugEnabled() ? new StartStopWatch() : null;

        // Left carries the existing state when no attempt started; Right carries the setup result,
        // or an empty optional when the attempt found the client closed and nothing should be
        // reported.
        final CompletableFuture<Either<Optional<IBillingConnectionStatePrivonor>, Optional<BillingResult>>> returnFuture = new CompletableFuture<>();

        // The outcome handler is attached before the work starts; it reports on the main thread in
        // every branch except an attempt that found the client closed.
        FutureUtils.ifCompleted(
                returnFuture,
                (proceed) -> {
                    proceed.voidFold(
                            (optionalState) -> {
                                optionalState.ifPresent((state) -> {
                                    // A repeated call while Connected answers OK, while Connecting
                                    // ALREADY_CONNECTING, and after Closed SERVICE_DISCONNECTED;
                                    // any other state gets a wrong-state error naming it.
                                    if (state.isConnected()) {
                                        Logger.warn("Client is already initialized. No need to re-initialize");
                                        scheduleOnMainThread(() -> billingClientStateListener.onBillingSetupFinished(BillingResultHelper.OK));
                                    } else {
                                        if (state.isConnecting()) {
                                            Logger.warn("Client is already being initialized");
                                            scheduleOnMainThread(() -> billingClientStateListener.onBillingSetupFinished(BillingResultHelper.ALREADY_CONNECTING));
                                        } else if (state.isClosed()) {
                                            Logger.warn("Client has already been disposed of and cannot be re-used, create a new instance instead");
                                            scheduleOnMainThread(() -> billingClientStateListener.onBillingSetupFinished(BillingResultHelper.SERVICE_DISCONNECTED));
                                        } else {
                                            final Error error = Error.of(
                                                    MiscUtils.buildWrongConnectionStateErrorMessage(
                                                            "Client initialization has been attempted while in a",
                                                            BillingConnectionStatePrivonor.Disconnected.getInstance().toString(),
                                                            state
                                                    )
                                            );
                                            Logger.warn(error.toString());
                                            scheduleOnMainThread(() -> billingClientStateListener.onBillingSetupFinished(error.toBillingResult()));
                                        }
                                    }
                                });
                            },
                            (optionalResult) -> {
                                optionalResult.ifPresent((result) -> {
                                    scheduleOnMainThread(() -> {
                                        // The state becomes Connected on the main thread before
                                        // the listener runs, even for a failure result, in which
                                        // case endConnection then moves it to Closed.
                                        setBillingConnectionState(BillingConnectionStatePrivonor.Connected.getInstance());

                                        if (watch != null) {
                                            watch.stop("[StartConnection] Total", Logger::verbose);
                                        }

                                        if (result.getResponseCode() != 0) {
                                            endConnection();
                                        }
                                        billingClientStateListener.onBillingSetupFinished(result);

                                        // Unless deferred authentication is enabled, a successful
                                        // setup starts authentication at once; its future is not
                                        // awaited, and a failure only resets the state inside
                                        // authenticateAsync.
                                        if (result.getResponseCode() == 0
                                                && !configCommon.isDeferredAuthenticationEnabled()) {
                                            authenticateAsync(
                                                    (watch != null) ? (w) -> w.stop("[StartConnection] Authenticated", Logger::verbose) : null
                                            );
                                        }
                                    });
                                });
                            }
                    );
                },
                threadPool.getExecutorService()
        );

        // Only a Disconnected client begins initialization; the switch to Connecting happens under
        // the lock, so two concurrent calls cannot both start it.
        synchronized (this) {
            if (getBillingConnectionStateInternal().isDisconnected()) {
                Logger.verbose("Client has started the initialization process (version: %s)", "3.0.36");
                setBillingConnectionState(BillingConnectionStatePrivonor.Connecting.getInstance());

                CompletableFuture.runAsync(
                        () -> {
                            // The state is checked again on the executor because endConnection may
                            // have closed the client between scheduling and running this task.
                            synchronized (this) {
                                if (getBillingConnectionStateInternal().isConnecting()) {
                                    final ConfigWithoutIntegration.Payments payments = getConfig().getPayments();
                                    // Domain overrides count only when at least one of the
                                    // production and sandbox domains is set; the missing one is
                                    // passed on as null.
                                    Optional<Pair<Optional<String>, Optional<String>>> overrides = Optional
                                            .ofNullable(payments.getDomainOverrideConfig())
                                            .flatMap((v) -> {
                                                final Optional<String> production = Optional.ofNullable(v.getProductionDomain());
                                                final Optional<String> sandbox = Optional.ofNullable(v.getSandboxDomain());
                                                return OptionalUtils.of(
                                                        ((production.isPresent() || sandbox.isPresent())),
                                                        () -> Pair.create(production, sandbox)
                                                );
                                            });

                                    final CompletableFuture<Void> domainWorkFuture = new CompletableFuture<>();
                                    OptionalUtils.voidFold(
                                            overrides,
                                            (pair) -> {
                                                // Custom domains are set on the main thread, with
                                                // one domain config applied to both PayStation
                                                // versions V3 and V4.
                                                scheduleOnMainThread(() -> {
                                                    final PayStationDomainConfig domainConfig = PayStationDomainConfig.newBuilder()
                                                            .setProductionDomain(pair.first.orElse(null))
                                                            .setSandboxDomain(pair.second.orElse(null))
                                                            .build();
                                                    final CustomDomainConfig customDomainConfig = CustomDomainConfig.newBuilder()
                                                            .setDomainConfig(XPayments.PayStationVersion.V3, domainConfig)
                                                            .setDomainConfig(XPayments.PayStationVersion.V4, domainConfig)
                                                            .build();
                                                    XPayments.setCustomDomainConfig(customDomainConfig);
                                                    Logger.debug(
                                                            "Applied domain overrides (production=%s sandbox=%s)",
                                                            pair.first.orElse("<default>"),
                                                            pair.second.orElse("<default>")
                                                    );
                                                    domainWorkFuture.complete(null);
                                                });
                                            },
                                            () -> {
                                                // Without overrides the domain step completes at
                                                // once, so the next step is not held up.
                                                domainWorkFuture.complete(null);
                                            }
                                    );

                                    // The second main-thread step runs only after the domain step
                                    // has finished, so the two steps never interleave.
                                    final CompletableFuture<Void> eventDispatchCompletionFuture = FutureUtils.flatMap(
                                            domainWorkFuture,
                                            (x) -> {
                                                final CompletableFuture<Void> mainThreadFuture = new CompletableFuture<>();
                                                scheduleOnMainThread(() -> {
                                                    try {
                                                        ConfigWithoutIntegration.Payments.Activity activity1 = payments.getActivity();
                                                        // Provider blacklists, weights and the TWA fallback
                                                        // are applied only for the embedded-browser
                                                        // activity; other activity kinds leave BrowserUtils
                                                        // as it was.
                                                        if (activity1 instanceof ConfigWithoutIntegration.Payments.Activity.EmbeddedBrowser) {
                                                            final var embeddedBrowser = (ConfigWithoutIntegration.Payments.Activity.EmbeddedBrowser) activity1;
                                                            BrowserUtils.setUserBlacklistedProviders(embeddedBrowser.getBlacklistedProviders());
                                                            BrowserUtils.setEmbeddedProviderBlacklistEnabled(embeddedBrowser.isInternalProviderBlacklistEnabled());
                                                            BrowserUtils.setUserBlacklistedTWAProviders(embeddedBrowser.getBlacklistedTWAProviders());
                                                            BrowserUtils.setEmbeddedTWAProviderBlacklistEnabled(embeddedBrowser.isInternalTWAProviderBlacklistEnabled());
                                                            BrowserUtils.setUserProviderWeights(embeddedBrowser.getProviderWeights());
                                                            BrowserUtils.setUserFallbackToFirstAvailableTWA(embeddedBrowser.isFallbackToFirstAvailableTWAProvider());
                                                        }
                                                        PayStationCache.Companion.getInstance(getContext());
                                                        Logger.debug("Initialized PayStation activity cache");
                                                    } catch (Exception e) {
                                                        // Failures here are only logged; the setup still
                                                        // completes and reports OK.
                                                        Logger.warn(e, "Failed to initialize the PayStation cache");
                                                    }
                                                    mainThreadFuture.complete(null);
                                                });
                                                return mainThreadFuture;
                                            },
                                            threadPool.getExecutorService()
                                    );

                                    // Setup reports OK only after both main-thread steps have
                                    // finished.
                                    FutureUtils.ifCompleted(
                                            eventDispatchCompletionFuture,
                                            (x) -> FutureUtils.completeAsRight(returnFuture, Optional.of(BillingResultHelper.OK)),
                                            threadPool.getExecutorService()
                                    );
                                } else {
                                    // The state left Connecting before this task ran: the result
                                    // is a wrong-state failure, or an empty optional so nothing is
                                    // reported when the client was closed.
                                    FutureUtils.completeAsRight(
                                            returnFuture,
                                            OptionalUtils.of(
                                                    !getBillingConnectionStateInternal().isClosed(),
                                                    () -> {
                                                        return BillingResult.forWrongState(
                                                                "Connecting",
                                                                BillingConnectionStatePrivonor.Connecting.getStaticName(),
                                                                getBillingConnectionStateInternal()
                                                        );
                                                    }
                                            )
                                    );
                                }
                            }
                        },
                        threadPool.getExecutorService()
                );
            } else {
                // Not Disconnected: the current state goes to the handler above, which tells the
                // listener why no new attempt started.
                FutureUtils.completeAsLeft(returnFuture, Optional.of(connectionState));
            }
        }
    }

    @Override
    public IBillingConnectionState getBillingConnectionState() {
        // Returns the internal state as the public interface type; the read takes no lock.
        return getBillingConnectionStateInternal();
    }

    @Override
    public BillingResult isFeatureSupported(@BillingClient.FeatureType String feature) {
        // Feature strings are matched exactly; only "fff" returns OK, the named unsupported
        // features return their specific result, and any other string returns UNKNOWN_FEATURE.
        switch (feature) {
            case "subscriptionsUpdate":
                return BillingResultHelper.SUBSCRIPTIONS_UPDATE_UNSUPPORTED;
            case "bbb":
                return BillingResultHelper.INAPP_MESSAGES_UNSUPPORTED;
            case "fff":
                return BillingResultHelper.OK;
            case "ggg":
                return BillingResultHelper.BILLING_CONFIG_UNSUPPORTED;
            case "jjj":
                return BillingResultHelper.ALTERNATE_BILLING_UNSUPPORTED;
            case "priceChangeConfirmation":
                return BillingResultHelper.PRICE_CHANGE_CONFIRMATION_UNSUPPORTED;
            case "subscriptions":
                return BillingResultHelper.SUBSCRIPTIONS_UNSUPPORTED;
            default:
                return BillingResultHelper.UNKNOWN_FEATURE;
        }
    }

    @Override
    public void getAuthenticationToken(
            @NonNull IAuthenticationTokenCallback callback
    ) {
        // A closed client returns without calling the callback.
        if (getBillingConnectionStateInternal().isClosed()) {
            return;
        }

        final StartStopWatch watch = getConfig().getCommon().isDebugEnabled() ? new StartStopWatch() : null;

        // Reuses the current authentication, re-authenticates, or starts one, exactly as the other
        // operations do through authenticateAsync.
        FutureUtils.ifCompleted(
                authenticateAsync(
                        (watch != null) ? (w) -> w.stop("[GetAuthenticationToken] Authenticated", Logger::verbose) : null
                ),
                (either) -> {
                    scheduleOnMainThread(() -> {
                        // Posted to the main thread without an ifNotClosed check, so the callback
                        // still runs if the client was closed while authenticating.
                        either.voidFold(
                                (e) -> {
                                    callback.onAuthenticationTokenReceived(e, null);
                                },
                                (r) -> {
                                    // The callback receives the auth token held by the
                                    // authenticator of this authentication result.
                                    callback.onAuthenticationTokenReceived(BillingResultHelper.OK, r.authenticatorWithToken.authToken);
                                }
                        );
                    });
                },
                threadPool.getExecutorService()
        );
    }

    /**
     * Plain volatile write; callers that must check the state first do so inside
     * synchronized(this), while the setup and auth-failure resets write it directly on the main
     * thread.
     */
    private void setBillingConnectionState(IBillingConnectionStatePrivonor newState) {
        this.connectionState = newState;
    }

    private IBillingConnectionStatePrivonor getBillingConnectionStateInternal() {
        return this.connectionState;
    }

    /**
     * Returns the shared authentication future: it creates the authenticated state on first use,
     * re-authenticates when the previous attempt has finished, or joins one still running. A
     * stopwatch callback is attached to a derived future, so the stored state future is
     * unaffected.
     */
    private CompletableFuture<Either<BillingResult, AuthPayload>> authenticateAsync(
            @Nullable Consumer<StartStopWatch> onFinishedWatchCallback
    ) {
        // A stopwatch is created only when a callback will consume it.
        final @Nullable StartStopWatch watch = (onFinishedWatchCallback != null) ? new StartStopWatch() : null;
        final Config.Integration.Privonor.Authentication authenticationConfig = this.integration.getAuthentication();
        // Authentication and re-authentication attempts use the authenticate retry profile or the
        // default.
        final AsyncRetryScheduler.RetryPolicy retryPolicy = AsyncRetryScheduler.RetryPolicy.fromRetryPolicies(
                getConfig().getCommon().getRetryPolicies(),
                RetryPolicies::getAuthenticateRetryProfileOverride,
                RetryProfile::getDefault
        );

        // All state inspection and replacement happens under the lock, so concurrent callers
        // starting from Connected create only one authenticated state.
        synchronized (this) {
            final IBillingConnectionStatePrivonor connectionState = getBillingConnectionStateInternal();
            // Left is a future returned as is with no state change; Right is an authenticated
            // state whose auth future still needs the initialization step before it is stored.
            final Either<CompletableFuture<Either<BillingResult, AuthPayload>>, BillingConnectionStatePrivonor.IAuthenticated> stateRequiredChange;

            // From Connected: start the first authentication and build the managers that live in
            // the new authenticated state.
            if (connectionState instanceof BillingConnectionStatePrivonor.Connected) {
                final BillingConnectionStatePrivonor.Connected connecetedState = (BillingConnectionStatePrivonor.Connected) connectionState;
                Logger.debug("Performing initial authentication.");

                // Retried under the policy with no canceller, so a billing-flow cancellation
                // cannot cut an authentication attempt short.
                final CompletableFuture<Either<BillingResult, AuthPayload>> futureResult =
                        FutureUtils.runWithRetry(
                                () -> {
                                    return AuthenticatorFactory.authenticate(
                                            authenticationConfig,
                                            getContext(),
                                            threadPool
                                    );
                                },
                                retryPolicy,
                                threadPool.getExecutorService()
                        );

                // The events config selects the purchase manager: with it, an event manager
                // detects purchases and reports them; without it, purchases are fetched through
                // inventory in pages of 50.
                final Optional<Config.Integration.Privonor.Events> maybeEvents = Optional.ofNullable(this.integration.getEvents());
                final @Nullable PrivonorEventManager eventManager;
                final PrivonorPurchaseManager purchaseManager;
                if (maybeEvents.isPresent()) {
                    final Config.Integration.Privonor.Events events = maybeEvents.get();

                    Logger.debug(
                            "Created an event manager:\n\tDefaultQueryPeriod=%s\n\tQueryPeriodWhenExpecting=%s\n\tHandleExternalFreePurchases=%s\n\tHasCustomListener=%s",
                            Optional.ofNullable(events.getDefaultQueryPeriod())
                                    .map((x) -> x.getPeriodMillis() + "ms")
                                    .orElse("off"),
                            Optional.ofNullable(events.getQueryProfileIfExpectingPurchases())
                                    .map((x) -> StringUtils.format(
                                            "%dms (timeout=%dms max_tick_count=%s)",
                                            x.getPeriod().getPeriodMillis(),
                                            x.getTimeoutMillis(),
                                            x.getMaxTickCount() > 0 ? x.getMaxTickCount() : "n/a"
                                    ))
                                    .orElse("off"),
                            events.isExternalFreePurchaseHandlingEnabled() ? "yes" : "no",
                            events.getEventListener() != null
                    );
                    // The event manager is created here but started only after initialization
                    // succeeds, in the chained step further down.
                    eventManager = new PrivonorEventManager(getConfig().getCommon(), focusMonitor, threadPool);

                    // A configured default query period is applied as an infinite query profile
                    // under a fixed internal name; without one the manager starts with no default
                    // profile.
                    if (events.getDefaultQueryPeriod() != null) {
                        eventManager.applyQueryProfile(
                                "__internal_default_query_profile__",
                                EventQueryProfile.createInfinite(events.getDefaultQueryPeriod())
                        );
                    }

                    // Purchases detected by the event-based manager are logged on failure, or
                    // reported one at a time to onPurchasesUpdated on the main thread.
                    purchaseManager = new PrivonorPurchaseManagerEvents(
                            events,
                            eventManager,
                            (purchaseEither) -> {
                                purchaseEither.voidFold(
                                        Logger::error,
                                        (purchase) -> {
                                            MainThreadScheduler.schedule(() -> {
                                                getListener().onPurchasesUpdated(BillingResultHelper.OK, Collections.singletonList(purchase));
                                            });
                                        }
                                );
                            }
                    );
                    // A custom event listener is wrapped so that onEvent returning true yields
                    // CONSUME and false yields no result.
                    if (events.getEventListener() != null) {
                        eventManager.addListener((event) -> {
                            return OptionalUtils.of(
                                    events.getEventListener().onEvent(event),
                                    () -> PrivonorEventManager.ListenerResult.CONSUME
                            );
                        });
                    }
                } else {
                    // The inventory pager stops as soon as checkIfAuthenticatedForPagedFetcher
                    // reports that the state is no longer authenticated.
                    purchaseManager = new PrivonorPurchaseManagerInventory(
                            50,
                            (offset, limit, tag) -> checkIfAuthenticatedForPagedFetcher(offset, limit, getBillingConnectionStateInternal(), tag)
                    );
                    eventManager = null;
                }

                Logger.debug("Purchase query manager: " + purchaseManager.getClass().getSimpleName());
                // On authentication failure the error is logged and, on the main thread, an
                // authenticated state is reset to Connected, so the next call starts a fresh
                // authentication; the error still reaches the callers.
                stateRequiredChange = Either.right(
                        new BillingConnectionStatePrivonor.Authenticated(
                                connecetedState,
                                FutureUtils.mapLeft(
                                        futureResult,
                                        (e) -> {
                                            Logger.errorD("Authentication failed: " + e.toString());
                                            scheduleOnMainThread(() -> {
                                                if (getBillingConnectionStateInternal() instanceof BillingConnectionStatePrivonor.IAuthenticated) {
                                                    setBillingConnectionState(BillingConnectionStatePrivonor.Connected.getInstance());
                                                }
                                            });
                                            return e;
                                        },
                                        threadPool.getExecutorService()
                                ),
                                eventManager,
                                purchaseManager,
                                new PrivonorStoreManager(integration.getAuthentication().getProjectId())
                        )
                );
            } else if (connectionState instanceof BillingConnectionStatePrivonor.IAuthenticated) {
                // Already authenticated: a finished auth future leads to a refreshed state, while
                // a running one is shared as is.
                final BillingConnectionStatePrivonor.IAuthenticated authConnectionState = (BillingConnectionStatePrivonor.IAuthenticated) connectionState;
                Logger.debug("Already authenticated, re-using current state (or re-authenticating if needed)");
                final CompletableFuture<Either<BillingResult, AuthPayload>> authFuture = authConnectionState.getAuthFuture();
                // When done, reauthenticate is chained after a successful previous result; a
                // previous failure passes through unchanged, since flatMapRight runs only on
                // success.
                if (authFuture.isDone()) {
                    stateRequiredChange = Either.right(
                            authConnectionState.withAuthFutureI(
                                    FutureUtils.flatMapRight(
                                            authFuture,
                                            (r) -> {
                                                return FutureUtils.runWithRetry(
                                                        () -> r.authenticatorWithToken.reauthenticate(
                                                                getContext(),
                                                                threadPool
                                                        ),
                                                        retryPolicy,
                                                        threadPool.getExecutorService()
                                                );
                                            },
                                            threadPool.getExecutorService()
                                    )
                            )
                    );
                } else {
                    // Authentication still running: the same future is returned, so concurrent
                    // callers wait on one attempt.
                    stateRequiredChange = Either.left(authFuture);
                }
            } else {
                // States such as Disconnected, Connecting or Closed cannot authenticate; the
                // caller gets an already completed wrong-state failure.
                stateRequiredChange = Either.left(
                        FutureUtils.completedAsLeft(
                                BillingResult.forWrongState(
                                        "Authentication",
                                        BillingConnectionStatePrivonor.Connected.getStaticName(),
                                        connectionState
                                )
                        )
                );
            }

            // For a new or refreshed authenticated state, initialization is chained onto its auth
            // future and the state holding the combined future is stored, so later callers see the
            // initialized result.
            final CompletableFuture<Either<BillingResult, AuthPayload>> executedOperation = stateRequiredChange
                    .getLeftOr((authenticationConnectionState) -> {
                        final CompletableFuture<Either<BillingResult, AuthPayload>> initOperationFuture =
                                FutureUtils.map(
                                        authenticationConnectionState.getAuthFuture(),
                                        (either) -> {
                                            return either.flatMapRight((authPayload) -> {
                                                // Only a payload carrying a new token initializes
                                                // the subsystems, updates the store manager's token
                                                // and starts the event manager; other payloads pass
                                                // through as they are.
                                                if (authPayload instanceof AuthPayload.WithNewToken) {
                                                    final AuthPayload.WithNewToken payloadWithNewToken = (AuthPayload.WithNewToken) authPayload;
                                                    final Either<BillingResult, AuthPayload> initResult = initPrivonor(
                                                            payloadWithNewToken,
                                                            authenticationConfig.getProjectId(),
                                                            getConfig().getAnalytics(),
                                                            (watch != null) ? (w) -> w.stop("[Authentication] Initialized Privonor", Logger::verbose) : null
                                                    );
                                                    // The store token is updated even when initPrivonor
                                                    // fails, because this call comes before the
                                                    // flatMapRight on its result.
                                                    authenticationConnectionState
                                                            .getStoreManager()
                                                            .updateAuthToken(authPayload.authenticatorWithToken.authToken);
                                                    return initResult
                                                        .flatMapRight((initializedAuthPayload) -> {
                                                            // With an event manager, its start result decides
                                                            // success; without one, rightUnit lets the payload
                                                            // through. Either way the successful value is the
                                                            // initialized payload.
                                                            return OptionalUtils
                                                                    .fold(
                                                                            authenticationConnectionState.getEventManager(),
                                                                            (eventManager) -> {
                                                                                return eventManager
                                                                                        .start(
                                                                                                authenticationConfig.getProjectId(),
                                                                                                initializedAuthPayload.authenticatorWithToken.authToken
                                                                                        )
                                                                                        .mapLeft(Error::toBillingResult);
                                                                            },
                                                                            Either::<BillingResult>rightUnit
                                                                    )
                                                                    .mapRight((x) -> initializedAuthPayload);
                                                        });
                                                } else {
                                                    return Either.<BillingResult, AuthPayload>right(authPayload);
                                                }
                                            });
                                        },
                                        threadPool.getExecutorService()
                                );
                        final BillingConnectionStatePrivonor.IAuthenticated newConnectionState =
                                authenticationConnectionState.withAuthFutureI(initOperationFuture);
                        // Stored before returning, so any caller arriving later joins this
                        // combined future instead of starting again.
                        setBillingConnectionState(newConnectionState);
                        return newConnectionState.getAuthFuture();
                    });

            CompletableFuture<Either<BillingResult, AuthPayload>> finalFuture = executedOperation;
            // The stopwatch callback goes on a separate derived future, so it runs once per caller
            // and never touches the stored future.
            if (onFinishedWatchCallback != null) {
                finalFuture = FutureUtils.map(
                        executedOperation,
                        (either) -> {
                            onFinishedWatchCallback.accept(watch);
                            return either;
                        },
                        threadPool.getExecutorService()
                );
            }

            return finalFuture;
        }
    }

    /**
     * Scheme and host pair for the payment redirect; a field is null when the configured URI
     * yields null for it, and such a field is then not set on the intent builder.
     */
    private static final class RedirectUrl {
        public final String scheme;
        public final String host;

        public RedirectUrl(String scheme, String host) {
            this.scheme = scheme;
            this.host = host;
        }
    }

    /**
     * Uses the configured redirect URI's scheme and host, otherwise scheme "app" with host
     * "xpayment." plus the package name; for a package com.example.game the host is
     * xpayment.com.example.game.
     */
    private static RedirectUrl makePaymentRedirectUrl(
            Context context,
            ConfigWithoutIntegration.Payments paymentsConfig
    ) {
        return Optional.ofNullable(paymentsConfig.getRedirectUri())
                .map((uri) -> new RedirectUrl(uri.getScheme(), uri.getHost()))
                .orElseGet(() -> new RedirectUrl(
                        "app",
                        "xpayment." + context.getPackageName()
                ));
    }

    /**
     * Builds payment options from config and billing params and creates an order for the SKU
     * through the store manager, resolving to OrderInfo with the order ID and its payment token.
     * All building runs on the executor; the returned future completes when the server replies.
     */
    private static CompletableFuture<Either<BillingResult, OrderInfo>> createOrderAsync(
            BillingFlowParams billingFlowParams,
            BillingFlowParams.ProductDetailsParams skuDetailsParams,
            Context context,
            AuthenticatorWithToken authenticator,
            ConfigWithoutIntegration.Common configCommon,
            ConfigWithoutIntegration.Payments configPayments,
            ConfigWithoutIntegration.Payments.Activity activity,
            PrivonorStoreManager storeManager,
            ThreadPool threadPool,
            @Nullable Consumer<StartStopWatch> finishCallback
    ) {
        final boolean watchStopChecker = (finishCallback != null);
        final StartStopWatch watchStopCheckerWatch = watchStopChecker ? new StartStopWatch() : null;
        // Completed exactly once by the server-reply handler: Left for a server error or a
        // rejected SKU, Right with the OrderInfo.
        final CompletableFuture<Either<BillingResult, OrderInfo>> future = new CompletableFuture<>();
        final var productDetails = skuDetailsParams.getProductDetails();

        CompletableFuture.runAsync(
                () -> {
                    Logger.debug("Started creating an order for a product (sku=%s)", productDetails.getProductId());
                    final String redirectUri = Optional.ofNullable(configPayments.getRedirectUrl())
                            .orElseGet(() -> "app://xpayment." + context.getPackageName());
                    Logger.debug("Payments redirect URL: " + redirectUri);

                    // The locale override wins; otherwise the device locale is used only when
                    // fallback is enabled.
                    final Optional<LocaleInfo> localeInfo = OptionalUtils.or(configCommon.getLocaleOverride(), () -> {
                        return OptionalUtils.of(
                                configCommon.isFallbackToDeviceLocale(),
                                LocaleInfo::getDefault
                        );
                    });
                    // Currency comes from the locale info only when it has a currency code;
                    // language and country come from its Locale, and all three are null without
                    // locale info.
                    final String currencyCode = localeInfo
                            .flatMap((l) -> l.getCurrencyCode().map(NonEmptyString::getString))
                            .orElse(null);
                    final String languageCode = localeInfo
                            .map((l) -> l.getLocale().getLanguage())
                            .orElse(null);
                    final String countryCode = localeInfo
                            .map((l) -> l.getLocale().getCountry())
                            .orElse(null);

                    Logger.debug(
                            "PayStation settings:\n   -> CurrencyCode: %s\n   -> Language: %s",
                            NonEmptyString.of(currencyCode).map(NonEmptyString::toString).orElse("n/a"),
                            NonEmptyString.of(languageCode).map(NonEmptyString::toString).orElse("n/a")
                    );

                    // Defaults that form the base of the UI settings; only size, theme style, the
                    // desktop logo flag and the mobile close button are overridden below.
                    final UiProjectSetting uiSettings = DefaultInstances.UiProjectSettings.INSTANCE;
                    final com.privonor.android.store.entity.request.payment.MobileSettings mobileSettings =
                            DefaultInstances.MobileSettings.INSTANCE;
                    final com.privonor.android.store.entity.request.payment.UiMobileProjectSettingHeader header =
                            DefaultInstances.UiMobileProjectSettingHeader.INSTANCE;
                    final com.privonor.android.store.entity.request.payment.UiDesktopProjectSettingHeader desktopHeader =
                            DefaultInstances.UiDesktopProjectSettingHeader.INSTANCE;
                    // A missing theme falls back to the default theme, whose unset size or style
                    // in turn falls back to the default UI settings.
                    final ConfigWithoutIntegration.Payments.Theme theme = Optional.ofNullable(configPayments.getTheme()).orElseGet(ConfigWithoutIntegration.Payments.Theme::getDefault);

                    // Each optional value goes through NonEmptyString.of; only present results
                    // become custom parameters.
                    final Optional<NonEmptyString> maybeCustomUserId = NonEmptyString.of(configPayments.getCustomUserId());
                    final Optional<NonEmptyString> maybeDeveloperPayload = NonEmptyString.of(billingFlowParams.developerPayload);
                    final Optional<NonEmptyString> maybeObfuscatedAccountId = NonEmptyString.of(billingFlowParams.obfuscatedAccountId);
                    final Optional<NonEmptyString> maybeObfuscatedProfileId = NonEmptyString.of(billingFlowParams.obfuscatedProfileId);
                    final Optional<Integer> maybePaymentMethodId = Optional.ofNullable(billingFlowParams.paymentMethodId);
                    final Optional<NonEmptyString> maybeExternalTransactionId = NonEmptyString.of(
                            billingFlowParams.externalTransactionId
                    );
                    // An unparsable tracking ID is logged and dropped through the null result and
                    // the nonNull filter, rather than failing order creation.
                    final Optional<TrackingId> maybeTrackingId = NonEmptyString
                            .of(billingFlowParams.trackingId)
                            .map((trackingIdString) -> {
                                try {
                                    return TrackingId.parse(trackingIdString.getString());
                                } catch (Exception e) {
                                    Logger.error(Error.of("Invalid tracking ID (id=%s):\n  %s", trackingIdString, e.getMessage()));
                                    return null;
                                }
                            })
                            .filter(Objects::nonNull);

                    // Custom parameters are attached only when at least one value is present; each
                    // present value goes under its CustomParams key, for example a developer
                    // payload alone yields a single custom_payload entry.
                    final Optional<CustomParameters> customParameters = OptionalUtils.of(
                            (maybeCustomUserId.isPresent() || maybeDeveloperPayload.isPresent() || maybeObfuscatedAccountId.isPresent()
                                    || maybeObfuscatedProfileId.isPresent() || maybeExternalTransactionId.isPresent() || maybeTrackingId.isPresent()),
                            () -> {
                                final CustomParameters.Builder customParametersBuilder = new CustomParameters.Builder();

                                maybeCustomUserId.ifPresent((userId) -> {
                                    customParametersBuilder.addParam(
                                            CustomParams.CUSTOM_USER_ID,
                                            new CustomParameters.Value.String(userId.getString())
                                    );
                                });
                                maybeDeveloperPayload.ifPresent((developerPayload) -> {
                                    customParametersBuilder.addParam(
                                            CustomParams.CUSTOM_PAYLOAD,
                                            new CustomParameters.Value.String(developerPayload.getString())
                                    );
                                });
                                maybeObfuscatedAccountId.ifPresent((obfuscatedAccountId) -> {
                                    customParametersBuilder.addParam(
                                            CustomParams.CUSTOM_OBFUSCATED_ACCOUNT_ID,
                                            new CustomParameters.Value.String(obfuscatedAccountId.getString())
                                    );
                                });
                                maybeObfuscatedProfileId.ifPresent((obfuscatedProfileId) -> {
                                    customParametersBuilder.addParam(
                                            CustomParams.CUSTOM_OBFUSCATED_PROFILE_ID,
                                            new CustomParameters.Value.String(obfuscatedProfileId.getString())
                                    );
                                });
                                maybeExternalTransactionId.ifPresent((externalTransactionId) -> {
                                    customParametersBuilder.addParam(
                                            CustomParams.CUSTOM_EXTERNAL_TRANSACTION_ID,
                                            new CustomParameters.Value.String(externalTransactionId.getString())
                                    );
                                });
                                maybeTrackingId.ifPresent((trackingId) -> {
                                    customParametersBuilder.addParam(
                                            CustomParams.CUSTOM_TRACKING_ID,
                                            new CustomParameters.Value.String(trackingId.getValue())
                                    );
                                });
                                return customParametersBuilder.build();
                            }
                    );

                    // The configured close-button visibility wins; only without it does the
                    // custom-tabs default noted below apply.
                    final boolean shouldDisplayCloseButton =
                            OptionalUtils.fold(
                                    Optional.ofNullable(configPayments.getCloseButton()),
                                    ConfigWithoutIntegration.Payments.CloseButton::isVisible,
                                    // By default the close button is hidden when custom tabs are used
                                    () -> !Optional.ofNullable(configPayments.getActivity())
                                            .filter(ConfigWithoutIntegration.Payments.Activity::isCustomTabs)
                                            .isPresent()
                            );
                    // If show-logo is configured, the desktop header is rebuilt from the default
                    // header with only the logo flag replaced; otherwise the default desktop
                    // settings are kept.
                    final UiProjectSetting finalUiSettings = new UiProjectSetting(
                            Optional.ofNullable(theme.getSize()).map(ConfigWithoutIntegration.Payments.Theme::sizeToString).orElseGet(uiSettings::getSize),
                            Optional.ofNullable(theme.getStyle()).map(ConfigWithoutIntegration.Payments.Theme.Style::toString).orElse(uiSettings.getTheme()),
                            uiSettings.getVersion(),
                            Optional.ofNullable(configPayments.isShowLogoEnabled())
                                    .map(new Function<Boolean, DesktopSettings>() {
                                        @Override
                                        public DesktopSettings apply(Boolean isShowLogoEnabled) {
                                            final com.privonor.android.store.entity.request.payment.UiDesktopProjectSettingHeader resultHeader =
                                                    new com.privonor.android.store.entity.request.payment.UiDesktopProjectSettingHeader(
                                                            desktopHeader.isVisible(),
                                                            isShowLogoEnabled,
                                                            desktopHeader.getVisibleName(),
                                                            desktopHeader.getVisiblePurchase(),
                                                            desktopHeader.getType(),
                                                            desktopHeader.getCloseButton(),
                                                            desktopHeader.getCloseButtonIcon()
                                                    );
                                            return new DesktopSettings(resultHeader);
                                        }
                                    })
                                    .orElseGet(uiSettings::getDesktop),
                            new com.privonor.android.store.entity.request.payment.MobileSettings(
                                    mobileSettings.getMode(),
                                    new com.privonor.android.store.entity.request.payment.UiMobileProjectSettingHeader(
                                            shouldDisplayCloseButton,
                                            header.getCloseButtonIcon()
                                    ),
                                    mobileSettings.getFooter()
                            ),
                            uiSettings.getLicenseUrl(),
                            uiSettings.getMode(),
                            uiSettings.getUserAccount(),
                            uiSettings.getGpQuickPaymentButton()
                    );

                    // Redirect condition and timeout fall back to 3 when unset, the third field is
                    // always "any", and the button text may be null.
                    final SettingsRedirectPolicy settingsRedirectPolicy = new SettingsRedirectPolicy(
                            ConfigWithoutIntegration.Payments.redirectConditionToString(
                                    Optional.ofNullable(configPayments.getRedirectCondition())
                                            .orElse(3)
                            ),
                            Optional.ofNullable(configPayments.getRedirectTimeoutSecs())
                                    .orElse(3),
                            "any",
                            Optional.ofNullable(configPayments.getRedirectButtonText())
                                    .orElse(null)
                    );
                    // The external transaction token goes to the order as its SDK token setting.
                    final Optional<String> accessToken = Optional.ofNullable(billingFlowParams.externalTransactionToken);

                    // fold supplies one result per activity kind; the last case receives the
                    // activity value and maps to TRUSTED_WEB_ACTIVITY.
                    final BrowserType browserType = activity.<BrowserType>fold(
                            () -> BrowserType.EXTERNAL,
                            () -> BrowserType.WEB_VIEW,
                            () -> BrowserType.CUSTOM_TABS,
                            (it) -> BrowserType.TRUSTED_WEB_ACTIVITY
                    );

                    Logger.debug(
                            "BrowserType: %s (activity=%s)",
                            browserType,
                            activity
                    );
                    // The external transaction token, possibly null, goes into the SDK token
                    // settings together with the browser type.
                    final SDKTokenSettings sdkTokenSettings = new SDKTokenSettings(
                            accessToken.orElse(null),
                            browserType
                    );
                    // The buy-button solution is included only when enabled; payment method ID and
                    // external transaction ID pass through, possibly null.
                    final PaymentProjectSettings paymentProjectSettings = new PaymentProjectSettings(
                            finalUiSettings,
                            maybePaymentMethodId.orElse(null),
                            redirectUri,
                            settingsRedirectPolicy,
                            billingFlowParams.externalTransactionId,
                            (configPayments.isBuyButtonSolutionEnabled() ? Solution.BuyButton.INSTANCE : null),
                            sdkTokenSettings,
                            configPayments.isEmailCollectionConsentOptInEnabled()
                    );

                    // Install source is detected from the context and may be null, which the log
                    // shows as n/a.
                    final InstallSource installSource = InstallSource.detect(context);
                    Logger.debug("InstallSource: " + Optional.ofNullable(installSource).map((v) -> v.toString()).orElse("n/a"));
                    // Locale fields, the sandbox flag, project settings, custom parameters,
                    // tracking ID and install source all travel in one options object to the order
                    // request.
                    final PaymentOptions paymentOptions = new PaymentOptions(
                            currencyCode,
                            languageCode,
                            countryCode,
                            configCommon.isSandboxEnabled(),
                            paymentProjectSettings,
                            customParameters.orElse(null),
                            maybeTrackingId.orElse(null),
                            installSource
                    );

                    FutureUtils.voidFold(
                            storeManager.createOrderBySkuAsync(
                                    productDetails.getProductId(),
                                    paymentOptions,
                                    1L,
                                    null
                            ),
                            (serverError) -> {
                                // A server message containing a specific error tag gets an
                                // explanatory hint appended to the log line only; the returned
                                // failure carries the server error without the hint.
                                final Optional<String> hint = Optional.of(serverError.message)
                                        .flatMap((message) -> OptionalUtils.of(
                                                message.contains("[0401-2000]"),
                                                () -> StringUtils.format(
                                                        "This might be related to the fact that the item you're trying to purchase has the `Use transaction's external ID` setting enabled in the Publisher Account, but you're not specifying the ID via `%s.%s`, see https://developers.privonor.com/doc/pay-station/references/faq/#faq_payments_q_new_transaction_external_id for more information",
                                                        "BillingFlowParams",
                                                        BillingFlowParams.ProductDetailsParams.class.getSimpleName()
                                                )
                                        ));
                                Logger.error(
                                        "Failed to create an order on Privonor (sku=%s): %s%s",
                                        productDetails.getProductId(),
                                        serverError,
                                        hint.map((text) -> " (" + text + ")").orElse("")
                                );
                                FutureUtils.completeAsLeft(
                                        future,
                                        Error.of(
                                                "Failed to create order for an item (sku=%s): %s",
                                                productDetails.getProductId(),
                                                serverError
                                        ).toBillingResult()
                                );
                            },
                            (response) -> {
                                Logger.debug(
                                        "Successfully created an order on Privonor (sku=%s order_id=%d access_token=%s)",
                                        productDetails.getProductId(),
                                        response.getOrderId(),
                                        response.getToken()
                                );

                                // The order-creation stopwatch stops only on success; failures
                                // leave the timing unreported.
                                if (watchStopChecker) {
                                    finishCallback.accept(watchStopCheckerWatch);
                                }

                                // A product ID that NonEmptyString.of rejects fails with code 4
                                // even though the order was already created on the server.
                                OptionalUtils.voidFold(
                                        NonEmptyString.of(productDetails.getProductId()),
                                        (sku) -> {
                                            // OrderInfo carries the order's own token as the
                                            // payment access token, plus the caller's IDs and the
                                            // activity, all of which end up in the purchase later
                                            // created for this order.
                                            final OrderInfo orderInfo = new OrderInfo(
                                                    response.getOrderId(),
                                                    new AccessToken(response.getToken()),
                                                    sku,
                                                    billingFlowParams.developerPayload,
                                                    billingFlowParams.externalTransactionId,
                                                    billingFlowParams.obfuscatedAccountId,
                                                    billingFlowParams.obfuscatedProfileId,
                                                    activity
                                            );
                                            FutureUtils.completeAsRight(future, orderInfo);
                                        },
                                        () -> {
                                            FutureUtils.completeAsLeft(future, BillingResult.create(
                                                    4,
                                                    "Product doesn't have a valid SKU specified"
                                            ));
                                        }
                                );
                            },
                            threadPool.getExecutorService()
                    );
                },
                threadPool.getExecutorService()
        );

        return future;
    }

    /**
     * Shared default request objects, created once and reused for every order as templates for the
     * per-order settings.
     */
    private static final class DefaultInstances {
        public static final class MobileSettings {
            public static final com.privonor.android.store.entity.request.payment.MobileSettings INSTANCE =
                    new com.privonor.android.store.entity.request.payment.MobileSettings();
        }

        public static final class UiDesktopProjectSettingHeader {
            /**
             * Default desktop header; when show-logo is configured, only its second argument is
             * replaced while building the per-order desktop header.
             */
            public static final com.privonor.android.store.entity.request.payment.UiDesktopProjectSettingHeader INSTANCE =
                    new com.privonor.android.store.entity.request.payment.UiDesktopProjectSettingHeader(
                            true,
                            true,
                            true,
                            true,
                            "normal",
                            true,
                            "cross"
                    );
        }

        public static final class UiMobileProjectSettingHeader {
            /**
             * Default mobile header; per order only its close-button icon is reused, while
             * visibility comes from the close-button rule.
             */
            public static final com.privonor.android.store.entity.request.payment.UiMobileProjectSettingHeader INSTANCE =
                    new com.privonor.android.store.entity.request.payment.UiMobileProjectSettingHeader(
                            true,
                            "cross"
                    );
        }

        public static final class UiProjectSettings {
            public static final UiProjectSetting INSTANCE = new UiProjectSetting();
        }
    }

    /**
     * Keys under which the optional order values are sent as custom parameters; the same six
     * values are read back from the billing params when building OrderInfo.
     */
    static final class CustomParams {
        static final String CUSTOM_USER_ID = "custom_user_id";
        static final String CUSTOM_PAYLOAD = "custom_payload";
        static final String CUSTOM_OBFUSCATED_ACCOUNT_ID = "custom_oaid";
        static final String CUSTOM_OBFUSCATED_PROFILE_ID = "custom_opid";
        static final String CUSTOM_EXTERNAL_TRANSACTION_ID = "custom_etid";
        static final String CUSTOM_TRACKING_ID = "custom_tid";
    }

    /**
     * Sets the analytics identifiers, then initializes XInventory with the project ID and the new
     * token; any exception becomes a failure result so the authentication future fails instead of
     * throwing. The stopwatch stops only on success.
     */
    private static Either<BillingResult, AuthPayload> initPrivonor(
            AuthPayload.WithNewToken authPayloadWithNewToken,
            ProjectId projectId,
            ConfigWithoutIntegration.Analytics analyticsConfig,
            @Nullable Consumer<StartStopWatch> finishCallback
    ) {
        final @Nullable StartStopWatch watch = (finishCallback != null) ? new StartStopWatch() : null;
        final AuthToken authToken = authPayloadWithNewToken.authenticatorWithToken.authToken;

        try {
            initPrivonorAnalytics(analyticsConfig);
            XInventory.init(projectId.value, authToken.getToken());
        } catch (Exception e) {
            return Either.left(
                    Error.of(e, "Failed to initialize Privonor subsystems").toBillingResult()
            );
        }
        Logger.verbose("Initialized Privonor subsystems.");

        if (finishCallback != null) {
            finishCallback.accept(watch);
        }

        return Either.right(authPayloadWithNewToken);
    }

    private static void initPrivonorAnalytics(
            ConfigWithoutIntegration.Analytics analyticsConfig
    ) {
        // Missing engine name or version become empty strings before they are passed to the
        // analytics utils.
        final String gameEngine = Optional.ofNullable(analyticsConfig.getGameEngine()).orElse("");
        final String gameEngineVersion = Optional.ofNullable(analyticsConfig.getGameEngineVersion()).orElse("");

        // The same four values go to the login, store, inventory and payments analytics utils, so
        // every module reports identical SDK and engine details.
        com.privonor.android.login.util.AnalyticsUtils.setSdk("mobile");
        com.privonor.android.login.util.AnalyticsUtils.setSdkVersion("3.0.36");
        com.privonor.android.login.util.AnalyticsUtils.setGameEngine(gameEngine);
        com.privonor.android.login.util.AnalyticsUtils.setGameEngineVersion(gameEngineVersion);

        com.privonor.android.store.util.AnalyticsUtils.setSdk("mobile");
        com.privonor.android.store.util.AnalyticsUtils.setSdkVersion("3.0.36");
        com.privonor.android.store.util.AnalyticsUtils.setGameEngine(gameEngine);
        com.privonor.android.store.util.AnalyticsUtils.setGameEngineVersion(gameEngineVersion);

        com.privonor.android.inventory.util.AnalyticsUtils.setSdk("mobile");
        com.privonor.android.inventory.util.AnalyticsUtils.setSdkVersion("3.0.36");
        com.privonor.android.inventory.util.AnalyticsUtils.setGameEngine(gameEngine);
        com.privonor.android.inventory.util.AnalyticsUtils.setGameEngineVersion(gameEngineVersion);

        com.privonor.android.payments.util.AnalyticsUtils.setSdk("mobile");
        com.privonor.android.payments.util.AnalyticsUtils.setSdkVersion("3.0.36");
        com.privonor.android.payments.util.AnalyticsUtils.setGameEngine(gameEngine);
        com.privonor.android.payments.util.AnalyticsUtils.setGameEngineVersion(gameEngineVersion);
    }

    /**
     * Paged-fetch predicate: true, meaning stop, once the given state is not authenticated; offset
     * and limit are not used.
     */
    private static boolean checkIfAuthenticatedForPagedFetcher(
            int offset,
            int limit,
            IBillingConnectionStatePrivonor connectionState,
            String tag
    ) {
        if (!connectionState.isAuthenticated()) {
            Logger.verbose(
                    "[%s] Stopping the fetching process due to the connection state not being '%s' anymore",
                    tag,
                    BillingConnectionStatePrivonor.Authenticated.getStaticName()
            );
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches virtual items page by page until the server reports no more, the state leaves
     * authentication, or a page request fails, in which case the error is logged and paging ends.
     * An empty optional from PagedFetcher becomes a code-4 "No products available" failure.
     */
    private static CompletableFuture<Either<BillingResult, List<FetchedVirtualItem>>> fetchVirtualItemsAsync(
            final int requestedItemCount,
            @Nullable LocaleInfo localeInfo,
            // Returns true when fetching should stop
            BiFunction<Integer, Integer, Boolean> forceTerminate,
            PrivonorStoreManager privonorStoreManager,
            boolean isFetchPersonalizedProductsOnly,
            boolean isUseGeoLocaleOnProductQuery,
            ThreadPool threadPool,
            @Nullable Consumer<StartStopWatch> finishedCallback
    ) {
        // Stopwatch only when a callback wants it. With the clamp below, a request for 50 or 80
        // items gives pages of 50, and a negative count gives 0.
        final @Nullable StartStopWatch watch = (finishedCallback != null) ? new StartStopWatch() : null;
        // Page size is clamped to [0, 50]
        final int pageSize = Math.max(
                0,
                Math.min(requestedItemCount, 50)
        );

        // Language and country are derived once from the requested locale and sent with every
        // page.
        final Optional<LocaleInfo> maybeLocaleInfo = Optional.ofNullable(localeInfo);
        final String languageCode = maybeLocaleInfo.map((l) -> l.getLocale().getLanguage()).orElse(null);
        final String countryCode = maybeLocaleInfo.map((l) -> l.getLocale().getCountry()).orElse(null);

        Logger.debug(
                "Fetching all virtual items (requested_locale=%s request_geo_locale=%s)",
                maybeLocaleInfo
                        .map(LocaleInfo::toString)
                        .orElse("n/a"),
                isUseGeoLocaleOnProductQuery
        );

        final CompletableFuture<Optional<List<FetchedVirtualItem>>> fetchFuture =
                PagedFetcher.fetch(
                        pageSize,
                        threadPool.getExecutorService(),
                        (offset, limit) -> {
                            final CompletableFuture<PagedFetcher.FetchResult<FetchedVirtualItem>> fetchSingleFuture;
                            // The terminate check runs before each page, so a state change stops
                            // the fetch at the next page boundary.
                            final boolean shouldTerminate = forceTerminate.apply(offset, limit);
                            if (shouldTerminate) {
                                fetchSingleFuture = CompletableFuture.completedFuture(PagedFetcher.FetchResult.forFinished());
                            } else {
                                fetchSingleFuture = FutureUtils.fold(
                                        privonorStoreManager.queryVirtualItemsAsync(
                                                limit,
                                                offset,
                                                languageCode,
                                                null,
                                                countryCode,
                                                null,
                                                isFetchPersonalizedProductsOnly
                                        ),
                                        (error) -> {
                                            Logger.errorD(error);
                                            return PagedFetcher.FetchResult.forFinished();
                                        },
                                        (response) -> {
                                            // Each item gets a locale: the response geo-locale
                                            // when geo-locale queries are enabled and the response
                                            // has one, otherwise the requested locale, otherwise
                                            // none.
                                            final List<FetchedVirtualItem> items = response.getItems()
                                                    .stream()
                                                    .map((it) -> new FetchedVirtualItem(
                                                            it,
                                                            OptionalUtils.or(
                                                                    Optional.ofNullable(isUseGeoLocaleOnProductQuery ? response.getGeoLocale() : null),
                                                                    () -> {
                                                                        return maybeLocaleInfo
                                                                                .map(LocaleInfo::getLocale);
                                                                    }
                                                            ).orElse(null)
                                                    ))
                                                    .collect(Collectors.toList());
                                            // hasMore decides whether PagedFetcher asks for the
                                            // next page after adding these items.
                                            if (response.getHasMore()) {
                                                return PagedFetcher.FetchResult.forContinue(items);
                                            } else {
                                                return PagedFetcher.FetchResult.forFinished(items);
                                            }
                                        },
                                        threadPool.getExecutorService()
                                );
                            }
                            return fetchSingleFuture;
                        }
                );

        return FutureUtils.map(
                fetchFuture,
                (fetchedItems) -> {
                    if (finishedCallback != null) {
                        finishedCallback.accept(watch);
                    }
                    return Either.ofOptional(
                            fetchedItems,
                            () -> BillingResult.create(4, "No products available")
                    );
                },
                threadPool.getExecutorService()
        );
    }

    /**
     * Matches the requested products against the shared virtual-item list once it arrives; the
     * returned request wraps that derived future so equal queries can share it.
     */
    private static QueryProductsDetailsRequest createQueryProductsDetailsRequest(
            QueryProductDetailsParams productDetailsParams,
            CompletableFuture<Either<BillingResult, List<FetchedVirtualItem>>> fetchVirtualItemsFuture,
            boolean skipNonExistent,
            ThreadPool threadPool,
            @Nullable Consumer<StartStopWatch> watchFinish
    ) {
        final @Nullable StartStopWatch watch = (watchFinish != null) ? new StartStopWatch() : null;

        final CompletableFuture<Either<BillingResult, List<ProductDetails>>> future = FutureUtils.map(
                fetchVirtualItemsFuture,
                (valueEither) -> valueEither.flatMapRight((allVirtualItems) -> {
                    // The item dump is built only when DEBUG logging is allowed, since it walks
                    // the whole catalogue.
                    if (Logger.isAllowed(LogLevel.DEBUG)) {
                        Logger.debug(
                                "Fetched %d virtual item(s): [\n%s\n]",
                                allVirtualItems.size(),
                                ListUtils.reduceToString(
                                        allVirtualItems,
                                        (v) -> {
                                            return "    -> sku=" + v.getVirtualItem().getSku()
                                                    + "|type=" + v.getVirtualItem().getType()
                                                    + "|price=" + Optional.ofNullable(v.getVirtualItem().getPrice())
                                                    .flatMap((price) -> {
                                                        return Optional.ofNullable(price.getAmountDecimal())
                                                                .map((amount) -> String.valueOf(amount) + ";" + price.getCurrencyId());
                                                    })
                                                    .orElse("n/a")
                                                    + "|locale=" + v.getLocale().map(Object::toString).orElse("n/a");
                                        },
                                        "\n"
                                )
                        );
                    }
                    // Parallel reduce over the requested products: the identity is an empty
                    // success, each product appends its details or fails, and the first failure
                    // stops further appends. Example: requesting a and b when only a exists yields
                    // a's details with a warning if skipping is on, or a code-4 failure if off.
                    final Either<BillingResult, List<ProductDetails>> productDetailsResult = productDetailsParams
                            .getProductList()
                            .parallelStream()
                            .reduce(
                                    Either.<BillingResult, List<ProductDetails>>right(Collections.emptyList()),
                                    (acc, requestedProduct) -> {
                                        return acc.flatMapRight((currentProductList) -> {
                                            return allVirtualItems
                                                    .parallelStream()
                                                    .filter((cachedProduct) -> {
                                                        // Matches by exact SKU through TextUtils.equals; the
                                                        // first matching item is used.
                                                        return TextUtils.equals(cachedProduct.getVirtualItem().getSku(), requestedProduct.getProductId());
                                                    })
                                                    .findFirst()
                                                    .<Either<BillingResult, List<ProductDetails>>>map((it) -> {
                                                        return ProductDetails
                                                                .fromFetchedVirtualItem(it)
                                                                .mapRight((newProductList) -> ListUtils.append(currentProductList, newProductList));
                                                    })
                                                    .orElseGet(() -> {
                                                        final String message = StringUtils.format(
                                                                "Requested product (sku=%s) not available",
                                                                requestedProduct.getProductId()
                                                        );
                                                        // With skipping on, a missing product only logs a
                                                        // warning and the list so far is kept unchanged.
                                                        if (skipNonExistent) {
                                                            Logger.warn(message);
                                                            return Either.right(currentProductList);
                                                        } else {
                                                            return Either.left(
                                                                    Error
                                                                            .of(message)
                                                                            .toBillingResult(4)
                                                            );
                                                        }
                                                    });

                                        });
                                    },
                                    (leftList, rightList) -> {
                                        // Combines partial results of parallel chunks: a failure
                                        // on the left wins, then one on the right, otherwise the
                                        // two lists are concatenated.
                                        return leftList.flatMapRight((aggrLeft) -> {
                                            return rightList.mapRight((aggrRight) -> {
                                                return ListUtils.concat(aggrLeft, aggrRight);
                                            });
                                        });
                                    }
                            )
                            .flatMapRight((list) -> {
                                // If skipping left nothing, the query fails with code 4 and lists
                                // every requested product ID.
                                if (list.isEmpty()) {
                                    return Either.left(
                                            Error.of(
                                                            "No requested products could be fetched [%s]",
                                                            ListUtils.reduceToString(
                                                                    productDetailsParams.getProductList(),
                                                                    QueryProductDetailsParams.Product::getProductId
                                                            )
                                                    )
                                                    .toBillingResult(4)
                                    );
                                } else {
                                    return Either.right(list);
                                }
                            });
                    if (watchFinish != null) {
                        watchFinish.accept(watch);
                    }
                    return productDetailsResult;
                }),
                threadPool.getExecutorService()
        );

        return new QueryProductsDetailsRequest(future);
    }

    /**
     * Builds the single purchase for a paid order; the signature comes from the invoice and order
     * IDs, and a null signature or any exception becomes a failure result.
     */
    private static Either<BillingResult, List<Purchase>> createBillingFlowResult(
            OrderInfo orderInfo,
            long invoiceId
    ) {
        try {
            final UUID signature = Purchase.generateSignature(invoiceId, orderInfo.orderId);
            if (signature != null) {
                return Purchase.createForPrivonor(
                        orderInfo.skuNe,
                        signature,
                        invoiceId,
                        orderInfo.orderId,
                        orderInfo.developerPayload,
                        orderInfo.externalTransactionId,
                        orderInfo.obfuscatedAccountId,
                        orderInfo.obfuscatedProfileId,
                        null,
                        null
                ).mapRight((purchase) -> Collections.singletonList(purchase));
            } else {
                return Either.left(
                        Error.of(
                                "Failed to generate a signature for a payment result (sku=%s invoice_id=%d order_id=%d)",
                                orderInfo.skuNe,
                                invoiceId,
                                orderInfo.orderId
                        ).toBillingResult()
                );
            }
        } catch (Exception e) {
            return Either.left(
                    Error.of(
                            "Failed to create a payment result (sku=%s)",
                            orderInfo.skuNe
                    ).toBillingResult()
            );
        }
    }

    private static CompletableFuture<Either<BillingResult, Server.OrderStatusInfo.Invoice>> checkInvoiceStatusAsync(
            AccessToken accessToken,
            @Nullable Long expectedInvoiceId,
            boolean isSandbox,
            AsyncRetryScheduler.RetryPolicy retryPolicy,
            @Nullable AsyncRetryScheduler.Canceller canceller,
            ThreadPool threadPool
    ) {
        Logger.debug(
                "Requesting invoice status (access_token=%s expected_invoice_id=%s)..",
                accessToken.getToken(),
                Optional.ofNullable(expectedInvoiceId).map(String::valueOf).orElse("n/a")
        );
        // A null policy falls back to the default retry profile.
        final AsyncRetryScheduler.RetryPolicy retryPolicyInternal =
                (retryPolicy == null) ? AsyncRetryScheduler.RetryPolicy.fromProfile(RetryProfile.getDefault()) : retryPolicy;
        // Last received non-final status and how many times in a row it was received
        final AtomicReference<Pair<InvoicesDataResponse.Status, Integer>> resumeFetchFromOuterInvoiceValueHack = new AtomicReference<>();
        return FutureUtils.map(
                AsyncRetryScheduler.run(
                        retryPolicyInternal.withOnExhausted(() -> {
                            Logger.warn(
                                    "Were unable to get a final invoice status after multiple attempts, the order was either unexpectedly canceled or got stuck in processing (access_token=%s expected_invoice_id=%s)",
                                    accessToken.getToken(),
                                    Optional.ofNullable(expectedInvoiceId).map(String::valueOf).orElse("n/a")
                            );
                            return Error.of(
                                    "Payment flow has been cancelled (token=%s)",
                                    accessToken.getToken()
                            ).toBillingResult(1);
                        }),
                        canceller,
                        () -> {
                            Logger.debug(
                                    "Trying to acquire invoice status (access_token=%s expected_invoice_id=%s)",
                                    accessToken.getToken(),
                                    Optional.ofNullable(expectedInvoiceId).map(String::valueOf).orElse("n/a")
                            );
                            return FutureUtils.fold(
                                    Server.getOrderStatusAsync(
                                            accessToken,
                                            isSandbox,
                                            threadPool.getExecutorService()
                                    ),
                                    (e) -> {
                                        // A failed status request terminates the retries at once
                                        // with that error; only non-final statuses are retried.
                                        return Either.left(
                                                AsyncRetryScheduler.Action.forTerminate(
                                                        Error.of(
                                                                "Failed to fetch invoice status (access_token=%s expected_invoice_id=%s): '%s'",
                                                                accessToken.getToken(),
                                                                Optional.ofNullable(expectedInvoiceId).map(String::valueOf).orElse("n/a"),
                                                                e
                                                        )
                                                )
                                        );
                                    },
                                    (orderStatusInfo) -> {
                                        final List<Server.OrderStatusInfo.Invoice> invoices;
                                        if (orderStatusInfo.getInvoices().isEmpty()) {
                                            // An empty invoice list is treated as a single cancelled invoice
                                            invoices = List.of(
                                                    new Server.OrderStatusInfo.Invoice(InvoicesDataResponse.Status.CANCELED, -1L, null)
                                            );
                                        } else {
                                            invoices = orderStatusInfo.getInvoices();
                                        }
                                        // With an expected invoice ID only that invoice is
                                        // considered; otherwise all invoices are.
                                        final List<Server.OrderStatusInfo.Invoice> candidateInvoices = (expectedInvoiceId != null)
                                                ? invoices
                                                        .stream()
                                                        .filter((invoice) -> invoice.getInvoiceId() == expectedInvoiceId.longValue())
                                                        .collect(Collectors.toList())
                                                : invoices;
                                        // The first CANCELED or finished invoice wins; if there is
                                        // none, the last candidate's status is recorded and the
                                        // attempt asks to try again.
                                        final Optional<Server.OrderStatusInfo.Invoice> invoiceOptionalFinal = OptionalUtils.or(
                                                candidateInvoices
                                                        .stream()
                                                        .filter((invoice) -> {
                                                            return invoice.getStatus() == InvoicesDataResponse.Status.CANCELED
                                                                    || invoice.getStatus().isFinishedStatus();
                                                        })
                                                        .findFirst(),
                                                () -> {
                                                    final InvoicesDataResponse.Status lastStatus =
                                                            candidateInvoices.get(candidateInvoices.size() - 1).getStatus();
                                                    Logger.debug(
                                                            "Received invoice status: %s (token=%s)",
                                                            lastStatus,
                                                            accessToken.getToken()
                                                    );

                                                    final Pair<InvoicesDataResponse.Status, Integer> oldValue =
                                                            resumeFetchFromOuterInvoiceValueHack.get();
                                                    if (oldValue != null && oldValue.first == lastStatus) {
                                                        resumeFetchFromOuterInvoiceValueHack.set(
                                                                Pair.create(lastStatus, oldValue.second + 1)
                                                        );
                                                    } else {
                                                        resumeFetchFromOuterInvoiceValueHack.set(
                                                                Pair.create(lastStatus, 0)
                                                        );
                                                    }
                                                    return Optional.empty();
                                                }
                                        );

                                        if (!invoiceOptionalFinal.isPresent()) {
                                            Logger.debug(
                                                    "Waiting on a definitive invoice status, will attempt to query the status again (token=%s last_known_status=%s)",
                                                    accessToken.getToken(),
                                                    Optional.ofNullable(resumeFetchFromOuterInvoiceValueHack.get())
                                                            .map((valueStateValue) -> valueStateValue.first.toString())
                                                            .orElse("n/a"));
                                        }

                                        return Either.ofOptional(
                                                invoiceOptionalFinal,
                                                AsyncRetryScheduler.Action::forTryAgain
                                        );
                                    },
                                    threadPool.getExecutorService()
                            );
                        }
                ),
                (either) -> {
                    // Scheduler failures, including exhaustion and termination, are converted to
                    // BillingResult; the winning invoice is logged, with -1 printed when it has no
                    // completed order ID.
                    return either
                            .mapLeft(AsyncRetryScheduler.Failure::toBillingResult)
                            .mapRight((invoice) -> {
                                Logger.debug(
                                        "Received an invoice status: '%s' (completed_order_id=%d invoice_id=%d expected_invoice_id=%s)",
                                        invoice.getStatus(),
                                        invoice.getCompletedOrderId().orElse(-1L),
                                        invoice.getInvoiceId(),
                                        Optional.ofNullable(expectedInvoiceId).map(String::valueOf).orElse("n/a")
                                );
                                return invoice;
                            });
                },
                threadPool.getExecutorService()
        );
    }

    private static CompletableFuture<Either<BillingResult, List<Purchase>>> checkOrderStatusAsync(
            OrderInfo orderInfo,
            @Nullable Long expectedInvoiceId,
            boolean isSandbox,
            AsyncRetryScheduler.RetryPolicy retryPolicy,
            @Nullable AsyncRetryScheduler.Canceller canceller,
            ThreadPool threadPool
    ) {
        Logger.debug(
                "Requesting order status (order_id=%d sku=%s)..",
                orderInfo.orderId,
                orderInfo.skuNe
        );
        // Runs the invoice poll for the created order's token, then maps the final invoice to a
        // purchase or a failure.
        return FutureUtils.map(
                checkInvoiceStatusAsync(
                        orderInfo.accessToken,
                        expectedInvoiceId,
                        isSandbox,
                        retryPolicy,
                        canceller,
                        threadPool
                ),
                (either) -> either.flatMapRight((invoice) -> {
                    if (Logger.isAllowed(LogLevel.DEBUG)) {
                        Logger.debug(
                                "Received an order status from the server: '%s' (order_id=%d completed_order_id=%d sku=%s invoice_id=%d)",
                                invoice.getStatus(),
                                orderInfo.orderId,
                                invoice.getCompletedOrderId().orElse(-1L),
                                orderInfo.skuNe,
                                invoice.getInvoiceId()
                        );
                    }
                    // DONE yields the signed purchase from createBillingFlowResult; CANCELED gives
                    // a code-1 cancellation; any other final status gives a code-1 failure naming
                    // that status.
                    if (invoice.getStatus() == InvoicesDataResponse.Status.DONE) {
                        return createBillingFlowResult(orderInfo, invoice.getInvoiceId());
                    } else if (invoice.getStatus() == InvoicesDataResponse.Status.CANCELED) {
                        return Either.left(
                                Error.of(
                                        "Payment flow has been canceled (order_id=%d sku=%s)",
                                        orderInfo.orderId,
                                        orderInfo.skuNe
                                ).toBillingResult(1)
                        );
                    } else {
                        return Either.left(
                                Error.of(
                                        "Payment flow has failed (order_id=%d sku=%s status=%s)",
                                        orderInfo.orderId,
                                        orderInfo.skuNe,
                                        invoice.getStatus()
                                ).toBillingResult(1)
                        );
                    }
                }).mapLeft((failure) -> {
                    // Every failure, whether from polling or from the status mapping, is logged at
                    // debug level and returned unchanged.
                    if (Logger.isAllowed(LogLevel.DEBUG)) {
                        Logger.debug(failure.toString());
                    }
                    return failure;
                }),
                threadPool.getExecutorService()
        );
    }
}
