package com.dalmeria.sdk.core;

import com.dalmeria.sdk.auction.AdEventSink;
import com.dalmeria.sdk.net.ApiException;
import com.dalmeria.sdk.net.Http;
import com.dalmeria.sdk.thread.ThreadPool;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;

/**
 * Posts reports or events to their server on a pool thread and hands the parsed answer, or the
 * failure, to the sender. The address is the setting named by urlSetting (a system property), else
 * the default given.
 */
public final class RequestClient {
    public static final String DEFAULT_REPORT_URL = "https://log.dalmeria.example/v1/report";
    public static final String DEFAULT_EVENT_URL = "https://log.dalmeria.example/v1/event";

    public final String urlSetting;
    public final String defaultUrl;
    public final Parser<? extends Message> responseParser;

    public RequestClient(String urlSetting, String defaultUrl, Parser<? extends Message> responseParser) {
        this.urlSetting = urlSetting;
        this.defaultUrl = defaultUrl;
        this.responseParser = responseParser;
    }

    /**
     * The client of the report server, answering with ReportEvent.
     */
    public static RequestClient forReports() {
        return new RequestClient("dalmeria.report.url", DEFAULT_REPORT_URL, com.dalmeria.sdk.proto.ReportEvent.parser());
    }

    /**
     * The client of the event server, answering with EventResponse.
     */
    public static RequestClient forEvents() {
        return new RequestClient("dalmeria.event.url", DEFAULT_EVENT_URL, com.dalmeria.sdk.bid.EventResponse.parser());
    }

    public String url() {
        return System.getProperty(urlSetting, defaultUrl);
    }

    public void send(final Message request, final Object tag, final AdEventSink callback) {
        final String url = url();
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Message response;
                try {
                    response = responseParser.parseFrom(Http.post(url, request.toByteArray(), 15000));
                } catch (ApiException e) {
                    callback.reportBid(request, tag, e);
                    return;
                } catch (InvalidProtocolBufferException e) {
                    callback.reportBid(request, tag, new ApiException(800, String.valueOf(e.getMessage())));
                    return;
                }
                callback.reportEvent(request, response, tag);
            }
        });
    }
}
