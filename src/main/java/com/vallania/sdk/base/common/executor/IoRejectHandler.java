package com.vallania.sdk.base.common.executor;

/**
 * A full io pool: the task runs on a thread of its own.
 */
public final class IoRejectHandler extends WorkRejectHandler {
    public IoRejectHandler() {
        super("io");
    }
}
