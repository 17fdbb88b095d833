/*
 * Builds ad JSON in the shape AdResponse takes and acts as the host side of a shown ad. json sets
 * an id, a type, a 2-second countdown and display text. video adds a media file, durations,
 * click-through URLs and an empty impression list. Events records each tracking name the flow
 * reports, and tracked filters TrackManager's events by ad id. startedAdActivity, idle and advance
 * drive the Robolectric main looper so posted work and timers run. startedAdActivity removes the
 * next started-activity intent, so it must run after the show that started AdActivity and before
 * anything else takes that intent.
 */
package com.vallania.sdk;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.AdActivity;
import com.vallania.sdk.flow.model.EventListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/** Ads as the ad server sends them, and the host's side of a shown ad. */
final class TestAds {

    private TestAds() {
    }

    static JSONObject json(String id, String type) throws Exception {
        // The countdown of 2 is what the interstitial test waits out with 2100 ms.
        return new JSONObject().put("id", id).put("ad_type", type).put("countdown", 2)
                .put("json_body", new JSONObject().put("title", "Pizza Words").put("description", "Bake words")
                        .put("cta_text", "Install"));
    }

    /** A video ad with its click-through, end card and one tracking url list. */
    static JSONObject video(String id, String type, String mediaUrl) throws Exception {
        // reward_time 3 is what the reward test passes with 3100 ms; the shadow player's
        // registered duration, not video_duration, decides when playback ends.
        return json(id, type).put("media_file", mediaUrl).put("video_duration", 10).put("reward_time", 3)
                .put("video", new JSONObject().put("click_through_url", "https://advertiser.example/video")
                        .put("companion", new JSONObject().put("click_through_url", "https://advertiser.example/card")))
                .put("tracking", new JSONObject().put("impression", new JSONArray()));
    }

    static AdResponse ad(JSONObject json) {
        return new AdResponse(json);
    }

    /** The ad's listener: the events it got, by name. */
    static final class Events implements EventListener {
        /**
         * A CopyOnWriteArrayList lets count iterate while callbacks on another thread add names,
         * without a ConcurrentModificationException.
         */
        final List<String> names = new CopyOnWriteArrayList<>();

        @Override
        public void onTrackingResult(String name, Object value) {
            names.add(name);
        }

        /**
         * Counts exact, case-sensitive matches, and returns 0 for a name never reported.
         */
        int count(String name) {
            int n = 0;
            for (String each : names) {
                if (each.equals(name)) {
                    n++;
                }
            }
            return n;
        }
    }

    /** The AdActivity the flow asked Android to start, created and on screen. */
    static ActivityController<AdActivity> startedAdActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity removes the intent from the shadow's queue, and the intent
        // carries the broadcast id extra that the activity reads.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup drives the activity through create, start and resume before it is returned.
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, intent).setup();
        // Runs work the activity posted while starting, so its views and the flow's entries exist
        // when the caller checks them.
        idle();
        return controller;
    }

    /** The names of the events tracked for the ad, oldest first. */
    static List<String> tracked(String adId) {
        List<String> names = new java.util.ArrayList<>();
        for (com.vallania.sdk.track.TrackEvent event : com.vallania.sdk.track.TrackManager.getInstance().events()) {
            // Comparing from adId keeps events that have a null adId from throwing; they are
            // simply skipped.
            if (adId.equals(event.adId)) {
                names.add(event.name);
            }
        }
        return names;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long ms) {
        // Moves the main looper's clock forward by ms and runs tasks due by then; the zero-length
        // idleFor then runs tasks those tasks posted for the new time.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO);
    }
}
