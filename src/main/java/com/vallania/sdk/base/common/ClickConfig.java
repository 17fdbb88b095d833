package com.vallania.sdk.base.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What a click needs: its data (urls, redirect limits), the actions to try and the listener.
 */
public class ClickConfig {
    public String creativeId;
    public HashMap clickData;
    public AdFallback listener;
    public final List<UrlAction> actions = new ArrayList<>();
}
