/*
 * Maps provider names to ApiProvider instances and runs "@{Provider.method()}" expressions against
 * them. It is one eagerly built singleton: the constructor registers the built-in providers, and
 * register can add or replace entries later, on any thread, because the map is concurrent. execute
 * parses the expression, finds the provider and passes it the method name with the config's
 * params, message and priorExecution flag. An unknown expression, or a provider that throws,
 * answers the callback (when there is one) with null.
 */
package com.vallania.sdk.flow.api;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.context.ComponentContext;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The API providers by name, and the calls of "@{Provider.method()}" expressions.
 */
public final class ApiRegistry {

    public static final ApiRegistry INSTANCE = new ApiRegistry();
    /**
     * Matches only the whole trimmed string: "@{Tracking.trackImpression()}" gives group 1
     * "Tracking" and group 2 "trackImpression", while arguments or inner spaces make it fail.
     */
    private static final Pattern EXPRESSION = Pattern.compile("@\\{(\\w+)\\.(\\w+)\\(\\)\\}");

    private final ConcurrentHashMap<String, ApiProvider> providers = new ConcurrentHashMap<>();

    private ApiRegistry() {
        register("ActivityLifecycle", new ActivityLifecycleApiProvider());
        register("ClickHandler", new ClickHandlerApiProvider());
        register("Database", new DatabaseApiProvider());
        register("OMSDK", new OMSDKApiProvider());
        register("Storage", new StorageApiProvider());
        register("Tracking", new TrackingApiProvider());
        register("VideoPlayer", new VideoPlayerApiProvider());
        register("WebView", new WebViewApiProvider());
    }

    public void register(String name, ApiProvider provider) {
        providers.put(name, provider);
    }

    public ApiProvider getProvider(String name) {
        // ConcurrentHashMap rejects null keys, so a null name is answered with null here.
        return name == null ? null : providers.get(name);
    }

    /**
     * Calls the provider method the expression names with the config's params as data. An
     * expression that names no provider is answered with null.
     */
    public void execute(ApiCallConfig config, ComponentContext context, ApiResultCallback callback) {
        // A null expression is matched as an empty string, which fails and ends on the unknown-api
        // path.
        Matcher matcher = EXPRESSION.matcher(config.expression == null ? "" : config.expression.trim());
        ApiProvider provider = matcher.matches() ? providers.get(matcher.group(1)) : null;
        if (provider == null) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ApiRegistry] unknown api " + config.expression);
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        try {
            provider.execute(matcher.group(2), config.params, config.message, context, config.priorExecution, callback);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "    >> [ApiRegistry] " + config.expression + " failed", e);
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }
}
