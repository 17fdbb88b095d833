package com.nornelix.view.nativead;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nornelix.ad.BitmapSnapshotTask;
import com.nornelix.internal.TaskRunner;

/**
 * The video of a native ad; until it plays, its display view shows the video's first frame.
 */
public class AlxNativeVideoView extends FrameLayout {
    public final ImageView displayView;

    public AlxNativeVideoView(Context context) {
        super(context);
        displayView = new ImageView(context);
        displayView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(displayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Grabs the first frame of the video in the background and shows it. */
    public void showSnapshot(String source) {
        TaskRunner.run(new BitmapSnapshotTask(this, source));
    }
}
