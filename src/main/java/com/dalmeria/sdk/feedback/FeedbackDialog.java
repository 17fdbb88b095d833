/*
 * Builds the ad feedback screen inside a host activity, using the dialog state that
 * DialogHolder.instance holds when the dialog object is constructed. onCreate closes the screen at
 * once if that state is absent. Otherwise it sets up the window, inflates the feedback layout
 * through a chain of fallbacks, installs it as the activity's content, and then shows and wires
 * the option rows whose data is present. Both onDestroy and dismiss release the static holder
 * slot, but only while it still points at this dialog's holder, so a later dialog's state is left
 * alone.
 */
package com.dalmeria.sdk.feedback;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalmeria.sdk.auction.ActivityDialog;
import com.dalmeria.sdk.publish.R;
import com.dalmeria.sdk.util.ContextHelper;
import com.dalmeria.sdk.util.ScreenUtils;
import com.google.android.play.core.splitcompat.SplitCompat;

public class FeedbackDialog extends ActivityDialog {
    /**
     * Snapshot of the static holder taken at construction; the view setup and both release checks
     * use this reference rather than rereading DialogHolder.instance.
     */
    public final DialogHolder holder = DialogHolder.instance;

    public FeedbackDialog(Activity activity) {
        super(activity);
    }

    @Override
    public final void onCreate() {
        // Without holder state there is nothing to show, so the host activity is finished before
        // any window or layout work.
        if (this.holder == null) {
            dismiss();
            return;
        }
        // Window setup runs before inflation, and only when the activity has a window.
        Window window = this.activity.getWindow();
        if (window != null) {
            ScreenUtils.setupWindow(window);
        }
        int layoutId = R.layout.dalmeria_ad_optionview_feedback;
        Activity activity = this.activity;
        View contentView;
        // Inflate with the activity, retrying once after installing split resources.
        if (activity != null) {
            try {
                contentView = LayoutInflater.from(activity).inflate(layoutId, null, false);
            } catch (Exception e) {
                try {
                    // Installing split resources may itself fail; that failure is swallowed so the
                    // retry still runs.
                    SplitCompat.install(activity);
                } catch (Throwable ignored) {
                }
                try {
                    contentView = LayoutInflater.from(activity).inflate(layoutId, null, false);
                } catch (Exception retryError) {
                    Integer.toHexString(layoutId);
                    // A failed retry leaves contentView null, which sends control to the
                    // resource-context fallback below.
                    contentView = null;
                }
            }
        } else {
            contentView = null;
        }
        // Fall back to the resolved context when the activity could not inflate the layout.
        if (contentView == null) {
            try {
                // Any failure here is caught by the outer handler and leaves contentView null,
                // including one from the context lookup or from the second inflation.
                Context context = ContextHelper.getResourceContext(activity);
                try {
                    contentView = LayoutInflater.from(context).inflate(layoutId, null, false);
                } catch (Exception e) {
                    try {
                        SplitCompat.install(context);
                    } catch (Throwable ignored) {
                    }
                    contentView = LayoutInflater.from(context).inflate(layoutId, null, false);
                }
            } catch (Exception e) {
                Integer.toHexString(layoutId);
            }
        }
        // Every inflation path failed, so the screen closes rather than showing an empty activity.
        if (contentView == null) {
            dismiss();
            return;
        }
        this.activity.setContentView(contentView);
        if (!TextUtils.isEmpty("")) {
            View whyButton = this.activity.findViewById(R.id.dalmeria_ad_btn_why_this_ad);
            whyButton.setVisibility(0);
            whyButton.setOnClickListener(new WhyThisAdClickListener(this));
        }
        // The copy row is shown only for a non-empty ad id; its label is the string resource
        // formatted with that id.
        if (!TextUtils.isEmpty(this.holder.info.adId)) {
            View copyAdIdButton = this.activity.findViewById(R.id.inter_option_btn_copy_ru_ad_marker);
            if (copyAdIdButton != null) {
                TextView textView = (TextView) copyAdIdButton.findViewById(R.id.inter_option_text_copy_ru_ad_marker);
                if (textView != null) {
                    textView.setText(ContextHelper.getString(this.activity, R.string.dalmeria_ad_feedback_copy_ad_id, this.holder.info.adId));
                }
                // 0 is View.VISIBLE; the click listener receives the row itself as well as this
                // dialog.
                copyAdIdButton.setVisibility(0);
                copyAdIdButton.setOnClickListener(new CopyAdIdClickListener(this, copyAdIdButton));
            }
            if (copyAdIdButton != null) {
                // The divider inside the copy row is set to 8, View.GONE, which also removes its
                // space from the layout.
                View lineView = copyAdIdButton.findViewById(R.id.inter_option_line);
                if (lineView != null) {
                    lineView.setVisibility(8);
                }
            }
        }
        // These lookups are not null-checked, so the layout must contain both the ad info
        // container and its text view.
        if (!TextUtils.isEmpty(this.holder.info.adInfo)) {
            this.activity.findViewById(R.id.inter_option_ll_ad_info).setVisibility(0);
            ((TextView) this.activity.findViewById(R.id.inter_option_tv_ad_info)).setText(this.holder.info.adInfo);
        }
        if (!TextUtils.isEmpty("")) {
            View copyLinkButton = this.activity.findViewById(R.id.dalmeria_ad_btn_ad_copy_link);
            copyLinkButton.setVisibility(0);
            Context buttonContext = copyLinkButton.getContext();
            copyLinkButton.setOnClickListener(new CopyLinkClickListener(this, buttonContext));
        }
        if (!TextUtils.isEmpty("")) {
            View ruleButton = this.activity.findViewById(R.id.dalmeria_ad_btn_rec_rule);
            ruleButton.setVisibility(0);
            ruleButton.setOnClickListener(new RecommendRuleClickListener(this));
        }
        if (!TextUtils.isEmpty("")) {
            View privacyButton = this.activity.findViewById(R.id.dalmeria_ad_btn_user_privacy);
            privacyButton.setVisibility(0);
            privacyButton.setOnClickListener(new PrivacyClickListener(this));
        }
        // The background listener is attached unconditionally, so the layout must define this id.
        this.activity.findViewById(R.id.dalmeria_ad_feedback_background).setOnClickListener(new BackgroundClickListener(this));
    }

    @Override
    public final void onDestroy() {
        // Clears the shared slot only if no newer dialog has replaced it since this one was
        // constructed.
        if (DialogHolder.instance == this.holder) {
            DialogHolder.instance = null;
        }
    }

    public final void dismiss() {
        // Finishing the activity closes the screen; the same conditional release as onDestroy
        // follows, so the slot is cleared whichever of the two runs first.
        this.activity.finish();
        if (DialogHolder.instance == this.holder) {
            DialogHolder.instance = null;
        }
    }
}
