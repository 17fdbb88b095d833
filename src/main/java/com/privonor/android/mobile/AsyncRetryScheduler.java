/*
 * Runs an asynchronous operation until it yields a value or something stops it, and reports the
 * outcome as an Either of Failure or result. Each attempt calls the supplier on the common
 * fork-join pool. A Left Action from the supplier's future chooses between retrying, terminating
 * and aborting. Retry timing comes from an immutable chain of IRetryAttempt objects: tryAgain
 * returns the next attempt with its delay, or empty when no retries remain, and the next run is
 * scheduled on one shared single-thread scheduler. A Canceller flag is checked before each attempt
 * and before each retry, and every phase forwards its outcome into the first caller's future.
 */
package com.privonor.android.mobile;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.function.Supplier;

final class AsyncRetryScheduler {
    
    /**
     * Cancellation flag that callers pass into run. Setting it does not touch an attempt that is
     * already running; it only takes effect at runImpl's next check.
     */
    public static final class Canceller {
        public void cancel() {
            cancelled.set(true);
        }

        private boolean isCancelled() {
            return cancelled.get();
        }

        /**
         * Atomic, so a cancel made on one thread is seen by the pool and scheduler threads that
         * run the attempts.
         */
        private final AtomicBoolean cancelled = new AtomicBoolean(false);

        /**
         * Shared fallback that runImpl uses when the caller passes no canceller.
         */
        private static final class DefaultInstanceHolder {
            public static final Canceller INSTANCE = new Canceller();
        }
    }
    
    /**
     * Decision an attempt returns on its Left side. TryAgain asks runImpl to retry under the
     * policy, and Terminate ends the run as Terminated. Any other subclass ends the run as
     * Aborted.
     */
    public static abstract class Action {
        public static TryAgain forTryAgain() {
            return TryAgain.INSTANCE;
        }
        
        public static Terminate forTerminate() {
            return Terminate.INSTANCE;
        }

        public static Terminate forTerminate(String message) {
            return new Terminate(message);
        }
        
        /**
         * Only the error's message field is carried into the action.
         */
        public static Terminate forTerminate(Error error) {
            return forTerminate(error.message);
        }
        
        public static final class TryAgain extends Action {
            private static final TryAgain INSTANCE = new TryAgain();
        }
        
        public static final class Terminate extends Action {
            public Optional<String> getMessage() {
                return Optional.ofNullable(message);
            }
            
            /**
             * Has a null message, so Terminated.of maps it to the shared default Terminated.
             */
            private static final Terminate INSTANCE = new Terminate();
            private final String message;
            
            private Terminate() {
                this(null);
            }
            
            private Terminate(String message) {
                this.message = message;
            }
        }
    }
    public static abstract class Failure {
        public static final class Aborted extends Failure {
            public final Error error;

            @Override
            public String toString() {
                return "Aborted: " + error;
            }

            Aborted(Error errorIn) {
                this.error = errorIn;
            }
        }

        /**
         * The shared instance has no override. withBillingResultOverride always builds a new
         * instance, even when passed null; an instance built with null behaves like the shared
         * one.
         */
        public static final class Exhausted extends Failure {
            public static Exhausted getInstance() {
                return InstanceHolder.instance;
            }

            public Exhausted withBillingResultOverride(BillingResult r) {
                return new Exhausted(r);
            }

            Optional<BillingResult> getBillingResultOverride() {
                return Optional.ofNullable(billingResultOverride);
            }

            @Override
            public String toString() {
                return "Exhausted";
            }

            private Exhausted(BillingResult r) {
                this.billingResultOverride = r;
            }

            private final BillingResult billingResultOverride;

            private static final class InstanceHolder {
                public static final Exhausted instance = new Exhausted(null);
            }
        }
        
        public static final class Terminated extends Failure {
            public Optional<String> getMessage() {
                return NonEmptyString.of(message).map(NonEmptyString::getString);
            }
            
            public static Terminated getDefault() {
                return DefaultInstanceHolder.INSTANCE;
            }
            
            /**
             * A Terminate without a message maps to the shared default. One with a message gets a
             * new Terminated that holds it.
             */
            public static Terminated of(Action.Terminate action) {
                return OptionalUtils.fold(action.getMessage(), Terminated::new, () -> DefaultInstanceHolder.INSTANCE);
            }

