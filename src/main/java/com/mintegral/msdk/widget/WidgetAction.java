package com.mintegral.msdk.widget;

import android.view.View;

/**
 * What a widget does when it is tapped; subclasses give the action.
 */
public abstract class WidgetAction implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        onAction();
    }

    protected abstract void onAction();
}
