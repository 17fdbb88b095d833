package com.dalmeria.sdk.auction;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of the SDK, run inside the host activity, which hands it its lifecycle.
 */
public abstract class AdActivityBase {
    public final Activity activity;
    /**
     * The controls drawn over the ad (role 1 labels, 2 the close button), which are not the ad.
     */
    public final List<View> registeredViews = new ArrayList<>();

    public AdActivityBase(Activity activity) {
        this.activity = activity;
    }

    public abstract void onCreate();

    public void onDestroy() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onBackPressed() {
        activity.finish();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void registerView(View view, int role, Object reason) {
        if (view != null) {
            registeredViews.add(view);
        }
    }

    public void bindClickArea(View view, int area, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
