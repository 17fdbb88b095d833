/*
 * Sends DatabaseApiProvider calls to the response cache. Only this one method with a String unit
 * id does any work; any other method or data leaves the result null. Exceptions from the cache are
 * logged and swallowed, and afterwards the callback, when given, is answered once either way.
 */
package com.vallania.sdk.flow.api;

import com.vallania.sdk.base.common.ResponseCache;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ComponentMessage;

/**
 * The response cache's upkeep. "deleteByUnitId" (data: the unit id) removes the unit's expired
 * responses and answers how many went.
 */
public class DatabaseApiProvider implements ApiProvider {

    @Override
    public void execute(String method, Object data, ComponentMessage message, ComponentContext context,
                        boolean priorExecution, ApiResultCallback callback) {
        Object result = null;
        try {
            if ("deleteByUnitId".equals(method) && data instanceof String) {
                result = ResponseCache.Companion.getInstance().deleteExpired((String) data);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [DatabaseApiProvider] " + method + " failed: " + e);
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
