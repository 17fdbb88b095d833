package com.privonor.android.store.entity.request.payment;

/**
 * Stand-in for the vendor's store SDK: part of the order request, held as given.
 */
public final class DesktopSettings {
    public final UiDesktopProjectSettingHeader header;

    public DesktopSettings(UiDesktopProjectSettingHeader header) {
        this.header = header;
    }
}
