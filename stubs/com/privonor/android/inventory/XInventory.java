// Stand-in for the billing vendor's inventory SDK (see the class comment).
package com.privonor.android.inventory;

import com.privonor.android.inventory.callback.ConsumeItemCallback;
import com.privonor.android.inventory.callback.GetInventoryCallback;
import com.privonor.android.inventory.entity.response.InventoryResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor's inventory SDK, part of a billing service that isn't rebuilt here. It
 * answers from the items it holds, which are none until {@link #setItems} is given some (only
 * tests do): a user here owns nothing. Consuming takes one unit of an owned item, and fails for
 * an item that isn't owned. Both need {@link #init} with a token.
 */
public final class XInventory {
    private static final List<InventoryResponse.Item> items = new ArrayList<>();
    private static String token;

    public static synchronized void init(int projectId, String authToken) {
        token = authToken;
    }

    /**
     * The items the user owns.
     */
    public static synchronized void setItems(List<InventoryResponse.Item> owned) {
        items.clear();
        items.addAll(owned);
    }

    public static void getInventory(GetInventoryCallback callback, int limit, int offset) {
        final List<InventoryResponse.Item> page;
        synchronized (XInventory.class) {
            if (token == null) {
                page = null;
            } else {
                final int from = Math.min(Math.max(0, offset), items.size());
                page = new ArrayList<>(items.subList(from, Math.min(items.size(), from + Math.max(0, limit))));
            }
        }
        if (page == null) {
            callback.onError(new IllegalStateException("Not authorized"), "XInventory is not initialized with a token");
        } else {
            callback.onSuccess(new InventoryResponse(page));
        }
    }

    public static void consumeItem(String sku, long quantity, String instanceId, ConsumeItemCallback callback) {
        String error = null;
        synchronized (XInventory.class) {
            final int index = indexOf(sku);
            if (token == null) {
                error = "XInventory is not initialized with a token";
            } else if (index < 0 || quantityOf(items.get(index)) < quantity) {
                error = "Item is not owned (sku=" + sku + ")";
            } else {
                final InventoryResponse.Item item = items.get(index);
                final long left = quantityOf(item) - quantity;
                if (left > 0) {
                    items.set(index, new InventoryResponse.Item(sku, left, item.getType(), item.getVirtualItemType()));
                } else {
                    items.remove(index);
                }
            }
        }
        if (error != null) {
            callback.onError(new IllegalStateException(error), error);
        } else {
            callback.onSuccess();
        }
    }

    private static int indexOf(String sku) {
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).getSku() != null && items.get(i).getSku().equals(sku)) {
                return i;
            }
        }
        return -1;
    }

    private static long quantityOf(InventoryResponse.Item item) {
        return item.getQuantity() != null ? item.getQuantity() : 1L;
    }

    private XInventory() {
    }
}
