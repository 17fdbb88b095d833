package com.appharbr.sdk.engine.features;

import org.json.JSONObject;

/**
 * The order in which the sources of feature rules are consulted: the lower code goes first.
 */
public class FeaturePriorityInfo {
    private final int byCode;
    private final int byPui;
    private final int byABTesting;

    public FeaturePriorityInfo() {
        this(1, 2, 3);
    }

    public FeaturePriorityInfo(int byCode, int byPui, int byABTesting) {
        this.byCode = byCode;
        this.byPui = byPui;
        this.byABTesting = byABTesting;
    }

    public int getByCode() { return byCode; }

    public int getByPui() { return byPui; }

    public int getByABTesting() { return byABTesting; }

    /** Reads "code", "pui" and "abt"; a missing key keeps its default. */
    public static FeaturePriorityInfo fromJSONObject(JSONObject json) {
        FeaturePriorityInfo defaults = new FeaturePriorityInfo();
        return new FeaturePriorityInfo(
                json.optInt("code", defaults.byCode),
                json.optInt("pui", defaults.byPui),
                json.optInt("abt", defaults.byABTesting));
    }
}
