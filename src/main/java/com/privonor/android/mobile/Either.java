/*
 * Holds exactly one of two values, a left or a right, tagged by an int; the purchase token code
 * uses left for an Error and right for the result. Static factories build instances from values,
 * nulls, booleans or Optionals. The map, flatMap and fold methods apply a function to whichever
 * side is set and pass the other side through unchanged. flatMapRight chains steps that can fail:
 * the first left stops the chain and is returned as it is. merge folds a list of such results into
 * one list or the first failure.
 */
package com.privonor.android.mobile;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class Either<A, B> {

    /**
     * Source-only marker whose two constants are the only values the type field takes.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface Type {
        int LEFT = 0;
        int RIGHT = 1;
    }

    public static <A, B> Either<A, B> left(A value) {
        return new Either<>(Type.LEFT, value);
    }

    public static <A, B> Either<A, B> right(B value) {
        return new Either<>(Type.RIGHT, value);
    }

    /**
     * Right side holding null, for a success with no value; leftUnit is the matching failure.
     */
    public static <A> Either<A, Void> rightUnit() {
        return new Either<>(Type.RIGHT, null);
    }

    public static <B> Either<Void, B> leftUnit() {
        return new Either<>(Type.LEFT, null);
    }

    public Optional<A> asLeft() {
        if (type == Type.LEFT) {
            return Optional.of(getLeft());
        } else {
            return Optional.empty();
        }
    }

    public Optional<B> asRight() {
        if (type == Type.RIGHT) {
            return Optional.of(getRight());
        } else {
            return Optional.empty();
        }
    }

    public void voidFold(Consumer<? super A> ifLeft, Consumer<? super B> ifRight) {
        if (type == Type.LEFT) {
            ifLeft.accept(getLeft());
        } else {
            ifRight.accept(getRight());
        }
    }

    /**
     * Exactly one of the two functions runs, chosen by the tag; getLeftOr and getRightOr are built
     * on it.
     */
    public <U> U fold(Function<A, ? extends U> ifLeft, Function<B, ? extends U> ifRight) {
        if (type == Type.LEFT) {
            return ifLeft.apply(getLeft());
        } else {
            return ifRight.apply(getRight());
        }
    }

    public <A1> Either<A1, B> mapLeft(Function<A, A1> f) {
        if (type == Type.LEFT) {
            return left(f.apply(getLeft()));
        } else {
            return right(getRight());
        }
    }

    /**
     * A left is rebuilt as a new left with the same value, so its type parameter can change while
     * f is never called.
     */
    public <B1> Either<A, B1> mapRight(Function<B, B1> f) {
        if (type == Type.RIGHT) {
            return right(f.apply(getRight()));
        } else {
            return left(getLeft());
        }
    }

    public <A1, B1> Either<A1, B1> mapBoth(Function<A, A1> ifLeft, Function<B, B1> ifRight) {
        if (type == Type.LEFT) {
            return left(ifLeft.apply(getLeft()));
        } else {
            return right(ifRight.apply(getRight()));
        }
    }

    public <A1> Either<A1, B> flatMapLeft(Function<A, Either<A1, B>> f) {
        if (type == Type.LEFT) {
            return f.apply(getLeft());
        } else {
            return right(getRight());
        }
    }

    public <B1> Either<A, B1> flatMapRight(Function<B, Either<A, B1>> f) {
        if (type == Type.RIGHT) {
            return f.apply(getRight());
        } else {
            return left(getLeft());
        }
    }

    public void ifLeft(Consumer<? super A> consumer) {
        if (type == Type.LEFT) {
            consumer.accept(getLeft());
        }
    }

    public void ifRight(Consumer<? super B> consumer) {
        if (type == Type.RIGHT) {
            consumer.accept(getRight());
        }
    }

    /**
     * Reads value without checking the tag; getLeftOrThrow adds that check.
     */
    public A getLeft() {
        //noinspection unchecked
        return (A) value;
    }

    public A getLeftOrThrow() throws IllegalStateException {
        if (isLeft()) {
            return getLeft();
        } else {
            throw new IllegalStateException("Either is not left");
        }
    }

    public B getRight() {
        //noinspection unchecked
        return (B) value;
    }

    public B getRightOrThrow() throws IllegalStateException {
        if (isRight()) {
            return getRight();
        } else {
            throw new IllegalStateException("Either is not right");
        }
    }

    public A getLeftOr(Function<B, A> other) {
        return fold(a -> a, other);
    }

    public B getRightOr(Function<A, B> other) {
        return fold(other, b -> b);
    }

    /**
     * Returns alt for a left and the right value otherwise; alt is evaluated by the caller even
     * when unused.
     */
    public B getRightOr(B alt) {
        return fold(a -> alt, b -> b);
    }

    public static <A, B> Either<A, B> ofNullable(B value, Supplier<? extends A> ifNull) {
        if (value == null) {
            return left(ifNull.get());
        } else {
            return right(value);
        }
    }

    /**
     * Only the supplier for the chosen side is called, so the other side's value is never built.
     */
    public static <A, B> Either<A, B> ofBoolean(boolean cond, Supplier<? extends A> ifFalse, Supplier<? extends B> ifTrue) {
        if (cond) {
            return right(ifTrue.get());
        } else {
            return left(ifFalse.get());
        }
    }

    /**
     * orElse runs only when the Optional is empty.
     */
    public static <A, B> Either<A, B> ofOptional(Optional<B> optional, Supplier<A> orElse) {
        return OptionalUtils.fold(optional, Either::right, () -> left(orElse.get()));
    }

    public boolean isLeft() {
        return type == Type.LEFT;
    }

    public boolean isRight() {
        return type == Type.RIGHT;
    }

    /**
     * The reduction starts from right(empty list), so an empty input gives right(empty list). Each
     * right value is appended to a fresh copy of the list. Once the accumulator is a left,
     * flatMapRight keeps returning it, so the first left in list order wins. For [right 1, left e,
     * right 3] the steps give right [1], then left e, then left e again. The second lambda joins
     * two partial results and is only used by parallel streams.
     */
    public static <A, B> Either<A, List<B>> merge(List<Either<A, B>> raw) {
        return raw.stream()
                .reduce(
                        right(Collections.emptyList()),
                        (accumulator, current) -> accumulator.flatMapRight(list -> current
                                .mapRight(item -> {
                                    List<B> output = new ArrayList<>(list.size() + 1);
                                    output.addAll(list);
                                    output.add(item);
                                    return output;
                                })),
                        (left, right) -> left
                                .flatMapRight(leftValue -> right
                                        .mapRight(rightValue -> {
                                            List<B> output = new ArrayList<>(leftValue.size() + rightValue.size());
                                            output.addAll(leftValue);
                                            output.addAll(rightValue);
                                            return output;
                                        })));
    }

    /**
     * type is Type.LEFT or Type.RIGHT; value is the one held side and may be null.
     */
    private final int type;
    private final Object value;

    private <T> Either(int type, T value) {
        this.type = type;
        this.value = value;
    }
}
