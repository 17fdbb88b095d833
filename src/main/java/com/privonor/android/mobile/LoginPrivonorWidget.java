package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Context;

import com.privonor.android.login.LoginConfig;
import com.privonor.android.login.XLogin;
import com.privonor.android.login.callback.FinishPrivonorWidgetAuthCallback;
import com.privonor.android.login.callback.RefreshTokenCallback;
import com.privonor.android.login.callback.StartPrivonorWidgetAuthCallback;

import java.util.Date;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * Provides functionality for logging in to Privonor Login using the authentication widget.
 */
public final class LoginPrivonorWidget {
    /**
     * An enum which determines what type of user interface will be used for logging in via the authentication widget.
     */
    public enum OpenMode {
        /**
         * Only tries to acquire the login in a non-interactive mode. In case if it's not possible to do so then
         * the operation will simply fail with an error.
         */
        Silent,
        /**
         * An operation will try to login silently first. Unless the operation succeeds it will automatically
         * fallback to the interactive mode to acquire login data through the widget activity.
         */
        SilentWithInteractiveFallback,
        /**
         * A request will always fallback to acquire the login data through the interactive mode via the widget activity.
         */
        Interactive,
    }

    /**
     * Aggregates arguments for the authentication widget calls.
     */
    public static final class Args {
        private final LoginUuid loginUuid;
        private final OAuth2ClientId oauth2ClientId;
        private final LocaleInfo locale;
        private final OpenMode openMode;

        /**
         * Constructs the arguments.
         *
         * @param loginUuid A UUID which has been assigned to your Login project in the Publisher Account.
         * @param oauth2ClientId An OAuth2 client ID.
         * @param locale Your custom locale settings for the authentication widget or `null` to use automatic ones
         *               which are determined by the operating system.
         * @param openMode A mode which determines what type of user interface will be used for logging in via the
         *                 authentication widget.
         */
        public Args(LoginUuid loginUuid, OAuth2ClientId oauth2ClientId, LocaleInfo locale, OpenMode openMode) {
            this.loginUuid = loginUuid;
            this.oauth2ClientId = oauth2ClientId;
            this.locale = locale;
            this.openMode = openMode;
        }

        /**
         * Constructs the arguments. It's equivalent to using
         * `Args(loginUuid, oauth2ClientId, null, OpenMode.SilentWithInteractiveFallback)`.
         *
         * @param loginUuid A UUID which has been assigned to your Login project in the Publisher Account.
         * @param oauth2ClientId An OAuth2 client ID.
         */
        public Args(LoginUuid loginUuid, OAuth2ClientId oauth2ClientId) {
            this(loginUuid, oauth2ClientId, null, OpenMode.SilentWithInteractiveFallback);
        }

        /**
         * Returns a UUID which has been assigned to your Login project in the Publisher Account.
         *
         * @return The UUID associated with a project in the Privonor Login.
         */
        public LoginUuid getLoginUuid() {
            return loginUuid;
        }

        /**
         * Returns an OAuth2 client ID.
         *
         * @return The OAuth2 client ID.
         */
        public OAuth2ClientId getOAuth2ClientId() {
            return oauth2ClientId;
        }

        /**
         * Returns a custom locale settings for the authentication widget or `null` if none are set
         * (the automatic ones from the operating system will be used).
         *
         * @return The custom locale settings or `null`.
         */
        public LocaleInfo getLocale() {
            return locale;
        }

        /**
         * Returns a mode which determines what type of user interface will be used for logging in via the
         * authentication widget.
         *
         * @return The type of user interface which will be used for logging in via the authentication widget.
         */
        public OpenMode getOpenMode() {
            return openMode;
        }

        /**
         * Creates a copy of the args for logging in via the authentication widget but with the specified new
         * UUID for your Login project in the Publisher Account.
         *
         * @param loginUuid A new UUID which has been assigned to your Login project in the Publisher Account.
         * @return A copy of the args, but with a new UUID for your Login project in the Publisher Account.
         */
        public Args withLoginUuid(LoginUuid loginUuid) {
            return new Args(loginUuid, getOAuth2ClientId(), getLocale(), getOpenMode());
        }

