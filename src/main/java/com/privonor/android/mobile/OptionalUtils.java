/*
 * Branching helpers over Optional that run only the branch matching whether a value is present.
 */
package com.privonor.android.mobile;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

final class OptionalUtils {
    /**
     * For example, fold(Optional.of(2), x -> x * 10, () -> 0) gives 20. An empty optional gives 0
     * without applying the function.
     */
    static <T, R> R fold(Optional<T> optional, Function<? super T, R> ifPresent, Supplier<R> ifEmpty) {
        return optional.isPresent() ? ifPresent.apply(optional.get()) : ifEmpty.get();
    }

    static <T> void voidFold(Optional<T> optional, Consumer<? super T> ifPresent, Runnable ifEmpty) {
        if (optional.isPresent()) {
            ifPresent.accept(optional.get());
        } else {
            ifEmpty.run();
        }
    }

    /**
     * The supplier runs only when the condition holds.
     */
    static <T> Optional<T> of(boolean condition, Supplier<? extends T> value) {
        // A null from the supplier gives empty instead of throwing.
        return condition ? Optional.ofNullable(value.get()) : Optional.empty();
    }

    /**
     * The alternative is asked for only when the first is empty.
     */
    static <T> Optional<T> or(Optional<? extends T> first, Supplier<? extends Optional<? extends T>> alternative) {
        final Optional<? extends T> chosen = first.isPresent() ? first : alternative.get();
        // The identity map widens Optional<? extends T> to Optional<T> and keeps the same value.
        return chosen.map(Function.<T>identity());
    }

    private OptionalUtils() {
    }
}
