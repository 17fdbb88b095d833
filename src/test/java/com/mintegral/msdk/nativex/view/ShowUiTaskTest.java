/*
 * Places an MTGMediaView of 600×340 in a plain activity and taps it in states set directly through
 * its fields. Those fields are video mode, playing or paused, the half-screen loading view and an
 * overlay child. The tap must then either enter full screen, show the half-screen indicators for
 * HIDE_UI_DELAY_MS, or start the store Intent built from storeUrl. Main looper time is advanced
 * with idleFor to see what remains visible after that delay.
 */
package com.mintegral.msdk.nativex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * A tap on the media view runs ShowUiTask: full-screen UI, the half-screen player, or the store.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowUiTaskTest {
    private Activity activity;
    private MTGMediaView view;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        view = new MTGMediaView(activity);
        view.storeUrl = "market://details?id=com.example.game";
        // Fixed LayoutParams make the change to a MATCH_PARENT width on entering full screen
        // observable.
        activity.setContentView(view, new FrameLayout.LayoutParams(600, 340));
    }

    @Test
    public void tapOnThePlayingHalfScreenVideoOpensFullScreenThenShowsItsUi() {
        view.isVideoMode = true;
        view.playerView.videoView.start();
        // The first tap on playing half-screen video enters full screen and shows both the sound
        // indicator and the progress view.
        view.performClick();
        assertTrue(view.isFullScreen);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        assertEquals(View.VISIBLE, view.playerView.soundIndicator.getVisibility());
        assertEquals(View.VISIBLE, view.playerView.progressView.getVisibility());

        // A tap while already full screen neither hides the UI once the delay has passed nor opens
        // the store.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MTGMediaView.HIDE_UI_DELAY_MS));
        assertEquals("the full-screen UI stays", View.VISIBLE, view.playerView.progressView.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutVideoOrUnderAnOverlayTheTapGoesToTheStore() {
        // Outside video mode the tap starts an activity whose data is storeUrl, and the view stays
        // in half screen.
        view.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", store.getDataString());
        assertFalse(view.isFullScreen);

        view.isVideoMode = true;
        view.playerView.videoView.start();
        // Once a view is set as overlayView and added as a child, the tap goes to the store with
        // ACTION_VIEW even though the video is playing.
        view.overlayView = new View(activity);
        view.addView(view.overlayView);
        view.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(view.isFullScreen);
    }

    @Test
    public void loadingOrPausedHalfScreenVideoOnlyShowsTheIndicatorsForAWhile() {
        view.isVideoMode = true;
        view.playerView.videoView.start();
        // Neither a tap while the loading view is visible nor a tap on paused video enters full
        // screen or starts an activity. Both only show the indicators, which are GONE again after
        // HIDE_UI_DELAY_MS.
        view.playerView.halfLoadingView.setVisibility(View.VISIBLE);
        view.performClick();
        view.playerView.halfLoadingView.setVisibility(View.GONE);
        view.playerView.videoView.pause();
        view.performClick();
        assertFalse(view.isFullScreen);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, view.playerView.soundIndicator.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MTGMediaView.HIDE_UI_DELAY_MS));
        assertEquals(View.GONE, view.playerView.soundIndicator.getVisibility());
        assertEquals(View.GONE, view.playerView.progressView.getVisibility());
    }
}
