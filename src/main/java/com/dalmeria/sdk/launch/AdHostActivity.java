/*
 * Runs a screen picked at runtime: onCreate builds the class named under EXTRA_DELEGATE through
 * its constructor taking an Activity, and each lifecycle, focus, back and result callback is then
 * forwarded to it. If building fails, the activity finishes and delegate stays null, so each
 * forwarding method checks it first.
 */
package com.dalmeria.sdk.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalmeria.sdk.auction.AdActivityBase;

/**
 * The activity the SDK's screens run in: it makes the screen named in its intent and hands it its
 * lifecycle.
 */
public class AdHostActivity extends Activity {
    public AdActivityBase delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra(AdActivityLauncher.EXTRA_DELEGATE);
        try {
            // Static initializers are not run here; a missing extra, an unknown class, a class
            // that is not an AdActivityBase or one lacking the Activity constructor all land in
            // the catch.
            Class<?> type = Class.forName(name, false, getClassLoader());
            delegate = type.asSubclass(AdActivityBase.class).getConstructor(Activity.class).newInstance(this);
        } catch (ReflectiveOperationException | RuntimeException e) {
            finish();
            return;
        }
        delegate.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (delegate != null) {
            delegate.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (delegate != null) {
            delegate.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (delegate != null) {
            delegate.onDestroy();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (delegate != null) {
            delegate.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called here, so the default finishing on back happens only when there is no
        // delegate.
        if (delegate != null) {
            delegate.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (delegate != null) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }
}
