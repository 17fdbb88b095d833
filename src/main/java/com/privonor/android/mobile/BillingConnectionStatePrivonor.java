/*
 * Defines the connection states of the billing client as small objects. Disconnected, Connecting,
 * Connected and Closed are singletons, while Authenticated and AuthenticatedWithProducts carry the
 * auth future, the managers and attached query futures. IConnected groups the connected states,
 * and IAuthenticated gives both authenticated states one interface, so callers read managers and
 * futures without knowing whether products were fetched. Changes go through with* methods that
 * return new state objects instead of mutating fields; the one exception is the productsRequests
 * map, which copies share. asConnecting lets callers test for Connecting without a cast.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class BillingConnectionStatePrivonor {
    /**
     * Base shared by Connected and both authenticated states; it adds no members.
     */
    public abstract static class IConnected extends IBillingConnectionStatePrivonor { }

    public abstract static class IAuthenticated extends IConnected {
        abstract CompletableFuture<Either<BillingResult, AuthPayload>> getAuthFuture();

        abstract Optional<PrivonorEventManager> getEventManager();

        abstract PrivonorPurchaseManager getPurchaseManager();

        abstract PrivonorStoreManager getStoreManager();

        /**
         * Empty until a purchases query has been attached with withPurchasesQueryFutureI.
         */
        public abstract Optional<CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>>> getPurchasesQueryFuture();

        /**
         * Returns a new state with the given auth future and every other field kept; the
         * receiver's concrete type is preserved.
         */
        abstract IAuthenticated withAuthFutureI(@NonNull CompletableFuture<Either<BillingResult, AuthPayload>> authFuture);

        /**
         * Works like withAuthFutureI for the purchases query: the result is a new state and the
         * receiver is left unchanged.
         */
        public abstract IAuthenticated withPurchasesQueryFutureI(@NonNull CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>> queryFuture);

        /**
         * One display name for both authenticated states, built in the holder class the first time
         * it is asked for.
         */
        public static String getStaticName() {
            return Internal.ALL_JOINED_NAMES;
        }

        private static final class Internal {
            /**
             * Only these two subclasses are listed, so the joined name covers exactly them.
             */
            public static final List<String> ALL_NAMES = Stream
                    .of(Authenticated.getStaticName(), AuthenticatedWithProducts.getStaticName())
                    .collect(Collectors.toList());

            /**
             * Wraps in square brackets the two names, reduced with a ", " separator by
             * ListUtils.reduceToString.
             */
            public static final String ALL_JOINED_NAMES = String.format("[%s]", ListUtils.reduceToString(ALL_NAMES, ", "));
        }
    }

    public static final class Disconnected extends IBillingConnectionStatePrivonor {
        @NonNull
        @Override
        public Optional<Connecting> asConnecting() {
            return Optional.empty();
        }

        @NonNull
        @Override
        public String toString() {
            return Disconnected.class.getSimpleName();
        }

        /**
         * The holder class is initialised on the first getInstance call, so the single instance is
         * created then, once; the private constructor keeps it the only one.
         */
        public static Disconnected getInstance() {
            return Disconnected.InstanceHolder.instance;
        }

        private Disconnected() {
        }

        private static final class InstanceHolder {
            public static final Disconnected instance = new Disconnected();
        }
    }

    public static final class Connecting extends IBillingConnectionStatePrivonor {
        @NonNull
        @Override
        public Optional<Connecting> asConnecting() {
            // Only Connecting returns itself here; every other state returns empty.
            return Optional.of(this);
        }

        @NonNull
        @Override
        public String toString() {
            return getStaticName();
        }

        public static Connecting getInstance() {
            return Connecting.InstanceHolder.instance;
        }

        public static String getStaticName() {
            return InstanceHolder.STATIC_NAME;
        }

        private Connecting() {
        }

        private static final class InstanceHolder {
            public static final String STATIC_NAME = "Connecting";
            /**
             * STATIC_NAME is a compile-time constant, so getStaticName can return it without the
             * holder's instance being built.
             */
            public static final Connecting instance = new Connecting();
        }
    }

    public static final class Connected extends IConnected {
        @NonNull
        @Override
        public Optional<Connecting> asConnecting() {
            return Optional.empty();
        }

        @NonNull
        @Override
        public String toString() {
            return getStaticName();
        }

        public static Connected getInstance() {
            return Connected.InstanceHolder.instance;
        }

        public static String getStaticName() {
            return Connected.class.getSimpleName();
        }

        private Connected() {
        }

        private static final class InstanceHolder {
            public static final Connected instance = new Connected();
        }
    }

    public static final class Closed extends IBillingConnectionStatePrivonor {
        @NonNull
        @Override
        public Optional<Connecting> asConnecting() {
            return Optional.empty();
        }

        @NonNull
        @Override
        public String toString() {
            return Closed.class.getSimpleName();
        }

        public static Closed getInstance() {
            return Closed.InstanceHolder.instance;
        }

        private Closed() {
        }

        private static final class InstanceHolder {
            public static final Closed instance = new Closed();
        }
    }

    public static final class AuthenticatedWithProducts extends IAuthenticated {
        /**
         * Wraps an Authenticated state into one that also tracks fetched virtual items, starting
         * with an empty map of product-detail requests.
         */
        AuthenticatedWithProducts(
                @NonNull final Authenticated withAuth,
                @NonNull final CompletableFuture<Either<BillingResult, List<FetchedVirtualItem>>> fetchedVirtualItemsFuture) {
            this(withAuth, fetchedVirtualItemsFuture, new HashMap<>(4));
        }

        @NonNull
        @Override
        CompletableFuture<Either<BillingResult, AuthPayload>> getAuthFuture() {
            // These getters delegate to the wrapped Authenticated, which holds the auth future,
            // the managers and the purchases query.
            return authenticated.getAuthFuture();
        }

        @NonNull
        @Override
        Optional<PrivonorEventManager> getEventManager() {
            return authenticated.getEventManager();
        }

        @NonNull
        @Override
        PrivonorPurchaseManager getPurchaseManager() {
            return authenticated.getPurchaseManager();
        }

        @NonNull
        @Override
        PrivonorStoreManager getStoreManager() {
            return authenticated.getStoreManager();
        }

        @NonNull
        @Override
        public Optional<CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>>> getPurchasesQueryFuture() {
            return authenticated.getPurchasesQueryFuture();
        }

        @NonNull
        @Override
        IAuthenticated withAuthFutureI(@NonNull final CompletableFuture<Either<BillingResult, AuthPayload>> authFuture) {
            // The update goes to the wrapped Authenticated and is rewrapped. Replacing the auth
            // future or the purchases query therefore keeps the fetched-items future and the
            // product requests, rather than falling back to a plain Authenticated.
            return withAuthenticated(authenticated.withAuthFuture(authFuture));
        }

        @NonNull
        @Override
        public IAuthenticated withPurchasesQueryFutureI(@NonNull final CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>> queryFuture) {
            return withAuthenticated(authenticated.withPurchasesQueryFuture(queryFuture));
        }

        @NonNull
        public AuthenticatedWithProducts withAuthenticated(@NonNull final Authenticated authenticated) {
            // The new state shares the same fetchedVirtualItemsFuture and the same
            // productsRequests map instance with this one, so entries added through either state
            // are seen by both.
            return new AuthenticatedWithProducts(authenticated, fetchedVirtualItemsFuture, productsRequests);
        }

        @NonNull
        @Override
        public Optional<Connecting> asConnecting() {
            return Optional.empty();
        }

        @NonNull
        @Override
        public String toString() {
            // Reports its own name, not the name of the wrapped Authenticated.
            return getStaticName();
        }

        public static String getStaticName() {
            return AuthenticatedWithProducts.class.getSimpleName();
        }

        public final Authenticated authenticated;
        /**
         * One future for the virtual item fetch, shared by every copy made through
         * withAuthenticated.
         */
        final CompletableFuture<Either<BillingResult, List<FetchedVirtualItem>>> fetchedVirtualItemsFuture;
        /**
         * Product-detail requests keyed by the signature of their QueryProductDetailsParams; as a
         * plain HashMap it does no synchronisation of its own.
         */
        final HashMap<QueryProductDetailsParams.Signature, QueryProductsDetailsRequest> productsRequests;

        private AuthenticatedWithProducts(
                @NonNull final Authenticated authenticated,
                @NonNull final CompletableFuture<Either<BillingResult, List<FetchedVirtualItem>>> fetchedVirtualItemsFuture,
                @NonNull final HashMap<QueryProductDetailsParams.Signature, QueryProductsDetailsRequest> productsRequests) {
            // Private, so outside callers start with an empty map; only withAuthenticated passes
            // an existing map along.
            this.authenticated = authenticated;
            this.fetchedVirtualItemsFuture = fetchedVirtualItemsFuture;
            this.productsRequests = productsRequests;
        }
    }

    public static final class Authenticated extends IAuthenticated {
        Authenticated(
                @NonNull final Connected connected,
                @NonNull final CompletableFuture<Either<BillingResult, AuthPayload>> authFuture,
                @Nullable final PrivonorEventManager eventManager,
                @NonNull final PrivonorPurchaseManager purchaseManager,
                @NonNull final PrivonorStoreManager storeManager) {
            // A new authenticated state has no purchases query yet, so purchasesQueryFuture starts
            // as null.
            this(connected, authFuture, eventManager, purchaseManager, storeManager, null);
        }

        @NonNull
        @Override
        CompletableFuture<Either<BillingResult, AuthPayload>> getAuthFuture() {
            return authFuture;
        }

        @NonNull
        @Override
        Optional<PrivonorEventManager> getEventManager() {
            // The event manager may be null at construction, so a null is returned as an empty
            // Optional.
            return Optional.ofNullable(eventManager);
        }

        @NonNull
        @Override
        PrivonorPurchaseManager getPurchaseManager() {
            return purchaseManager;
        }

        @NonNull
        @Override
        PrivonorStoreManager getStoreManager() {
            return storeManager;
        }

        @NonNull
        @Override
        public Optional<CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>>> getPurchasesQueryFuture() {
            return Optional.ofNullable(purchasesQueryFuture);
        }

        @NonNull
        @Override
        IAuthenticated withAuthFutureI(@NonNull final CompletableFuture<Either<BillingResult, AuthPayload>> authFuture) {
            return withAuthFuture(authFuture);
        }

        @NonNull
        @Override
        public IAuthenticated withPurchasesQueryFutureI(@NonNull final CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>> queryFuture) {
            return withPurchasesQueryFuture(queryFuture);
        }

        @NonNull
        Authenticated withAuthFuture(@NonNull final CompletableFuture<Either<BillingResult, AuthPayload>> authFuture) {
            // Keeps the current purchases query future, so swapping the auth future does not drop
            // a query already attached.
            return new Authenticated(connected, authFuture, eventManager, purchaseManager, storeManager, purchasesQueryFuture);
        }

        @NonNull
        public Authenticated withPurchasesQueryFuture(
                @NonNull final CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>> purchasesQueryFuture) {
            // Returns a copy with only the query future replaced; the connected state, the auth
            // future and the managers carry over unchanged.
            return new Authenticated(connected, authFuture, eventManager, purchaseManager, storeManager, purchasesQueryFuture);
        }

        @NonNull
        @Override
        public Optional<Connecting> asConnecting() {
            return Optional.empty();
        }

        @NonNull
        @Override
        public String toString() {
            return getStaticName();
        }

        public static String getStaticName() {
            return Authenticated.class.getSimpleName();
        }

        /**
         * The Connected singleton this state was built on.
         */
        public final Connected connected;
        final CompletableFuture<Either<BillingResult, AuthPayload>> authFuture;
        @Nullable private final PrivonorEventManager eventManager;
        private final PrivonorPurchaseManager purchaseManager;
        private final PrivonorStoreManager storeManager;
        /**
         * Null until withPurchasesQueryFuture supplies a future.
         */
        @Nullable public final CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>> purchasesQueryFuture;

        /**
         * Full constructor used by the with* copies; the package-visible one covers only the
         * initial state.
         */
        private Authenticated(
                @NonNull final Connected connected,
                @NonNull final CompletableFuture<Either<BillingResult, AuthPayload>> authFuture,
                @Nullable final PrivonorEventManager eventManager,
                @NonNull final PrivonorPurchaseManager purchaseManager,
                @NonNull final PrivonorStoreManager storeManager,
                @Nullable final CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>> purchasesQueryFuture) {
            this.connected = connected;
            this.authFuture = authFuture;
            this.eventManager = eventManager;
            this.purchaseManager = purchaseManager;
            this.storeManager = storeManager;
            this.purchasesQueryFuture = purchasesQueryFuture;
        }
    }
}
