package com.privonor.android.store.entity.request.payment;

/**
 * Stand-in for the vendor's store SDK: part of the order request, held as given.
 */
public final class UiDesktopProjectSettingHeader {
    private final boolean visible;
    private final Boolean isShowLogo;
    private final boolean visibleName;
    private final boolean visiblePurchase;
    private final String type;
    private final boolean closeButton;
    private final String closeButtonIcon;

    public UiDesktopProjectSettingHeader(boolean visible, Boolean isShowLogo, boolean visibleName, boolean visiblePurchase,
                                         String type, boolean closeButton, String closeButtonIcon) {
        this.visible = visible;
        this.isShowLogo = isShowLogo;
        this.visibleName = visibleName;
        this.visiblePurchase = visiblePurchase;
        this.type = type;
        this.closeButton = closeButton;
        this.closeButtonIcon = closeButtonIcon;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean getVisibleName() {
        return visibleName;
    }

    public boolean getVisiblePurchase() {
        return visiblePurchase;
    }

    public String getType() {
        return type;
    }

    public boolean getCloseButton() {
        return closeButton;
    }

    public String getCloseButtonIcon() {
        return closeButtonIcon;
    }
}
