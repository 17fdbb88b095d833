// Stand-in for the OM SDK's AdSession (not served). Plain: it sends no measurement; it keeps the
// session's ad view, friendly obstructions and whether it is running, as the SDK's rules need.
package com.iab.omid.library.algorixco.adsession;

import android.view.View;

import com.iab.omid.library.algorixco.Omid;

import java.util.ArrayList;
import java.util.List;

public final class AdSession {
    final AdSessionConfiguration configuration;
    final AdSessionContext context;
    final List<View> obstructions = new ArrayList<>();
    View adView;
    boolean started;
    boolean finished;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        return new AdSession(configuration, context);
    }

    public void registerAdView(View adView) {
        if (!finished) {
            this.adView = adView;
        }
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String reason) {
        if (!finished && view != null && !obstructions.contains(view)) {
            obstructions.add(view);
        }
    }

    public void start() {
        if (!finished) {
            started = true;
        }
    }

    public void finish() {
        if (!finished) {
            finished = true;
            obstructions.clear();
            adView = null;
        }
    }
}
