package com.privonor.android.login.callback;

/**
 * Stand-in for the vendor's login SDK (sign-in service): see XLogin.
 */
public interface AuthViaDeviceIdCallback {
    void onSuccess();

    void onError(Throwable throwable, String errorMessage);
}
