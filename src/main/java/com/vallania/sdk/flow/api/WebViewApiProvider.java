/*
 * Creates and destroys the end card's AdViewController for one context. preload posts the creation
 * to the main executor and stores a "view_control_pending" token until it runs. That token stops
 * repeated preloads from building a second controller, and lets a destroy issued earlier cancel
 * the creation. The controller uses the context's "activity" when it is a Context, otherwise the
 * application context.
 */
package com.vallania.sdk.flow.api;

import android.content.Context;

import com.vallania.sdk.base.common.AppContextProvider;
import com.vallania.sdk.base.common.banner.WebViewComponentListener;
import com.vallania.sdk.base.common.executor.MainExecutorHolder;
import com.vallania.sdk.base.common.view.AdViewController;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ComponentMessage;

import java.util.Map;

/**
 * The end card's web view (context key "view_control"). "preload" loads the end card described
 * by the context's "webViewParams" (urlParams, mraidParams, listenerParams) out of sight; "get"
 * answers the controller; "destroy" destroys it.
 */
public class WebViewApiProvider implements ApiProvider {

    @Override
    public void execute(String method, Object data, ComponentMessage message, ComponentContext context,
                        boolean priorExecution, ApiResultCallback callback) {
        // With no context or method, nothing happens, not even the callback.
        if (context == null || method == null) {
            return;
        }
        switch (method) {
            case "preload":
                Object params = context.get("webViewParams");
                if (params instanceof Map && context.get("view_control") == null
                        && context.get("view_control_pending") == null) {
                    Map map = (Map) params;
                    // A fresh object for each preload: the posted task goes ahead only if this
                    // exact token is still stored, compared by identity.
                    Object pending = new Object();
                    context.put("view_control_pending", pending);
                    MainExecutorHolder.INSTANCE.execute(() -> {
                        if (context.get("view_control_pending") != pending) {
                            return;
                        }
                        context.remove("view_control_pending");
                        Object activity = context.get("activity");
                        Context viewContext = activity instanceof Context ? (Context) activity
                                : AppContextProvider.getInstance().getContext();
                        AdViewController controller = new AdViewController(viewContext,
                                (WebViewComponentListener) map.get("listenerParams"));
                        context.put("view_control", controller);
                        // The MRAID flag is true only for an Integer 1 in "mraidParams".
                        controller.load((String) map.get("urlParams"), Integer.valueOf(1).equals(map.get("mraidParams")));
                    });
                }
                break;
            case "destroy":
                Object controller = context.get("view_control");
                // Removing the pending token as well means a preload still waiting on the main
                // thread finds no token and gives up.
                context.remove("view_control");
                context.remove("view_control_pending");
                if (controller instanceof AdViewController) {
                    MainExecutorHolder.INSTANCE.execute(((AdViewController) controller)::destroy);
                }
                break;
            default:
                break;
        }
        // Answers whatever controller is stored at this moment, so right after a first preload the
        // result is null unless the posted task has already run.
        if (callback != null) {
            callback.onResult(context.get("view_control"));
        }
    }
}
