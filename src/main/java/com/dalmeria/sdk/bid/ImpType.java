package com.dalmeria.sdk.bid;

/**
 * What the creative of an ad is: banner markup, native assets or a VAST video.
 */
public enum ImpType {
    IMP_TYPE_UN(0), IMP_TYPE_BANNER(1), IMP_TYPE_NATIVE(2), IMP_TYPE_VIDEO(3), UNRECOGNIZED(-1);

    private final int number;

    ImpType(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
