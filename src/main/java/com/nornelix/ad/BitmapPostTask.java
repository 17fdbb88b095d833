package com.nornelix.ad;

import android.graphics.Bitmap;

/**
 * Shows a captured frame in the video view's display view, on the main thread.
 */
public final class BitmapPostTask implements Runnable {
    private final BitmapSnapshotTask task;
    private final Bitmap bitmap;

    public BitmapPostTask(BitmapSnapshotTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        task.view.displayView.setImageBitmap(bitmap);
    }
}
