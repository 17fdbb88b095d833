/*
 * Wraps the callback handed to the host with the "custom_obtain_current_ad_sessions" event. When
 * the host answers with a list of responses, it narrows them through ResponseCache.filterResponses
 * for cacheKey. It then passes the first one that passes AdResponseValidator to the wrapped
 * callback, or null if none passes.
 */
package com.vallania.sdk.flow.components;

import com.vallania.sdk.ads.banner.LogMessageBuilder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.ResponseCache;
import com.vallania.sdk.base.common.util.AdResponseValidator;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.api.ApiResultCallback;

import java.util.List;

class CurrentAdSessionsCallback implements ApiResultCallback {

        public final ApiResultCallback callback;
        /**
         * Holds the ad unit id when created by CacheVerifyComponent; it keys the filter call.
         */
        public final String cacheKey;

        public CurrentAdSessionsCallback(String cacheKey, ApiResultCallback apiResultCallback) {
            this.callback = apiResultCallback;
            this.cacheKey = cacheKey;
        }

        @Override
        public final void onResult(Object object) {
            try {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "custom_obtain_current_ad_sessions, result = " + object);
                // Any non-list answer, including null, is forwarded as null.
                if (object instanceof List) {
                    AdResponse validResponse = null;
                    List<AdResponse> batch = (List<AdResponse>) object;
                    List<AdResponse>  responses = ResponseCache.Companion.getInstance().filterResponses(this.cacheKey, batch, 3);
                    for (AdResponse response : responses) {
                        if (AdResponseValidator.isValid(response, true)) {
                            validResponse = response;
                            break;
                        }
                    }
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "custom_obtain_current_ad_sessions, validResponse = " + validResponse);
                    this.callback.onResult(validResponse);
                    return;
                }
                this.callback.onResult(null);
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("custom_obtain_current_ad_sessions, Exception = ", e));
                // An exception while filtering or validating is logged and forwarded as null, so
                // the caller still ends in its result handling.
                this.callback.onResult(null);
            }
        }
    }
