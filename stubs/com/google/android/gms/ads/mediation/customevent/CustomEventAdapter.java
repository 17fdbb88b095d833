// Stand-in for Google Mobile Ads' CustomEventAdapter: the mediation adapter that holds a custom
// network's ad.
package com.google.android.gms.ads.mediation.customevent;

public class CustomEventAdapter {
    public Object customEvent;
}
