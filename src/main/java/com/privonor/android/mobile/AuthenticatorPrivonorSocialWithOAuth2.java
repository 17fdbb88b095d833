/*
 * Sends the stored social access token and provider name to the server for login info and returns
 * that info's token. Server errors are mapped to billing results on the thread pool's executor.
 * Refresh and expiry handling are inherited from IAuthenticatorPrivonorWithOAuth2, because only
 * authenticate is overridden here.
 */
package com.privonor.android.mobile;

import android.content.Context;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/**
 * Like AuthenticatorPrivonorSocial, but the exchange uses the OAuth2 client id instead of a login
 * UUID.
 */
final class AuthenticatorPrivonorSocialWithOAuth2 extends IAuthenticatorPrivonorWithOAuth2 {

    /**
     * The Android context is ignored. Each call makes a fresh server exchange with the same stored
     * social token.
     */
    @Override
    public CompletableFuture<Either<BillingResult, AuthToken>> authenticate(Context unused, ThreadPool threadPool) {
        final CompletableFuture<Either<Error, LoginInfo>> loginInfo = Server.socialAccessTokenToLoginInfoAsync(socialProvider.getName(), socialAccessToken, oauth2ClientId, threadPool.getExecutorService());

        final Function<LoginInfo, AuthToken> mapLoginInfoToAuthToken = LoginInfo::getToken;
        final Function<Error, BillingResult> mapErrorToBillingResult = Error::toBillingResult;

        return FutureUtils.mapBoth(loginInfo, mapErrorToBillingResult, mapLoginInfoToAuthToken, threadPool.getExecutorService());
    }

    /**
     * The config is read once, so later changes to it do not reach this authenticator.
     */
    AuthenticatorPrivonorSocialWithOAuth2(Config.Integration.Privonor.Authentication.ForSocialWithOAuth2 authentication) {
        oauth2ClientId = authentication.getOAuth2ClientId();
        socialProvider = authentication.getSocialProvider();
        socialAccessToken = authentication.getSocialAccessToken();
    }

    private final OAuth2ClientId oauth2ClientId;
    private final LoginUtils.SocialProvider socialProvider;
    private final String socialAccessToken;
}
