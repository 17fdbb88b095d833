/*
 * Collects a request id, ad id, error message, event status and three ints for a LoadResult.
 * buildPartial passes this builder to the LoadResult constructor and then calls onBuilt.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.LoadResult;
import com.dalmeria.sdk.proto.WireBuilder;

/**
 * Builder of LoadResult.
 */
public final class LoadResultBuilder extends WireBuilder<LoadResult> {
    public String requestId = "";
    public String adId = "";
    public String errorMessage = "";
    public String eventStatus = "";
    public int somaTagId;
    public int provider;
    public int errorCode;

    public LoadResultBuilder() {
        super(LoadResult.DEFAULT_INSTANCE);
    }

    @Override
    public LoadResult buildPartial() {
        LoadResult message = new LoadResult(this);
        onBuilt();
        return message;
    }
}
