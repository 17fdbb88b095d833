/*
 * Serves a caller-supplied JWT as the auth token and swaps in newer JWTs pushed by an optional
 * refresher. The refresher callback queues only a token that differs from the current one. While a
 * token is queued, every auth token counts as expired, and the next authenticate call promotes the
 * queued token to current. Refresh through a refresh token is never offered, so a new token is
 * obtained only by authenticating again.
 */
package com.privonor.android.mobile;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

final class AuthenticatorPrivonorWithJWT extends IAuthenticator {
    @NonNull
    private JWT currentJWT;

    @Nullable
    private JWT queuedJWT = null;

    /**
     * Guards currentJWT and queuedJWT, which the refresher callback and authenticate can touch
     * from different threads.
     */
    private final Object stateLock = new Object();

    AuthenticatorPrivonorWithJWT(@NonNull final Config.Integration.Privonor.Authentication.ForJWT jwtAuth) {
        this.currentJWT = jwtAuth.getJwt();

        if (jwtAuth.getRefresher() != null) {
            jwtAuth.getRefresher().getSink().setCallback(jwt -> {
                synchronized (stateLock) {
                    // Compared with the current token only. With current "A", a pushed "A" is
                    // dropped, while a pushed "B" is queued and overwrites any token queued
                    // earlier.
                    if (!currentJWT.getToken().equals(jwt.getToken())) {
                        this.queuedJWT = jwt;
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public CompletableFuture<Either<BillingResult, AuthToken>> authenticate(
            @NonNull final Context context,
            @NonNull final ThreadPool threadPool) {
        return authenticateImpl();
    }

    @Override
    public boolean hasAuthTokenExpired(@NonNull final AuthToken authToken) {
        // We always assume that once a queued JWT is available, the current one has expired.
        synchronized (stateLock) {
            // The argument is ignored; the answer goes back to false once authenticateImpl
            // promotes the queued token.
            return queuedJWT != null;
        }
    }

    @NonNull
    @Override
    public Optional<AuthRefreshToken> allowsAuthTokenRefresh(@NonNull final AuthToken authToken) {
        return Optional.empty();
    }

    @NonNull
    @Override
    public CompletableFuture<Either<BillingResult, AuthToken>> refreshAuthToken(
            @NonNull final AuthRefreshToken authRefreshToken,
            @NonNull final Context context,
            @NonNull final ThreadPool threadPool) {

        // Always an already completed left with FEATURE_NOT_SUPPORTED (-2), matching the empty
        // result of allowsAuthTokenRefresh.
        return FutureUtils.completedAsLeft(Error
                .of("Refreshing JWT token is not supported")
                .toBillingResult(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED));
    }

    @NonNull
    private CompletableFuture<Either<BillingResult, AuthToken>> authenticateImpl() {
        synchronized (stateLock) {
            final var queuedJWT = this.queuedJWT;

            if (queuedJWT != null) {
                // Forget about the current JWT.
                this.currentJWT = queuedJWT;
                // Unset the queued JWT, since it's becoming the current one.
                this.queuedJWT = null;

                Logger.debug("[AuthenticatorPrivonorWithJWT] Switched to a new JWT token");
            }
        }

        // A null current JWT gives a left BillingResult error; otherwise JWT::toAuthToken converts
        // it into the right side.
        return CompletableFuture
                .completedFuture(Either
                .ofNullable(
                    currentJWT,
                    () -> Error.of("JWT required for authentication is missing").toBillingResult())
                .mapRight(JWT::toAuthToken));
    }
}
