/*
 * Static helpers that chain CompletableFuture stages holding Either or Optional values, so callers
 * can transform, branch on or collect results without unwrapping them by hand. Many operations
 * have an overload without an executor that passes null. map, flatMap and the ifCompleted, ifLeft
 * and ifRight family treat that null as the CompletableFuture default async executor; with an
 * ExecutorService, the step runs there instead. The Either helpers are built from map and flatMap
 * plus Either's own fold and map methods. The list helpers are built from append and concat.
 * runWithRetry combines these with AsyncRetryScheduler to repeat a call whose left value is a
 * BillingResult.
 */
package com.privonor.android.mobile;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

final class FutureUtils {

    /**
     * These futures are created once and already completed, so completedAsTrue and
     * completedAsFalse hand out the same two instances on every call instead of allocating new
     * ones.
     */
    private static final CompletableFuture<Boolean> COMPLETABLE_FUTURE_TRUE = CompletableFuture.completedFuture(true);

    private static final CompletableFuture<Boolean> COMPLETABLE_FUTURE_FALSE = CompletableFuture.completedFuture(false);

    public static <A, B> CompletableFuture<Either<A, B>> completedAsLeft(A left) {
        return CompletableFuture.completedFuture(Either.left(left));
    }

    public static <A, B> CompletableFuture<Either<A, B>> completedAsRight(B right) {
        return CompletableFuture.completedFuture(Either.right(right));
    }

    public static <A, B> void completeAsLeft(CompletableFuture<Either<A, B>> future, A left) {
        // CompletableFuture.complete has no effect once the future is done, so the first
        // completion wins and a later completeAs call leaves the value unchanged.
        future.complete(Either.left(left));
    }

    public static <A, B> void completeAsRight(CompletableFuture<Either<A, B>> future, B right) {
        future.complete(Either.right(right));
    }

    public static <A, B, A_NEW> CompletableFuture<Either<A_NEW, B>> mapLeft(
            CompletableFuture<Either<A, B>> future, Function<A, A_NEW> mapper, ExecutorService executor
    ) {
        return map(future, either -> either.mapLeft(mapper), executor);
    }

    public static <A, B, A_NEW> CompletableFuture<Either<A_NEW, B>> mapLeft(
            CompletableFuture<Either<A, B>> future, Function<A, A_NEW> mapper
    ) {
        return mapLeft(future, mapper, null);
    }

    public static <A, B, B_NEW> CompletableFuture<Either<A, B_NEW>> mapRight(
            CompletableFuture<Either<A, B>> future, Function<B, B_NEW> mapper, ExecutorService executor
    ) {
        return map(future, either -> either.mapRight(mapper), executor);
    }

    public static <A, B, B_NEW> CompletableFuture<Either<A, B_NEW>> mapRight(
            CompletableFuture<Either<A, B>> future, Function<B, B_NEW> mapper
    ) {
        return mapRight(future, mapper, null);
    }

    public static <T, R> CompletableFuture<R> map(
            CompletableFuture<T> future, Function<T, R> mapper, ExecutorService executor) {
        // Even with a null executor the stage is asynchronous: thenApplyAsync without an executor
        // runs the mapper on the default async pool, not inline on the thread that completed the
        // source. If the source completes exceptionally, the mapper is skipped and the returned
        // future fails with the same cause.
        return executor != null
                ? future.thenApplyAsync(mapper, executor)
                : future.thenApplyAsync(mapper);
    }

    public static <T, R> CompletableFuture<R> map(
            CompletableFuture<T> future, Function<T, R> mapper) {
        return map(future, mapper, null);
    }

    @SuppressWarnings("unused")
    public static <T, R> CompletableFuture<Optional<R>> mapT(
            CompletableFuture<Optional<T>> future, Function<T, R> mapper, ExecutorService executor) {
        // Optional.of rejects null, so a mapper that returns null makes the returned future
        // complete exceptionally with NullPointerException.
        return flatMapT(future, t -> CompletableFuture.completedFuture(Optional.of(mapper.apply(t))), executor);
    }

