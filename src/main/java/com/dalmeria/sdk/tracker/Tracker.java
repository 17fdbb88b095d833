package com.dalmeria.sdk.tracker;

import com.dalmeria.sdk.auction.AbstractAd;
import com.dalmeria.sdk.auction.TargetingFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A tracking URL of an ad, sent by AdConfigStore once its macros are filled in.
 */
public class Tracker {
    public AbstractAd ad;
    public String url;

    /**
     * One tracker of the given kind for each tracking URL the filter keeps.
     */
    public static ArrayList create(AbstractAd ad, List trackers, TargetingFilter filter, Class<? extends Tracker> kind) {
        ArrayList result = new ArrayList();
        if (trackers == null) {
            return result;
        }
        for (Object item : trackers) {
            com.dalmeria.sdk.bid.Tracker message = (com.dalmeria.sdk.bid.Tracker) item;
            if (filter != null && !filter.accept(message)) {
                continue;
            }
            Tracker tracker = newOfKind(kind);
            tracker.ad = ad;
            tracker.url = message.url;
            result.add(tracker);
        }
        return result;
    }

    private static Tracker newOfKind(Class<? extends Tracker> kind) {
        try {
            return kind.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A tracker of the same kind whose URL has each macro replaced by its value.
     */
    public Tracker resolve(Map<String, String> macros) {
        Tracker resolved = newOfKind(getClass());
        resolved.ad = ad;
        String result = url;
        if (macros != null && result != null) {
            for (Map.Entry<String, String> entry : macros.entrySet()) {
                result = result.replace(entry.getKey(), entry.getValue());
            }
        }
        resolved.url = result;
        return resolved;
    }
}
