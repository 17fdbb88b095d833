/*
 * Runnable wrapper that calls the controller's refresh, so a refresh can be posted or scheduled.
 */
package com.vallania.sdk.base.common.mraid;

public final class RefreshTask implements Runnable {
    public final MraidController controller;

    public RefreshTask(MraidController mraidController) {
        this.controller = mraidController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.controller.refresh();
    }
}
