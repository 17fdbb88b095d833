/*
 * Picks the billing client implementation from the config's integration and returns it as an
 * already completed future. A Privonor integration, given directly or found in an Auto
 * integration's allowed list, yields BillingClientImplPrivonor built with the args minus the
 * integration. A null integration, a Google Play one, or an Auto list with no Privonor entry
 * yields a DEVELOPER_ERROR Left.
 */
package com.privonor.android.mobile;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * Makes the implementation that the config's integration names. Only the Privonor integration is
 * in this build; Auto takes the first of its allowed integrations that can be made.
 */
final class BillingClientFactory {
    static CompletableFuture<Either<BillingResult, IBillingClientImpl>> create(BillingClientImplArgs args) {
        final Either<BillingResult, IBillingClientImpl> result = Optional.ofNullable(args.getConfig().getIntegration())
                .flatMap(BillingClientFactory::findPrivonor)
                .map(privonor -> Either.<BillingResult, IBillingClientImpl>right(new BillingClientImplPrivonor(privonor, args.withoutIntegration())))
                .orElseGet(() -> Either.left(BillingResult.create(
                        BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                        "No supported integration is configured")));
        return CompletableFuture.completedFuture(result);
    }

    private static Optional<Config.Integration.Privonor> findPrivonor(Config.Integration integration) {
        // Auto searches its allowed integrations recursively in list order, so the first Privonor
        // entry wins, even one nested in another Auto.
        return integration.fold(
                auto -> auto.getAllowedIntegrations().stream()
                        .map(BillingClientFactory::findPrivonor)
                        .filter(Optional::isPresent)
                        .map(Optional::get)
                        .findFirst(),
                Optional::of,
                googlePlay -> Optional.empty());
    }

    private BillingClientFactory() {
    }
}
