package com.dalmeria.sdk.ui;

import android.view.View;

/**
 * The view an ad is bound to.
 */
public final class AdBinding {
    public View view;
}
