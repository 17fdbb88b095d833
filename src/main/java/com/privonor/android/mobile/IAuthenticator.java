package com.privonor.android.mobile;

import android.content.Context;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * One way of getting an authentication token, and of renewing it.
 */
abstract class IAuthenticator {
    public abstract CompletableFuture<Either<BillingResult, AuthToken>> authenticate(Context context, ThreadPool threadPool);

    /**
     * The refresh token for the given token, when this way can refresh it.
     */
    public abstract Optional<AuthRefreshToken> allowsAuthTokenRefresh(AuthToken authToken);

    public abstract CompletableFuture<Either<BillingResult, AuthToken>> refreshAuthToken(AuthRefreshToken authRefreshToken, Context context, ThreadPool threadPool);

    public abstract boolean hasAuthTokenExpired(AuthToken authToken);
}
