// Stand-in for the TopOn SDK (com.anythink), which is not served: a plain ad SDK with only the members
// that the TopOn MAX adapter calls. Its ads load from what they are given (see StandInSdk).
package com.anythink.core.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ATSDK {

    public static String getSDKVersionName() {
        return "stand-in";
    }

    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void initCustomMap(Map<String, Object> customMap) {
        StandInSdk.customMap = new HashMap<>(customMap);
    }

    public static void init(Context context, String appId, String appKey) {
        StandInSdk.appKey = appKey;
        StandInSdk.appId = appId;
    }

    public static void setGDPRUploadDataLevel(Context context, int level) {
        StandInSdk.gdprLevel = level;
    }
}
