/*
 * Shows an interstitial HTML ad full screen in an AlxAdWebView, configured from the ad data and
 * tracker passed in the launching intent. onCreate registers a back callback on API 33 and later,
 * then showAd2 reads the intent, takes this ad's listener from the static map keyed by ad id, and
 * loads the HTML, adding measurement script when OMID is enabled. For ads with a countdown, the
 * remaining seconds are shown and CountdownTask is posted on mainHandler; onPause cancels it and
 * onResume posts it again. updateCloseButton sizes, places and limits the close button from the
 * close extension, and closeAd ends the measurement session before the activity finishes.
 */
package com.nornelix.view.interstitial;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import com.nornelix.R;
import com.nornelix.api.AlxInterstitialADListener;
import com.nornelix.base.AlxBaseActivity;
import com.nornelix.base.AlxLogLevel;
import com.nornelix.entity.AlxExtCloseBean;
import com.nornelix.entity.AlxExtTrackBean;
import com.nornelix.entity.AlxInterstitialUIData;
import com.nornelix.entity.AlxTracker;
import com.nornelix.entity.AlxVideoExtBean;
import com.nornelix.widget.AlxAdWebView;
import com.nornelix.widget.AlxLogoView;
import com.nornelix.ad.InterstitialWebListener;
import com.nornelix.ad.UserConfig;
import com.nornelix.ad.BackPressCallback;
import com.nornelix.ad.OmidSession;
import com.nornelix.ad.ErrorReporter;
import com.nornelix.ad.CloseTask;
import com.nornelix.ad.UrlHelper;
import com.nornelix.ad.ExceptionLogger;
import com.nornelix.ad.CountdownTask;
import com.nornelix.ad.TrackingUtils;
import com.nornelix.ad.AlxLogger;
import com.nornelix.ad.TextProcessor;
import com.nornelix.ad.AdConstants;

import java.util.concurrent.ConcurrentHashMap;

public class AlxBaseInterstitialFullScreenWebActivity extends AlxBaseActivity implements View.OnClickListener {
    /**
     * Carries only the delayed CloseTask. onDestroy never clears it, because it clears only
     * mainHandler, so a pending close still runs.
     */
    public final Handler handler = new Handler();

    /**
     * Static map from ad id to listener, shared by every instance; this class only reads an entry
     * in showAd2 and removes it in onDestroy.
     */
    public static final ConcurrentHashMap interstitialListeners = new ConcurrentHashMap<>();
    public AlxTracker tracker;
    public AlxVideoExtBean videoExt;
    public AlxBaseInterstitialFullScreenWebActivity activity;
    public boolean isVideoAd;
    public AlxInterstitialUIData uiData;

    public AlxInterstitialADListener adListener = null;
    public volatile boolean clicked = false;
    public boolean isLoaded = false;
    public AlxAdWebView alxAdWebView;
    /**
     * Wall-clock milliseconds at the last onStop while view-time tracking was armed; 0 means there
     * is no pending view-time report.
     */
    public long stopTime = 0L;
    /**
     * onStop records stopTime only when this is true; onResume sets it again after each view_time
     * report.
     */
    public boolean trackViewTime = false;
    /**
     * Total countdown seconds from the video extension; elapsed and countdownPaused are compared
     * against it so the tick is posted again only while unfinished.
     */
    public int countdown = 0;
    public int elapsed = 0;
    public boolean countdownPaused = false;
    public OmidSession helper;
    public ImageView closeButton;
    public AlxExtCloseBean closeExt;
    public TextView tvFront;
    public Handler mainHandler = null;
    public BackPressCallback mCallback = null;

    /**
     * Back presses do nothing; on API 33 and later the back gesture goes to the callback
     * registered in onCreate instead.
     */
    @Override
    public final void onBackPressed() {
        // Back presses are ignored
    }

    /**
     * Close taps counted while closeLimited is true; closeLimited is set only in
     * updateCloseButton.
     */
    public int closeClickCount = 0;
    public boolean closeLimited = false;

