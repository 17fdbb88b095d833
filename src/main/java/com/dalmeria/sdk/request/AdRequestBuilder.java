/*
 * Converts ad state into a report request builder that the request queue later builds into a
 * ReportEnvelope. buildBaseRequest fills the fields taken from the load parameters, including an
 * optional mediation sub-message. The three-argument buildRequest starts from that base and
 * overlays request-level fields and a size when those are supplied. The single-argument
 * buildRequest pulls all three inputs out of an ad and measures its container. Each call returns a
 * fresh builder; the only other state written is the decoded strings stored back into the
 * AdRequest2 fields.
 */
package com.dalmeria.sdk.request;

import android.view.View;

import com.dalmeria.sdk.bid.AdRequest;
import com.dalmeria.sdk.bid.ReportEnvelope;
import com.dalmeria.sdk.bid.MediationInfoBuilder;
import com.dalmeria.sdk.bid.MediationResult;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.MediationInfo;
import com.dalmeria.sdk.auction.Ad;
import com.dalmeria.sdk.auction.AbstractAd;
import com.dalmeria.sdk.load.AdBaseParams;
import com.dalmeria.sdk.touch.AdSize;
import com.google.protobuf.ByteString;
import com.google.protobuf.UninitializedMessageException;

/**
 * Maps ad state onto the report request builder; every string field is written as "" instead of
 * null.
 */
public abstract class AdRequestBuilder {
    public static AdRequest buildRequest(Ad ad) {
        // Casting to AbstractAd means any other Ad implementation fails with ClassCastException.
        AbstractAd ad2 = (AbstractAd) ad;
        AdBaseParams adBaseParams = ad2.eventLog;
        AdRequest2 adRequest2 = ad2.adData;
        View view = ad2.container;
        // With no container the size is AdSize.EMPTY; otherwise the container's current pixel
        // width and height are used, which Android reports as 0 before the view has been laid out.
        return buildRequest(adBaseParams, adRequest2, view == null ? AdSize.EMPTY : new AdSize(view.getWidth(), ad2.container.getHeight()));
    }

    /**
     * adBaseParams is required; adRequest2 and adSize may be null, in which case the matching
     * fields keep whatever buildBaseRequest left in the builder.
     */
    public static AdRequest buildRequest(AdBaseParams adBaseParams, AdRequest2 adRequest2, AdSize adSize) {
        AdRequest buildBaseRequest = buildBaseRequest(adBaseParams);
        if (adRequest2 != null) {
            String bundleId = adRequest2.getBundleId();
            if (bundleId == null) {
                bundleId = "";
            }
            buildBaseRequest.bundleId = bundleId;
            String requestId = adRequest2.requestId;
            // The field can hold a ByteString; it is decoded as UTF-8 once and written back so
            // later reads get the String.
            if (!(requestId instanceof String)) {
                requestId = ((ByteString) (Object) requestId).toStringUtf8();
                adRequest2.requestId = requestId;
            }
            buildBaseRequest.requestId = requestId == null ? "" : requestId;
            // impressionId, appVersion and nonce below go through the same decode-and-write-back
            // step as requestId.
            String impressionId = adRequest2.impressionId;
            if (!(impressionId instanceof String)) {
                impressionId = ((ByteString) (Object) impressionId).toStringUtf8();
                adRequest2.impressionId = impressionId;
            }
            buildBaseRequest.impressionId = impressionId == null ? "" : impressionId;
            String appVersion = adRequest2.appVersion;
            if (!(appVersion instanceof String)) {
                appVersion = ((ByteString) (Object) appVersion).toStringUtf8();
                adRequest2.appVersion = appVersion;
            }
            buildBaseRequest.appVersion = appVersion == null ? "" : appVersion;
            String userId = adRequest2.getUserId();
            if (userId == null) {
                userId = "";
            }
            buildBaseRequest.userId = userId;
            String publisherId = adRequest2.getPublisherId();
            buildBaseRequest.publisherId = publisherId != null ? publisherId : "";
            buildBaseRequest.timeout = adRequest2.timeout;
            // Enum fields are stored as their numeric wire values, not as enum objects.
            buildBaseRequest.adType = adRequest2.getAdType().getNumber();
            buildBaseRequest.impType = adRequest2.getImpType().getNumber();
            // timeout, pubId and priority are copied as-is, with no defaulting.
            buildBaseRequest.pubId = adRequest2.pubId;
            String nonce = adRequest2.nonce;
            if (!(nonce instanceof String)) {
                nonce = ((ByteString) (Object) nonce).toStringUtf8();
                adRequest2.nonce = nonce;
            }
            buildBaseRequest.nonce = nonce != null ? nonce : "";
            buildBaseRequest.priority = adRequest2.priority;
        }
        // A null size skips width and height entirely, unlike AdSize.EMPTY, which writes whatever
        // values it carries.
        if (adSize != null) {
            buildBaseRequest.width = adSize.width;
            buildBaseRequest.height = adSize.height;
        }
        return buildBaseRequest;
    }

    /**
     * adBaseParams is dereferenced without a check, so a null argument throws
     * NullPointerException.
     */
    public static AdRequest buildBaseRequest(AdBaseParams adBaseParams) {
        AdRequest builder = ReportEnvelope.DEFAULT_INSTANCE.newBuilder();
        String adUnitId = adBaseParams.adUnitId;
        if (adUnitId == null) {
            adUnitId = "";
        }
        builder.adUnitId = adUnitId;
        String placementId = adBaseParams.placementId;
        if (placementId == null) {
            placementId = "";
        }
        builder.placementId = placementId;
        // The ad type enum becomes the numeric format field.
        int format = adBaseParams.adType.getNumber();
        builder.format = format;
        // startTime is the params' recorded "start" event time, the same value enqueueAdRequest
        // uses as its event timestamp.
        builder.startTime = adBaseParams.getEventTime("start");
        MediationInfo mediationInfo = adBaseParams.mediationInfo;
        if (mediationInfo != null) {
            // The mediation sub-message is built only when mediation info exists; otherwise the
            // builder's mediation field is left unset.
            MediationInfoBuilder mediationBuilder = MediationResult.DEFAULT_INSTANCE.newBuilder();
            String mediationName = mediationInfo.getMediationName();
            if (mediationName == null) {
                mediationName = "";
            }
            mediationBuilder.mediationName = mediationName;
            String mediationVersion = mediationInfo.getMediationVersion();
            if (mediationVersion == null) {
                mediationVersion = "";
            }
            mediationBuilder.mediationVersion = mediationVersion;
            String adapterVersion = mediationInfo.getAdapterVersion();
            mediationBuilder.adapterVersion = adapterVersion != null ? adapterVersion : "";
            // buildPartial skips the required-field check, so the check is done by hand next, and
            // an incomplete message throws instead of being attached.
            MediationResult mediationResult = mediationBuilder.buildPartial();
            if (mediationResult.isInitialized()) {
                builder.mediation = mediationResult;
            } else {
                throw new UninitializedMessageException(mediationResult);
            }
        }
        return builder;
    }
}
