/*
 * Logs and tracks a component started with a null context. The event is built without a context,
 * so it carries no ad id or type.
 */
package com.vallania.sdk.track;

import com.vallania.sdk.base.common.logging.VallaniaLog;

public final class TrackLogger {

    private TrackLogger() {
    }

    /** A component was started without its context. */
    public static void reportMissingContext(String component) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [" + component + "] context is null");
        TrackManager.getInstance().track(new TrackEvent(null, "component_context_null").putParam("component", component));
    }
}
