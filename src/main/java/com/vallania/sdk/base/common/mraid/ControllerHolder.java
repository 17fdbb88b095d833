/*
 * Wraps a controller; OpenUrlTask hands one to the internal browser dialog.
 */
package com.vallania.sdk.base.common.mraid;

public final class ControllerHolder {
    public final MraidController controller;

    public ControllerHolder(MraidController mraidController) {
        this.controller = mraidController;
    }
}
