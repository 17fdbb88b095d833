/*
 * Dismisses the feedback dialog it was built for whenever its view is clicked; it keeps no other
 * state.
 */
package com.dalmeria.sdk.feedback;

import android.view.View;

/**
 * Closes the feedback screen.
 */
public final class BackgroundClickListener implements View.OnClickListener {
    public final FeedbackDialog dialog;

    public BackgroundClickListener(FeedbackDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
