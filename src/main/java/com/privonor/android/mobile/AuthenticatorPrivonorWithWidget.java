/*
 * Gets an auth token by running the login widget with fixed arguments built from the widget
 * integration settings, in SilentWithInteractiveFallback mode. The widget's Error result becomes a
 * BillingResult and its LoginInfo becomes its token, with the mapping run on the thread pool's
 * executor service.
 */
package com.privonor.android.mobile;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.concurrent.CompletableFuture;

final class AuthenticatorPrivonorWithWidget extends IAuthenticatorPrivonorWithOAuth2 {
    @NonNull
    private final LoginPrivonorWidget.Args loginArgs;

    @NonNull
    @Override
    public CompletableFuture<Either<BillingResult, AuthToken>> authenticate(
            @NonNull final Context context,
            @NonNull final ThreadPool threadPool) {
        return FutureUtils.mapBoth(
            LoginPrivonorWidget.startInternal(context, loginArgs),
            Error::toBillingResult,
            LoginInfo::getToken,
            threadPool.getExecutorService());
    }

    AuthenticatorPrivonorWithWidget(@NonNull final Config.Integration.Privonor.Authentication.ForWidget loginPrivonorWidgetAuth) {
        this.loginArgs = new LoginPrivonorWidget.Args(
            loginPrivonorWidgetAuth.getLoginUuid(),
            loginPrivonorWidgetAuth.getOAuth2ClientId(),
            loginPrivonorWidgetAuth.getLocale().orElse(null),
            LoginPrivonorWidget.OpenMode.SilentWithInteractiveFallback);
    }
}
