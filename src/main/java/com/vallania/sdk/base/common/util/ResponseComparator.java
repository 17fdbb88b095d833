/*
 * Orders ad responses by price, highest first, by calling Double.compare with the arguments
 * swapped.
 */
package com.vallania.sdk.base.common.util;

import com.vallania.sdk.base.network.AdResponse;

import java.util.Comparator;

/**
 * Highest price first.
 */
public final class ResponseComparator implements Comparator<AdResponse> {

    @Override
    public int compare(AdResponse a, AdResponse b) {
        return Double.compare(b.getPrice(), a.getPrice());
    }
}