    /**
     * With a measurement session, the session is finished first and CloseTask is posted 1100 ms
     * later; without one the activity finishes at once. In both cases the listener's close
     * callback fires immediately, before the activity goes away.
     */
    public final void closeAd() {
        if (helper != null) {
            helper.finishSession();
            if (handler != null) {
                handler.postDelayed(new CloseTask(this), 1100L);
            }
        } else {
            finish();
        }
        if (this.adListener != null) {
            this.adListener.onInterstitialAdClose();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                mCallback = new BackPressCallback();
                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                        mCallback
                );
            }
        } catch (Exception e) {
            AlxLogger.error(AlxLogLevel.ERROR, "AlxInterWebActivity", e.getMessage());
        }
        // Builds the whole ad UI; it runs after back registration, so a failure in that
        // registration is only logged and the ad still shows.
        showAd2();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AlxLogger.mark(AlxLogLevel.MARK, "AlxInterWebActivity", "onConfigurationChanged");
    }


    @Override
    public final void onDestroy() {
        try {
            int status = AdConstants.status;
            // Dropping the map entry keeps the static map from holding this ad's listener after
            // the activity is gone.
            if (uiData != null && !TextUtils.isEmpty(uiData.id)) {
                interstitialListeners.remove(uiData.id);
            }
            if (alxAdWebView != null) {
                alxAdWebView.release();
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
            AlxLogger.error(AlxLogLevel.ERROR, "AlxInterWebActivity", e.getMessage());
        }
        try {
            // Clears pending countdown ticks so CountdownTask never runs against a destroyed
            // activity.
            if (mainHandler != null) {
                // Remove all pending callbacks and messages
                mainHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
            AlxLogger.error(AlxLogLevel.ERROR, "AlxInterWebActivity", e.getMessage());
        }
        try {
            // Mirrors the registration in onCreate, under the same API 33 check.
            if (Build.VERSION.SDK_INT >= 33) {
                if (mCallback != null) {
                    AlxLogger.debug(AlxLogLevel.MARK, "AlxInterWebActivity", "removeBackInvokedCallback");
                    getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(mCallback);
                }
            }
        } catch (Exception e) {
            AlxLogger.error(AlxLogLevel.ERROR, "AlxInterWebActivity", e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (this.trackViewTime) {
            this.stopTime = System.currentTimeMillis();
            this.trackViewTime = false;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Time spent away is reported once per stop. For example, stopped at 10000 ms and resumed
        // at 13500 ms gives "3500" for the {VIEW_TIME} macro; stopTime then returns to 0.
        if (this.stopTime > 0) {
            if (videoExt != null) {
                AlxExtTrackBean trackExt = videoExt.trackExt;
                if (trackExt != null) {
                    try {
                        if (trackExt.urls != null && !trackExt.urls.isEmpty()) {
                            String viewTime = String.valueOf(System.currentTimeMillis() - this.stopTime);
                            TrackingUtils.sendUrls(TrackingUtils.replaceMacro(trackExt.urls, "{VIEW_TIME}", viewTime), null, "view_time");
                            this.trackViewTime = true;
                        }
                    } catch (Exception e) {
                        AlxLogger.error(AlxLogLevel.ERROR, "AlxInterWebActivity", e.getMessage());
                    }
                }
            }
            this.stopTime = 0L;
        }
        // Posts the tick again only if onPause paused an unfinished countdown. For example,
        // countdown 5 with elapsed 2 resumes with the next tick 1 s later.
        if (isVideoAd && countdown > 0 && elapsed < countdown && countdownPaused) {
            countdownPaused = false;
            if (mainHandler != null) {
                mainHandler.postDelayed(new CountdownTask(this), 1000L);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pauses only a countdown that is still running; clearing every message on mainHandler
        // drops the pending tick.
        if (isVideoAd && countdown > 0 && elapsed < countdown) {
            countdownPaused = true;
            try {
                if (mainHandler != null) {
                    // Remove all pending callbacks and messages
                    mainHandler.removeCallbacksAndMessages(null);
                }
            } catch (Exception e) {
                AlxLogger.error(AlxLogLevel.ERROR, "AlxInterWebActivity", e.getMessage());
            }
        }
    }

    public final void showAd2() {
        // The fullscreen flag is set before inflating the layout, so the ad opens without the
        // status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.alx_activity_interstitial_full_screen_web);
        this.activity = this;
        // Countdown ticks run on the main looper because CountdownTask is given this activity and
        // its views.
        mainHandler = new Handler(activity.getMainLooper());

        try {
            Intent intent = getIntent();
            // Any missing or failing input from here on finishes the activity before any view is
            // touched; only a tracker read failure is logged and tolerated.
            if (intent == null) {
                AlxLogger.mark(AlxLogLevel.MARK, "AlxInterWebActivity", "intent is null");
                finish();
                return;
            }
            this.uiData = intent.getParcelableExtra("data");
            try {
                this.tracker = intent.getParcelableExtra("tracker");
            } catch (Exception e) {
                AlxLogger.error(AlxLogLevel.ERROR, "AlxInterWebActivity", e.getMessage());
                ErrorReporter.report(e);
            }
            int orientation = intent.getIntExtra("orientation", 0);

            if (uiData == null) {
                finish();
                return;
            }
            if (!TextUtils.isEmpty(uiData.id)) {
                this.adListener = (AlxInterstitialADListener) interstitialListeners.get(uiData.id);
            }
            if (uiData.videoExt != null) {
                this.videoExt = uiData.videoExt;
                // Only the value 1 turns the countdown on; any other value leaves isVideoAd false,
                // and the close button then shows at once.
                this.isVideoAd = videoExt.countdownEnabled == 1;
                countdown = videoExt.countdown;
            }
            // Only render type 1 with non-empty HTML can be shown; anything else closes the
            // activity without loading.
            if (uiData.renderType != 1 || TextUtils.isEmpty(uiData.html)) {
                finish();
                return;
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
            AlxLogger.error(AlxLogLevel.ERROR, "AlxInterWebActivity", e.getMessage());
            finish();
            return;
        }

        closeButton = findViewById(R.id.alx_interstitial_close);
        alxAdWebView = findViewById(R.id.alx_interstitial_web);

        AlxLogoView logoImageView = findViewById(R.id.alx_logo);


        this.tvFront = findViewById(R.id.alx_time);
        this.closeButton.setOnClickListener(this);
        // Both views start hidden; the countdown branch below decides which one appears.
        this.closeButton.setVisibility(View.GONE);
        this.tvFront.setVisibility(View.GONE);

        alxAdWebView.setEventListener(new InterstitialWebListener(this));
        alxAdWebView.initWebView();

        try {
            alxAdWebView.setAdType(3);
            // When OMID is enabled, the HTML is rebuilt with the measurement data, and extra
            // content is merged in only if the result is non-empty. A merge failure keeps the
            // rebuilt HTML, while an empty rebuild is still loaded as is.
            if (OmidSession.isEnabled(this.uiData.omidData)) {
                String safeHtml = UrlHelper.buildHtml(this, this.uiData.html, this.uiData.omidData);
                if (!TextUtils.isEmpty(safeHtml)) {
                    try {
                        safeHtml = TextProcessor.merge(UrlHelper.loadExtra(this), safeHtml);
                    } catch (Exception e) {
                        // keep the unmerged html
                    }
                }
                alxAdWebView.loadHtml(safeHtml);
            } else {
                alxAdWebView.loadHtml(this.uiData.html);
            }
        } catch (Exception e) {
            ExceptionLogger.log(e, new StringBuilder("showAd():"), AlxLogLevel.OPEN, "AlxInterWebActivity");
        }

        try {
            // During a countdown the remaining seconds replace the close button; without one, the
            // close button shows right away.
            if (isVideoAd && countdown > 0) {
                this.tvFront.setVisibility(View.VISIBLE);
                this.closeButton.setVisibility(View.GONE);
                String text = countdown + "";
                try {
                    if (tvFront != null) {
                        tvFront.setText(text);
                    }
                } catch (Exception e) {
                    AlxLogger.error(AlxLogLevel.ERROR, "AlxInterWebActivity", e.getMessage());
                }
                if (mainHandler != null) mainHandler.postDelayed(new CountdownTask(this), 1000L); //1秒后执行CountdownTask
            } else {
                this.tvFront.setVisibility(View.GONE);
                this.closeButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
            AlxLogger.error(AlxLogLevel.ERROR, "AlxInterWebActivity", e.getMessage());
        }
        try {
            // This runs after the countdown branch so it can override it: closeVisible 1 shows the
            // close button even while the countdown runs.
            updateCloseButton();
        } catch (Exception e) {
            ErrorReporter.report(e);
            AlxLogger.error(AlxLogLevel.ERROR, "AlxInterWebActivity", e.getMessage());
        }
    }

    /**
     * Without a video extension the close button is simply shown. Otherwise, when the close
     * extension is enabled, its size, gravity and click limit are applied.
     */
    public final void updateCloseButton() {
        if (videoExt == null) {
            this.closeButton.setVisibility(View.VISIBLE);
            return;
        }
        if (UserConfig.isCloseExtEnabled(this, videoExt)) {
            AlxExtCloseBean closeBean = videoExt.closeExt;
            if (closeBean != null) {
                try {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
                    double scale = closeBean.scale;
                    // Scale is used only in (0, 3] and not equal to 1. For example, a 40 px button
                    // with scale 1.5 becomes 60 px, while a scale of 4 is ignored.
                    if (scale != 1 && scale > 0 && scale <= 3) {
                        params.width = (int) (params.width * scale);
                        params.height = (int) (params.height * scale);
                    }
                    int position = closeBean.position;
                    // Position 3 is bottom-end, 4 is bottom-start, and 2 is top-start, which also
                    // moves the countdown text to top-end so the two don't overlap. Any other
                    // value is top-end.
                    if (position == 3) {
                        params.gravity = Gravity.END | Gravity.BOTTOM;
                    } else if (position == 4) {
                        params.gravity = Gravity.START | Gravity.BOTTOM;
                    } else if (position == 2) {
                        params.gravity = Gravity.START | Gravity.TOP;
                        FrameLayout.LayoutParams countdownParams = (FrameLayout.LayoutParams) tvFront.getLayoutParams();
                        countdownParams.gravity = Gravity.END | Gravity.TOP;
                    } else {
                        params.gravity = Gravity.END | Gravity.TOP;
                    }
                    closeButton.setLayoutParams(params);
                } catch (Exception e) {
                    AlxLogger.error(AlxLogLevel.ERROR, "AlxInterWebActivity", e.getMessage());
                }
            }
        }
        if (videoExt.closeVisible == 1) {
            closeButton.setVisibility(View.VISIBLE);
        }

        if (UserConfig.isCloseExtEnabled(this, videoExt)) {
            AlxExtCloseBean alxExtCloseBean = videoExt.closeExt;
            if (alxExtCloseBean != null) {
                closeExt = alxExtCloseBean;
                // A limit applies only when more than one tap is required, and only if the limit
                // config allows it; otherwise the first tap closes.
                if (alxExtCloseBean.clickTimes > 1) {
                    closeLimited = UserConfig.isCloseLimited(alxExtCloseBean.limitConfig);
                }
            }
        }
    }

    /**
     * If the close extension is off, the first tap closes. Otherwise, with a limit and clickTimes
     * 3, taps 1 and 2 return early and tap 3 closes. An exception during counting also closes.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.alx_interstitial_close) {
            if (!UserConfig.isCloseExtEnabled(this, videoExt)) {
                closeAd();
                return;
            }
            if (closeLimited) {
                try {
                    // Ignore clicks until the configured number of clicks is reached
                    if (closeExt != null && closeLimited && ++closeClickCount < closeExt.clickTimes) {
                        return;
                    }
                } catch (Exception e) {
                    AlxLogger.error(AlxLogLevel.ERROR, "AlxInterWebActivity", e.getMessage());
                }
                closeAd();
            } else {
                closeAd();
            }
        }
    }
}
