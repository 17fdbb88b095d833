/*
 * Filters, schedules and retries report sends. sendEvent drops a report type that the configured
 * filter set does not allow, works out an expiry time from the AdConfig (one hour by default) and
 * posts a SendTask to MainHandler.handler. The send-result callbacks and the queue-ready callback
 * also only post BidTask, EventTask or FlushTask to that handler, so the follow-up work runs there
 * and not on the calling thread. handleFailure drops a pending request that has expired or failed
 * with code 900, and otherwise resends it until retryCount passes maxRetries. The two maps hold
 * pending requests keyed by requestId, and removeRequest clears an entry from the map chosen by
 * its fromExpired flag.
 */
package com.dalmeria.sdk.report;

import com.dalmeria.sdk.auction.AdEventSink;
import com.dalmeria.sdk.auction.QueueCallback;
import com.dalmeria.sdk.common.CodeMapper;
import com.dalmeria.sdk.config.ConfigManager;
import com.dalmeria.sdk.core.RequestClient;
import com.dalmeria.sdk.net.ApiException;
import com.google.protobuf.Message;
import com.dalmeria.sdk.message.ReportFilterSet;
import com.dalmeria.sdk.proto.AdConfig;
import com.dalmeria.sdk.bid.ReportEnvelope;
import com.dalmeria.sdk.proto.ReportEvent;
import com.dalmeria.sdk.bid.ReportType;
import com.dalmeria.sdk.bid.SdkConfig;
import com.dalmeria.sdk.thread.MainHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

/**
 * 上报基类：按配置过滤上报类型、计算请求有效期，并在主线程投递发送、重试与清理任务。
 */
public abstract class BaseReporter implements AdEventSink, QueueCallback {

    public final ConfigManager context;
    public final RequestClient requestClient;
    /**
     * Pending requests keyed by requestId. removeRequest picks retryRequests or expiredRequests
     * according to PendingRequest.fromExpired.
     */
    public final HashMap<Long, PendingRequest> retryRequests = new HashMap<>();
    public final HashMap<Long, PendingRequest> expiredRequests = new HashMap<>();

    public long startTime;

    public BaseReporter(ConfigManager context, RequestClient requestClient) {
        this.context = context;
        this.requestClient = requestClient;
        this.startTime = System.currentTimeMillis();
    }

    // ── 发送结果回调 ──────────────────────────────────────────────────────────

    @Override
    public final void reportBid(Message job, Object reason, ApiException error) {
        // reason is cast to PendingRequest, so a caller passing any other type gets a
        // ClassCastException here instead of a posted task.
        BidTask task = new BidTask(this, (PendingRequest) reason, error);
        // ensureInit runs before MainHandler.handler is used, because the handler is dereferenced
        // on the very next line.
        MainHandler.ensureInit();
        MainHandler.handler.post(task);
    }

    @Override
    public final void reportEvent(Message job, Message job2, Object reason) {
        EventTask task = new EventTask(this, (ReportEvent) job2, (PendingRequest) reason);
        MainHandler.ensureInit();
        MainHandler.handler.post(task);
    }

    // ── 队列内部处理 ─────────────────────────────────────────────────────────

    public final void handleFailure(PendingRequest pending, ApiException error) {
        // The expiry check comes first, so an expired request is dropped whatever the error was.
        // It is removed through RequestCleaner and also from the in-memory map.
        if (pending.expiresAt < System.currentTimeMillis()) {
            long id = pending.requestId;
            HashSet<Long> ids = new HashSet<>();
            ids.add(id);
            RequestCleaner.removeAll(ids);
            removeRequest(pending);
            return;
        }
        // Error code 900 drops the request at once, without spending any retries.
        if (error != null && error.code == 900) {
            long id = pending.requestId;
            HashSet<Long> ids = new HashSet<>();
            ids.add(id);
            RequestCleaner.removeAll(ids);
            removeRequest(pending);
            return;
        }
        // The count is raised before the comparison. With maxRetries 2, the first and second
        // failures trigger resends and the third removes the request.
        pending.retryCount++;
        if (pending.retryCount <= pending.maxRetries) {
            requestClient.send(pending.getRequest(), pending, this);
        } else {
            removeRequest(pending);
        }
    }

    @Override
    public final void onReady() {
        // The queue-ready signal only posts a flush task, so the flush never runs on the calling
        // thread.
        FlushTask task = new FlushTask(this);
        MainHandler.ensureInit();
        MainHandler.handler.post(task);
    }

    // ── 构建发送任务 ─────────────────────────────────────────────────────────

    public final void sendEvent(ReportEnvelope envelope, ReportType reportType, Message job) {
        // A disabled report type returns before any config is read or task is posted, so nothing
        // is queued for it.
        if (!isReportEnabled(reportType)) {
            return;
        }
        int expiryMs = 0;
        long nowMs = System.currentTimeMillis();
        SdkConfig sdkConfig = this.context.getConfig();
        AdConfig adConfig = null;
        // adConfig stays null when the SDK config has no AdConfig. In that case expiryMs stays 0
        // and the default TTL below applies.
        if (sdkConfig.hasAdConfig()) {
            adConfig = sdkConfig.adConfig;
            if (adConfig == null) {
                adConfig = AdConfig.DEFAULT_INSTANCE;
            }
        }
        if (adConfig != null) {
            expiryMs = adConfig.expiryMillis;
        }
        // 未配置有效期时默认 1 小时
        long requestTtlMs = expiryMs > 0 ? expiryMs : 1 * 60 * 60 * 1000L;
        // The task gets both its creation time and its expiry time. For example, expiryMillis
        // 30000 at now = 1,000,000 gives an expiry of 1,030,000, while 0 or a negative value gives
        // now + 3,600,000.
        SendTask task = new SendTask(this, reportType, envelope, job, nowMs, nowMs + requestTtlMs);
        MainHandler.ensureInit();
        MainHandler.handler.post(task);
    }

    // ── 内部工具 ─────────────────────────────────────────────────────────────

    public final void removeRequest(PendingRequest pending) {
        if (pending.fromExpired) {
            expiredRequests.remove(pending.requestId);
            return;
        }
        retryRequests.remove(pending.requestId);
    }

    private boolean isReportEnabled(ReportType reportType) {
        // The filter works on the integer code that CodeMapper returns for the type, not on the
        // enum itself.
        int code = CodeMapper.toCode(reportType);
        SdkConfig sdkConfig = this.context.getConfig();
        AdConfig adConfig = null;
        if (sdkConfig.hasAdConfig()) {
            adConfig = sdkConfig.adConfig;
            if (adConfig == null) {
                adConfig = AdConfig.DEFAULT_INSTANCE;
            }
        }
        ReportFilterSet reportFlags;
        boolean isEnabled;
        // With a filter set, only the codes it contains are sent. The fallback to code 100 also
        // applies when an AdConfig exists but has no filter set.
        if (adConfig != null && (reportFlags = adConfig.reportFilters) != null) {
            isEnabled = reportFlags.contains(code);
        } else {
            // 无过滤配置时只上报类型码 100
            isEnabled = code == 100;
        }
        if (!isEnabled) {
            Objects.toString(reportType);
        }
        return isEnabled;
    }

}
