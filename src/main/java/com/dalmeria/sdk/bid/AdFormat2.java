package com.dalmeria.sdk.bid;

/**
 * Ad format of a request and of the ad that answers it.
 */
public enum AdFormat2 {
    AD_TYPE_UN(0), BANNER(1), NATIVE(2), RW_VIDEO(4), INSTL(5), UNRECOGNIZED(-1);

    private final int number;

    AdFormat2(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
