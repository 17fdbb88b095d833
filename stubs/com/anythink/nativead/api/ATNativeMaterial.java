// Stand-in for the TopOn SDK (com.anythink), which is not served: a plain ad SDK with only the members
// that the TopOn MAX adapter calls. Its ads load from what they are given (see StandInSdk).
package com.anythink.nativead.api;

import android.graphics.Bitmap;
import android.view.View;

import java.util.Map;

/** The content of a native ad, from the local extras of its load. It has no media or logo view. */
public class ATNativeMaterial {

    private final Map<String, Object> content;

    ATNativeMaterial(Map<String, Object> content) {
        this.content = content;
    }

    private String text(String key) {
        Object value = content.get(key);
        return value != null ? value.toString() : null;
    }

    public View getAdMediaView(Object... args) {
        return null;
    }

    public String getTitle() {
        return text("title");
    }

    public String getDescriptionText() {
        return text("description");
    }

    public String getCallToActionText() {
        return text("cta");
    }

    public String getIconImageUrl() {
        return text("icon_url");
    }

    public String getMainImageUrl() {
        return text("image_url");
    }

    public View getAdLogoView() {
        return null;
    }

    public Bitmap getAdLogo() {
        return null;
    }

    public String getAdChoiceIconUrl() {
        return null;
    }

    public int getMainImageWidth() {
        return 0;
    }

    public int getMainImageHeight() {
        return 0;
    }

    @Override
    public String toString() {
        return "ATNativeMaterial" + content;
    }
}
