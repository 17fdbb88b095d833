package com.dalmeria.sdk.auction;

import android.app.Activity;

/**
 * A screen of the SDK that lies over another, run in the see-through host activity.
 */
public abstract class ActivityDialog extends AdActivityBase {
    public ActivityDialog(Activity activity) {
        super(activity);
    }
}
