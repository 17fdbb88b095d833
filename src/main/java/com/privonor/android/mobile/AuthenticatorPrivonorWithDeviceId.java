/*
 * Authenticates through the XLogin library with the device ID and hands back a future holding
 * either a BillingResult error or an AuthToken. The login config is built once in the constructor
 * from the OAuth2 integration settings. Each authenticate call initialises XLogin with that config
 * and then starts the device-ID login, whose callback completes the future later.
 */
package com.privonor.android.mobile;

import android.content.Context;

import androidx.annotation.NonNull;

import com.privonor.android.login.LoginConfig;
import com.privonor.android.login.XLogin;
import com.privonor.android.login.callback.AuthViaDeviceIdCallback;

import java.util.concurrent.CompletableFuture;

final class AuthenticatorPrivonorWithDeviceId extends IAuthenticatorPrivonorWithOAuth2 {
    @NonNull
    private final LoginConfig loginConfig;

    @NonNull
    @Override
    public CompletableFuture<Either<BillingResult, AuthToken>> authenticate(
            @NonNull final Context context,
            @NonNull final ThreadPool threadPool) {
        // Returned to the caller before the login finishes; it is completed by one of the two
        // callbacks, or by the catch block when init or the login start throws.
        final var future = new CompletableFuture<Either<BillingResult, AuthToken>>();

        try {
            var stopWatch = new StartStopWatch();

            XLogin.init(context, loginConfig);

            stopWatch.stop(false, "Initialized XLogin", Logger::debug);

            XLogin.authenticateViaDeviceId(new AuthViaDeviceIdCallback() {
                @Override
                public void onSuccess() {
                    Logger.verbose("Privonor authentication with device ID has completed");
                    // The callback carries no data, so on success the token comes from the
                    // inherited helper.
                    completeFutureForCurrentAuthToken(future);
                }

                @Override
                public void onError(@NonNull final Throwable throwable, @NonNull final String errorMessage) {
                    final var error = Error.of(
                        throwable,
                        "Privonor authentication with device ID has failed ('%s')",
                        errorMessage);

                    Logger.errorD(error);
                    FutureUtils.completeAsLeft(future, error.toBillingResult());
                }
            }, null);

            stopWatch.stop("Started XLogin authentication", Logger::debug);
        } catch (Exception e) {
            completeFutureForError(future, "Failed to authenticate", e);
        }

        return future;
    }

    AuthenticatorPrivonorWithDeviceId(@NonNull final Config.Integration.Privonor.Authentication.ForOAuth2 builtInOAuth2Auth) {
        loginConfig = AuthUtilsPrivonor.makeLoginConfig(builtInOAuth2Auth);
    }
}
