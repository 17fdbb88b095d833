/*
 * Immutable holder for an access token, an optional refresh token and an optional expiry time;
 * create turns a lifetime in seconds into an absolute expiry.
 */
package com.privonor.android.mobile;

import java.util.Date;
import java.util.Optional;

public final class LoginInfo {

    private final AuthToken token;
    private final String refreshToken;
    private final Date tokenExpiryTime;

    public AuthToken getToken() {
        return token;
    }

    public Optional<String> getRefreshToken() {
        return Optional.ofNullable(refreshToken);
    }

    public Optional<Date> getTokenExpiryTime() {
        return Optional.ofNullable(tokenExpiryTime);
    }

    public LoginInfo(AuthToken token, String refreshToken, Date tokenExpiryTime) {
        this.token = token;
        this.refreshToken = refreshToken;
        this.tokenExpiryTime = tokenExpiryTime;
    }

    public static LoginInfo create(
            AuthToken token, String refreshToken, Integer expiresIn
    ) {
        // The multiplication is done in double so large lifetimes do not overflow int: 3600 adds
        // 3,600,000 ms to the current time. A null expiresIn leaves the expiry empty.
        return new LoginInfo(
                token, refreshToken,
                expiresIn != null
                        ? new Date((long) (System.currentTimeMillis() + (expiresIn * 1000d)))
                        : null
        );
    }
}
