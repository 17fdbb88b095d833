/*
 * Holds the ad's view, format, unit id, network and creative id through plain getters and setters,
 * and each stays null until it is set.
 */
package com.appharbr.sdk.engine.listeners;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/** What the publisher is told about the ad an analysis or incident concerns. */
public class AdInfoBase {
    /**
     * Typed as Object, so any ad network's view fits here; a reader must cast it to the type it
     * expects.
     */
    private Object view;
    private AdFormat adFormat;
    private String unitId;
    private AdSdk adNetwork;
    private String creativeId;

    public Object getView() { return view; }

    public void setView(Object view) { this.view = view; }

    public AdFormat getAdFormat() { return adFormat; }

    public void setAdFormat(AdFormat adFormat) { this.adFormat = adFormat; }

    public String getUnitId() { return unitId; }

    public void setUnitId(String unitId) { this.unitId = unitId; }

    public AdSdk getAdNetwork() { return adNetwork; }

    public void setAdNetwork(AdSdk adNetwork) { this.adNetwork = adNetwork; }

    public String getCreativeId() { return creativeId; }

    public void setCreativeId(String creativeId) { this.creativeId = creativeId; }
}
