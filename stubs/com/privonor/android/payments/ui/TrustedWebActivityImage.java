package com.privonor.android.payments.ui;

/**
 * Stand-in for the vendor's payments SDK: the splash image of a trusted web activity.
 */
public final class TrustedWebActivityImage {
    public final Integer drawableId;
    public final String filepath;

    public static TrustedWebActivityImage forDrawableId(int drawableId) {
        return new TrustedWebActivityImage(drawableId, null);
    }

    public static TrustedWebActivityImage forFilepath(String filepath) {
        return new TrustedWebActivityImage(null, filepath);
    }

    private TrustedWebActivityImage(Integer drawableId, String filepath) {
        this.drawableId = drawableId;
        this.filepath = filepath;
    }
}