            @Override
            public String toString() {
                return getMessage().orElse("Terminated");
            }
            
            private Terminated() {
                this(null);
            }
            
            private Terminated(String message) {
                this.message = message;
            }
            
            private final String message;
            
            private static final class DefaultInstanceHolder {
                public static final Terminated INSTANCE = new Terminated();
            }
        }
        
        /**
         * Produced by runImpl when the canceller is already set at entry, or when it is set by the
         * time an attempt asks to retry.
         */
        public static final class Cancelled extends Failure {
            private static final class InstanceHolder {
                public static final Cancelled INSTANCE = new Cancelled();
            }
        }
        
        /**
         * Aborted delegates to its error. Exhausted uses its override, or code 6 with a fixed
         * message. Terminated uses code 6 with its message, or "Terminated" when it has none.
         * Cancelled uses BillingResultHelper.USER_CANCELED.
         */
        public BillingResult toBillingResult() {
            return fold(aborted -> aborted.error.toBillingResult(), exhausted -> {
                final Optional<BillingResult> asOverride = exhausted.getBillingResultOverride();
                final BillingResult asAuto = BillingResult.create(6, "Exhausted all retries");

                return asOverride.orElse(asAuto);
            }, terminated -> BillingResult.create(6, terminated.toString()), cancelled -> BillingResultHelper.USER_CANCELED);
        }
        
        /**
         * Dispatches on runtime type in the order Aborted, Exhausted, Terminated; anything else is
         * cast to Cancelled. A new subclass must therefore get its own branch here.
         */
        public <T> T fold(Function<Aborted, T> aborted, Function<Exhausted, T> exhausted, Function<Terminated, T> terminated, Function<Cancelled, T> cancelled) {
            if (this instanceof Aborted) {
                return aborted.apply((Aborted)this);
            } else if (this instanceof Exhausted) {
                return exhausted.apply((Exhausted)this);
            } else if (this instanceof Terminated) {
                return terminated.apply((Terminated)this);
            } else {
                return cancelled.apply((Cancelled)this);
            }
        }
    }
    /**
     * Each instance is one attempt in the schedule. tryAgain yields the next attempt, and the
     * optional onExhausted supplier is passed along at every step so runImpl can build the
     * Exhausted result.
     */
    public static abstract class RetryPolicy extends IRetryAttempt {
        public static final class Constant extends RetryPolicy {
            private Constant(int attemptIndexIn, int maxNumAttemptsIn, float delayBetweenAttemptsInSecsIn, Supplier<BillingResult> onExhaustedIn) {
                super(onExhaustedIn);
                this.attemptIndex = attemptIndexIn;
                this.maxNumAttempts = maxNumAttemptsIn;
                this.delayBetweenAttemptsInSecs = delayBetweenAttemptsInSecsIn;
            }

            @Override
            Optional<IRetryAttempt> tryAgain() {
                // nextIndex must stay below maxNumAttempts, so the count includes the first run.
                // With 3, the run starts at index 0 and retries at 1 and 2; tryAgain at index 2
                // returns empty. A limit of 1 or less allows no retries.
                final int nextIndex = this.attemptIndex + 1;

                return OptionalUtils.of(nextIndex < this.maxNumAttempts, () -> new Constant(nextIndex, maxNumAttempts, delayBetweenAttemptsInSecs, getOnExhausted()));
            }

            @Override
            float getTimeoutInSecs() {
                // The same delay applies before every retry. The first run is never delayed,
                // because runImpl reads this value only from attempts that tryAgain returned.
                return this.delayBetweenAttemptsInSecs;
            }

            @Override
            public RetryPolicy withOnExhausted(Supplier<BillingResult> onExhausted) {
                return new RetryPolicy.Constant(attemptIndex, maxNumAttempts, delayBetweenAttemptsInSecs, onExhausted);
            }

            @Override
            public String toString() {
                return String.format(Locale.getDefault(),
                        "%s (attemptIndex=%d maxNumAttempts=%d delayBetweenAttemptsInSecs=%f)",
                        this.getClass().getSimpleName(),
                        this.attemptIndex,
                        this.maxNumAttempts,
                        this.delayBetweenAttemptsInSecs);
            }

            private final int attemptIndex;
            private final int maxNumAttempts;
            private final float delayBetweenAttemptsInSecs;
        }