    @SuppressWarnings("unused")
    public static <T, R> CompletableFuture<Optional<R>> mapT(
            CompletableFuture<Optional<T>> future, Function<T, R> mapper) {
        return mapT(future, mapper, null);
    }

    public static <T, U> CompletableFuture<U> flatMap(
            CompletableFuture<T> future, Function<T, CompletableFuture<U>> mapper, ExecutorService executor) {
        // thenComposeAsync flattens the future returned by the mapper, so the result completes
        // only when that inner future does, rather than holding a nested future.
        return executor != null
                ? future.thenComposeAsync(mapper, executor)
                : future.thenComposeAsync(mapper);
    }

    public static <T, U> CompletableFuture<U> flatMap(
            CompletableFuture<T> future, Function<T, CompletableFuture<U>> mapper) {
        return flatMap(future, mapper, null);
    }

    public static <T, U> CompletableFuture<Optional<U>> flatMapT(
            CompletableFuture<Optional<T>> future, Function<T, CompletableFuture<Optional<U>>> mapper) {
        return flatMapT(future, mapper, null);
    }

    public static <T, U> CompletableFuture<Optional<U>> flatMapT(
            CompletableFuture<Optional<T>> future, Function<T, CompletableFuture<Optional<U>>> mapper, ExecutorService executor
    ) {
        // OptionalUtils.fold is given the mapper together with a supplier of an already-completed
        // empty Optional, so both branches produce a future of the same type for flatMap to
        // flatten.
        return flatMap(
                future,
                optional -> OptionalUtils.fold(
                        optional,
                        mapper,
                        () -> CompletableFuture.completedFuture(Optional.empty())
                ),
                executor
        );
    }

    public static <A, B, A_NEW, B_NEW> CompletableFuture<Either<A_NEW, B_NEW>> mapBoth(
            CompletableFuture<Either<A, B>> future, Function<A, A_NEW> leftMapper, Function<B, B_NEW> rightMapper,
            ExecutorService executor
    ) {
        return future.thenApplyAsync(either -> either.mapBoth(leftMapper, rightMapper), executor);
    }

    public static <A, B, A_NEW> CompletableFuture<Either<A_NEW, B>> flatMapLeft(
            CompletableFuture<Either<A, B>> future, Function<A, CompletableFuture<Either<A_NEW, B>>> mapper,
            ExecutorService executor
    ) {
        // Either.fold receives mapper for the left side and completedAsRight for the right side.
        // Wrapping the right value in an already-completed future gives both branches the same
        // future type, so flatMap can compose either one.
        return flatMap(future, either -> either.fold(mapper, FutureUtils::completedAsRight), executor);
    }

    public static <A, B, A_NEW> CompletableFuture<Either<A_NEW, B>> flatMapLeft(
            CompletableFuture<Either<A, B>> future, Function<A, CompletableFuture<Either<A_NEW, B>>> mapper
    ) {
        return flatMapLeft(future, mapper, null);
    }

    public static <A, B, B_NEW> CompletableFuture<Either<A, B_NEW>> flatMapRight(
            CompletableFuture<Either<A, B>> future, Function<B, CompletableFuture<Either<A, B_NEW>>> mapper,
            ExecutorService executor
    ) {
        // Mirror of flatMapLeft: the left value is rewrapped by completedAsLeft and only the right
        // value reaches mapper.
        return flatMap(future, either -> either.fold(FutureUtils::completedAsLeft, mapper), executor);
    }

    public static <A, B, B_NEW> CompletableFuture<Either<A, B_NEW>> flatMapRight(
            CompletableFuture<Either<A, B>> future, Function<B, CompletableFuture<Either<A, B_NEW>>> mapper
    ) {
        return flatMapRight(future, mapper, null);
    }

