/*
 * Runs one ad load. startRequest sends a NetRequest with this loader as its callback and, when the
 * config gives a positive timeout, posts a LoadTimeoutTask to the main handler. The network
 * callbacks stamp timing events on the shared loadState and pass each outcome to failLoad,
 * onAdFilledError or the subclass's buildError, and these report through eventTracker and tell the
 * AdHandler listener. The "load_timeout" event is the common gate: once LoadTimeoutTask marks it,
 * the callbacks and outcome methods return without reporting or notifying. The three outcome
 * methods cancel any pending timeout task before that check.
 */
package com.dalmeria.sdk.load;

import android.content.Context;

import com.dalmeria.sdk.AdError;
import com.dalmeria.sdk.auction.AbstractAd;
import com.dalmeria.sdk.auction.Ad;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.proto.AdRequestBuilder;
import com.dalmeria.sdk.proto.AdRequestEvent;
import com.dalmeria.sdk.bid.AdResponse2;
import com.dalmeria.sdk.bid.AdResponseBuilder2;
import com.dalmeria.sdk.proto.AdResponse;
import com.dalmeria.sdk.bid.EventType;
import com.dalmeria.sdk.bid.LoadConfig;
import com.dalmeria.sdk.bid.ReportEnvelope;
import com.dalmeria.sdk.bid.ReportType;
import com.dalmeria.sdk.bid.SdkConfig;
import com.dalmeria.sdk.config.AdConfigStore;
import com.dalmeria.sdk.core.AdExecutor;
import com.dalmeria.sdk.net.ApiException;
import com.dalmeria.sdk.http.ResponseCodeException;
import com.dalmeria.sdk.net.NetRequest;
import com.dalmeria.sdk.net.NetRequestCallback;
import com.dalmeria.sdk.thread.MainHandler;
import com.dalmeria.sdk.media.MediaDownloader;
import com.google.protobuf.Message;
import com.google.protobuf.UninitializedMessageException;
import com.dalmeria.sdk.report.AdEventReporter;
import static com.dalmeria.sdk.request.AdRequestBuilder.buildRequest;
import com.dalmeria.sdk.request.RequestQueue;
import com.dalmeria.sdk.touch.ActivityTracker;

