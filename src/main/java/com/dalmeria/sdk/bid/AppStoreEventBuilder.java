/*
 * Collects the values of an AppStoreEvent: icon count, rating, version, download count and bounds,
 * category, age, size, name and title. Strings start empty and numbers at 0. buildPartial hands
 * the builder to the AppStoreEvent constructor, then calls onBuilt.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.AppStoreEvent;
import com.dalmeria.sdk.proto.WireBuilder;

/**
 * Builder of AppStoreEvent.
 */
public final class AppStoreEventBuilder extends WireBuilder<AppStoreEvent> {
    public int iconCount;
    public int ratingMin;
    public int version;
    public int downloads;
    public int minDownloads;
    public int maxDownloads;
    public int category;
    public int age;
    public int size;
    public String name = "";
    public String title = "";

    public AppStoreEventBuilder() {
        super(AppStoreEvent.DEFAULT_INSTANCE);
    }

    @Override
    public AppStoreEvent buildPartial() {
        AppStoreEvent message = new AppStoreEvent(this);
        onBuilt();
        return message;
    }
}
