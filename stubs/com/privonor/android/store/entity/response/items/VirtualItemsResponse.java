package com.privonor.android.store.entity.response.items;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the vendor's store SDK: one page of the catalog.
 */
public final class VirtualItemsResponse {
    public static final class Price {
        private final Double amountDecimal;
        private final String currencyId;

        public Price(Double amountDecimal, String currencyId) {
            this.amountDecimal = amountDecimal;
            this.currencyId = currencyId;
        }

        public Double getAmountDecimal() {
            return amountDecimal;
        }

        public String getCurrencyId() {
            return currencyId;
        }
    }

    public static final class Item {
        private final String sku;
        private final String type;
        private final Price price;

        public Item(String sku, String type, Price price) {
            this.sku = sku;
            this.type = type;
            this.price = price;
        }

        public String getSku() {
            return sku;
        }

        public String getType() {
            return type;
        }

        public Price getPrice() {
            return price;
        }
    }

    private final List<Item> items;
    private final Locale geoLocale;
    private final boolean hasMore;

    public VirtualItemsResponse(List<Item> items, Locale geoLocale, boolean hasMore) {
        this.items = items;
        this.geoLocale = geoLocale;
        this.hasMore = hasMore;
    }

    public List<Item> getItems() {
        return items;
    }

    public Locale getGeoLocale() {
        return geoLocale;
    }

    public boolean getHasMore() {
        return hasMore;
    }
}
