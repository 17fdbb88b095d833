/*
 * Turns a stream of payment events from an event manager into purchases, and consumes them by
 * consuming the matching event. The constructor registers a listener that consumes mangled payment
 * events right away. It passes payment events, plain or wrapped in an order-paid event, to the
 * external consumer on the main thread, but only when their invoice ID was registered by
 * completeBillingFlow, or, for events without an invoice ID, when the config enables external free
 * purchase handling. query and consume share one in-flight event fetch through queryImpl. consume
 * marks event IDs as pending and then consumed, so one event is not matched twice.
 */
package com.privonor.android.mobile;

import android.util.Pair;

import com.privonor.android.payments.XPayments;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;

final class PrivonorPurchaseManagerEvents extends PrivonorPurchaseManager {
    private final PrivonorEventManager eventManager;
    /**
     * Null when the config gives no query profile for expected purchases; then the special profile
     * is never applied or purged.
     */
    private final PrivonorEventManager.QueryProfileArgs expectedInvoiceIdsQueryProfileArgs;

    /**
     * The running event fetch, or null when none is running, so overlapping queries reuse one
     * request; read and replaced under stateLock.
     */
    private CompletableFuture<Either<BillingResult, QueryResult>> purchasesFuture = null;
    /**
     * Invoice IDs registered by completeBillingFlow that no incoming payment event has matched
     * yet; guarded by stateLock.
     */
    private final Set<Long> expectedInvoiceIds = new HashSet<>();
    /**
     * Tracks consume requests so later consume calls skip events that are in flight or already
     * consumed.
     */
    private final ConsumedEvents consumedEvents = new ConsumedEvents();
    private final Object consumedEventsLock = new Object();
    private final Object stateLock = new Object();

    PrivonorPurchaseManagerEvents(Config.Integration.Privonor.Events cfg, PrivonorEventManager eventManager, Consumer<Either<Error, Purchase>> externalPurchaseConsumer) {
        this.eventManager = eventManager;
        this.expectedInvoiceIdsQueryProfileArgs = cfg.getQueryProfileIfExpectingPurchases() != null
                ? new PrivonorEventManager.QueryProfileArgs(
                        "__internal_expected_invoice_ids_query_profile__",
                        cfg.getQueryProfileIfExpectingPurchases())
                : null;

        // The listener returns CONSUME for mangled events, HANDLED for every payment or order-paid
        // event, even a skipped one, and an empty result for any other event type.
        eventManager.addListener((event) -> {
            PrivonorEvent.Payment paymentEvent = null;
            if (event instanceof PrivonorEvent.Payment) {
                paymentEvent = (PrivonorEvent.Payment) event;
            } else if (event instanceof PrivonorEvent.OrderPaid) {
                paymentEvent = ((PrivonorEvent.OrderPaid) event).getEvent();
            } else if (event instanceof PrivonorEvent.PaymentMangled) {
                Logger.debug(String.format(Locale.getDefault(), "Found a mangled purchase event, consuming it right away (id=%d): %s", event.getId(), event.getJson()));
                return Optional.of(PrivonorEventManager.ListenerResult.CONSUME);
            }

            if (paymentEvent != null) {
                boolean shouldHandle;
                // Copy the reference into an effectively final local so the main-thread lambda
                // below can capture it.
                final PrivonorEvent.Payment internalPaymentEvent = paymentEvent;

                Optional<Long> invoiceId = paymentEvent.getInvoiceId();
                // Example: with expected IDs {7, 9}, invoice 7 is removed and handled, leaving
                // {9}; invoice 9 then empties the set and purges the profile; a later invoice 5 is
                // not in the set, so it is logged and skipped.
                shouldHandle = invoiceId
                        .map((id) -> {
                            synchronized (stateLock) {
                                boolean wasEmpty = expectedInvoiceIds.isEmpty();
                                boolean wasRemoved = expectedInvoiceIds.remove(id);
                                // Purge only on the change from non-empty to empty, so an
                                // unexpected event arriving when nothing was expected does not
                                // purge the profile again.
                                if (expectedInvoiceIdsQueryProfileArgs != null && !wasEmpty && expectedInvoiceIds.isEmpty()) {
                                    Logger.debug("[PrivonorPurchaseManagerEvents] Not expecting any invoice IDs anymore, disabling the special events query profile..");
                                    eventManager.purgeQueryProfile(expectedInvoiceIdsQueryProfileArgs);
                                }
                                return wasRemoved;
                            }
                        }).orElseGet(() -> {
                            // An event without an invoice ID counts as a free purchase and is
                            // handled only when the config allows it.
                            return cfg.isExternalFreePurchaseHandlingEnabled();
                        });

                if (shouldHandle) {
                    // Delivery to the external consumer is moved to the main thread; the listener
                    // itself returns at once.
                    MainThreadScheduler.schedule(() -> {
                        externalPurchaseConsumer.accept(internalPaymentEvent.toPurchase());
                    });
                } else {
                    Logger.debug(String.format(Locale.getDefault(), "[PrivonorPurchaseManagerEvents] Received an event '%s' (id=%d), but it's not expected, skipping..", paymentEvent.getClass().getSimpleName(), paymentEvent.getId()));
                }
                return Optional.of(PrivonorEventManager.ListenerResult.HANDLED);
            }
            return Optional.empty();
        });
    }

