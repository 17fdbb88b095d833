/*
 * Carries the full Config with the context, thread pool and listener. withoutIntegration rewraps
 * the same four values, typed as ConfigWithoutIntegration, for an implementation that no longer
 * needs the integration.
 */
package com.privonor.android.mobile;

import android.content.Context;

/**
 * The arguments with the full config, whose integration picks the implementation.
 */
final class BillingClientImplArgs extends BillingClientImplArgsBase<Config> {
    BillingClientImplArgs(Config config, Context context, ThreadPool threadPool, PurchasesUpdatedListener listener) {
        super(config, context, threadPool, listener);
    }

    BillingClientImplArgsBase<ConfigWithoutIntegration> withoutIntegration() {
        return new BillingClientImplArgsBase<>(getConfig(), getContext(), getThreadPool(), getListener());
    }
}
