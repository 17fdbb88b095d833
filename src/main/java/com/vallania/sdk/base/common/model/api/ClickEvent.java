package com.vallania.sdk.base.common.model.api;

import com.vallania.sdk.base.common.UrlAction;

/**
 * The result of one click: the action that opened it, or the error.
 */
public class ClickEvent {
    public final boolean success;
    public final String action;
    public final String clickUrl;
    public final String finalUrl;
    public final String errorMsg;
    /** The click opened something outside the app. */
    public final boolean leavesApp;
    public long cost;

    /** A failed click. */
    public ClickEvent(String url, String errorMsg) {
        this.success = false;
        this.action = null;
        this.clickUrl = url;
        this.finalUrl = url;
        this.errorMsg = errorMsg;
        this.leavesApp = false;
    }

    /** A click opened by the named {@link UrlAction}. */
    public ClickEvent(String action, String clickUrl, String finalUrl) {
        this.success = true;
        this.action = action;
        this.clickUrl = clickUrl;
        this.finalUrl = finalUrl;
        this.errorMsg = null;
        this.leavesApp = action != null;
    }

    @Override
    public String toString() {
        return success ? "ClickEvent{" + action + ", " + clickUrl + " -> " + finalUrl + ", " + cost + " ms}"
                : "ClickEvent{failed " + clickUrl + ": " + errorMsg + "}";
    }
}
