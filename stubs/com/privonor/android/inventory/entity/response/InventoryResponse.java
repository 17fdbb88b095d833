/*
 * Holds one page of owned items as plain values; the list is kept and returned as given, not
 * copied.
 */
package com.privonor.android.inventory.entity.response;

import java.util.List;

/**
 * Stand-in for the vendor's inventory SDK: one page of the items a user owns.
 */
public final class InventoryResponse {
    public static final class Item {
        public enum Type {VIRTUAL_GOOD, VIRTUAL_CURRENCY}

        public enum VirtualItemType {CONSUMABLE, NON_CONSUMABLE, TIME_LIMITED_ITEM}

        private final String sku;
        private final Long quantity;
        private final Type type;
        private final VirtualItemType virtualItemType;

        public Item(String sku, Long quantity, Type type, VirtualItemType virtualItemType) {
            this.sku = sku;
            this.quantity = quantity;
            this.type = type;
            this.virtualItemType = virtualItemType;
        }

        public String getSku() {
            return sku;
        }

        public Long getQuantity() {
            return quantity;
        }

        public Type getType() {
            return type;
        }

        public VirtualItemType getVirtualItemType() {
            return virtualItemType;
        }
    }

    private final List<Item> items;

    public InventoryResponse(List<Item> items) {
        this.items = items;
    }

    public List<Item> getItems() {
        return items;
    }
}
