/*
 * Builds and runs one ad request. start reports the start to the callback, makes the URL and
 * protobuf body on the calling thread, and posts them on a ThreadPool worker. The worker parses
 * the answer as an AdResponse2 and returns to the main thread. There the optional event reporter
 * gets the outcome and elapsed time, and the callback gets either onRequestError or, after
 * eventSender.onReady, handleResponse. eventSender and eventReporter are read when the answer is
 * handled, not when start runs.
 */
package com.dalmeria.sdk.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.dalmeria.sdk.bid.AdFormat2;
import com.dalmeria.sdk.bid.AdRequest;
import com.dalmeria.sdk.bid.AdResponse2;
import com.dalmeria.sdk.core.AdExecutor;
import com.dalmeria.sdk.report.AdEventReporter;
import com.dalmeria.sdk.request.RequestQueue;
import com.dalmeria.sdk.thread.MainHandler;
import com.dalmeria.sdk.thread.ThreadPool;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Map;

/**
 * One ad request: the placement and format go to the ad server as a ReportEnvelope, the answer
 * comes back as an AdResponse2. The server's address is the setting "dalmeria.ad.url" (a system
 * property), else DEFAULT_URL.
 */
public final class NetRequest {
    public static final String DEFAULT_URL = "https://ads.dalmeria.example/v1/ad";

    public final Context context;
    public final String placementId;
    public final AdFormat2 adType;
    public final String requestId;
    public final Object requestOptions;
    public final AdExecutor executor;
    public final long timeoutMs;
    public final NetRequestCallback callback;
    public RequestQueue eventSender;
    public AdEventReporter eventReporter;

    public NetRequest(Context context, String placementId, AdFormat2 adType, String requestId, Object requestOptions,
                      AdExecutor executor, long timeoutMs, NetRequestCallback callback) {
        this.context = context;
        this.placementId = placementId;
        this.adType = adType;
        this.requestId = requestId;
        this.requestOptions = requestOptions;
        this.executor = executor;
        this.timeoutMs = timeoutMs;
        this.callback = callback;
    }

    public void setEventSender(RequestQueue eventSender) {
        this.eventSender = eventSender;
    }

    public void setEventReporter(AdEventReporter eventReporter) {
        this.eventReporter = eventReporter;
    }

    /**
     * The server's address, with the request options that are a map of strings as query
     * parameters.
     */
    public String url() {
        Uri.Builder url = Uri.parse(System.getProperty("dalmeria.ad.url", DEFAULT_URL)).buildUpon();
        // Options that are not a Map add nothing; each map entry becomes one query parameter
        // through String.valueOf, so {"slot": 3} adds slot=3 and a null value adds the text null.
        if (requestOptions instanceof Map) {
            for (Map.Entry<?, ?> option : ((Map<?, ?>) requestOptions).entrySet()) {
                url.appendQueryParameter(String.valueOf(option.getKey()), String.valueOf(option.getValue()));
            }
        }
        return url.build().toString();
    }

    public byte[] body() {
        AdRequest request = new AdRequest();
        request.placementId = placementId == null ? "" : placementId;
        request.requestId = requestId == null ? "" : requestId;
        request.format = adType.getNumber();
        request.adType = adType.getNumber();
        request.bundleId = context.getPackageName();
        try {
            // If the package lookup throws, appVersion keeps whatever AdRequest starts it with,
            // and the request still goes out.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            request.appVersion = info.versionName == null ? "" : info.versionName;
        } catch (Exception ignored) {
        }
        request.width = context.getResources().getDisplayMetrics().widthPixels;
        request.height = context.getResources().getDisplayMetrics().heightPixels;
        return request.build().toByteArray();
    }

    public void start() {
        // ensureInit runs on the calling thread before anything is posted, because the worker
        // later posts through MainHandler.handler.
        MainHandler.ensureInit();
        // The start time is taken before onRequestStart and before the URL and body are built, so
        // elapsed includes that work, not only the network time.
        final long start = System.currentTimeMillis();
        // The callback hears of the start synchronously, on the thread that called start.
        callback.onRequestStart(this);
        final String url = url();
        final byte[] body = body();
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AdResponse2 response = null;
                ApiException error = null;
                try {
                    // The timeout has a floor of 1000 ms and applies to connect and to read
                    // separately: a timeoutMs of 300 becomes 1000, while 5000 stays 5000.
                    byte[] answer = Http.post(url, body, (int) Math.max(1000, timeoutMs));
                    response = AdResponse2.parser.parseFrom(answer);
                } catch (ApiException e) {
                    error = e;
                } catch (InvalidProtocolBufferException e) {
                    // An answer that does not parse as AdResponse2 becomes code 800.
                    error = new ApiException(800, String.valueOf(e.getMessage()));
                }
                final AdResponse2 result = response;
                final ApiException failure = error;
                final int elapsed = (int) (System.currentTimeMillis() - start);
                MainHandler.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (eventReporter != null) {
                            // A success is reported as code 200 with an empty message.
                            eventReporter.reportEvent(failure == null, failure == null ? 200 : failure.code,
                                    failure == null ? "" : failure.getMessage(), 1, elapsed);
                        }
                        if (failure != null) {
                            // On failure eventSender is not told and handleResponse is not called.
                            callback.onRequestError(System.currentTimeMillis(), failure);
                            return;
                        }
                        // The network answered, so events queued while it did not can go now.
                        if (eventSender != null) {
                            eventSender.onReady();
                        }
                        // The time passed is when the answer is handled on the main thread, not
                        // when it arrived.
                        callback.handleResponse(System.currentTimeMillis(), NetRequest.this, result);
                    }
                });
            }
        });
    }
}
