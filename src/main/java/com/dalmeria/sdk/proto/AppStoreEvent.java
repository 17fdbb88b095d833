/*
 * Carries the APPSTORE report about the advertised app's store page. It copies nine int figures
 * and two strings from an AppStoreEventBuilder and writes them as proto3 fields 1 to 11, leaving
 * out each that holds its default.
 */
package com.dalmeria.sdk.proto;

import com.dalmeria.sdk.bid.AppStoreEventBuilder;
import com.google.protobuf.CodedOutputStream;
import java.io.IOException;

/**
 * APPSTORE report: the store page of the advertised app.
 */
public final class AppStoreEvent extends WireMessage {
    public static final AppStoreEvent DEFAULT_INSTANCE = new AppStoreEvent();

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

    public AppStoreEvent() {
    }

    /**
     * Copies all eleven builder fields one for one, after super(builder) takes the builder's
     * unknown fields.
     */
    public AppStoreEvent(AppStoreEventBuilder builder) {
        super(builder);
        iconCount = builder.iconCount;
        ratingMin = builder.ratingMin;
        version = builder.version;
        downloads = builder.downloads;
        minDownloads = builder.minDownloads;
        maxDownloads = builder.maxDownloads;
        category = builder.category;
        age = builder.age;
        size = builder.size;
        name = builder.name;
        title = builder.title;
    }

    @Override
    public AppStoreEvent getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public AppStoreEventBuilder newBuilder() {
        return new AppStoreEventBuilder();
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        if (iconCount != 0) output.writeInt32(1, iconCount);
        if (ratingMin != 0) output.writeInt32(2, ratingMin);
        if (version != 0) output.writeInt32(3, version);
        if (downloads != 0) output.writeInt32(4, downloads);
        if (minDownloads != 0) output.writeInt32(5, minDownloads);
        if (maxDownloads != 0) output.writeInt32(6, maxDownloads);
        if (category != 0) output.writeInt32(7, category);
        if (age != 0) output.writeInt32(8, age);
        // A size of 0 cannot be told apart from an unset size, since proto3 writes neither.
        if (size != 0) output.writeInt32(9, size);
        // The ints come first and the strings last because writeFields must follow field number
        // order.
        if (!name.isEmpty()) output.writeString(10, name);
        if (!title.isEmpty()) output.writeString(11, title);
    }
}