        public static final class Exponential extends RetryPolicy {
            @Override
            public RetryPolicy withOnExhausted(Supplier<BillingResult> onExhausted) {
                return new Exponential(
                        baseDelayInSecs,
                        maxDelayInSecs,
                        maxRandomExtraDelayInSecs,
                        maxNumAttempts,
                        attemptIndex,
                        nextDelayInSecs,
                        onExhausted
                );
            }

            @Override
            public String toString() {
                return String.format(Locale.getDefault(),
                        "%s (attemptIndex=%d nextDelayInSecs=%f maxNumAttempts=%s maxDelayInSecs=%f maxRandomExtraDelayInSecs=%f)",
                        this.getClass().getSimpleName(),
                        this.attemptIndex,
                        this.nextDelayInSecs,
                        this.maxNumAttempts != null ? String.valueOf(this.maxNumAttempts) : "<unlimited>",
                        this.maxDelayInSecs,
                        this.maxRandomExtraDelayInSecs);
            }

            private Exponential(float baseDelayInSecs, float maxDelayInSecs, float maxRandomExtraDelayInSecs, Integer maxNumAttempts, int attemptIndex, float nextDelayInSecs, Supplier<BillingResult> onExhausted) {
                super(onExhausted);
                this.baseDelayInSecs = baseDelayInSecs;
                this.maxDelayInSecs = maxDelayInSecs;
                this.maxRandomExtraDelayInSecs = maxRandomExtraDelayInSecs;
                this.maxNumAttempts = maxNumAttempts;
                this.attemptIndex = attemptIndex;
                this.nextDelayInSecs = nextDelayInSecs;
            }

            @Override
            Optional<IRetryAttempt> tryAgain() {
                final int nextIndex = this.attemptIndex + 1;

                // Unlike Constant, maxNumAttempts here counts retries. With 3, indexes 1 to 3 are
                // allowed after the first run at index 0, giving up to four runs. A null limit
                // never returns empty.
                if (this.maxNumAttempts != null && nextIndex > this.maxNumAttempts) {
                    return Optional.empty();
                }

                // Past the cap the delay stays at the maximum, otherwise it grows exponentially with the attempt index
                final float maybeRandomTimeInSecs = this.maxRandomExtraDelayInSecs > 0 ? MiscUtils.randomInclusive(this.maxRandomExtraDelayInSecs) : 0.0f;
                // A max delay of 0 or less (fromProfile uses -1 for "none") means no cap, so the
                // delay keeps growing; the random extra delay is added on top of the capped value.
                final float maxNonRandomDelayInSecs = this.maxDelayInSecs > 0 ? this.maxDelayInSecs : Float.MAX_VALUE;
                // The exponent uses the current attemptIndex, not nextIndex. With the default
                // policy (base 0.5 s, cap 3 s): index 0→1 gives 0.5·e^0 = 0.5, 1→2 gives 0.5·e ≈
                // 1.359, and 2→3 gives 0.5·e² ≈ 3.69, capped to 3.0. The random extra is then
                // added to each. At index 3 the check above returns empty.
                final double nextValueWithMaxInSecs = this.nextDelayInSecs >= maxNonRandomDelayInSecs ? maxNonRandomDelayInSecs : this.baseDelayInSecs * Math.exp(this.attemptIndex);

                return Optional.of(new Exponential(baseDelayInSecs, this.maxDelayInSecs, this.maxRandomExtraDelayInSecs, this.maxNumAttempts, nextIndex, (float) (Math.min(nextValueWithMaxInSecs, maxNonRandomDelayInSecs) + maybeRandomTimeInSecs), getOnExhausted()));
            }

            @Override
            float getTimeoutInSecs() {
                // Zero for the initial attempt built by forExponential. Later attempts carry the
                // value that tryAgain computed.
                return this.nextDelayInSecs;
            }

            private final float baseDelayInSecs;
            private final float maxDelayInSecs; // Optional
            /**
             * A value of 0 or less disables the random extra.
             */
            private final float maxRandomExtraDelayInSecs; // Optional
            /**
             * null means retries are unlimited.
             */
            private final Integer maxNumAttempts; // Optional
            private final int attemptIndex;
            private final float nextDelayInSecs;
        }

