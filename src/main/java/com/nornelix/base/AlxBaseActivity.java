package com.nornelix.base;

import android.app.Activity;

/**
 * Base of the SDK's own activities.
 */
public class AlxBaseActivity extends Activity {
}
