package com.privonor.android.payments.ui;

/**
 * Stand-in for the vendor's payments SDK: the orientation the payment UI is locked to.
 */
public enum ActivityOrientationLock {PORTRAIT, LANDSCAPE}