        /**
         * Starts at attempt index 0 with no onExhausted supplier. withOnExhausted adds one.
         */
        public static Constant forConstant(int maxNumAttemptsIn, float delayBetweenAttemptsInSecsIn) {
            return new Constant(0, maxNumAttemptsIn, delayBetweenAttemptsInSecsIn, null);
        }

        public static Exponential forExponential(float baseDelayInSecs, float maxDelayInSecs, float maxRandomExtraDelayInSecs, Integer maxNumAttempts) {
            return new Exponential(baseDelayInSecs, maxDelayInSecs, maxRandomExtraDelayInSecs, maxNumAttempts, 0, 0, null);
        }

        /**
         * Converts milliseconds to seconds; for example, 250 ms becomes 0.25 s. In the exponential
         * variant, a missing max interval or random extra becomes -1, which Exponential treats as
         * no cap and no random extra.
         */
        public static RetryPolicy fromProfile(RetryProfile profile) {
            final RetryPolicy retVal = profile.fold(uniform -> {
                return forConstant(uniform.getMaxNumAttempts(), uniform.getIntervalMillis() / 1000.0f);
            }, backout -> {
                final Float baseDelayInSecs = backout.getBaseIntervalMillis() / 1000.0f;
                final Float maxDelayInSecs = backout.getMaxIntervalMillis() != null ? backout.getMaxIntervalMillis() / 1000.0f : -1.0f;
                final Float maxRandomExtraDelayInSecs = backout.getMaxRandomExtraDelayMillis() != null ? backout.getMaxRandomExtraDelayMillis() / 1000.0f : -1.0f;

                return forExponential(baseDelayInSecs, maxDelayInSecs, maxRandomExtraDelayInSecs, backout.getMaxNumAttempts());
            });

            return Objects.requireNonNull(retVal);
        }

        /**
         * Takes the first profile found, in this order: the selector's result, the policies'
         * default profile override, then the ifNotFound supplier's result. Null policies skip the
         * first two. If nothing is found, the built-in default exponential policy is used.
         */
        public static RetryPolicy fromRetryPolicies(RetryPolicies policies, Function<RetryPolicies, RetryProfile> selector, Supplier<RetryProfile> ifNotFound) {
            return OptionalUtils.or(Optional.ofNullable(policies)
                            .flatMap(realPolicies -> Optional.ofNullable(selector.apply(realPolicies))
                                    .or(() -> Optional.ofNullable(realPolicies.getDefaultRetryProfileOverride()))),
                    () -> Optional.ofNullable(ifNotFound)
                            .flatMap(customIfNotFound -> Optional.ofNullable(customIfNotFound.get())))
                    .map(RetryPolicy::fromProfile)
                    .orElse(DefaultRetryPolicyHolder.INSTANCE);
        }

        /**
         * onExhausted may be null. runImpl then builds an Exhausted failure without an override.
         */
        protected RetryPolicy(Supplier<BillingResult> onExhaustedIn) {
            this.onExhausted = onExhaustedIn;
        }

        @Override
        Supplier<BillingResult> getOnExhausted() {
            return onExhausted;
        }

        private final Supplier<BillingResult> onExhausted;
    }
    /**
     * Attempt contract that runImpl drives. getTimeoutInSecs is the wait before this attempt runs.
     * tryAgain returns the following attempt, or empty when retries are used up.
     */
    abstract static class IRetryAttempt {
        public abstract RetryPolicy withOnExhausted(Supplier<BillingResult> onExhausted);

        abstract float getTimeoutInSecs();

        abstract Optional<IRetryAttempt> tryAgain();

        abstract Supplier<BillingResult> getOnExhausted();
    }
    
    public static <T> CompletableFuture<Either<Failure, T>> run(Supplier<CompletableFuture<Either<Action, T>>> supplier) {
        return run(null, null, supplier);
    }

    public static <T> CompletableFuture<Either<Failure, T>> run(Canceller canceller, Supplier<CompletableFuture<Either<Action, T>>> supplier) {
        return run(null, canceller, supplier);
    }

    public static <T> CompletableFuture<Either<Failure, T>> run(RetryPolicy policy, Supplier<CompletableFuture<Either<Action, T>>> supplier) {
        return run(policy, null, supplier);
    }

    /**
     * A null policy falls back to the shared default exponential policy.
     */
    public static <T> CompletableFuture<Either<Failure, T>> run(RetryPolicy policy, Canceller canceller, Supplier<CompletableFuture<Either<Action, T>>> supplier) {
        return runImpl(policy != null ? policy : DefaultRetryPolicyHolder.INSTANCE, canceller, supplier);
    }
    
