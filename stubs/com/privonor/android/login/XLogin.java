// Stand-in for the billing vendor's login SDK, a sign-in service (see the class comment).
package com.privonor.android.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.privonor.android.login.callback.AuthViaDeviceIdCallback;
import com.privonor.android.login.callback.FinishPrivonorWidgetAuthCallback;
import com.privonor.android.login.callback.RefreshTokenCallback;
import com.privonor.android.login.callback.StartPrivonorWidgetAuthCallback;

import java.util.UUID;

/**
 * Stand-in for the vendor's login SDK, a sign-in service that isn't rebuilt here. It holds the
 * session the way the SDK does: a device-id login opens a local session for this device, and a
 * refresh renews a session that has a refresh token. The login widget is an activity started for
 * a result; the session comes back in that result (extras {@link #EXTRA_TOKEN},
 * {@link #EXTRA_REFRESH_TOKEN}, {@link #EXTRA_EXPIRES_AT}), and a cancelled result signs no one
 * in. A session grants no purchase.
 */
public final class XLogin {
    public static final String ACTION_WIDGET = "com.privonor.android.login.WIDGET";
    public static final String EXTRA_LOCALE = "locale";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_REFRESH_TOKEN = "refresh_token";
    public static final String EXTRA_EXPIRES_AT = "expires_at";
    public static final int RC_WIDGET = 0x4c47;

    private static final long SESSION_SECS = 3600;

    private static LoginConfig config;
    private static String token;
    private static String refreshToken;
    private static long expiresAtSecs;

    public static synchronized void init(Context context, LoginConfig loginConfig) {
        config = loginConfig;
    }

    public static void authenticateViaDeviceId(AuthViaDeviceIdCallback callback, String payload) {
        synchronized (XLogin.class) {
            if (config == null) {
                callback.onError(new IllegalStateException("XLogin is not initialized"), "Not initialized");
                return;
            }
            openSession();
        }
        callback.onSuccess();
    }

    public static synchronized String getToken() {
        return token;
    }

    public static synchronized boolean isTokenExpired() {
        return token == null || System.currentTimeMillis() / 1000L >= expiresAtSecs;
    }

    public static synchronized boolean canRefreshToken() {
        return refreshToken != null && !refreshToken.isEmpty();
    }

    public static synchronized String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Seconds since the epoch, or null without a session.
     */
    public static synchronized Long getTokenExpireTime() {
        return token != null ? expiresAtSecs : null;
    }

    public static synchronized void setTokenData(String newToken, String newRefreshToken, long newExpiresAtSecs) {
        token = newToken;
        refreshToken = newRefreshToken;
        expiresAtSecs = newExpiresAtSecs;
    }

    public static void refreshToken(RefreshTokenCallback callback) {
        synchronized (XLogin.class) {
            if (!canRefreshToken()) {
                callback.onError(new IllegalStateException("No refresh token"), "No refresh token");
                return;
            }
            openSession();
        }
        callback.onSuccess();
    }

    public static void startAuthWithPrivonorWidget(Activity activity, StartPrivonorWidgetAuthCallback callback, String locale) {
        try {
            activity.startActivityForResult(new Intent(ACTION_WIDGET).putExtra(EXTRA_LOCALE, locale), RC_WIDGET);
            callback.onAuthStarted();
        } catch (Exception e) {
            callback.onError(e, "Failed to open the login widget");
        }
    }

    public static void finishAuthWithPrivonorWidget(Activity activity, int requestCode, int resultCode, Intent data, FinishPrivonorWidgetAuthCallback callback) {
        if (requestCode != RC_WIDGET) {
            callback.onAuthError(null, "Not a login widget result");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onAuthCancelled();
        } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
            callback.onAuthError(null, "The login widget returned no session");
        } else {
            setTokenData(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_REFRESH_TOKEN),
                    data.getLongExtra(EXTRA_EXPIRES_AT, System.currentTimeMillis() / 1000L + SESSION_SECS));
            callback.onAuthSuccess();
        }
    }

    private static void openSession() {
        setTokenData(UUID.randomUUID().toString(), UUID.randomUUID().toString(), System.currentTimeMillis() / 1000L + SESSION_SECS);
    }

    private XLogin() {
    }
}
