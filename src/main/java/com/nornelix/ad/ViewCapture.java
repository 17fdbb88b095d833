package com.nornelix.ad;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Grabs the first frame of a video (a file path or an http(s) URL), scaled to the given size.
 */
public final class ViewCapture {

    private ViewCapture() {
    }

    /** Null when the video has no frame; the size is kept when width or height is not positive. */
    public static Bitmap capture(String source, int width, int height) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (source.startsWith("http://") || source.startsWith("https://")) {
                retriever.setDataSource(source, new HashMap<>());
            } else {
                retriever.setDataSource(source);
            }
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null || width <= 0 || height <= 0) {
                return frame;
            }
            return Bitmap.createScaledBitmap(frame, width, height, true);
        } finally {
            retriever.release();
        }
    }
}
