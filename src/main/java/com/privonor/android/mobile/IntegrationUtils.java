package com.privonor.android.mobile;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/**
 * Utils to check and verify integration
 */
public final class IntegrationUtils {

    /**
     * Check asynchronously whether the SDK supports the provided error code.
     *
     * @param context   Current Android {@link android.content.Context}.
     * @param errorCode Error code in question.
     * @param callback  Callback to use that will take a bool flag which result handled asynchronously.
     */
    public static void isSupportedAsync(final Context context, final int errorCode, final IIsSupportedCallback callback) {
        // Only an error code of 0 counts as supported. Any other value, negative ones included,
        // yields false.
        CompletableFuture<Boolean> result;

        if (errorCode != 0) {
            result = FutureUtils.completedAsFalse();
        } else {
            result = FutureUtils.completedAsTrue();
        }

        // thenAcceptAsync without an executor runs the callback on the common fork-join pool,
        // never on the caller's thread. Receivers that touch UI must switch threads themselves.
        result.thenAcceptAsync(isOk -> callback.onResult(errorCode, isOk));
    }

    /**
     * Checks if connected instance of Google Play is available.
     *
     * @param future  Future to use that can produce instance of {@link GooglePlayBillingClient} or {@link BillingResult}.
     * @param purpose Purpose of Google Play call.
     * @return Future producing boolean value.
     */
    private static CompletableFuture<Boolean> convGooglePlayToBooleanFutureWithDisposing(
            final CompletableFuture<Either<BillingResult, GooglePlayBillingClient>> future,
            final String purpose) {
        return FutureUtils.map(future, either -> either.fold(
                billingResult -> {
                    Logger.debug(String.format(Locale.getDefault(),
                            "Google Play with %s is unsupported: %s", purpose, billingResult.toString()));
                    return false;
                },
                client -> {
                    // The client is only needed for the check, so it is shut down right away
                    client.shutdown();
                    return true;
                }));
    }

    /**
     * Query asynchronously Google Play Country Code.
     *
     * @param context           Current Android {@link android.content.Context}.
     * @param queryCodeCallback Callback to use that will take an Either object being resulted from a future.
     */
    public static void queryGooglePlayCountryCodeAsync(final Context context, final IQueryGooglePlayCountryCodeCallback queryCodeCallback) {
        // Both branches below finish this future before it is passed to ifCompleted. The callback
        // is then handed to MainThreadScheduler instead of being run here.
        final CompletableFuture<Either<Error, String>> result = new CompletableFuture<>();

        if (!isGooglePlayStoreInstalled(context)) {
            FutureUtils.completeAsError(result, "Google Play Store is not installed");
        } else {
            FutureUtils.completeAsLeft(result, Error.forNotImplemented());
        }

        FutureUtils.ifCompleted(result,
                        either -> MainThreadScheduler.schedule(() ->
                                queryCodeCallback.onQueryGooglePlayCountryCode(either)));
    }

    /**
     * Indicates whether the Google Play Store is installed or not.
     *
     * @param context Current Android {@link android.content.Context}.
     * @return True if Google Play Store is installed and enabled on the device, false otherwise.
     */
    public static boolean isGooglePlayStoreInstalled(final Context context) {
        // getApplicationInfo throws NameNotFoundException when the Store package is absent; that
        // and any other failure read as not installed. A Store that is installed but disabled also
        // gives false, through the enabled flag.
        try {
            return context.getPackageManager()
                    .getApplicationInfo(GooglePlayBillingDetails.STORE_PACKAGE_NAME, PackageManager.GET_META_DATA)
                    .enabled;
        } catch (final Exception ignored) {
            return false;
        }
    }

    /**
     * Indicates whether the application is installed from Google Play Store or not.
     *
     * @param context Current Android {@link android.content.Context}.
     * @return True if the application is installed from Google Play Store, false otherwise.
     */
    public static boolean isInstalledFromGooglePlayStore(Context context) {
        // getInstallerPackageName returns null for apps not installed through a store.
        // TextUtils.equals treats null against the package name as unequal, so sideloaded installs
        // give false without throwing.
        try {
            return TextUtils.equals(
                    context.getPackageManager().getInstallerPackageName(context.getPackageName()),
                    GooglePlayBillingDetails.STORE_PACKAGE_NAME);
        } catch (final Exception ignored) {
            return false;
        }
    }

    /**
     * The container for Google Play billing library details.
     */
    private static final class GooglePlayBillingDetails {
        /**
         * Google Play Store package name.
         */
        public static final String STORE_PACKAGE_NAME = "com.android.vending";

        /**
         * GooglePlay purchases updated listener.
         */
        public static final class PurchasesUpdatedListener {
            /**
             * Empty listener: purchase updates are accepted and dropped. The same instance is
             * returned on every call.
             */
            private static final com.android.billingclient.api.PurchasesUpdatedListener INSTANCE =
                    (billingResult, purchases) -> {
                    };

            public static com.android.billingclient.api.PurchasesUpdatedListener getInstance() {
                return INSTANCE;
            }
        }

        /**
         * Google Play user choice billing listener.
         */
        public static final class UserChoiceBillingListener {
            /**
             * Same pattern: user choice details are ignored, and one shared instance is returned.
             */
            private static final com.android.billingclient.api.UserChoiceBillingListener INSTANCE =
                    userChoiceDetails -> {
                    };

            public static com.android.billingclient.api.UserChoiceBillingListener getInstance() {
                return INSTANCE;
            }
        }
    }

    /**
     * Callback interface to be notified when boolean result is received.
     */
    public interface IIsSupportedCallback {
        /**
         * The function which will be called when result received.
         *
         * @param errorCode   Error code in question.
         * @param isSupported True if the function supported, false otherwise.
         */
        void onResult(int errorCode, boolean isSupported);
    }

    /**
     * Callback interface to be notified when Google Play Country Code query is completed.
     */
    public interface IQueryGooglePlayCountryCodeCallback {
        /**
         * it will be called when Google Play Country Code query is completed.
         *
         * @param either Either object containing an error or a Google Play Country Code.
         */
        void onQueryGooglePlayCountryCode(Either<Error, String> either);
    }
}
