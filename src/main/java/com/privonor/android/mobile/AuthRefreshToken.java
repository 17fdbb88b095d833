package com.privonor.android.mobile;

/**
 * The token that gets a new authentication token once the current one has expired.
 */
final class AuthRefreshToken {
    final String token;

    AuthRefreshToken(String token) {
        this.token = token;
    }
}
