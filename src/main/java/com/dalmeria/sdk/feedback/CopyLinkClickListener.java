/*
 * Puts the dialog's info.adId, which AdOptionsClickListener fills from its link, on the clipboard
 * labelled "ad", then dismisses the dialog. Unlike the id row, it shows no toast.
 */
package com.dalmeria.sdk.feedback;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

/**
 * Copies the ad's info link.
 */
public final class CopyLinkClickListener implements View.OnClickListener {
    public final FeedbackDialog dialog;
    public final Context context;

    public CopyLinkClickListener(FeedbackDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("ad", dialog.holder.info.adId));
        dialog.dismiss();
    }
}
