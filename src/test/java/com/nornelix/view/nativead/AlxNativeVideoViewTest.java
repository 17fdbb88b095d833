/*
 * Checks that showing a snapshot for a video path grabs a frame through the media metadata
 * retriever off the main thread. It then posts that frame back to the display view as a bitmap
 * sized to the view. The test registers a frame, lays the view out, calls showSnapshot, then pumps
 * the main looper until a drawable appears.
 */
package com.nornelix.view.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The first frame of a native ad's video, grabbed in the background and shown in its display view.
 */
@RunWith(RobolectricTestRunner.class)
public class AlxNativeVideoViewTest {

    @Test
    public void snapshotIsScaledToTheDisplayViewAndShown() throws Exception {
        // Registers a 640x360 frame at time 0 for this path, twice the 320x180 layout on each
        // side, so a passing size check shows the bitmap was scaled rather than shown as grabbed.
        ShadowMediaMetadataRetriever.addFrame("/sdcard/ad.mp4", 0, Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
        Activity activity = Robolectric.setupActivity(Activity.class);
        AlxNativeVideoView view = new AlxNativeVideoView(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(320, 180));
        // Runs the work queued on the main looper by the activity and content setup before the
        // snapshot is requested.
        shadowOf(Looper.getMainLooper()).idle();

        view.showSnapshot("/sdcard/ad.mp4");
        // Polls up to 100 times with 20 ms sleeps, about two seconds: the sleep lets the
        // background grab finish and the idle lets its posted result reach the view.
        for (int i = 0; i < 100 && view.displayView.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        BitmapDrawable shown = (BitmapDrawable) view.displayView.getDrawable();
        assertNotNull(shown);
        assertEquals(320, shown.getBitmap().getWidth());
        assertEquals(180, shown.getBitmap().getHeight());
    }
}