    public static <T> void ifCompleted(
            CompletableFuture<T> future, Consumer<? super T> consumer, ExecutorService executor
    ) {
        if (executor != null) {
            // The stage returned by thenAcceptAsync is dropped, so the caller gets no signal when
            // the consumer finishes or throws. The consumer runs only after normal completion; an
            // exceptionally completed source skips it.
            future.thenAcceptAsync(consumer, executor);
        } else {
            future.thenAcceptAsync(consumer);
        }
    }

    public static <T> void ifCompleted(CompletableFuture<T> future, Consumer<? super T> consumer) {
        ifCompleted(future, consumer, null);
    }

    public static <A, B> void ifLeft(CompletableFuture<Either<A, B>> future, Consumer<? super A> leftConsumer) {
        ifLeft(future, leftConsumer, null);
    }

    public static <A, B> void ifLeft(
            CompletableFuture<Either<A, B>> future, Consumer<? super A> leftConsumer, ExecutorService executor
    ) {
        if (executor != null) {
            future.thenAcceptAsync(either -> either.ifLeft(leftConsumer), executor);
        } else {
            future.thenAcceptAsync(either -> either.ifLeft(leftConsumer));
        }
    }

    public static <A, B> void ifRight(CompletableFuture<Either<A, B>> future, Consumer<? super B> rightConsumer) {
        ifRight(future, rightConsumer, null);
    }

    public static <A, B> void ifRight(
            CompletableFuture<Either<A, B>> future, Consumer<? super B> rightConsumer, ExecutorService executor
    ) {
        if (executor != null) {
            future.thenAcceptAsync(either -> either.ifRight(rightConsumer), executor);
        } else {
            future.thenAcceptAsync(either -> either.ifRight(rightConsumer));
        }
    }

    public static <A, B, T> CompletableFuture<T> fold(
            CompletableFuture<Either<A, B>> future, Function<A, ? extends T> leftMapper,
            Function<B, ? extends T> rightMapper, ExecutorService executor
    ) {
        return map(future, either -> either.fold(leftMapper, rightMapper), executor);
    }

    public static <A, B, T> CompletableFuture<T> fold(
            CompletableFuture<Either<A, B>> future, Function<A, ? extends T> leftMapper,
            Function<B, ? extends T> rightMapper
    ) {
        return fold(future, leftMapper, rightMapper, null);
    }

    @SuppressWarnings("unused")
    public static <A, B> void voidFold(
            CompletableFuture<Either<A, B>> future, Consumer<? super A> leftConsumer,
            Consumer<? super B> rightConsumer, ExecutorService executor
    ) {
        // Goes through ifCompleted, so the consumers run only after normal completion and nothing
        // is returned to wait on.
        ifCompleted(future, either -> either.voidFold(leftConsumer, rightConsumer), executor);
    }

    public static <A, B> void voidFold(
            CompletableFuture<Either<A, B>> future, Consumer<? super A> leftConsumer,
            Consumer<? super B> rightConsumer
    ) {
        voidFold(future, leftConsumer, rightConsumer, null);
    }

    public static <A, B> CompletableFuture<Either<A, B>> toLeft(
            CompletableFuture<A> future, Function<? super A, Boolean> by, Supplier<? extends B> otherwise, ExecutorService executor
    ) {
        // otherwise is called only when by returns false; for example, with by = a -> a > 0, an
        // input of 5 gives Left(5) and 0 gives Right(otherwise.get()). A null from by fails the
        // Boolean unboxing with NullPointerException, which completes the returned future
        // exceptionally.
        return map(future, a -> by.apply(a) ? Either.left(a) : Either.right(otherwise.get()), executor);
    }

    public static <A, B> CompletableFuture<Either<A, B>> toLeft(
            CompletableFuture<A> future, Function<? super A, Boolean> by, Supplier<? extends B> otherwise
    ) {
        return toLeft(future, by, otherwise, null);
    }

