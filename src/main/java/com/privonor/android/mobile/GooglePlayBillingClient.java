package com.privonor.android.mobile;

/**
 * A connected Google Play billing client. This build has no Google Play integration, so none is
 * ever made (see {@link BillingClientFactory}); the integration checks only name the type.
 */
final class GooglePlayBillingClient {
    void shutdown() {
    }
}
