/*
 * Shows the rewarded-video retain prompt in its host activity and wires its resume and skip
 * buttons. The layout is first inflated from the activity and, if that throws, once more after
 * SplitCompat.install. The same two attempts are then made through the resource context from
 * ContextHelper. If every attempt fails, the dialog behaves as if resume had been pressed.
 */
package com.dalmeria.sdk.reward;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.dalmeria.sdk.auction.ActivityDialog;
import com.dalmeria.sdk.publish.R;
import com.dalmeria.sdk.util.ContextHelper;
import com.dalmeria.sdk.util.ScreenUtils;
import com.google.android.play.core.splitcompat.SplitCompat;

public class RewardRetainDialog extends ActivityDialog {

    public RewardRetainDialog(Activity activity) {
        super(activity);
    }

    @Override
    public final void onCreate() {
        // The window may be null; the screen setup is then skipped, but inflation still goes
        // ahead.
        Window window = activity.getWindow();
        if (window != null) {
            ScreenUtils.setupWindow(window);
        }
        int layoutId = R.layout.dalmeria_ad_dialog_reward_retain;
        Activity host = activity;
        View inflate;
        if (host != null) {
            try {
                inflate = LayoutInflater.from(host).inflate(layoutId, null, false);
            } catch (Exception e) {
                // 安装 SplitCompat 后重试
                try {
                    // Installing SplitCompat can make resources from split modules reachable; its
                    // own failure is ignored so the retry still runs.
                    SplitCompat.install(host);
                } catch (Throwable ignored) {
                }
                try {
                    inflate = LayoutInflater.from(host).inflate(layoutId, null, false);
                } catch (Exception retryError) {
                    Integer.toHexString(layoutId);
                    inflate = null;
                }
            }
        } else {
            inflate = null;
        }
        if (inflate == null) {
            try {
                // Fallback route: an exception from either attempt here lands in the outer catch
                // and leaves inflate null.
                Context context = ContextHelper.getResourceContext(host);
                try {
                    inflate = LayoutInflater.from(context).inflate(layoutId, null, false);
                } catch (Exception e) {
                    try {
                        SplitCompat.install(context);
                    } catch (Throwable ignored) {
                    }
                    inflate = LayoutInflater.from(context).inflate(layoutId, null, false);
                }
            } catch (Exception e) {
                Integer.toHexString(layoutId);
            }
        }
        // With no layout the dialog can't ask, so it closes and the video plays on, as on resume.
        if (inflate == null) {
            new ResumeClickListener(this).onClick(null);
            return;
        }
        // The buttons are looked up after this, because findViewById searches the content view
        // just set.
        activity.setContentView(inflate);

        activity.findViewById(R.id.dalmeria_ad_btn_resume).setOnClickListener(new ResumeClickListener(this));
        activity.findViewById(R.id.dalmeria_ad_btn_skip).setOnClickListener(new SkipClickListener(this));
    }
}
