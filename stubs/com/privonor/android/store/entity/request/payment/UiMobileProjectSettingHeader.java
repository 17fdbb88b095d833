package com.privonor.android.store.entity.request.payment;

/**
 * Stand-in for the vendor's store SDK: part of the order request, held as given.
 */
public final class UiMobileProjectSettingHeader {
    private final boolean closeButton;
    private final String closeButtonIcon;

    public UiMobileProjectSettingHeader(boolean closeButton, String closeButtonIcon) {
        this.closeButton = closeButton;
        this.closeButtonIcon = closeButtonIcon;
    }

    public String getCloseButtonIcon() {
        return closeButtonIcon;
    }
}
