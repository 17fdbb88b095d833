package com.applovin.mediation.topon;

import android.content.Context;
import android.os.Bundle;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.mediation.topon.common.SdkManager;
import com.applovin.sdk.AppLovinSdk;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Does AppLovin MAX's part for the tests: creates the adapter by class name with the SDK, hands it
 * parameters as MAX does, and records what the adapter reports to MAX's listeners.
 */
final class MaxHost
{
    static final String ADAPTER_CLASS = "com.applovin.mediation.topon.TopOnMediationAdapter";

    private MaxHost()
    {
    }

    static MediationAdapterBase createAdapter() throws Exception
    {
        AppLovinSdk sdk = AppLovinSdk.getInstance(RuntimeEnvironment.getApplication());
        return (MediationAdapterBase) Class.forName(ADAPTER_CLASS).getConstructor(AppLovinSdk.class).newInstance(sdk);
    }

    /** A new process, as far as the adapter's once-per-process init goes. */
    static void newProcess() throws Exception
    {
        Field field = TopOnMediationAdapter.class.getDeclaredField("sdkInitialized");
        field.setAccessible(true);
        ((AtomicBoolean) field.get(null)).set(false);
    }

    /** Initialises the adapter as MAX does, and returns the status and message it completed with. */
    static String initialize(MaxAdapter adapter, String appId, Boolean consent)
    {
        Bundle server = new Bundle();
        server.putString("app_id", appId);
        Map<String, Object> values = new HashMap<>();
        values.put("getServerParameters", server);
        values.put("hasUserConsent", consent);
        List<String> completion = new ArrayList<>();
        adapter.initialize(parameters(MaxAdapterInitializationParameters.class, values), null, (status, message) -> completion.add(status + " " + message));
        return String.join(",", completion);
    }

    /** The parameters of one load: the MAX ad unit, the placement of its waterfall line, the app's local extras. */
    static MaxAdapterResponseParameters load(String adUnitId, String thirdPartyPlacementId, Map<String, Object> localExtras)
    {
        return load(adUnitId, thirdPartyPlacementId, localExtras, null);
    }

    /** The same, with the ad unit's server parameters (a rewarded unit's "amount" and "currency"). */
    static MaxAdapterResponseParameters load(String adUnitId, String thirdPartyPlacementId, Map<String, Object> localExtras, Bundle server)
    {
        Map<String, Object> values = new HashMap<>();
        values.put("getServerParameters", server);
        values.put("getAdUnitId", adUnitId);
        values.put("getThirdPartyAdPlacementId", thirdPartyPlacementId);
        values.put("getLocalExtraParameters", localExtras);
        return parameters(MaxAdapterResponseParameters.class, values);
    }

    static Map<String, Object> ecpm(double ecpm)
    {
        Map<String, Object> extras = new HashMap<>();
        extras.put("ecpm", ecpm);
        return extras;
    }

    /** Stores the load strategy of an ad unit where SdkManager reads it. */
    static void settings(String adUnitId, String json)
    {
        RuntimeEnvironment.getApplication().getSharedPreferences(SdkManager.SETTINGS, Context.MODE_PRIVATE).edit().putString(adUnitId, json).commit();
    }

    static String settings(String adUnitId)
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences(SdkManager.SETTINGS, Context.MODE_PRIVATE).getString(adUnitId, null);
    }

    private static <T> T parameters(Class<T> type, Map<String, Object> values)
    {
        Map<String, Object> all = new HashMap<>(values);
        all.putIfAbsent("getLocalExtraParameters", Collections.emptyMap());
        return type.cast(Proxy.newProxyInstance(MaxHost.class.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : method.getReturnType() == long.class ? 0L : all.get(method.getName())));
    }

    /** A MAX listener of any kind that records each call, a failure with its message. */
    static final class Listener
    {
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        final List<Object> arguments = Collections.synchronizedList(new ArrayList<>());

        <T> T as(Class<T> type)
        {
            return type.cast(Proxy.newProxyInstance(MaxHost.class.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class)
                {
                    return method.invoke(this, args);
                }
                Object argument = args != null ? args[0] : null;
                calls.add(method.getName() + (argument instanceof MaxAdapterError ? " " + ((MaxAdapterError) argument).getMediatedNetworkErrorMessage() : ""));
                arguments.add(argument);
                return null;
            }));
        }
    }
}
