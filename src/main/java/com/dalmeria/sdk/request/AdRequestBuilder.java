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
import com.dalmeria.sdk.proto.LazyString;
import com.dalmeria.sdk.proto.ValidationHelper;

/**
 * Maps ad state onto the report request builder; every string field is written as "" instead of
 * null, and each assignment is followed by onChanged().
 */
public abstract class AdRequestBuilder {
    public static AdRequest buildRequest(Ad ad) {
        AbstractAd ad2 = (AbstractAd) ad;
        AdBaseParams adBaseParams = ad2.eventLog;
        AdRequest2 adRequest2 = ad2.adData;
        View view = ad2.container;
        // A missing container yields AdSize.EMPTY, so the request still gets a width and height.
        return buildRequest(adBaseParams, adRequest2, view == null ? AdSize.EMPTY : new AdSize(view.getWidth(), ad2.container.getHeight()));
    }

    /**
     * A null adRequest2 leaves the request-specific fields at their defaults; a null adSize leaves
     * width and height unset.
     */
    public static AdRequest buildRequest(AdBaseParams adBaseParams, AdRequest2 adRequest2, AdSize adSize) {
        AdRequest buildBaseRequest = buildBaseRequest(adBaseParams);
        if (adRequest2 != null) {
            String bundleId = adRequest2.getBundleId();
            if (bundleId == null) {
                bundleId = "";
            }
            buildBaseRequest.bundleId = bundleId;
            buildBaseRequest.onChanged();
            String requestId = adRequest2.requestId;
            // The field can hold a LazyString; it is decoded as UTF-8 once and written back so
            // later reads get the String.
            if (!(requestId instanceof String)) {
                requestId = ((LazyString) (Object) requestId).toStringUtf8();
                adRequest2.requestId = requestId;
            }
            buildBaseRequest.requestId = requestId == null ? "" : requestId;
            buildBaseRequest.onChanged();
            String impressionId = adRequest2.impressionId;
            if (!(impressionId instanceof String)) {
                impressionId = ((LazyString) (Object) impressionId).toStringUtf8();
                adRequest2.impressionId = impressionId;
            }
            buildBaseRequest.impressionId = impressionId == null ? "" : impressionId;
            buildBaseRequest.onChanged();
            String appVersion = adRequest2.appVersion;
            if (!(appVersion instanceof String)) {
                appVersion = ((LazyString) (Object) appVersion).toStringUtf8();
                adRequest2.appVersion = appVersion;
            }
            buildBaseRequest.appVersion = appVersion == null ? "" : appVersion;
            buildBaseRequest.onChanged();
            String userId = adRequest2.getUserId();
            if (userId == null) {
                userId = "";
            }
            buildBaseRequest.userId = userId;
            buildBaseRequest.onChanged();
            String publisherId = adRequest2.getPublisherId();
            buildBaseRequest.publisherId = publisherId != null ? publisherId : "";
            buildBaseRequest.onChanged();
            buildBaseRequest.timeout = adRequest2.timeout;
            buildBaseRequest.onChanged();
            // getAdType() and getImpType() are dereferenced, so a null from either throws here.
            buildBaseRequest.adType = adRequest2.getAdType().getNumber();
            buildBaseRequest.onChanged();
            buildBaseRequest.impType = adRequest2.getImpType().getNumber();
            buildBaseRequest.onChanged();
            buildBaseRequest.pubId = adRequest2.pubId;
            buildBaseRequest.onChanged();
            String nonce = adRequest2.nonce;
            if (!(nonce instanceof String)) {
                nonce = ((LazyString) (Object) nonce).toStringUtf8();
                adRequest2.nonce = nonce;
            }
            buildBaseRequest.nonce = nonce != null ? nonce : "";
            buildBaseRequest.onChanged();
            buildBaseRequest.priority = adRequest2.priority;
            buildBaseRequest.onChanged();
        }
        if (adSize != null) {
            buildBaseRequest.width = adSize.width;
            buildBaseRequest.onChanged();
            buildBaseRequest.height = adSize.height;
            buildBaseRequest.onChanged();
        }
        return buildBaseRequest;
    }

    /**
     * Builds the fields shared by every report. adBaseParams and its format must be non-null.
     */
    public static AdRequest buildBaseRequest(AdBaseParams adBaseParams) {
        AdRequest builder = ReportEnvelope.DEFAULT.newBuilder();
        String adUnitId = adBaseParams.adUnitId;
        if (adUnitId == null) {
            adUnitId = "";
        }
        builder.adUnitId = adUnitId;
        builder.onChanged();
        String placementId = adBaseParams.placementId;
        if (placementId == null) {
            placementId = "";
        }
        builder.placementId = placementId;
        builder.onChanged();
        int format = adBaseParams.format.getNumber();
        builder.format = format;
        builder.onChanged();
        builder.startTime = adBaseParams.getTimestamp("start");
        builder.onChanged();
        MediationInfo mediationInfo = adBaseParams.mediationInfo;
        if (mediationInfo != null) {
            MediationInfoBuilder mediationBuilder = MediationResult.DEFAULT.newBuilder();
            String mediationName = mediationInfo.getMediationName();
            if (mediationName == null) {
                mediationName = "";
            }
            mediationBuilder.mediationName = mediationName;
            mediationBuilder.onChanged();
            String mediationVersion = mediationInfo.getMediationVersion();
            if (mediationVersion == null) {
                mediationVersion = "";
            }
            mediationBuilder.mediationVersion = mediationVersion;
            mediationBuilder.onChanged();
            String adapterVersion = mediationInfo.getAdapterVersion();
            mediationBuilder.adapterVersion = adapterVersion != null ? adapterVersion : "";
            mediationBuilder.onChanged();
            // A partial mediation result that fails isInitialized() is rejected with an exception
            // instead of being attached.
            MediationResult mediationResult = mediationBuilder.buildPartial();
            if (mediationResult.isInitialized()) {
                builder.mediation = mediationResult;
                builder.onChanged();
            } else {
                throw ValidationHelper.newUninitializedException(mediationResult);
            }
        }
        return builder;
    }
}
