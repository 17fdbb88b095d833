/*
 * Hosts a full-screen ad as an Android activity keyed by a broadcast id read from its start
 * intent. onCreate builds a black full-screen FrameLayout and records the activity in
 * AdActivityRegistry under that id. Each lifecycle callback first forwards to lifecycleListener,
 * when a view component has set itself there, and then broadcasts the matching event through
 * AdActivityLifecycleReceiver.send, so receivers built for the same id learn of it. The registry
 * entry lives from onCreate until onDestroy.
 */
package com.vallania.sdk.flow.components;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The full-screen host of an ad. It is started with the extra "broadcastIdentifier", registers
 * itself under that id, shows the current view component in {@link #container}, hands it back
 * presses and lifecycle, and sends its lifecycle to the receivers of the id.
 */
public class AdActivity extends Activity {

    /**
     * Stays -1 until onCreate reads the intent, and getLongExtra also returns -1 when the extra is
     * absent, in which case events are sent under -1.
     */
    public long broadcastId = -1;
    public FrameLayout container;
    /**
     * Set by EndCardBannerComponent so that the end card show event is dispatched only once for
     * this activity, even if the end card component starts again.
     */
    public boolean endCardShown;
    /** The component that owns the screen now. */
    public BaseViewComponent lifecycleListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        container = new FrameLayout(this);
        container.setBackgroundColor(Color.BLACK);
        setContentView(container);
        broadcastId = getIntent().getLongExtra(AdActivityLifecycleReceiver.EXTRA_ID, -1);
        // Registered before the CREATED broadcast, so code that reacts to that event can already
        // find the activity in the registry.
        AdActivityRegistry.activities.put(broadcastId, this);
        send(AdActivityLifecycleReceiver.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (lifecycleListener != null) {
            lifecycleListener.onStart();
        }
        // Each start sends STARTED and then SHOWN, so a listener gets onActivityStarted before
        // onShown.
        send(AdActivityLifecycleReceiver.STARTED);
        send(AdActivityLifecycleReceiver.SHOWN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycleListener != null) {
            lifecycleListener.onResume();
        }
        send(AdActivityLifecycleReceiver.RESUMED);
    }

    @Override
    protected void onPause() {
        // In onPause and onStop the component and the broadcast run before super, which is the
        // reverse of the order in onStart and onResume.
        if (lifecycleListener != null) {
            lifecycleListener.onPause();
        }
        send(AdActivityLifecycleReceiver.PAUSED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (lifecycleListener != null) {
            lifecycleListener.onStop();
        }
        send(AdActivityLifecycleReceiver.STOPPED);
        send(AdActivityLifecycleReceiver.HIDDEN);
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (lifecycleListener != null) {
            lifecycleListener.onConfigurationChanged(newConfig);
        }
        // This is the only event that carries a payload; the receiver reads the Configuration back
        // as a Parcelable extra.
        AdActivityLifecycleReceiver.send(this, broadcastId, AdActivityLifecycleReceiver.CONFIGURATION_CHANGED, newConfig);
    }

    /** The component decides; without one, back closes the ad. */
    @Override
    public void onBackPressed() {
        // A component that returns false keeps the activity open. EndCardBannerComponent always
        // returns false and closes through its executor instead.
        if (lifecycleListener == null || lifecycleListener.onBackPressed()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (lifecycleListener != null) {
            lifecycleListener.onDestroy();
        }
        // The two-argument remove deletes the entry only while it still maps to this instance, so
        // a newer activity registered under the same id is left in place.
        AdActivityRegistry.activities.remove(broadcastId, this);
        send(AdActivityLifecycleReceiver.DESTROYED);
        super.onDestroy();
    }

    private void send(int event) {
        AdActivityLifecycleReceiver.send(this, broadcastId, event, null);
    }
}
