/*
 * Drives a page-fetching function as a chain of asynchronous steps and gathers each page's items,
 * in order, into one list. Each step starts from the previous page's completion on the given
 * executor. The shared collected list is touched only in these sequential callbacks, one page at a
 * time. The returned future completes with the list, with empty when no items came, or
 * exceptionally with the failure that stopped the chain.
 */
package com.privonor.android.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.BiFunction;

/**
 * Fetches page after page (offset, limit) until a page says it is the last, comes back shorter
 * than a full page, or empty.
 */
final class PagedFetcher {
    /**
     * One page's items, plus whether the source says no page follows. Null items become an empty
     * list, so the later size checks never see null.
     */
    static final class FetchResult<T> {
        private final List<T> items;
        private final boolean finished;

        static <T> FetchResult<T> forContinue(List<T> items) {
            return new FetchResult<>(items, false);
        }

        static <T> FetchResult<T> forFinished() {
            return new FetchResult<>(Collections.emptyList(), true);
        }

        static <T> FetchResult<T> forFinished(List<T> items) {
            return new FetchResult<>(items, true);
        }

        private FetchResult(List<T> items, boolean finished) {
            this.items = items != null ? items : Collections.emptyList();
            this.finished = finished;
        }
    }

    /**
     * @return all items fetched, or empty when there were none
     */
    static <T> CompletableFuture<Optional<List<T>>> fetch(
            int pageSize, ExecutorService executor, BiFunction<Integer, Integer, CompletableFuture<FetchResult<T>>> fetchPage) {
        final CompletableFuture<Optional<List<T>>> result = new CompletableFuture<>();
        // A page size of zero or less fetches nothing and completes with empty at once; it also
        // keeps the short-page test below from misfiring.
        if (pageSize <= 0) {
            result.complete(Optional.empty());
        } else {
            fetchFrom(0, pageSize, new ArrayList<>(), executor, fetchPage, result);
        }
        return result;
    }

    private static <T> void fetchFrom(
            int offset, int pageSize, List<T> collected, ExecutorService executor,
            BiFunction<Integer, Integer, CompletableFuture<FetchResult<T>>> fetchPage,
            CompletableFuture<Optional<List<T>>> result) {
        fetchPage.apply(offset, pageSize).whenCompleteAsync((page, throwable) -> {
            if (throwable != null) {
                // A failed page ends the whole fetch, and items already collected are dropped.
                result.completeExceptionally(throwable);
                return;
            }
            collected.addAll(page.items);
            // Stops on a short page. With pageSize 50, a page of 20 ends the fetch, while a full
            // page of 50 goes on to the next request.
            if (page.finished || page.items.size() < pageSize) {
                result.complete(collected.isEmpty() ? Optional.empty() : Optional.of(collected));
            } else {
                // The offset grows by the items received, which equals pageSize here: 0, then 50,
                // then 100.
                fetchFrom(offset + page.items.size(), pageSize, collected, executor, fetchPage, result);
            }
        }, executor);
    }

    private PagedFetcher() {
    }
}
