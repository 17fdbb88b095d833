package com.privonor.android.login.callback;

/**
 * Stand-in for the vendor's login SDK (sign-in service): see XLogin.
 */
public interface FinishPrivonorWidgetAuthCallback {
    void onAuthSuccess();

    void onAuthCancelled();

    void onAuthError(Throwable throwable, String errorMessage);
}
