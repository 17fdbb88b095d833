/*
 * Pairs a store item with the locale for its price. The locale may be null, and getLocale wraps it
 * in an Optional so callers must handle its absence.
 */
package com.privonor.android.mobile;

import com.privonor.android.store.entity.response.items.VirtualItemsResponse;

import java.util.Locale;
import java.util.Optional;

/**
 * A store item with the locale its price is shown in.
 */
final class FetchedVirtualItem {
    private final VirtualItemsResponse.Item virtualItem;
    private final Locale locale;

    FetchedVirtualItem(VirtualItemsResponse.Item virtualItem, Locale locale) {
        this.virtualItem = virtualItem;
        this.locale = locale;
    }

    VirtualItemsResponse.Item getVirtualItem() {
        return virtualItem;
    }

    Optional<Locale> getLocale() {
        return Optional.ofNullable(locale);
    }
}