    @SuppressWarnings("unused")
    public static <A, B> CompletableFuture<Either<A, B>> toRight(
            CompletableFuture<B> future, Function<? super B, Boolean> by, Supplier<? extends A> otherwise, ExecutorService executor
    ) {
        return map(future, b -> by.apply(b) ? Either.right(b) : Either.left(otherwise.get()), executor);
    }

    public static <A, B> CompletableFuture<Either<A, B>> toRight(
            CompletableFuture<B> future, Function<? super B, Boolean> by, Supplier<? extends A> otherwise
    ) {
        return toRight(future, by, otherwise, null);
    }

    public static CompletableFuture<Boolean> completedAsTrue() {
        return COMPLETABLE_FUTURE_TRUE;
    }

    public static CompletableFuture<Boolean> completedAsFalse() {
        return COMPLETABLE_FUTURE_FALSE;
    }

    public static <B> void completeAsError(CompletableFuture<Either<Error, B>> future, String message) {
        // The Error is built from the message alone; the overload below also attaches a cause.
        completeAsLeft(future, Error.forMessage(message));
    }

    public static <B> void completeAsError(
            CompletableFuture<Either<Error, B>> future, String message, Throwable cause
    ) {
        completeAsLeft(future, Error.forThrowable(message, cause));
    }

    /**
     * The supplier is invoked again for each attempt, so every try gets a fresh future rather than
     * rereading a completed one. A left BillingResult is logged, stored in result and turned into
     * a retry action. A right value stops retrying and carries the whole successful Either out.
     * When AsyncRetryScheduler.run ends with a left, the stored BillingResult becomes the left
     * value of the returned future.
     */
    static <T> CompletableFuture<Either<BillingResult, T>> runWithRetry(
            Supplier<CompletableFuture<Either<BillingResult, T>>> future, AsyncRetryScheduler.RetryPolicy retryPolicy,
            AsyncRetryScheduler.Canceller canceller, ExecutorService executor
    ) {
        // keeps the last failed result so it can be reported once retrying stops
        final AtomicReference<BillingResult> result = new AtomicReference<>();
        // The outer map unwraps run's result: getRightOr returns the right value, which here is
        // the attempt's original Either, or otherwise builds a replacement from the scheduler's
        // left error.
        return map(AsyncRetryScheduler.run(
                retryPolicy,
                canceller,
                () -> flatMap(
                        future.get(),
                        either -> either.fold(
                                result_ -> {
                                    Logger.errorD(result_.toString());
                                    result.set(result_);
                                    // isRecoverable decides the action: a recoverable failure asks
                                    // the scheduler to try again, and any other failure ends
                                    // retrying. The action travels as a left so it stays apart
                                    // from the right that carries success.
                                    return completedAsLeft(result_.isRecoverable()
                                            ? AsyncRetryScheduler.Action.forTryAgain()
                                            : AsyncRetryScheduler.Action.forTerminate());
                                },
                                unused -> completedAsRight(either)
                        ),
                        executor
                )
        ), either -> either.getRightOr(error -> {
            // Each failed attempt overwrites result, so this is the latest failure. It stays null
            // when no attempt produced a left BillingResult; then the scheduler's error is
            // converted with toBillingResult instead.
            final BillingResult r = result.get();
            return Either.left(r == null ? error.toBillingResult() : r);
        }), executor);
    }

    static <T> CompletableFuture<Either<BillingResult, T>> runWithRetry(
            Supplier<CompletableFuture<Either<BillingResult, T>>> future, AsyncRetryScheduler.RetryPolicy retryPolicy,
            ExecutorService executor
    ) {
        return runWithRetry(future, retryPolicy, null, executor);
    }

    @SuppressWarnings("unused")
    static <T> CompletableFuture<Either<BillingResult, T>> runWithRetry(
            Supplier<CompletableFuture<Either<BillingResult, T>>> future, AsyncRetryScheduler.Canceller canceller,
            ExecutorService executor
    ) {
        return runWithRetry(future, null, canceller, executor);
    }