    /**
     * The auth token, params, retry policy and stopwatch consumer are not used; every query reads
     * the shared event fetch.
     */
    @Override
    public CompletableFuture<Either<BillingResult, QueryResult>> query(AuthToken authToken, QueryPurchasesParams queryParams, AsyncRetryScheduler.RetryPolicy retryPolicy, ThreadPool threadPool, Consumer<StartStopWatch> watchConsumer) {
        // Ignore passed params
        return queryImpl(threadPool);
    }

    @Override
    public CompletableFuture<Either<BillingResult, DecodedPurchaseToken>> consume(
            AuthToken authToken,
            ConsumeParams consumeParams,
            DecodedPurchaseToken preparsedPurchaseToken,
            AsyncRetryScheduler.RetryPolicy retryPolicy,
            ThreadPool threadPool,
            Consumer<StartStopWatch> watchConsumer
    ) {
        // Extract the targeted purchase event
        return preparsedPurchaseToken.asPrivonor().flatMap((i) -> {
            // The token must decode as this integration's token and carry an original order ID;
            // the pair holds (originalOrderId, optional invoiceId), and any other token gives the
            // error result below.
            return i.getOriginalOrderId().map((id) -> Pair.create(id, i.getInvoiceId()));
        }).map((p) -> {
            return FutureUtils.flatMapRight(queryImpl(threadPool), (q) -> {
                synchronized (consumedEvents) {
                    // Picks the first purchase whose event ID is neither pending nor consumed and
                    // whose original order ID parses and equals p.first. If an invoice ID is
                    // present, its order ID must also equal that ID; if not, its order ID must be
                    // null, as for a free purchase.
                    return FutureUtils.map(OptionalUtils.fold(q.getPurchases().stream()
                                    .filter((x) -> x.getPurchaseEventId().filter((y) -> !consumedEvents.pendingIds.contains(y) && !consumedEvents.consumedIds.contains(y)).isPresent()
                                            && MiscUtils.parseLong(x.getOriginalOrderId()).filter((y) -> y.equals(p.first)).isPresent()
                                            && OptionalUtils.fold(p.second, (z) -> MiscUtils.parseLong(x.getOrderId()).filter((y) -> y.equals(z)).isPresent(), () -> x.getOrderId() == null))
                                    .findFirst()
                                    .flatMap(Purchase::getPurchaseEventId),
                            (eventId) -> {
                                // Attempt to consume the purchase
                                consumedEvents.pendingIds.add(eventId);
                                // The event ID was put into pending before the consume request, so
                                // a concurrent consume cannot match the same event; on success the
                                // result is mapped back to that event ID.
                                return FutureUtils.mapRight(
                                        eventManager.consumeEvent(eventId),
                                        (x) -> eventId,
                                        threadPool.getExecutorService());
                            },
                            () -> {
                                // Mark as error
                                return FutureUtils.completedAsLeft(Error.of(
                                        "Tried to consume an unknown purchase (originalOrderId=%d invoiceId=%s purchaseToken=%s free=%s)",
                                        p.first,
                                        p.second.map(String::valueOf).orElse("n/a"),
                                        consumeParams.getPurchaseToken(),
                                        !p.second.isPresent()
                                ));
                            }
                    ), (eventIdEither) -> eventIdEither.mapBoth(Error::toBillingResult, (eventId) -> {
                        // On the main thread the ID moves from pending to consumed; a missing
                        // pending ID or an already-consumed ID is only logged, and the caller
                        // still gets success.
                        MainThreadScheduler.schedule(() -> {
                            synchronized (consumedEventsLock) {
                                if (!consumedEvents.pendingIds.remove(eventId)) {
                                    Logger.error(Error.of("A pending consumed purchase event ID not found (id=%d)", eventId));
                                } else if (!consumedEvents.consumedIds.add(eventId)) {
                                    Logger.error(Error.of("A pending consumed purchase event ID is already marked as completed (id=%d)", eventId));
                                } else {
                                    Logger.debug(String.format(Locale.getDefault(), "Successfully consumed a purchase event (id=%d)", eventId));
                                }
                            }
                        });
                        // The success value is the token passed in, unchanged.
                        return preparsedPurchaseToken;
                    }), threadPool.getExecutorService());
                }
            }, threadPool.getExecutorService());
        }).orElseGet(() -> {
            // Mark as error
            return FutureUtils.completedAsLeft(Error.of("Expected a valid Privonor purchase token (purchaseToken=%s)", consumeParams.getPurchaseToken())
                    .toBillingResult());
        });
    }

