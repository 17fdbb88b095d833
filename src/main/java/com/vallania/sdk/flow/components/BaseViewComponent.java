package com.vallania.sdk.flow.components;

import android.content.res.Configuration;

/**
 * A component that owns the views of the {@link AdActivity}; the activity hands it its back
 * presses and lifecycle.
 */
public abstract class BaseViewComponent extends BaseComponent {

    /** True when the activity should close. */
    public boolean onBackPressed() {
        return false;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