    static <T> CompletableFuture<Either<BillingResult, T>> runWithRetry(
            Supplier<CompletableFuture<Either<BillingResult, T>>> future, ExecutorService executor
    ) {
        return runWithRetry(future, null, null, executor);
    }

    public static <A, B> CompletableFuture<Either<A, List<B>>> concat(
            CompletableFuture<Either<A, List<B>>> a, CompletableFuture<Either<A, List<B>>> b,
            ExecutorService executor
    ) {
        // a is awaited first, then b. A left from a is returned without using b's value, and a
        // left from b is returned when a is right. Only two rights reach ListUtils.concat, with
        // a's list first.
        return flatMapRight(a, listA -> mapRight(b, listB -> ListUtils.concat(listA, listB), executor), executor);
    }

    public static <A, B> CompletableFuture<Either<A, List<B>>> append(
            CompletableFuture<Either<A, List<B>>> a, CompletableFuture<Either<A, B>> b, ExecutorService executor
    ) {
        return flatMapRight(a, list -> mapRight(b, tail -> ListUtils.append(list, tail), executor), executor);
    }

    public static <A, B> CompletableFuture<Either<A, List<B>>> join(
            List<CompletableFuture<Either<A, B>>> list, ExecutorService executor
    ) {
        // Folds the list left to right, starting from Right of an empty list; each append waits
        // for the accumulated future, then for the next element. The first Left in list order
        // becomes the result, and later elements are not waited on: [Right(1), Left(e), Right(3)]
        // gives Left(e). An empty list gives Right of an empty list. The concat combiner applies
        // only when a stream is split, which the sequential stream() here is not.
        return list.stream().reduce(
                CompletableFuture.completedFuture(Either.right(Collections.emptyList())),
                (a, b) -> append(a, b, executor),
                (a, b) -> concat(a, b, executor)
        );
    }

    public static <A, B> CompletableFuture<Either<A, List<B>>> join(
            CompletableFuture<Either<A, B>> a, CompletableFuture<Either<A, B>> b, ExecutorService executor
    ) {
        return flatMapRight(a, aRight -> mapRight(b, bRight -> List.of(aRight, bRight), executor), executor);
    }

    public static <A, B, C> CompletableFuture<Either<A, List<B>>> sequence(
            Collection<C> collection, Function<C, CompletableFuture<Either<A, B>>> f, ExecutorService executor
    ) {
        // f is applied to each element during the reduction itself, before any earlier result is
        // in, so every future is created up front. What is ordered is how the results are
        // combined, with the same list-order and first-Left rules as join.
        return collection.stream().reduce(
                completedAsRight(Collections.emptyList()),
                (a, b) -> append(a, f.apply(b), executor),
                (a, b) -> concat(a, b, executor)
        );
    }

    public static <A, B, C> CompletableFuture<Either<A, List<B>>> parallel(
            Collection<C> collection, Function<C, CompletableFuture<Either<A, B>>> f, ExecutorService executor
    ) {
        // Calls f on every element first and collects all the futures into a list, then joins them
        // in the collection's iteration order.
        return join(
                collection.stream().map(f).collect(Collectors.toList()),
                executor
        );
    }

    @SuppressWarnings("unused")
    public static <A, B> CompletableFuture<Either<Void, B>> dropLeft(
            CompletableFuture<Either<A, B>> future, ExecutorService executor
    ) {
        // Any left value is replaced by Either.leftUnit(), so a caller that only cares whether a
        // failure happened gets a Void left.
        return map(future, either -> either.flatMapLeft(a -> Either.leftUnit()), executor);
    }

    @SuppressWarnings("unused")
    public static <A, B> CompletableFuture<Either<A, Void>> dropRight(
            CompletableFuture<Either<A, B>> future, ExecutorService executor
    ) {
        return map(future, either -> either.flatMapRight(b -> Either.rightUnit()), executor);
    }
}
