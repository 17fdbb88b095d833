package com.dalmeria.sdk.bid;

/**
 * Code of the ad server's answer; 0 is unset, 1 an ad, the others are failures.
 */
public enum AdResponseCode {
    AD_RESPONSE_CODE_UN(0);

    private final int number;

    AdResponseCode(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
