package com.vallania.sdk.flow.api;

import android.view.View;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ComponentMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One ad's viewability measurement session. Stand-in: the Open Measurement library is not served
 * to this build, so the session keeps its state and the events it would report
 * (init, registerAdView, pause, resume, click, skip, setMuteState, finish) and logs them.
 */
public class OMSDKApiProvider implements ApiProvider {

    public AdResponse adResponse;
    public WeakReference<View> adView;
    public boolean started;
    public boolean finished;
    public boolean muted;
    public final List<String> events = new ArrayList<>();

    @Override
    public synchronized void execute(String method, Object data, ComponentMessage message, ComponentContext context,
                                     boolean priorExecution, ApiResultCallback callback) {
        if (finished || method == null) {
            return;
        }
        switch (method) {
            case "init":
                if (data instanceof AdResponse) {
                    adResponse = (AdResponse) data;
                }
                break;
            case "registerAdView":
                if (data instanceof View) {
                    adView = new WeakReference<>((View) data);
                    started = true;
                }
                break;
            case "setMuteState":
                muted = Boolean.TRUE.equals(data);
                break;
            case "finish":
                finished = true;
                break;
            default:
                break;
        }
        events.add(method);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [OMSDK] " + method);
        if (callback != null) {
            callback.onResult(method);
        }
    }
}