        /**
         * Creates a copy of the args for logging in via the authentication widget but with the specified new
         * OAuth2 client ID.
         *
         * @param oauth2ClientId A new OAuth2 client ID.
         * @return A copy of the args, but with a new OAuth2 client ID,
         */
        public Args withOAuth2ClientId(OAuth2ClientId oauth2ClientId) {
            return new Args(getLoginUuid(), oauth2ClientId, getLocale(), getOpenMode());
        }

        /**
         * Creates a copy of the args for logging in via the authentication widget but with the specified new
         * locale for the user interface.
         *
         * @param locale A new custom locale settings for the authentication widget or `null` to use
         *               automatic ones which are determined by the operating system.
         * @return A copy of the args, but with a new locale for the user interface.
         */
        public Args withLocale(LocaleInfo locale) {
            return new Args(getLoginUuid(), getOAuth2ClientId(), locale, getOpenMode());
        }

        /**
         * Creates a copy of the args for logging in via the authentication widget but with the specified new
         * open mode which determines what type of user interface will be used for logging in via
         * the authentication widget.
         *
         * @param openMode A mode which determines what type of user interface will be used for logging in via the
         *                 authentication widget.
         * @return A copy of the args, but with a new open mode.
         */
        public Args withOpenMode(OpenMode openMode) {
            return new Args(getLoginUuid(), getOAuth2ClientId(), getLocale(), openMode);
        }

        /**
         * Converts the args to a login config which is used for login in via the authentication widget
         * by the underlying SDK.
         *
         * @return A login config suitable for the authentication widget.
         */
        LoginConfig toLoginConfig() {
            return AuthUtilsPrivonor.makeLoginConfig(this.loginUuid, this.oauth2ClientId);
        }
    }

    /**
     * Begins logging in to the project via the authentication widget.
     *
     * @param context An Android context. It must **absolutely** be a valid activity
     *                otherwise Privonor Login cannot be launched.
     * @param args Aggregated arguments for the authentication widget.
     * @param consumer A callback which is called on the main thread with an Either where the left side is
     *                 an error and the right side is information with the login token. It only happens when
     *                 the operation is completed (with failure or success).
     */
    public static void start(
        Context context,
        Args args,
        Consumer<Either<Error, LoginInfo>> consumer
    ) {
        // The future is completed on the main thread, so the consumer is rescheduled there
        // explicitly; it runs exactly once, after success or failure.
        var future = startInternal(context, args);
        FutureUtils.ifCompleted(future, result -> MainThreadScheduler.schedule(() -> consumer.accept(result)));
    }

