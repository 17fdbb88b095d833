// Stand-in for the Nimbus SDK's NimbusAdView: the view that holds a rendered Nimbus ad.
package com.adsbynimbus.render;

import android.content.Context;
import android.widget.FrameLayout;

public class NimbusAdView extends FrameLayout {
    public NimbusAdView(Context context) { super(context); }
}
