package com.privonor.android.store.entity.request.payment;

/**
 * Stand-in for the vendor's store SDK: part of the order request, held as given.
 */
public final class MobileSettings {
    private final String mode;
    private final UiMobileProjectSettingHeader header;
    private final Boolean footer;

    public MobileSettings() {
        this(null, null, null);
    }

    public MobileSettings(String mode, UiMobileProjectSettingHeader header, Boolean footer) {
        this.mode = mode;
        this.header = header;
        this.footer = footer;
    }

    public String getMode() {
        return mode;
    }

    public Boolean getFooter() {
        return footer;
    }
}
