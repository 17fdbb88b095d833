/*
 * Puts the dialog's info.adId on the clipboard as plain text labelled "ad id", and shows the same
 * text in a short toast.
 */
package com.dalmeria.sdk.feedback;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Copies the ad's marking id and says so.
 */
public final class CopyAdIdClickListener implements View.OnClickListener {
    public final FeedbackDialog dialog;
    public final View row;

    public CopyAdIdClickListener(FeedbackDialog dialog, View row) {
        this.dialog = dialog;
        this.row = row;
    }

    @Override
    public void onClick(View view) {
        // The clipboard service and the toast use the row's context, not that of the clicked view.
        Context context = row.getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("ad id", dialog.holder.info.adId));
        Toast.makeText(context, dialog.holder.info.adId, Toast.LENGTH_SHORT).show();
    }
}
