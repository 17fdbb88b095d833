/*
 * Base for authenticators whose token lives in the XLogin SDK. It answers expiry, refresh
 * availability and refresh by asking XLogin, leaving only authenticate to subclasses. A refresh
 * completes its future from XLogin's callback and reads the renewed token back through
 * AuthUtilsPrivonor. Any failure becomes a Left BillingResult.
 */
package com.privonor.android.mobile;

import android.content.Context;

import com.privonor.android.login.XLogin;
import com.privonor.android.login.callback.RefreshTokenCallback;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * Authenticators whose token the login SDK holds: expiry and refresh go through it.
 */
abstract class IAuthenticatorPrivonorWithOAuth2 extends IAuthenticator {
    @Override
    public Optional<AuthRefreshToken> allowsAuthTokenRefresh(AuthToken authToken) {
        // Refresh is offered only when XLogin allows it and returns a non-empty refresh token;
        // otherwise reauthenticate falls back to authenticate.
        return XLogin.canRefreshToken()
                ? NonEmptyString.of(XLogin.getRefreshToken()).map(token -> new AuthRefreshToken(token.getString()))
                : Optional.empty();
    }

    @Override
    public CompletableFuture<Either<BillingResult, AuthToken>> refreshAuthToken(AuthRefreshToken authRefreshToken, Context context, ThreadPool threadPool) {
        final CompletableFuture<Either<BillingResult, AuthToken>> future = new CompletableFuture<>();
        try {
            XLogin.refreshToken(new RefreshTokenCallback() {
                @Override
                public void onSuccess() {
                    completeFutureForCurrentAuthToken(future);
                }

                @Override
                public void onError(Throwable throwable, String errorMessage) {
                    FutureUtils.completeAsLeft(future, Error.of(throwable, "Failed to refresh the authentication token ('%s')", errorMessage).toBillingResult());
                }
            });
        } catch (Exception e) {
            // A synchronous throw from refreshToken completes the future too, so the throw doesn't
            // leave it pending.
            completeFutureForError(future, "Failed to refresh the authentication token", e);
        }
        return future;
    }

    @Override
    public boolean hasAuthTokenExpired(AuthToken authToken) {
        // Ignores the given token and asks XLogin about the token it holds.
        return XLogin.isTokenExpired();
    }

    protected void completeFutureForCurrentAuthToken(CompletableFuture<Either<BillingResult, AuthToken>> future) {
        future.complete(AuthUtilsPrivonor.getCurrentAuthToken().mapLeft(Error::toBillingResult));
    }

    protected void completeFutureForError(CompletableFuture<Either<BillingResult, AuthToken>> future, String message, Exception exception) {
        final Error error = Error.forThrowable(message, exception);
        Logger.errorD(error);
        FutureUtils.completeAsLeft(future, error.toBillingResult());
    }
}