public abstract class AdLoader
    implements NetRequestCallback {
  public final AdHandler listener;
  public final int loadTimeout;
  /**
   * Non-null only while a timeout is posted; each outcome method and LoadTimeoutTask.run set it
   * back to null.
   */
  public LoadTimeoutTask timeoutTask;
  public final AdBaseParams loadState;
  public final Context context;
  public final AdEventReporter eventTracker;
  public final AdExecutor adUnitConfig;
  public final RequestQueue eventSender;
  public final long timeoutMillis;
  public final AdConfigStore adConfig;
  public final MediaDownloader requestParams;

  public AdLoader(Context context, AdConfigStore adConfig, RequestQueue eventSender, AdEventReporter eventTracker, MediaDownloader requestParams, AdExecutor adUnitConfig, long timeoutMillis, AdBaseParams loadState, AdHandler listener) {
    this.context = context;
    this.adConfig = adConfig;
    this.eventSender = eventSender;
    this.eventTracker = eventTracker;
    this.requestParams = requestParams;
    this.adUnitConfig = adUnitConfig;
    this.timeoutMillis = timeoutMillis;
    this.loadState = loadState;
    this.listener = listener;
    ActivityTracker.register(context);

    SdkConfig configResponse = adUnitConfig.configManager.getConfig();
    // A config without a load section gives null and so timeout 0, while a section flagged present
    // but with a null field falls back to DEFAULT_INSTANCE. Zero or negative values become 0,
    // meaning no timer: -5 gives 0 and 3000 gives a 3000 ms delay.
    LoadConfig loadConfig = (configResponse.hasLoadConfig() ? (configResponse.loadConfig != null ? configResponse.loadConfig : LoadConfig.DEFAULT_INSTANCE) : null);
    int timeout = loadConfig != null ? loadConfig.timeout : 0;
    this.loadTimeout = timeout > 0 ? timeout : 0;
  }

  @Override
  public final void onRequestStart(NetRequest adRequest) {
    // Once the timeout has fired, a late start is not stamped.
    if (this.loadState.hasEvent("load_timeout")) {
      return;
    }
    this.loadState.markEvent("net_req_start", true);
  }

  public abstract Ad currentAd();

  /**
   * The request starts before the timer is posted; LoadTimeoutTask later reads net_req_end to tell
   * a request timeout from a response timeout.
   */
  public final void startRequest() {
    NetRequest netReq = new NetRequest(this.context, loadState.placementId, loadState.adType, loadState.requestId, loadState.requestOptions, this.adUnitConfig, this.timeoutMillis, this);
    netReq.setEventSender(this.eventSender);
    netReq.setEventReporter(this.eventTracker);
    netReq.start();

    if (loadTimeout > 0) {
      timeoutTask = new LoadTimeoutTask(this);
      MainHandler.handler.postDelayed(timeoutTask, loadTimeout);
    }
  }

  @Override
  public final void handleResponse(long time, NetRequest adRequest, Message message) {
    AdResponse2 resp = (AdResponse2) message;
    if (this.loadState.hasEvent("load_timeout")) {
      return;
    }

    AdError error;
    // Only code 1 can fill. The first listed group keeps the server's code and message, the second
    // collapses to SERVER_ERROR, and any other code becomes UNKNOWN_ERROR.
    switch (resp.code) {
      case 1:
        AdRequest2 adData = null;
        // Without an extra, adData stays null and ends as NO_RESPONSE below; an extra flagged
        // present but null becomes defaultInstance and goes on to the ad-type check.
        if (resp.hasExtra()) {
          adData = resp.extra;
          if (adData == null) adData = AdRequest2.defaultInstance;
        }

        if (!this.loadState.hasEvent("load_timeout")) {
          // With net_req_end marked successful, a timeout that fires later is reported by
          // LoadTimeoutTask as a response timeout unless ad_filled has been marked.
          this.loadState.markEvent("net_req_end", true);
          ReportEnvelope envelope = buildRequest(this.loadState, adData, null).build();
          AdRequestBuilder builder = AdRequestEvent.DEFAULT_INSTANCE.newBuilder();
          builder.eventCode = 1;
          // Each cost is the gap between two loadState events, cast to int: with start 0,
          // net_req_start 40 and net_req_end 240, parseCost is 240, loadCost 40 and netReqCost
          // 200.
          builder.parseCost = (int) this.loadState.getDuration("start", "net_req_end");
          builder.loadCost = (int) this.loadState.getDuration("start", "net_req_start");
          builder.netReqCost = (int) this.loadState.getDuration("net_req_start", "net_req_end");
          AdRequestEvent report = builder.build();
          if (!report.isInitialized()) {
            throw new UninitializedMessageException(report);
          }
          this.eventTracker.sendEvent(envelope, ReportType.AD_REQUEST, report);
        }

        // Checks run in order: no data, then an ad type other than the one requested, then
        // buildError; a null from buildError reports nothing here.
        if (adData == null) {
          onAdFilledError(null, null, AdError.NO_RESPONSE);
        } else if (adData.getAdType() != this.loadState.adType) {
          onAdFilledError(null, adData, AdError.AD_TYPE_MISMATCH);
        } else {
          if ((error = buildError(adData, resp.timestamp)) != null) {
            onAdFilledError(null, adData, error);
          }
        }
        break;
      case 2:
        failLoad(AdError.CANCELLED);
        break;
      case 100:
      case 101:
      case 102:
      case 103:
      case 110:
      case 111:
      case 112:
        failLoad(new AdError(resp.code, resp.getMessage()));
        break;
      case 104:
      case 105:
      case 130:
      case 131:
      case 132:
      case 133:
        failLoad(AdError.SERVER_ERROR);
        break;
      default:
        failLoad(AdError.UNKNOWN_ERROR);
    }

  }

  @Override
  public final void onRequestError(long time, ApiException exception) {
    String msg;
    String errMsg;
    int errCode;
    if (!this.loadState.hasEvent("load_timeout")) {
      msg = "No ad fill";
      // Codes 701 and 702 are tested before the ResponseCodeException check, so such an exception
      // with either code still maps to 20030, while any other ResponseCodeException, say code 503,
      // maps to 20031 before the 700, 800 and 900 tests. Only code 900 replaces the "No ad fill"
      // message.
      if (exception.code == 701 || exception.code == 702) {
        errCode = 20030;
        errMsg = "net timeout, " + exception.getMessage();
      } else if (exception instanceof ResponseCodeException) {
        errCode = 20031;
        errMsg = "invalid response code, net_code=" + exception.code + ", net_msg" + exception.getMessage();
      } else if (exception.code == 700) {
        errCode = 20032;
        errMsg = "net connectivity error, message=" + exception.getMessage();
      } else if (exception.code == 800) {
        errCode = 20033;
        errMsg = "response parse error, " + exception.getMessage();
      } else if (exception.code == 900) {
        errCode = 20035;
        msg = "Load failed because of coppa restriction";
        errMsg = exception.getMessage();
      } else {
        errCode = 20034;
        errMsg = "common net error, net_code" + exception.code + ", net_msg" + exception.getMessage();
      }

      failLoad(new AdError(errCode, msg, errMsg));
    }
  }

  /**
   * Request-phase failure: cancels the timer, stops if the timeout already fired, marks
   * net_req_end as failed, reports through reportAdRequest and only then calls the listener.
   */
  public final void failLoad(AdError error) {
    if (timeoutTask != null) {
      MainHandler.handler.removeCallbacks(timeoutTask);
      timeoutTask = null;
    }

    if (this.loadState.hasEvent("load_timeout")) {
      return;
    }
    this.loadState.markEvent("net_req_end", false);
    this.eventTracker.reportAdRequest(this.loadState, error);
    this.listener.onAdLoadError(error);
  }

  /**
   * Response-phase failure: like failLoad but marks ad_filled as failed and reports through
   * reportAdResponse; ad and bid may be null, as handleResponse passes them.
   */
  public final void onAdFilledError(Ad ad, AdRequest2 bid, AdError error) {
    if (timeoutTask != null) {
      MainHandler.handler.removeCallbacks(timeoutTask);
      timeoutTask = null;
    }

    if (loadState.hasEvent("load_timeout")) {
      return;
    }
    loadState.markEvent("ad_filled", false);
    eventTracker.reportAdResponse(loadState, ad, bid, error);
    listener.onAdLoadError(error);
  }

  /**
   * The ad must be an AbstractAd, because its own eventLog supplies the ad_filled time for the
   * queued AD_RESPONSE event. onAdLoaded is called last, after both reports.
   */
  public final void onAdFilled(Ad ad) {
    if (this.timeoutTask != null) {
      MainHandler.handler.removeCallbacks(this.timeoutTask);
      this.timeoutTask = null;
    }

    if (this.loadState.hasEvent("load_timeout")) {
      return;
    }
    this.loadState.markEvent("ad_filled", true);
    this.eventSender.enqueueEvent(ad, EventType.AD_RESPONSE, ((AbstractAd) ad).eventLog.getEventTime("ad_filled"));
    AdResponseBuilder2 builder = AdEventReporter.buildResponse(this.loadState, ad);
    builder.eventCode = 1;
    ReportEnvelope envelope = buildRequest(ad).build();
    AdResponse report = builder.build();
    if (!report.isInitialized()) {
      throw new UninitializedMessageException(report);
    }
    this.eventTracker.sendEvent(envelope, ReportType.AD_RESPONSE_CALLBACK, report);
    this.listener.onAdLoaded(ad);
  }

  /**
   * Receives the bid from a code-1 response and that response's timestamp; a non-null result
   * rejects the fill through onAdFilledError with the bid.
   */
  public abstract AdError buildError(AdRequest2 adRequest, long timestamp);
}
