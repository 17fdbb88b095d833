package com.privonor.android.payments.ui;

/**
 * Stand-in for the vendor's payments SDK: where the payment UI opens.
 */
public enum ActivityType {WEB_VIEW, CUSTOM_TABS, TRUSTED_WEB_ACTIVITY}
