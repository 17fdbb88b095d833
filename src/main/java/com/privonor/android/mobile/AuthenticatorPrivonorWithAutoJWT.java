/*
 * Authenticates by requesting a JWT from the server for a device identity and converting that JWT
 * into an AuthToken. IdentityHolder builds the identity once per authenticator and reuses it on
 * later calls. No refresh token is offered and tokens are never reported as expired, so
 * refreshAuthToken reruns the full request with the cached identity.
 */
package com.privonor.android.mobile;

import android.content.Context;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

final class AuthenticatorPrivonorWithAutoJWT extends IAuthenticator {

    @Override
    public CompletableFuture<Either<BillingResult, AuthToken>> authenticate(Context ctx, ThreadPool threadPool) {
        return authenticateImpl(ctx, threadPool);
    }

    @Override
    public Optional<AuthRefreshToken> allowsAuthTokenRefresh(AuthToken unused) {
        return Optional.empty();
    }

    @Override
    public CompletableFuture<Either<BillingResult, AuthToken>> refreshAuthToken(AuthRefreshToken unused, Context ctx, ThreadPool threadPool) {
        return authenticateImpl(ctx, threadPool);
    }

    @Override
    public boolean hasAuthTokenExpired(AuthToken unused) {
        return false;
    }

    AuthenticatorPrivonorWithAutoJWT(Config.Integration.Privonor.Authentication.ForAutoJWT auth) {
        loginUuid = auth.getLoginUuid();
        forceLogoutExistingJWTs = auth.isForceLogoutExistingJWTs();
        identityHolder = new IdentityHolder(auth.getDeviceIdGenerationMethod());
    }

    private CompletableFuture<Either<BillingResult, AuthToken>> authenticateImpl(Context ctx, ThreadPool threadPool) {
        // The identity lookup is synchronous. It is wrapped in an already completed future so it
        // can be chained with the asynchronous JWT request through flatMapRight.
        final CompletableFuture<Either<Error, RequestJWTIdentity>> identity = CompletableFuture.completedFuture(identityHolder.getIdentity(ctx));
        final CompletableFuture<Either<Error, JWT>> jwt = FutureUtils.flatMapRight(identity, id -> Server.requestJWTAsync(id, this.loginUuid, this.forceLogoutExistingJWTs, null, threadPool.getExecutorService()), threadPool.getExecutorService());
        // Errors become billing results and the JWT becomes the AuthToken, both on the thread
        // pool's executor.
        return jwt.thenApplyAsync(either -> either.mapBoth(Error::toBillingResult, JWT::toAuthToken), threadPool.getExecutorService());
    }

    private static final class IdentityHolder {
        public IdentityHolder(Config.Integration.Privonor.Authentication.ForAutoJWT.DeviceIdGenerationMethod method) {
            this.method = method;
        }

        /**
         * Double-checked locking. The volatile read avoids taking the lock once an identity
         * exists, and the second read inside the lock stops two threads from both creating one.
         */
        public Either<Error, RequestJWTIdentity> getIdentity(Context ctx) {
            final RequestJWTIdentity existing = this.identity;

            if (existing != null) {
                return Either.right(existing);
            }

            synchronized (this) {

                final RequestJWTIdentity doubleCheckExisting = this.identity;

                if (doubleCheckExisting != null) {
                    return Either.right(doubleCheckExisting);
                }

                Logger.debug("AutoJWT method: " + method);

                final Either<Error, RequestJWTIdentity> result = createIdentity(ctx, this.method);

                // Only a successful identity is cached. After a failure the field stays null, so
                // the next call tries to create it again.
                this.identity = result.getRightOr((RequestJWTIdentity) null);

                return result;
            }
        }

        private static Either<Error, RequestJWTIdentity> createIdentity(Context ctx, Config.Integration.Privonor.Authentication.ForAutoJWT.DeviceIdGenerationMethod method) {
            // The chosen method fixes how the identity is built. Whatever is built is then cached,
            // so it stays the same for the life of this holder.
            switch (method) {
                case RANDOM_UUID:
                    return RequestJWTIdentity.withUuid();
                case NATIVE_DEVICE_ID:
                    return RequestJWTIdentity.withDeviceId(ctx);
                default:
                    // Any method without a case here yields Left instead of an identity, and that
                    // Left is not cached.
                    return Either.left(Error.forMessage("Unknown JWT method: " + method));
            }
        }

        private volatile RequestJWTIdentity identity;
        private final Config.Integration.Privonor.Authentication.ForAutoJWT.DeviceIdGenerationMethod method;
    }

    private final LoginUuid loginUuid;
    private final boolean forceLogoutExistingJWTs;
    private final IdentityHolder identityHolder;
}
