package com.dalmeria.sdk.common.view;

/**
 * Told when the close button is pressed.
 */
public interface OnCloseListener {
    void onClose();
}
