package com.vallania.sdk.base.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts activities for ad clicks.
 */
public final class AdEventHandler {

    private AdEventHandler() {
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK outside an Activity. A failed start throws with the given reason,
     * so a caller reports success only after this returns.
     */
    public static void startActivity(Context context, Intent intent, String failureReason) throws Exception {
        if (context == null) {
            throw new Exception(failureReason + " (no context)");
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            throw new Exception(failureReason, e);
        }
    }
}
