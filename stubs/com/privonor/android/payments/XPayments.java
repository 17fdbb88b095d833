// Stand-in for the billing vendor's payments SDK (see the class comment).
package com.privonor.android.payments;

import android.content.Context;
import android.content.Intent;

import com.privonor.android.payments.data.AccessToken;
import com.privonor.android.payments.ui.ActivityOrientationLock;
import com.privonor.android.payments.ui.ActivityType;
import com.privonor.android.payments.ui.TrustedWebActivityImage;

/**
 * Stand-in for the vendor's payments SDK, a billing service that isn't rebuilt here. The payment
 * UI is an activity started for a result with the intent {@link IntentBuilder#build()} makes
 * (action {@link #ACTION_PAY}); no such activity ships here. Its answer is the result intent:
 * {@link Result#fromResultIntent} reads the status and invoice id from its extras
 * ({@link #EXTRA_STATUS}, {@link #EXTRA_INVOICE_ID}), and a missing result reads as
 * {@link Status#UNKNOWN}. Nothing here reports a payment by itself.
 */
public final class XPayments {
    public static final String ACTION_PAY = "com.privonor.android.payments.PAY";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_SANDBOX = "sandbox";
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_INVOICE_ID = "invoice_id";

    public enum Status {COMPLETED, CANCELLED, UNKNOWN}

    public enum PayStationVersion {V3, V4}

    public interface PayStationClosedCallback {
        void onClosed(Status status);
    }

    private static volatile CustomDomainConfig customDomainConfig;

    public static void setCustomDomainConfig(CustomDomainConfig config) {
        customDomainConfig = config;
    }

    public static IntentBuilder createIntentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    public static final class IntentBuilder {
        private final Context context;
        private AccessToken accessToken;
        private boolean sandbox;
        private PayStationClosedCallback closedCallback;
        private String redirectUriScheme;
        private String redirectUriHost;
        private ActivityType activityType;
        private boolean forceSystemBrowser;
        private ActivityOrientationLock orientationLock;
        private TrustedWebActivityImage trustedWebActivityImage;

        public IntentBuilder(Context context) {
            this.context = context;
        }

        public IntentBuilder accessToken(AccessToken token) {
            accessToken = token;
            return this;
        }

        public IntentBuilder isSandbox(boolean isSandbox) {
            sandbox = isSandbox;
            return this;
        }

        public IntentBuilder setPayStationClosedCallback(PayStationClosedCallback callback) {
            closedCallback = callback;
            return this;
        }

        public IntentBuilder setRedirectUriScheme(String scheme) {
            redirectUriScheme = scheme;
            return this;
        }

        public IntentBuilder setRedirectUriHost(String host) {
            redirectUriHost = host;
            return this;
        }

        public IntentBuilder setActivityType(ActivityType type) {
            activityType = type;
            return this;
        }

        public IntentBuilder setForceSystemBrowser(boolean force) {
            forceSystemBrowser = force;
            return this;
        }

        public IntentBuilder setActivityOrientationLock(ActivityOrientationLock lock) {
            orientationLock = lock;
            return this;
        }

        public IntentBuilder setTrustedWebActivityImage(TrustedWebActivityImage image) {
            trustedWebActivityImage = image;
            return this;
        }

        /**
         * @throws IllegalStateException without an access token
         */
        public Intent build() {
            if (accessToken == null) {
                throw new IllegalStateException("An access token is required");
            }
            return new Intent(ACTION_PAY)
                    .setPackage(context.getPackageName())
                    .putExtra(EXTRA_ACCESS_TOKEN, accessToken.getToken())
                    .putExtra(EXTRA_SANDBOX, sandbox);
        }
    }

    public static final class Result {
        private final Status status;
        private final String invoiceId;

        public static Result fromResultIntent(Intent data) {
            Status status = Status.UNKNOWN;
            if (data != null && data.getStringExtra(EXTRA_STATUS) != null) {
                try {
                    status = Status.valueOf(data.getStringExtra(EXTRA_STATUS));
                } catch (IllegalArgumentException ignored) {
                    // An unknown status stays UNKNOWN.
                }
            }
            return new Result(status, data != null ? data.getStringExtra(EXTRA_INVOICE_ID) : null);
        }

        public Status getStatus() {
            return status;
        }

        public String getInvoiceId() {
            return invoiceId;
        }

        private Result(Status status, String invoiceId) {
            this.status = status;
            this.invoiceId = invoiceId;
        }
    }

    private XPayments() {
    }
}
