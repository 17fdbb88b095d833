// Stand-in for Google Mobile Ads' ResponseInfo: the adapters that answered a request.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class ResponseInfo {
    private final List<AdapterResponseInfo> adapterResponses;

    public ResponseInfo(List<AdapterResponseInfo> adapterResponses) {
        this.adapterResponses = new ArrayList<>(adapterResponses);
    }

    public List<AdapterResponseInfo> getAdapterResponses() { return adapterResponses; }

    @Override
    public String toString() { return "ResponseInfo" + adapterResponses.size(); }
}
