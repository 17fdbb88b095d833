/*
 * Selects the authenticator that matches an authentication config and runs it. The resulting token
 * is paired with the authenticator that produced it inside a new-token AuthPayload.
 */
package com.privonor.android.mobile;

import android.content.Context;

import java.util.concurrent.CompletableFuture;

final class AuthenticatorFactory {
    /**
     * An unsupported config yields an already completed future that holds the error's billing
     * result. Otherwise the token is wrapped on the thread pool's executor once authentication
     * succeeds.
     */
    public static CompletableFuture<Either<BillingResult, AuthPayload>> authenticate(IAuthentication auth, Context context, ThreadPool threadPool) {
        return createAuthenticator(auth)
                .fold(error -> {
                    return FutureUtils.completedAsLeft(error.toBillingResult());
                }, authenticator -> {
                    return FutureUtils.mapRight(authenticator.authenticate(context, threadPool), t -> AuthPayload.forNewToken(new AuthenticatorWithToken(t, authenticator)), threadPool.getExecutorService());
                });
    }

    /**
     * Only Privonor authentication configs are handled; every other IAuthentication ends as Left.
     */
    private static Either<com.privonor.android.mobile.Error, IAuthenticator> createAuthenticator(IAuthentication auth) {
        if (auth instanceof Config.Integration.Privonor.Authentication) {
            final Config.Integration.Privonor.Authentication typedAuth = (Config.Integration.Privonor.Authentication)auth;

            return Either.right(createAuthenticatorForPrivonor(typedAuth));
        }

        return Either.left(Error.forMessage("Failed to create an authenticator for an unknown configuration"));
    }

    private static IAuthenticator createAuthenticatorForPrivonor(Config.Integration.Privonor.Authentication auth) {
        // Each config variant maps to the authenticator class whose constructor accepts that
        // variant.
        return auth.fold(
                AuthenticatorPrivonorWithDeviceId::new,
                AuthenticatorPrivonorWithJWT::new,
                AuthenticatorPrivonorWithAutoJWT::new,
                AuthenticatorPrivonorWithWidget::new,
                AuthenticatorPrivonorSocialWithOAuth2::new,
                AuthenticatorPrivonorSocial::new);
    }
}
