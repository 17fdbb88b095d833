/*
 * Captures a frame from source at the size of the native video view's display view and posts the
 * bitmap to the view's UI thread wrapped in BitmapPostTask. A missing display view or a null
 * bitmap posts nothing.
 */
package com.nornelix.ad;

import android.graphics.Bitmap;

import com.nornelix.base.AlxLogLevel;
import com.nornelix.view.nativead.AlxNativeVideoView;

public final class BitmapSnapshotTask implements Runnable {

    public final AlxNativeVideoView view;
    public final String source;

    public BitmapSnapshotTask(AlxNativeVideoView view, String source) {
        this.view = view;
        this.source = source;
    }

    @Override
    public void run() {
        try {
            if (view.displayView != null) {
                Bitmap bitmap = ViewCapture.capture(source, view.displayView.getWidth(), view.displayView.getHeight());
                if (bitmap != null) {
                    view.post(new BitmapPostTask(this, bitmap));
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e);
            AlxLog.error(AlxLogLevel.ERROR, "AlxNativeVideoView", e.getMessage());
        }
    }
}
