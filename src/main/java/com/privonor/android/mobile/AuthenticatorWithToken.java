package com.privonor.android.mobile;

import android.content.Context;

import java.util.concurrent.CompletableFuture;

/**
 * A token together with the authenticator that made it.
 */
final class AuthenticatorWithToken {
    public final AuthToken authToken;
    private final IAuthenticator authenticator;

    AuthenticatorWithToken(AuthToken authToken, IAuthenticator authenticator) {
        this.authToken = authToken;
        this.authenticator = authenticator;
    }

    /**
     * Keeps a token that hasn't expired; otherwise refreshes it where the authenticator allows,
     * else authenticates anew.
     */
    CompletableFuture<Either<BillingResult, AuthPayload>> reauthenticate(Context context, ThreadPool threadPool) {
        if (!authenticator.hasAuthTokenExpired(authToken)) {
            return FutureUtils.completedAsRight(AuthPayload.forExistingToken(this));
        }
        final CompletableFuture<Either<BillingResult, AuthToken>> newToken = authenticator.allowsAuthTokenRefresh(authToken)
                .map(refreshToken -> authenticator.refreshAuthToken(refreshToken, context, threadPool))
                .orElseGet(() -> authenticator.authenticate(context, threadPool));
        return FutureUtils.mapRight(newToken, token -> AuthPayload.forNewToken(new AuthenticatorWithToken(token, authenticator)), threadPool.getExecutorService());
    }
}
