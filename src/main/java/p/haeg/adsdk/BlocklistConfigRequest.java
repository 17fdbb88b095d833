/*
 * Fetches the blocklist configuration for one site id over HTTP GET and reports the outcome to the
 * endpoint listener. A 403 answer becomes FAILURE_AND_STOP with a warning. Any other failure is
 * reported through reportError and passed on as FAILURE.
 */
package p.haeg.adsdk;

import android.text.TextUtils;

import kotlin.jvm.functions.Function1;

public class BlocklistConfigRequest extends AdEndPoint<Object> {

    public String siteId;

    public BlocklistConfigRequest(String siteId, AdParams params, Class<Object> parserClass, EndPointCallback<Object> listener) {
        super(params, parserClass, listener);
        setSiteId(siteId);
    }

    public void setSiteId(String siteId) {
        // Null or empty ids are ignored, leaving the previous siteId in place.
        if (siteId != null && !TextUtils.isEmpty(siteId))
            this.siteId = siteId;
    }

    @Override
    public EndPointRequest<Object> createRequest() {
        // Example: siteId "s1" gives configHost() followed by "/s1/config.json".
        return new EndPointRequest<>(
                HttpMethod.GET,
                AdEndPoint.configHost() + "/" + siteId + "/config.json",
                new ResponseCallback<Object>() {
                    @Override
                    public void onSuccess(String endpoint, String message, Object object) {
                        if (BlocklistConfigRequest.this.getListener() != null) {
                            BlocklistConfigRequest.this.getListener().onResult(RequestStatus.SUCCESS, endpoint, object);
                        }
                    }

                    @Override
                    public void onFailure(String endpoint, int code, String message) {
                        RequestStatus status = RequestStatus.FAILURE;
                        if (code == 403) {
                            status = RequestStatus.FAILURE_AND_STOP;
                            ErrorLogger.warn("Warning: AdSentry SDK is Inactive OR Arrived at Impressions Quota");
                        } else {
                            BlocklistConfigRequest.this.reportError("Blocklist", "ge_bl_exist", code, message);
                        }
                        if (BlocklistConfigRequest.this.getListener() != null) {
                            // On failure the listener gets text with the code and message where
                            // the endpoint would be, and a null result.
                            BlocklistConfigRequest.this.getListener().onResult(status, "\nError Code: " + code + ", message: " + message, null);
                        }
                    }
                }
        );
    }

    @Override
    public boolean isCacheable() {
        // Marks responses as cacheable for the base endpoint.
        return true;
    }

    @Override
    public Class<Object> getResponseClass() {
        return null;
    }

    @Override
    public Function1<String, Object> getParser() {
        return null;
    }
}
