package com.privonor.android.store.entity.request.payment;

/**
 * Stand-in for the vendor's store SDK: part of the order request, held as given.
 */
public final class TrackingId {
    private final String value;

    /**
     * @throws IllegalArgumentException unless 1 to 32 letters, digits, '-' or '_'
     */
    public static TrackingId parse(String value) {
        if (value == null || !value.matches("[A-Za-z0-9_-]{1,32}")) {
            throw new IllegalArgumentException("Invalid tracking ID: " + value);
        }
        return new TrackingId(value);
    }

    public String getValue() {
        return value;
    }

    private TrackingId(String value) {
        this.value = value;
    }
}
