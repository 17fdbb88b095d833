// Stand-in for the TopOn SDK (com.anythink), which is not served: a plain ad SDK with only the members
// that the TopOn MAX adapter calls. Its ads load from what they are given (see StandInSdk).
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.ImageView;

/** An image view for an image URL. The stand-in fetches nothing, so it stays empty. */
public class ATNativeImageView extends ImageView {

    public ATNativeImageView(Context context) {
        super(context);
    }

    public void setImage(String url) {
    }
}
