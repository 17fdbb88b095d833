package com.dalmeria.sdk.feedback;

import android.view.View;

import com.dalmeria.sdk.launch.AdActivityLauncher;

/**
 * The ad options icon opens the feedback screen with the ad's marking id (its info link) and
 * ad-info text.
 */
public final class AdOptionsClickListener implements View.OnClickListener {
    public final AdViewImpl impl;
    public final String link;
    public final String text;

    public AdOptionsClickListener(AdViewImpl impl, String link, String text) {
        this.impl = impl;
        this.link = link;
        this.text = text;
    }

    @Override
    public void onClick(View view) {
        DialogHolder.instance = new DialogHolder(new DialogHolder.Info(link, text));
        AdActivityLauncher.openDialog(view.getContext(), FeedbackDialog.class);
    }
}
