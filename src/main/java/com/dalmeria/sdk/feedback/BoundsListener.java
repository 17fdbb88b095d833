/*
 * Callback that is handed four edge coordinates plus a width and height in one call.
 */
package com.dalmeria.sdk.feedback;

public interface BoundsListener {
    void onBoundsChanged(int left, int top, int right, int bottom, int width, int height);
}
