package com.vallania.sdk.base.common.executor;

/**
 * A full core-req pool: the task runs on a thread of its own.
 */
public final class CoreRejectHandler extends WorkRejectHandler {
    public CoreRejectHandler() {
        super("core-req");
    }
}
