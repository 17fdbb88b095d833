package com.privonor.android.payments.ui.utils;

/**
 * Stand-in for the vendor's payments SDK: page loads in the payment UI.
 */
public abstract class NavigationEvent {
    public static final class LoadingFinished extends NavigationEvent {
    }

    public static final class LoadingFailed extends NavigationEvent {
    }

    public static final class LoadingAborted extends NavigationEvent {
    }
}
