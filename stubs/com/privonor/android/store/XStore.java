// Stand-in for the billing vendor's store SDK (see the class comment).
package com.privonor.android.store;

import com.privonor.android.store.callbacks.CreateOrderCallback;
import com.privonor.android.store.callbacks.GetOrderCallback;
import com.privonor.android.store.callbacks.GetVirtualItemsCallback;
import com.privonor.android.store.entity.request.payment.PaymentOptions;
import com.privonor.android.store.entity.response.items.VirtualItemsResponse;
import com.privonor.android.store.entity.response.order.OrderResponse;
import com.privonor.android.store.entity.response.payment.CreateOrderResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the vendor's store SDK, part of a billing service that isn't rebuilt here. It
 * answers from the catalog it holds ({@link #setCatalog}; empty until given one) in pages. An
 * order needs a token and a SKU of the catalog; a new order is unpaid ({@code NEW}) and stays so,
 * since nothing here takes a payment: only {@link #setOrderStatus}, which only tests call, changes
 * it.
 */
public final class XStore {
    private static final List<VirtualItemsResponse.Item> catalog = new ArrayList<>();
    private static final Map<String, OrderResponse.Status> orders = new HashMap<>();
    private static Locale geoLocale;
    private static String token;
    private static int lastOrderId = 0;

    public static synchronized void init(int projectId, String authToken) {
        token = authToken;
    }

    /**
     * The catalog, and the locale the store finds the user in (null: none).
     */
    public static synchronized void setCatalog(List<VirtualItemsResponse.Item> items, Locale userGeoLocale) {
        catalog.clear();
        catalog.addAll(items);
        geoLocale = userGeoLocale;
    }

    public static synchronized void setOrderStatus(String orderId, OrderResponse.Status status) {
        orders.put(orderId, status);
    }

    public static void getVirtualItems(GetVirtualItemsCallback callback, int limit, int offset, String locale,
                                       List<String> additionalFields, String country, Boolean promo) {
        final VirtualItemsResponse response;
        synchronized (XStore.class) {
            final int from = Math.min(Math.max(0, offset), catalog.size());
            final int to = Math.min(catalog.size(), from + Math.max(0, limit));
            response = new VirtualItemsResponse(new ArrayList<>(catalog.subList(from, to)), geoLocale, to < catalog.size());
        }
        callback.onSuccess(response);
    }

    public static void getOrder(GetOrderCallback callback, String orderId) {
        final OrderResponse.Status status;
        synchronized (XStore.class) {
            status = token != null ? orders.get(orderId) : null;
        }
        if (status == null) {
            callback.onError(new IllegalArgumentException("Unknown order"), "Order not found (order_id=" + orderId + ")");
        } else {
            callback.onSuccess(new OrderResponse(status));
        }
    }

    public static void createOrderByItemSku(CreateOrderCallback callback, String sku, PaymentOptions options, long quantity, String promoCode) {
        final CreateOrderResponse response;
        final String error;
        synchronized (XStore.class) {
            if (token == null) {
                response = null;
                error = "Not authorized";
            } else if (catalog.stream().noneMatch(item -> sku != null && sku.equals(item.getSku()))) {
                response = null;
                error = "Item not found (sku=" + sku + ")";
            } else {
                final int orderId = ++lastOrderId;
                orders.put(String.valueOf(orderId), OrderResponse.Status.NEW);
                response = new CreateOrderResponse(orderId, UUID.randomUUID().toString());
                error = null;
            }
        }
        if (response != null) {
            callback.onSuccess(response);
        } else {
            callback.onError(new IllegalStateException(error), error);
        }
    }

    private XStore() {
    }
}
