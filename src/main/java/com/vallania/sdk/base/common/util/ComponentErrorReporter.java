/*
 * Logs a show error. When a context is given, it also dispatches onShowError through the context's
 * event dispatcher and records a show_failed track event carrying the error's code and message.
 */
package com.vallania.sdk.base.common.util;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackManager;

/**
 * Tells the ad's listener that showing failed, and tracks it.
 */
public final class ComponentErrorReporter {

    private ComponentErrorReporter() {
    }

    public static void report(ComponentContext context, int code, String msg) {
        // Wraps the code and message in a ComponentError and reports it like the overload below.
        report(context, ComponentError.createCustomInternalMsg(code, msg));
    }

    public static void report(ComponentContext context, ComponentError error) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> show error: " + error);
        // With no context the error is only logged; nothing is dispatched or tracked.
        if (context == null) {
            return;
        }
        if (context.eventDispatcher != null) {
            context.eventDispatcher.dispatch("onShowError", error);
        }
        TrackManager.getInstance().track(new TrackEvent(context, "show_failed")
                .putParam("error_code", error.code).putParam("describe", error.getMessage()));
    }
}
