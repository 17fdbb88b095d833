/*
 * Forwards web view errors to the controller that built the view, which decides whether they fail
 * the load or the show.
 */
package com.vallania.sdk.base.common.mraid;

/**
 * Hands a web view's events to its controller.
 */
public final class MraidCallbackAdapter implements MraidCallback {
    public final MraidController controller;

    public MraidCallbackAdapter(MraidController controller) {
        this.controller = controller;
    }

    public void onReceivedError(boolean mainFrame, String description, String url, int code) {
        controller.onReceivedError(mainFrame, description, url, code);
    }
}
