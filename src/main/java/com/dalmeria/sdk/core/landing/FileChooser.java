/*
 * Connects the in-app browser's file requests to the system picker. show and openFileChooser first
 * answer any request still open with null, then store the new callback and start a GET_CONTENT
 * picker under REQUEST_CODE. The activity must pass its results to onActivityResult, which hands
 * the chosen URI to the stored callback and clears both fields, so only one request is open at a
 * time.
 */
package com.dalmeria.sdk.core.landing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Lets a page of the in-app browser ask for a file: the system picker opens and the file chosen
 * goes back to the page, or nothing when it is cancelled.
 */
public final class FileChooser {
    /**
     * Tags the picker's result so that onActivityResult ignores results of other requests.
     */
    public static final int REQUEST_CODE = 0x6401;

    public final Activity activity;
    public ValueCallback<Uri[]> filesCallback;
    public ValueCallback<Uri> fileCallback;

    public FileChooser(Activity activity) {
        this.activity = activity;
    }

    public void show(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        // Answers a request that is still waiting with null before the new callback replaces it.
        cancel();
        filesCallback = callback;
        pick(params != null ? params.createIntent() : null);
    }

    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        cancel();
        fileCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
        pick(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // A cancelled pick, or one with no data, gives null, and the array callback then gets null
        // rather than an empty array.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        if (filesCallback != null) {
            filesCallback.onReceiveValue(uri != null ? new Uri[]{uri} : null);
        }
        if (fileCallback != null) {
            fileCallback.onReceiveValue(uri);
        }
        filesCallback = null;
        fileCallback = null;
    }

    private void pick(Intent intent) {
        if (intent == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (RuntimeException e) {
            onActivityResult(REQUEST_CODE, Activity.RESULT_CANCELED, null);
        }
    }

    private void cancel() {
        onActivityResult(REQUEST_CODE, Activity.RESULT_CANCELED, null);
    }
}
