package com.solrivia.mobile.legacy.rendering.networking.tracking;

import com.solrivia.ktx.ServerSettingKt;
import com.solrivia.mobile.legacy.rendering.networking.BaseNetworkTask;
import com.solrivia.mobile.legacy.rendering.networking.ResponseHandler;

/** The renderer's tracking calls. */
public class ServerConnection {

    /** Where Solrivia events (SDK logs, bid and latency logs) go: the stats server. */
    static final String SOLRIVIA_EVENT_URL = "https://rotator.sdk-stats.example/sdk/v4/event";

    private ServerConnection() {
    }

    /** A GET whose answer nobody reads: win notices, billing and tracking URLs. */
    public static void fireAndForget(String url) {
        BaseNetworkTask.execute(url, null, null);
    }

    /** POSTs a Solrivia event (JSON) to the stats server. */
    public static void fireSolriviaEvent(String json, ResponseHandler handler) {
        BaseNetworkTask.execute(ServerSettingKt.withServerSetting(SOLRIVIA_EVENT_URL), json, handler);
    }
}
