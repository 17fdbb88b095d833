/*
 * Takes a download result, decodes it to a bitmap and posts it to an ImageView on the activity's
 * UI thread, showing the default resource when there is no image. Weak references let the activity
 * and view be collected while the download runs.
 */
package com.vallania.sdk.flow.callback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.vallania.sdk.flow.api.ApiResultCallback;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Shows a downloaded image file in an ImageView, or the default image when there is none.
 */
public class ImageLoadCallback implements ApiResultCallback<Object> {

    public final WeakReference<Activity> activity;
    public final WeakReference<ImageView> imageView;
    /** Runs after the image is set; may be null. */
    public final Runnable onLoaded;
    public final int defaultResId;

    public ImageLoadCallback(Activity activity, ImageView imageView, Runnable onLoaded, int defaultResId) {
        this.activity = new WeakReference<>(activity);
        this.imageView = new WeakReference<>(imageView);
        this.onLoaded = onLoaded;
        this.defaultResId = defaultResId;
    }

    @Override
    public void onResult(Object result) {
        // Decoding runs on the calling thread before the UI post; a result that isn't a File, or a
        // file that fails to decode, leaves the bitmap null.
        Bitmap bitmap = result instanceof File ? BitmapFactory.decodeFile(((File) result).getAbsolutePath()) : null;
        Activity host = activity.get();
        ImageView view = imageView.get();
        // A collected or finishing activity, or a collected view, drops the result silently, and
        // onLoaded then never runs.
        if (host == null || view == null || host.isFinishing()) {
            return;
        }
        host.runOnUiThread(() -> {
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                view.setImageResource(defaultResId);
            }
            if (onLoaded != null) {
                onLoaded.run();
            }
        });
    }
}
