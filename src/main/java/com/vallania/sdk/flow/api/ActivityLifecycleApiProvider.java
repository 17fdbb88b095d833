/*
 * Answers the "finish" API call by closing the Activity stored under "activity" in the component
 * context. Every other method name is ignored.
 */
package com.vallania.sdk.flow.api;

import android.app.Activity;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ComponentMessage;

public class ActivityLifecycleApiProvider implements ApiProvider{

    @Override
    public final void execute( String method,  Object data, ComponentMessage message,
                                 ComponentContext context, boolean priorExecution, ApiResultCallback callback)  {
        if ("finish".equals(method)) {
            try {
                // A missing activity is skipped. A value of another type throws
                // ClassCastException, which is caught and logged.
                Activity activity = (Activity) context.get("activity");
                if (activity != null) {
                    activity.finish();
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ActivityLifecycleApiProvider] finishAdActivity failed: " + e);
            }
        }
    }
}
