package com.vallania.sdk.base.common.mraid;

/**
 * Follows whether the creative's page has finished, and tells the creative it is ready then.
 */
public final class VisibilityController {
    public final MraidController controller;
    public volatile boolean pageFinished;

    public VisibilityController(MraidController controller) {
        this.controller = controller;
    }

    public void setPageFinished(boolean finished) {
        pageFinished = finished;
        if (finished) {
            controller.onPageReady();
        }
    }
}