    /**
     * Refreshes the login token for the project via the authentication widget.
     *
     * @param currentLoginInfo Currently used login info that will be refreshed.
     * @param context An Android context. It must **absolutely** be a valid activity
     *                otherwise Privonor Login cannot be launched.
     * @param args Aggregated arguments for the authentication widget.
     * @param fallbackToInteractive determines whether refreshing the token should fallback to logging in via
     *                              the interactive user interface if it's not possible to acquire
     *                              the new token for the project otherwise.
     * @param consumer A callback which is called on the main thread with an Either where the left side is
     *                 an error and the right side is information with the login token. It only happens when
     *                 the operation is completed (with failure or success).
     */
    public static void refreshToken(
        LoginInfo currentLoginInfo,
        Context context,
        Args args,
        boolean fallbackToInteractive,
        Consumer<Either<Error, LoginInfo>> consumer
    ) {
        // Every branch of the scheduled block completes this future exactly once, either from a
        // callback or synchronously with an error.
        var future = new CompletableFuture<Either<Error, LoginInfo>>();

        // XLogin is initialized and driven on the main thread; the caller's thread never touches
        // it.
        MainThreadScheduler.schedule(() -> {
            var refreshToken = currentLoginInfo.getRefreshToken();
            if (refreshToken.isPresent()) {
                var timer = new StartStopWatch();
                try {
                    // Re-initializing replaces any config from a previous call, so a different
                    // project or client ID takes effect here.
                    XLogin.init(context, args.toLoginConfig());
                    timer.stop(false, "[RefreshToken] Initialized XLogin", Logger::debug);
                    // A missing expiry time is treated as "now", which marks the token as already
                    // due for refresh.
                    var expiryTime = currentLoginInfo.getTokenExpiryTime().orElseGet(Date::new);
                    // Token values are not written to the log
                    Logger.debug(String.format(Locale.getDefault(), "[RefreshToken] Updating token data " +
                        "(token=%s refreshToken=%s expiryTime=%s)",
                        "<hidden>", "<hidden>",
                        expiryTime));
                    // XLogin takes the expiry in seconds while Date holds milliseconds, e.g.
                    // 1700000000123 ms becomes 1700000000 s.
                    XLogin.setTokenData(
                        currentLoginInfo.getToken().getToken(),
                        refreshToken.get(),
                        expiryTime.getTime() / 1000L
                    );
                    // If XLogin rejects the data just set, the call fails at once without
                    // contacting the server.
                    if (XLogin.canRefreshToken()) {
                        XLogin.refreshToken(new RefreshTokenCallback() {
                            @Override
                            public void onSuccess() {
                                Logger.debug("[RefreshToken] Received a success callback from Privonor");
                                // On success the result is rebuilt from XLogin's current state, so
                                // it carries the refreshed token rather than the old one.
                                future.complete(makeResultForCurrentToken());
                            }

                            @Override
                            public void onError(Throwable error, String errorMessage) {
                                var result = Error.forThrowable(String.format(Locale.getDefault(),
                                    "Received a failure callback from Privonor:\n%s", errorMessage), error);
                                Logger.error(result.withPrefix("[RefreshToken]"));
                                FutureUtils.completeAsLeft(future, result);
                            }
                        });
                    } else {
                        FutureUtils.completeAsError(future, "The login token cannot be refreshed due " +
                            "to the invalid refresh data");
                    }
                } catch (Exception exception) {
                    Logger.errorD("Failed to refresh the login token", exception);
                    FutureUtils.completeAsError(future, "Failed to refresh the login token", exception);
                }
            } else {
                FutureUtils.completeAsError(future, "A valid refresh token is required to be able " +
                    "to refresh the login token");
            }
        });

        // Only a left result can trigger the interactive fallback; a right result passes through
        // unchanged.
        FutureUtils.ifCompleted(FutureUtils.flatMapLeft(future, error -> {
            if (fallbackToInteractive) {
                // The fallback uses the args' own open mode, so a Silent mode may still fail
                // without showing the widget.
                return startInternal(context, args);
            }
            return FutureUtils.completedAsLeft(error);
        }), result -> MainThreadScheduler.schedule(() -> consumer.accept(result)));
    }

