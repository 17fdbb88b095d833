/*
 * Reapplies the controller's expand overlay each time the observed view's layout changes.
 */
package com.vallania.sdk.base.common.mraid;

import android.view.View;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final MraidController controller;

    public LayoutChangeListener(MraidController mraidController) {
        this.controller = mraidController;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        ExpandOverlay expandOverlay = this.controller.expandOverlay;
        if (expandOverlay != null) {
            MraidController mraidController = this.controller;
            // The overlay's own current expanded state is passed back with false as the last
            // argument; nothing runs when no overlay exists.
            mraidController.applyOverlay(expandOverlay, expandOverlay.isExpanded(), false);
        }
    }
}