    /**
     * Returns an incomplete future right away, and the chain of phases completes it. Each retry
     * calls runImpl again with the next attempt and copies that phase's outcome into this future.
     */
    static <T> CompletableFuture<Either<Failure, T>> runImpl(IRetryAttempt retryAttempt, Canceller canceller, Supplier<CompletableFuture<Either<Action, T>>> supplier) {
        final CompletableFuture<Either<Failure, T>> retVal = new CompletableFuture<>();
        final Canceller realCanceller = canceller != null ? canceller : Canceller.DefaultInstanceHolder.INSTANCE;

        // An already cancelled run completes synchronously as Cancelled and never calls the
        // supplier.
        if (realCanceller.isCancelled()) {
            FutureUtils.completeAsLeft(retVal, Failure.Cancelled.InstanceHolder.INSTANCE);
            return retVal;
        }

        // No executor is passed, so the attempt runs on the common fork-join pool, not on the
        // scheduler thread.
        CompletableFuture.runAsync(() -> {
            // A cancel that lands between scheduling and execution completes the run with the
            // default Terminated, not Cancelled.
            if (realCanceller.isCancelled()) {
                FutureUtils.completeAsLeft(retVal, Failure.Terminated.getDefault());
                return;
            }

            FutureUtils.voidFold(supplier.get(), action -> {
                if (action instanceof Action.TryAgain) {
                    // Rechecked before consuming another attempt, so a cancel made while this
                    // attempt ran ends the run as Cancelled.
                    if (realCanceller.isCancelled()) {
                        FutureUtils.completeAsLeft(retVal, Failure.Cancelled.InstanceHolder.INSTANCE);
                        return;
                    }

                    final Optional<IRetryAttempt> maybeNextAttempt = retryAttempt.tryAgain();

                    OptionalUtils.voidFold(maybeNextAttempt, nextAttempt -> {
                        Logger.debug("[AsyncRetryScheduler] Re-scheduling [%s]", nextAttempt.toString());
                        
                        // The single scheduler thread only waits out the delay and then starts the
                        // next phase, whose supplier call goes back to the common pool. Seconds
                        // are converted to milliseconds and truncated to long, so 1.359 s waits
                        // 1359 ms.
                        scheduledExecutorService.schedule(() -> {
                            final CompletableFuture<Either<Failure, T>> nextPhase = runImpl(nextAttempt, realCanceller, supplier);

                            // The caller holds the future created by the first call, so each later
                            // phase must forward its outcome into it.
                            FutureUtils.ifCompleted(nextPhase, retVal::complete);
                        }, (long)(nextAttempt.getTimeoutInSecs() * 1000.0f), TimeUnit.MILLISECONDS);
                    }, () -> {
                        // The supplier comes from the attempt that asked to retry. Each tryAgain
                        // passes it on, so it is whatever withOnExhausted set on the policy.
                        FutureUtils.completeAsLeft(retVal, Failure.Exhausted.getInstance().withBillingResultOverride(retryAttempt.getOnExhausted() != null ? retryAttempt.getOnExhausted().get() : null));
                    });
                } else if (action instanceof Action.Terminate) {
                    FutureUtils.completeAsLeft(retVal, Failure.Terminated.of((Action.Terminate)action));
                } else {
                    // Any Action other than TryAgain or Terminate aborts the run with an error
                    // that names its class.
                    FutureUtils.completeAsLeft(retVal, new Failure.Aborted(Error.of("Unsupported async retry scheduler action: '%s'", action.getClass().getSimpleName())));
                }
            }, result -> {
                FutureUtils.completeAsRight(retVal, result);
            });
        });
        
        return retVal;
    }
    
    private static final class DefaultRetryPolicyHolder {
        /**
         * Created lazily on first use: 0.5 s base delay, 3 s cap, 0.1 s random extra maximum, and
         * at most 3 retries.
         */
        public static final RetryPolicy INSTANCE = RetryPolicy.forExponential(0.5f, 3.0f, 0.1f, 3);
    }

    /**
     * Shared by every run. It only hosts the delay timers, because the attempts themselves run on
     * the common pool.
     */
    private static final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
}
