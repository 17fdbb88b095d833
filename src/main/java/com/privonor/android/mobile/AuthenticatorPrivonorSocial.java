/*
 * Authenticates by having the server exchange a social provider's access token, together with the
 * login UUID, for login info whose token becomes the AuthToken. Server errors become billing
 * results through Error.toBillingResult, and both mappings run on the thread pool's executor. No
 * refresh token is offered and tokens are never reported as expired, so refreshAuthToken repeats
 * the same exchange. The Android context is not used.
 */
package com.privonor.android.mobile;

import android.content.Context;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

final class AuthenticatorPrivonorSocial extends IAuthenticator {

    @Override
    public CompletableFuture<Either<BillingResult, AuthToken>> authenticate(Context unused, ThreadPool threadPool) {
        return authImpl(threadPool);
    }

    @Override
    public Optional<AuthRefreshToken> allowsAuthTokenRefresh(AuthToken unused) {
        return Optional.empty();
    }

    @Override
    public CompletableFuture<Either<BillingResult, AuthToken>> refreshAuthToken(AuthRefreshToken unused, Context ctx, ThreadPool threadPool) {
        return authImpl(threadPool);
    }

    @Override
    public boolean hasAuthTokenExpired(AuthToken unused) {
        return false;
    }

    /**
     * The config values are read once here, so every exchange, including each refresh, sends the
     * same stored social access token.
     */
    AuthenticatorPrivonorSocial(Config.Integration.Privonor.Authentication.ForSocial auth) {
        loginUuid = auth.getLoginUuid();
        socialProvider = auth.getSocialProvider();
        socialAccessToken = auth.getSocialAccessToken();
    }

    /**
     * The provider is sent by its name.
     */
    private CompletableFuture<Either<BillingResult, AuthToken>> authImpl(ThreadPool threadPool) {
        final CompletableFuture<Either<Error, LoginInfo>> loginInfo = Server.socialAccessTokenToLoginInfoAsync(socialProvider.getName(), socialAccessToken, loginUuid, threadPool.getExecutorService());

        final Function<LoginInfo, AuthToken> mapLoginInfoToAuthToken = LoginInfo::getToken;
        final Function<Error, BillingResult> mapErrorToBillingResult = Error::toBillingResult;

        return FutureUtils.mapBoth(loginInfo, mapErrorToBillingResult, mapLoginInfoToAuthToken, threadPool.getExecutorService());
    }

    private final LoginUuid loginUuid;
    private final LoginUtils.SocialProvider socialProvider;
    private final String socialAccessToken;
}