    @Override
    public Optional<Either<BillingResult, List<Purchase>>> completeBillingFlow(XPayments.Result privonorPaymentsResult, OrderInfo originalOrderInfo, ICreateBillingFlowResultCallback createBillingFlowResultCallback) {
        // The special query profile is applied on every call, even when no invoice ID could be
        // extracted from the payment result.
        synchronized (stateLock) {
            MiscUtils.extractInvoiceIdFromResult(privonorPaymentsResult).ifPresent(expectedInvoiceIds::add);
            if (expectedInvoiceIdsQueryProfileArgs != null) {
                Logger.debug("[PrivonorPurchaseManagerEvents] A new expected invoice ID has been registered, applying a special events query profile..");
                eventManager.applyQueryProfile(expectedInvoiceIdsQueryProfileArgs);
            }
        }
        // No purchase list is returned here; the purchase reaches the external consumer later,
        // through the event listener.
        return Optional.empty();
    }

    private CompletableFuture<Either<BillingResult, QueryResult>> queryImpl(ThreadPool threadPool) {
        synchronized (stateLock) {
            // A fetch already in flight is returned as is, so callers that overlap get the same
            // result.
            CompletableFuture<Either<BillingResult, QueryResult>> future = this.purchasesFuture;
            if (future == null) {
                future = FutureUtils.mapBoth(
                        eventManager.getEvents(),
                        Error::toBillingResult,
                        (events) -> {
                            // Keeps only payment and order-paid events; events that fail to
                            // convert to a purchase are logged and dropped.
                            QueryResult queryResult = new QueryResult(events.stream().map((x) -> {
                                PrivonorEvent.Payment paymentEvent = null;
                                if (x instanceof PrivonorEvent.Payment) {
                                    paymentEvent = (PrivonorEvent.Payment) x;
                                } else if (x instanceof PrivonorEvent.OrderPaid) {
                                    paymentEvent = ((PrivonorEvent.OrderPaid) x).getEvent();
                                }

                                if (paymentEvent != null) {
                                    return paymentEvent.toPurchase().getRightOr((e) -> {
                                        Logger.errorD(e);
                                        return null;
                                    });
                                }
                                return null;
                            }).filter((x) -> x != null).collect(Collectors.toList()));

                            // Update the consumed events list
                            synchronized (consumedEvents) {
                                // Forget consumed IDs whose event no longer appears in the query.
                                // Example: consumed {3, 4} and purchases with event IDs {4, 5}
                                // leave consumed as {4}.
                                consumedEvents.consumedIds.removeIf((id) -> {
                                    return queryResult.getPurchases().stream()
                                            .noneMatch((purchase) -> purchase.getPurchaseEventId().get().equals(id));
                                });
                            }
                            return queryResult;
                        },
                        threadPool.getExecutorService());
                this.purchasesFuture = future;

                // Reset the query future once it's done
                CompletableFuture<Either<BillingResult, QueryResult>> originalFuture = future;
                // Once the fetch completes, the field is cleared on the main thread, so the next
                // query starts a fresh fetch instead of reusing a finished one.
                FutureUtils.ifCompleted(future, (either) -> {
                    MainThreadScheduler.schedule(() -> {
                        synchronized (this) {
                            if (purchasesFuture != originalFuture) {
                                Logger.errorD("Wrong purchases future");
                            }
                            purchasesFuture = null;
                        }
                    });
                }, threadPool.getExecutorService());
            }
            return future;
        }
    }

    /**
     * pendingIds holds events with a consume request in flight; consumedIds holds events whose
     * consumption succeeded and that still show up in queries.
     */
    private static final class ConsumedEvents {
        public final Set<Integer> pendingIds = new HashSet<>();
        public final Set<Integer> consumedIds = new HashSet<>();
    }
}