    /**
     * Returns a future completed on the main thread; every path completes it once, or leaves it to
     * the proxy activity callbacks.
     */
    static CompletableFuture<Either<Error, LoginInfo>> startInternal(Context context, Args args) {
        var future = new CompletableFuture<Either<Error, LoginInfo>>();

        MainThreadScheduler.schedule(() -> {
            var timer = new StartStopWatch();
            // The widget can only be started from an Activity, so any other Context fails without
            // touching XLogin.
            if (context instanceof Activity) {
                try {
                    Activity activity = (Activity) context;
                    XLogin.init(context, args.toLoginConfig());
                    timer.stop(false, "Initialized XLogin", Logger::debug);
                    final boolean openProxyActivity;
                    // Silent modes first reuse a token already stored by XLogin; the widget opens
                    // only when none is found and the mode allows it.
                    if (args.getOpenMode() == OpenMode.Silent || args.getOpenMode() == OpenMode.SilentWithInteractiveFallback) {
                        var result = makeResultForCurrentToken().asRight();
                        if (result.isPresent()) {
                            FutureUtils.completeAsRight(future, result.get());
                            openProxyActivity = false;
                        } else {
                            // Here only SilentWithInteractiveFallback opens the widget; plain
                            // Silent completes with an error below.
                            openProxyActivity = args.getOpenMode() == OpenMode.SilentWithInteractiveFallback;
                            if (!openProxyActivity) {
                                FutureUtils.completeAsError(future, "Were unable to login silently as no valid login " +
                                    "information was present");
                            }
                        }
                    } else {
                        openProxyActivity = true;
                    }
                    if (openProxyActivity) {
                        // The widget runs inside a fresh proxy activity so its result returns
                        // through that activity, not the caller's.
                        ProxyActivity.open(activity, new ProxyActivity.IListener() {
                            @Override
                            public void onProxyActivityOpened(Activity activity) {
                                timer.stop(false, "Opened a proxy activity for authentication widget",
                                    Logger::debug);
                                // Launch Privonor Login within the "activity" activity created for this particular SDK call
                                XLogin.startAuthWithPrivonorWidget(activity, new StartPrivonorWidgetAuthCallback() {
                                    @Override
                                    public void onAuthStarted() {
                                        Logger.verbose("Authentication widget has been successfully opened.");
                                        timer.stop(false, "Opened an authentication widget", Logger::debug);
                                    }

                                    @Override
                                    public void onError(Throwable error, String errorMessage) {
                                        // Only launch errors complete the future here; a
                                        // successful start leaves it pending until the proxy
                                        // activity closes.
                                        FutureUtils.completeAsError(future, String.format(Locale.getDefault(),
                                            "Failed to open authentication widget (%s)", errorMessage), error);
                                    }
                                }, Optional.ofNullable(args.getLocale()).map(LocaleInfo::toString).orElse(null));
                            }

                            @Override
                            public void onProxyActivityClosed(ProxyActivity.Result result) {
                                timer.stop(false, "Closed the authentication widget's proxy activity",
                                    Logger::debug);
                                // A null result means the proxy closed without an activity result,
                                // e.g. the user backed out or the activity was destroyed.
                                if (result != null) {
                                // Finish Privonor Login session by calling corresponding SDK function
                                    XLogin.finishAuthWithPrivonorWidget(
                                        activity,
                                        result.getRequestCode(),
                                        result.getCode(),
                                        result.getData(),
                                        new FinishPrivonorWidgetAuthCallback() {
                                            @Override
                                            public void onAuthSuccess() {
                                                Logger.verbose("Authentication using the widget has been successful.");
                                                timer.stop(false, "Authentication widget succeeded", Logger::debug);
                                                future.complete(makeResultForCurrentToken());
                                            }

                                            @Override
                                            public void onAuthCancelled() {
                                                Logger.verbose("Authentication via the widget has been canceled.");
                                                timer.stop(false, "Authentication widget cancelled", Logger::debug);
                                                FutureUtils.completeAsError(future, "Authentication using the widget has been " +
                                                    "canceled.");
                                            }

                                            @Override
                                            public void onAuthError(Throwable error, String errorMessage) {
                                                timer.stop(false, "Authentication widget failed", Logger::debug);
                                                FutureUtils.completeAsError(future, String.format(Locale.getDefault(),
                                                    "Authentication using the widget has failed (%s).", errorMessage), error);
                                            }
                                        }
                                    );
                                } else {
                                    FutureUtils.completeAsError(future, "Privonor Login activity closed " +
                                        "unexpectedly.");
                                }
                            }
                        });
                    }
                } catch (Exception error) {
                    Logger.errorD("Failed to start a proxy activity for the " +
                        "authentication widget.", error);
                    FutureUtils.completeAsError(future, "Failed to start a proxy activity " +
                        "for the authentication widget.", error);
                }
            } else {
                Logger.errorD("Failed to open the authentication widget due to the passed context " +
                    "not being a valid activity.");
                FutureUtils.completeAsError(future, "Failed to open the authentication widget due to " +
                    "the passed context not being a valid activity.");
            }
        });

        return future;
    }

    /**
     * Builds the result from whatever token XLogin currently holds; the refresh token and expiry
     * are null when XLogin reports none.
     */
    private static Either<Error, LoginInfo> makeResultForCurrentToken() {
        return AuthUtilsPrivonor.getCurrentAuthToken().mapRight(token -> {
            return new LoginInfo(
                token,
                XLogin.canRefreshToken() ? XLogin.getRefreshToken() : null,
                Optional.ofNullable(XLogin.getTokenExpireTime())
                    .map(expirationTime -> new Date(expirationTime * 1000L))
                    .orElse(null)
            );
        });
    }
}
