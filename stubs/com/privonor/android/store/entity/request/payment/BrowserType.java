package com.privonor.android.store.entity.request.payment;

/**
 * Stand-in for the vendor's store SDK: part of the order request, held as given.
 */
public enum BrowserType {EXTERNAL, WEB_VIEW, CUSTOM_TABS, TRUSTED_WEB_ACTIVITY}
