/*
 * BoundsListener that ignores every bounds change; AdRenderer shares one instance as
 * EMPTY_LISTENER for views bound with mode 0.
 */
package com.dalmeria.sdk.component;

import com.dalmeria.sdk.feedback.BoundsListener;

public final class NoopLayoutListener implements BoundsListener {

    @Override
    public final void onBoundsChanged(int width, int height, int rotation,
                                      int orientation, int mode, int changed) {

    }
}
