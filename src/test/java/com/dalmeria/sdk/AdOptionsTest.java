/*
 * Tests the ad options icon. A BannerAd is built from a canned banner answer whose size info
 * carries an advertiser text and a marker link, then bound to an AdOptionsView in a running
 * activity. Robolectric only records activities started by a tap, so the test takes the recorded
 * intent and builds AdDialogActivity from it. It then checks that the feedback delegate shows the
 * ad info and the copy button, and that a tap on the background finishes the activity and clears
 * DialogHolder.
 */
package com.dalmeria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalmeria.sdk.banner.BannerAd;
import com.dalmeria.sdk.bid.AdFormat2;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.bid.SizeInfo;
import com.dalmeria.sdk.feedback.DialogHolder;
import com.dalmeria.sdk.feedback.FeedbackDialog;
import com.dalmeria.sdk.launch.AdDialogActivity;
import com.dalmeria.sdk.launch.AdHostActivity;
import com.dalmeria.sdk.publish.R;
import com.dalmeria.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/**
 * The ad options icon opens the feedback screen with the ad's id and info; a tap beside it closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdOptionsTest {

    @Test
    public void theIconOpensTheFeedbackScreen() throws Exception {
        StandInServer server = new StandInServer(Collections.emptyMap());
        Sdk sdk = new Sdk(server);
        // The extra of a canned banner answer is the AdRequest2 the ad is built from; only its
        // size info is changed here.
        AdRequest2 data = Sdk.bannerAnswer("<html/>").extra;
        data.sizeInfo = new SizeInfo();
        data.sizeInfo.infoText = "Advertiser: Pizza Co";
        // The link is what the copy button offers, shown below as "Copy ad ID: erid-123".
        data.sizeInfo.infoLink = "erid-123";
        BannerAd ad = new BannerAd(sdk.context, sdk.params("p", AdFormat2.BANNER), data, sdk.trackers, sdk.queue,
                sdk.reporter, System.currentTimeMillis());
        Activity app = Robolectric.setupActivity(Activity.class);
        AdOptionsView options = new AdOptionsView(app);
        options.bindAd(ad);
        // The icon is found by its tag; its drawable must come from the ad info resource.
        View icon = options.findViewWithTag("ad_options_real_view");
        assertEquals(R.drawable.dalmeria_ad_ic_adinfo2, shadowOf(((android.widget.ImageView) icon).getDrawable()).getCreatedFromResId());

        icon.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AdDialogActivity.class.getName(), started.getComponent().getClassName());
        // Building the activity from the recorded intent hands the dialog the ad's id and info, as
        // a real launch would.
        ActivityController<AdDialogActivity> dialog = Robolectric.buildActivity(AdDialogActivity.class, started).setup();
        assertTrue(((AdHostActivity) dialog.get()).delegate instanceof FeedbackDialog);
        TextView copy = dialog.get().findViewById(R.id.inter_option_text_copy_ru_ad_marker);
        assertEquals(View.VISIBLE, dialog.get().findViewById(R.id.inter_option_btn_copy_ru_ad_marker).getVisibility());
        assertEquals("Copy ad ID: erid-123", copy.getText().toString());
        assertEquals("Advertiser: Pizza Co",
                ((TextView) dialog.get().findViewById(R.id.inter_option_tv_ad_info)).getText().toString());

        dialog.get().findViewById(R.id.dalmeria_ad_feedback_background).performClick();
        assertTrue(dialog.get().isFinishing());
        // Closing the dialog also clears the shared holder, so no dialog instance outlives the
        // screen.
        assertNull(DialogHolder.instance);
        // There is no @After here, so the server is stopped at the end of the test.
        server.stop();
    }
}
