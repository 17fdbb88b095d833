package com.privonor.android.payments.data;

/**
 * Stand-in for the vendor's payments SDK: the token a payment UI opens with.
 */
public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return token;
    }
}
