/*
 * Shows a full-screen interstitial inside the Activity passed to the AdActivityBase constructor.
 * onCreate looks up the ad in AdRegistry from the intent's "ad_identifier", inflates the layout
 * with split-install fallbacks, decides whether the ad label and advertiser appear, registers the
 * tag layout and close button, lets the subclass bindViews, then marks the ad rendered and tells
 * its listener it opened. onPause and onResume pause and resume the close button's countdown;
 * onDestroy stops it, closes the ad once and releases its resources. Back presses are swallowed
 * and the system bars are hidden again whenever the window regains focus.
 */
package com.dalmeria.sdk.load;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeria.sdk.AdListener;
import com.dalmeria.sdk.AdOptionsView;
import com.dalmeria.sdk.NativeAdView;
import com.dalmeria.sdk.auction.AbstractAd;
import com.dalmeria.sdk.auction.Ad;
import com.dalmeria.sdk.auction.AdActivityBase;
import com.dalmeria.sdk.bid.SizeInfo;
import com.dalmeria.sdk.cache.AdRegistry;
import com.dalmeria.sdk.common.view.AdCountDownButton;
import com.dalmeria.sdk.AdError;
import com.dalmeria.sdk.thread.MainHandler;
import com.dalmeria.sdk.publish.R;
import com.dalmeria.sdk.touch.CountdownTimer;
import com.dalmeria.sdk.util.ContextHelper;
import com.dalmeria.sdk.util.Defaults;
import com.dalmeria.sdk.util.LocaleUtils;
import com.dalmeria.sdk.util.ScreenUtils;
import com.google.android.play.core.splitcompat.SplitCompat;

