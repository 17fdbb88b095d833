/*
 * Exercises FutureUtils.runWithRetry with calls that count their own invocations and return
 * completed futures, so the number of attempts can be read off directly. NETWORK_ERROR and ERROR
 * are retried, ITEM_NOT_OWNED ends the run after one call, and a Canceller cancelled beforehand
 * prevents any call. The last test checks how RetryPolicy.fromRetryPolicies falls back between
 * profiles. Each run gets its own cached thread pool, and each get waits at most five seconds.
 */
package com.privonor.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The retry rules that every server call rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class RetryTest {
    @Test
    public void recoverableFailuresAreTriedUntilThePolicyRunsOut() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        // forConstant(3, 0) allows three attempts. Every one fails with NETWORK_ERROR, so the run
        // ends with the third Left, whose debug message is the one returned.
        final Either<BillingResult, String> result = FutureUtils.<String>runWithRetry(() -> {
            calls.incrementAndGet();
            return FutureUtils.completedAsLeft(BillingResult.create(BillingClient.BillingResponseCode.NETWORK_ERROR, "down"));
        }, AsyncRetryScheduler.RetryPolicy.forConstant(3, 0), Executors.newCachedThreadPool()).get(5, TimeUnit.SECONDS);

        assertEquals(3, calls.get());
        assertEquals("down", result.getLeft().getDebugMessage());
    }

    @Test
    public void aFinalFailureStopsAtOnceAndASuccessIsReturned() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        final Either<BillingResult, String> refused = FutureUtils.<String>runWithRetry(() -> {
            calls.incrementAndGet();
            return FutureUtils.completedAsLeft(BillingResult.create(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "no"));
        }, AsyncRetryScheduler.RetryPolicy.forConstant(3, 0), Executors.newCachedThreadPool()).get(5, TimeUnit.SECONDS);
        assertEquals(1, calls.get());
        assertEquals(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, refused.getLeft().getResponseCode());

        final AtomicInteger attempts = new AtomicInteger();
        // The first attempt (count 1, below 2) fails with ERROR and the second returns Right "ok",
        // so a single retry is enough for the run to succeed.
        final Either<BillingResult, String> second = FutureUtils.<String>runWithRetry(() -> attempts.incrementAndGet() < 2
                        ? FutureUtils.completedAsLeft(BillingResult.create(BillingClient.BillingResponseCode.ERROR, "once"))
                        : FutureUtils.completedAsRight("ok"),
                AsyncRetryScheduler.RetryPolicy.fromProfile(RetryProfile.forBackout(1, 5L, null, 2)),
                Executors.newCachedThreadPool()).get(5, TimeUnit.SECONDS);
        assertEquals("ok", second.getRight());
    }

    @Test
    public void aCancelledRunIsReportedAsUserCancelled() throws Exception {
        final AsyncRetryScheduler.Canceller canceller = new AsyncRetryScheduler.Canceller();
        canceller.cancel();
        final AtomicInteger calls = new AtomicInteger();
        final Either<BillingResult, String> result = FutureUtils.<String>runWithRetry(() -> {
            calls.incrementAndGet();
            return FutureUtils.completedAsRight("never");
        }, null, canceller, Executors.newCachedThreadPool()).get(5, TimeUnit.SECONDS);
        assertEquals(0, calls.get());
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, result.getLeft().getResponseCode());
    }

    @Test
    public void fallbackOrderOfRetryProfiles() {
        final RetryPolicies policies = RetryPolicies.newBuilder().withDefaultRetryProfileOverride(RetryProfile.forUniform(7, 0)).build();
        // No consume-purchases override is set, so the default override with seven attempts is
        // picked ahead of RetryProfile::getDefault, as maxNumAttempts=7 in toString shows.
        final AsyncRetryScheduler.RetryPolicy picked = AsyncRetryScheduler.RetryPolicy.fromRetryPolicies(
                policies, RetryPolicies::getConsumePurchasesRetryProfileOverride, RetryProfile::getDefault);
        assertTrue(picked.toString().contains("maxNumAttempts=7"));
        // With no RetryPolicies at all, the last supplier is used, and its profile prints as an
        // exponential one.
        assertTrue(AsyncRetryScheduler.RetryPolicy.fromRetryPolicies(null, RetryPolicies::getConsumePurchasesRetryProfileOverride, RetryProfile::getDefault)
                .toString().startsWith("Exponential"));
    }
}
