package com.privonor.android.login.callback;

/**
 * Stand-in for the vendor's login SDK (sign-in service): see XLogin.
 */
public interface StartPrivonorWidgetAuthCallback {
    void onAuthStarted();

    void onError(Throwable throwable, String errorMessage);
}