import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class InterstitialActivity extends AdActivityBase {

    /**
     * Set by onCreate; later code casts it to AbstractAd and, in onDestroy, to AdContainer, so an
     * ad shown here must be an AdContainer.
     */
    public Ad ad;

    /**
     * Lets onDestroy run onAdClosed, the ad_close mark and the hide-task cancel at most once.
     */
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public NativeAdView adView;
    public LinearLayout tagLayout;
    public AdOptionsView optionsView;
    public TextView labelView;
    public TextView advertiserView;
    public AdCountDownButton closeButton;
    public InterstitialActivity(Activity activity) {
        super(activity);
    }

    @Override
    public final void onCreate() {
        try {
            // A missing extra asks the registry for -1; when the lookup yields null, the activity
            // finishes below without reporting a display failure.
            ad = AdRegistry.get(this.activity.getIntent().getIntExtra("ad_identifier", -1));
        } catch (Exception e) {
            AdError error = AdError.OPEN_FAILED;
            if (ad != null) {
                ((AbstractAd) ad).reportDisplayFailure(error);
            }

            this.activity.finish();
            return;
        }

        if (ad == null) {
            this.activity.finish();
            return;
        }

        Window window = this.activity.getWindow();
        if (window != null) {
            // Bars are hidden before content is set; onWindowFocusChanged repeats this each time
            // focus returns.
            ScreenUtils.hideSystemBars(window);
        }

        int layoutId = R.layout.dalmeria_ad_activity_interstitial;
        Activity activity = this.activity;
        View view;
        // Inflation is tried with the activity, retried after SplitCompat.install if that throws,
        // and only then tried with the resource context from ContextHelper; each failure leaves
        // view null instead of throwing.
        if (activity != null) {
            try {
                view = LayoutInflater.from(activity).inflate(layoutId, null, false);
            } catch (Exception e1) {
                // resources may live in a split that is not installed yet
                try {
                    SplitCompat.install(activity);
                } catch (Throwable e2) {}
                try {
                    view = LayoutInflater.from(activity).inflate(layoutId, null, false);
                } catch (Exception e2) {
                    Integer.toHexString(layoutId);
                    view = null;
                }
            }
        } else {
            view = null;
        }
        if (view == null) {
            try {
                Context context = ContextHelper.getResourceContext(activity);
                try {
                    view = LayoutInflater.from(context).inflate(layoutId, null, false);
                } catch (Exception e1) {
                    try {
                        SplitCompat.install(context);
                    } catch (Throwable e2) {}
                    // This retry is outside the inner handler; the outer catch swallows its
                    // failure and view stays null.
                    view = LayoutInflater.from(context).inflate(layoutId, null, false);
                }
            } catch (Exception e1) {
                Integer.toHexString(layoutId);
            }
        }
        // With every inflation attempt failed, the ad records OPEN_FAILED and the activity closes
        // before any view lookup.
        if (view == null) {
            ((AbstractAd) ad).reportDisplayFailure(AdError.OPEN_FAILED);
            this.activity.finish();
            return;
        }
        this.activity.setContentView(view);

        // the ad label is shown for Russian users or when an opt-out url is present
        boolean showLabel;
        // The label is forced on when the region, the locale's country or the ad's language is ru;
        // otherwise it shows only with a non-empty info link. For region de, country DE, language
        // en and an empty link, showLabel is false. A null locale gives "zz" and a null language
        // becomes "null", so neither matches.
        if (!"ru".equalsIgnoreCase(LocaleUtils.getRegion((Context) this.activity))) {
            Context context = this.activity;
            Resources resources;
            Locale locale;
            String country;
            if (context != null && (resources = context.getResources()) != null
                    && (locale = resources.getConfiguration().locale) != null) {
                country = locale.getCountry();
            } else {
                country = "zz";
            }
            if (!"ru".equalsIgnoreCase(country)
                    && !String.valueOf(((AbstractAd) ad).adData.getLanguage()).trim().toLowerCase().startsWith("ru")) {
                SizeInfo labelContent = ((AbstractAd) ad).adData.sizeInfo;
                showLabel = !TextUtils.isEmpty((labelContent == null ? SizeInfo.DEFAULT_INSTANCE : labelContent).getInfoLink());
            } else {
                showLabel = true;
            }
        } else {
            showLabel = true;
        }
        // These lookups need setContentView first; advertiserView and optionsView are used below
        // with no null check, so the layout must contain them.
        this.adView = this.activity.findViewById(R.id.dalmeria_inter_ad_view);
        this.tagLayout = this.activity.findViewById(R.id.inter_ad_tag_layout);
        this.optionsView = this.activity.findViewById(R.id.dalmeria_inter_ad_options);
        this.labelView = this.activity.findViewById(R.id.dalmeria_inter_ad_label);
        this.advertiserView = this.activity.findViewById(R.id.dalmeria_inter_ad_advertiser);
        this.closeButton = this.activity.findViewById(R.id.dalmeria_inter_ad_btn_close);
        String advertiser = ((AbstractAd) ad).adData.getAdvertiser();

        // The advertiser name shows only with the label and only when non-empty; with the label
        // off, the label view keeps its text from the layout.
        if (showLabel) {
            if (!TextUtils.isEmpty(advertiser)) {
                this.advertiserView.setVisibility(View.VISIBLE);
                this.advertiserView.setText(advertiser);
            } else {
                this.advertiserView.setVisibility(View.GONE);
            }

            this.labelView.setText("Реклама");
        } else {
            this.advertiserView.setVisibility(View.GONE);
        }

        AdOptionsView options = this.optionsView;
        SizeInfo content = ((AbstractAd) ad).adData.sizeInfo;
        if (content == null) {
            content = SizeInfo.DEFAULT_INSTANCE;
        }
        int visibility;
        // The options view stays visible if either the info link or the info text is non-empty, so
        // text alone still shows it.
        if (Defaults.isEmpty((CharSequence) content.getInfoLink()) && Defaults.isEmpty((CharSequence) content.getInfoText())) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }

        options.setVisibility(visibility);
        // Views are registered and bound before masterRendered and onAdOpened, so the listener
        // hears of the open only after the subclass has bound its views.
        this.registerView(this.tagLayout, 1, null);
        this.registerView(this.closeButton, 2, null);
        this.bindViews();
        AbstractAd shownAd = (AbstractAd) ad;
        shownAd.masterRendered();
        AdListener l = shownAd.listener;
        if (l != null) {
            l.onAdOpened();
        }
    }

    /**
     * Runs after every view field above has been looked up.
     */
    public abstract void bindViews();

    @Override
    public void onDestroy() {
        if (ad != null) {
            WeakHashMap ads = AdRegistry.ads;
        }

        // The countdown is stopped under the timer's lock, as in onPause, and pending handler
        // messages with what 1 are dropped.
        AdCountDownButton button = this.closeButton;
        if (button != null) {
            CountdownTimer timer = button.timer;
            if (timer != null) {
                synchronized (timer) {
                    timer.stopped = true;
                    timer.handler.removeMessages(1);
                }
            }
        }

        // onAdClosed fires before ad_close is marked, and the mark is set only if absent, so an
        // earlier close time is kept; then the container's pending hide task is removed from the
        // main handler.
        if (ad != null && closed.compareAndSet(false, true)) {
            AdContainer container = (AdContainer) ad;
            AdListener l = container.listener;
            if (l != null) {
                l.onAdClosed();
            }

            if (!container.eventLog.hasEvent("ad_close")) {
                container.eventLog.markEvent("ad_close", true);
            }

            AdController controller = container.pendingHider;
            MainHandler.handler.removeCallbacks(controller.hideTask);
            controller.pending = false;
        }

        // Runs whenever an ad was found, apart from the closed flag.
        if (ad != null) {
            ((AbstractAd) ad).releaseResources();
        }
    }

    @Override
    public void onPause() {
        AdCountDownButton button = this.closeButton;
        // Only a countdown still running is paused: it is stopped as in onDestroy and the time
        // left is stored, so endTime 10000 at now 7500 leaves remainingMillis 2500.
        if (button != null && !button.completed) {
            CountdownTimer timer = button.timer;
            if (timer != null && !timer.finished && !timer.stopped) {
                synchronized (timer) {
                    timer.stopped = true;
                    timer.handler.removeMessages(1);
                }
                long now = timer.pausedAt = SystemClock.elapsedRealtime();
                timer.remainingMillis = timer.endTime - now;
            }
        }
    }

    @Override
    public void onResume() {
        AdCountDownButton button = this.closeButton;
        if (button != null && !button.completed) {
            CountdownTimer timer = button.timer;
            // Resumes only a countdown that is stopped but not finished, such as one paused by
            // onPause.
            if (timer != null && !timer.finished && timer.stopped) {
                timer.resume();
            }
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            Window window = this.activity.getWindow();
            if (window != null) {
                ScreenUtils.hideSystemBars(window);
            }
        }

    }

    /**
     * The empty body means the back key does not close the ad here.
     */
    @Override
    public final void onBackPressed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
