/*
 * Holds one ad request as a protobuf message (strings, int numbers, enum numbers, nested messages
 * and two repeated tracker lists) and turns it into the protobuf wire format. getSerializedSize
 * and writeTo walk the same fields in the same ascending field-number order, and both skip any
 * field that is at its default, so the counted size matches the bytes written. String fields may
 * hold a ByteString until first read. The getters, equals and hashCode then decode it as UTF-8 and
 * store the String back into the volatile field. Size, hash and initialization results are cached
 * in memo fields after the first call.
 */
package com.dalmeria.sdk.bid;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.GeneratedMessageV3.FieldAccessorTable;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class AdRequest2 extends GeneratedMessageV3 {
    /**
     * Shared empty request built by the no-argument constructor. getDefaultInstanceForType returns
     * it, and toBuilder gives a blank builder for it instead of merging.
     */
    public static final AdRequest2 defaultInstance;
    /**
     * Created once during class loading, right after defaultInstance.
     */
    public static final AdRequestParser parser;

    static {
        defaultInstance = new AdRequest2();
        parser = new AdRequestParser();
    }

    public int width;
    public int height;
    public int duration;
    public SizeInfo sizeInfo;
    public Filter targetingInfo;
    public int priority;
    public AdSlotSettings extra;
    public Device device;
    public App app;
    public Geo geo;
    /**
     * Written only when its raw bits are non-zero. So 0.0f is omitted, but -0.0f, whose sign bit
     * is set, is written.
     */
    public float bidFloor;
    public int timeout;
    public int pubId;
    public int count;
    public Bounds video;
    public Limit nativeAd;
    /**
     * Cache for isInitialized: -1 means not yet checked, 1 means checked and true, and 0 means
     * false.
     */
    public byte memoizedIsInitialized = -1;
    // String fields may hold a ByteString that is decoded and cached on first access
    public volatile String impressionId;
    public volatile String requestId;
    public volatile String bundleId;
    public volatile String appVersion;
    public volatile String publisherId;
    public volatile String userId;
    public volatile String slotId;
    public volatile String markup;
    public volatile String adTag;
    public volatile String clickUrl;
    /**
     * Raw enum number kept as an int, so a number with no AdFormat2 case survives a round trip.
     * getAdType maps it to a constant.
     */
    public int adType;
    public int impType;
    public volatile String creative;
    public volatile String landingUrl;
    public volatile String trackingUrl;
    public volatile String deeplink;
    /**
     * Repeated messages under field 50. Each element is cast to MessageLite when sized or written,
     * so any other element type fails with ClassCastException at that point.
     */
    public List clickTrackers;
    /**
     * Handled the same way as clickTrackers, under field 51.
     */
    public List impTrackers;
    public volatile String nonce;
    public volatile String extId;

    /**
     * Passes the builder to GeneratedMessageV3. This constructor assigns none of the string or
     * list fields, so they must be set before the size, write, equality or hash methods run, since
     * those read them directly.
     */
    public AdRequest2(ConfigBuilder process) {
        super(process);
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    @Override
    public final int getSerializedSize() {
        // memoizedSize holds -1 until the first call. Later calls return the cached sum without
        // rereading any field, so changes made to the public fields afterwards are not reflected.
        int simpleAppend = this.memoizedSize;
        if (simpleAppend != -1) {
            return simpleAppend;
        }
        // Each field adds its tag plus payload only when it is not at its default: a non-empty
        // string, a non-null message, a non-zero number, or an enum number other than its zero
        // case.
        if (!GeneratedMessageV3.isStringEmpty(this.impressionId)) {
            simpleAppend = GeneratedMessageV3.computeStringSize(1, this.impressionId) + 0;
        } else {
            simpleAppend = 0;
        }
        if (!GeneratedMessageV3.isStringEmpty(this.requestId)) {
            simpleAppend += GeneratedMessageV3.computeStringSize(2, this.requestId);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.bundleId)) {
            simpleAppend += GeneratedMessageV3.computeStringSize(3, this.bundleId);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.appVersion)) {
            simpleAppend += GeneratedMessageV3.computeStringSize(4, this.appVersion);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.publisherId)) {
            simpleAppend += GeneratedMessageV3.computeStringSize(5, this.publisherId);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.userId)) {
            simpleAppend += GeneratedMessageV3.computeStringSize(6, this.userId);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.slotId)) {
            simpleAppend += GeneratedMessageV3.computeStringSize(7, this.slotId);
        }
        // A nested message is counted as its tag, a length varint and the message's own serialized
        // size.
        if (this.device != null) {
            simpleAppend += CodedOutputStream.computeMessageSize(8, this.device);
        }
        if (this.app != null) {
            simpleAppend += CodedOutputStream.computeMessageSize(9, this.app);
        }
        if (this.geo != null) {
            simpleAppend += CodedOutputStream.computeMessageSize(10, this.geo);
        }
        // Tests the raw bits rather than the float value, so negative zero counts as set. A float
        // field costs its tag plus four bytes.
        if (Float.floatToRawIntBits(this.bidFloor) != 0) {
            simpleAppend += CodedOutputStream.computeFloatSize(11, this.bidFloor);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.markup)) {
            simpleAppend += GeneratedMessageV3.computeStringSize(20, this.markup);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.adTag)) {
            simpleAppend += GeneratedMessageV3.computeStringSize(21, this.adTag);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.clickUrl)) {
            simpleAppend += GeneratedMessageV3.computeStringSize(22, this.clickUrl);
        }
        if (this.timeout != 0) {
            simpleAppend += CodedOutputStream.computeInt32Size(23, this.timeout);
        }
        // The tag and the enum varint are sized separately. The number of AD_TYPE_UN is treated as
        // the default and left out.
        if (this.adType != AdFormat2.AD_TYPE_UN.getNumber()) {
            simpleAppend += CodedOutputStream.computeTagSize(24) + CodedOutputStream.computeEnumSizeNoTag(this.adType);
        }
        if (this.impType != ImpType.IMP_TYPE_UN.getNumber()) {
            simpleAppend += CodedOutputStream.computeTagSize(25) + CodedOutputStream.computeEnumSizeNoTag(this.impType);
        }
        if (this.pubId != 0) {
            simpleAppend += CodedOutputStream.computeInt32Size(26, this.pubId);
        }
        if (this.count != 0) {
            simpleAppend += CodedOutputStream.computeInt32Size(27, this.count);
        }
        if (this.video != null) {
            simpleAppend += CodedOutputStream.computeMessageSize(28, this.video);
        }
        if (this.nativeAd != null) {
            simpleAppend += CodedOutputStream.computeMessageSize(29, this.nativeAd);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.creative)) {
            simpleAppend += GeneratedMessageV3.computeStringSize(35, this.creative);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.landingUrl)) {
            simpleAppend += GeneratedMessageV3.computeStringSize(36, this.landingUrl);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.trackingUrl)) {
            simpleAppend += GeneratedMessageV3.computeStringSize(37, this.trackingUrl);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.deeplink)) {
            simpleAppend += GeneratedMessageV3.computeStringSize(38, this.deeplink);
        }
        // Repeated elements are counted one by one, each with its own field-50 tag, so an empty
        // list adds nothing.
        int i = 0;
        while (i < this.clickTrackers.size()) {
            simpleAppend += CodedOutputStream.computeMessageSize(50, (MessageLite) this.clickTrackers.get(i));
            i++;
        }
        i = 0;
        while (i < this.impTrackers.size()) {
            simpleAppend += CodedOutputStream.computeMessageSize(51, (MessageLite) this.impTrackers.get(i));
            i++;
        }
        // int32 fields use varint size, so a negative value costs ten bytes after its tag.
        if (this.width != 0) {
            simpleAppend += CodedOutputStream.computeInt32Size(70, this.width);
        }
        if (this.height != 0) {
            simpleAppend += CodedOutputStream.computeInt32Size(71, this.height);
        }
        if (this.duration != 0) {
            simpleAppend += CodedOutputStream.computeInt32Size(72, this.duration);
        }
        if (this.sizeInfo != null) {
            simpleAppend += CodedOutputStream.computeMessageSize(73, this.sizeInfo);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.nonce)) {
            simpleAppend += GeneratedMessageV3.computeStringSize(74, this.nonce);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.extId)) {
            simpleAppend += GeneratedMessageV3.computeStringSize(75, this.extId);
        }
        if (this.targetingInfo != null) {
            simpleAppend += CodedOutputStream.computeMessageSize(76, this.targetingInfo);
        }
        if (this.priority != 0) {
            simpleAppend += CodedOutputStream.computeInt32Size(90, this.priority);
        }
        if (this.extra != null) {
            simpleAppend += CodedOutputStream.computeMessageSize(91, this.extra);
        }
        // Retained unknown fields are counted last, matching their place at the end of writeTo.
        simpleAppend += this.unknownFields.getSerializedSize();
        this.memoizedSize = simpleAppend;
        return simpleAppend;
    }

    @Override
    public final boolean isInitialized() {
        // No field here is required, so the first call stores 1 and every later call returns true.
        // The false branch is reached only if the memo was set to 0 outside this method.
        byte b = this.memoizedIsInitialized;
        if (b == 1) {
            return true;
        }
        if (b == 0) {
            return false;
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public final Message getDefaultInstanceForType() {
        return defaultInstance;
    }

    @Override
    public final boolean equals(Object obj) {
        // Returns true at once for the same object. A non-AdRequest2 argument is handed to the
        // superclass comparison.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AdRequest2)) {
            return super.equals(obj);
        }
        AdRequest2 adRequest2 = (AdRequest2) obj;
        // For each string field, a held ByteString is decoded as UTF-8 and the String is stored
        // back into both this and the other message. So equals also caches decoded strings on both
        // sides.
        String impressionId = this.impressionId;
        if (!(impressionId instanceof String)) {
            impressionId = ((ByteString) (Object) impressionId).toStringUtf8();
            this.impressionId = impressionId;
        }
        String otherImpressionId = adRequest2.impressionId;
        if (!(otherImpressionId instanceof String)) {
            otherImpressionId = ((ByteString) (Object) otherImpressionId).toStringUtf8();
            adRequest2.impressionId = otherImpressionId;
        }
        if (!impressionId.equals(otherImpressionId)) {
            return false;
        }
        String requestId = this.requestId;
        if (!(requestId instanceof String)) {
            requestId = ((ByteString) (Object) requestId).toStringUtf8();
            this.requestId = requestId;
        }
        String otherRequestId = adRequest2.requestId;
        if (!(otherRequestId instanceof String)) {
            otherRequestId = ((ByteString) (Object) otherRequestId).toStringUtf8();
            adRequest2.requestId = otherRequestId;
        }
        if (!requestId.equals(otherRequestId)) {
            return false;
        }
        // The getters do the same decode-and-store as the inline blocks.
        if (!getBundleId().equals(adRequest2.getBundleId())) {
            return false;
        }
        String appVersion = this.appVersion;
        if (!(appVersion instanceof String)) {
            appVersion = ((ByteString) (Object) appVersion).toStringUtf8();
            this.appVersion = appVersion;
        }
        String otherAppVersion = adRequest2.appVersion;
        if (!(otherAppVersion instanceof String)) {
            otherAppVersion = ((ByteString) (Object) otherAppVersion).toStringUtf8();
            adRequest2.appVersion = otherAppVersion;
        }
        if (!appVersion.equals(otherAppVersion)) {
            return false;
        }
        if (!getPublisherId().equals(adRequest2.getPublisherId())) {
            return false;
        }
        if (!getUserId().equals(adRequest2.getUserId())) {
            return false;
        }
        String slotId = this.slotId;
        if (!(slotId instanceof String)) {
            slotId = ((ByteString) (Object) slotId).toStringUtf8();
            this.slotId = slotId;
        }
        String otherSlotId = adRequest2.slotId;
        if (!(otherSlotId instanceof String)) {
            otherSlotId = ((ByteString) (Object) otherSlotId).toStringUtf8();
            adRequest2.slotId = otherSlotId;
        }
        if (!slotId.equals(otherSlotId)) {
            return false;
        }
        // Message fields must agree on presence before their contents are compared. A set field
        // never equals an unset one, even if the set one has default contents.
        if (hasDevice() != adRequest2.hasDevice()) {
            return false;
        }
        if (hasDevice()) {
            Device device = this.device;
            Device otherDevice = adRequest2.device;
            if (!(device == null ? Device.DEFAULT_INSTANCE : device).equals(otherDevice == null ? Device.DEFAULT_INSTANCE : otherDevice)) {
                return false;
            }
        }
        if (hasApp() != adRequest2.hasApp()) {
            return false;
        }
        if (hasApp()) {
            App app = this.app;
            App otherApp = adRequest2.app;
            if (!(app == null ? App.DEFAULT_INSTANCE : app).equals(otherApp == null ? App.DEFAULT_INSTANCE : otherApp)) {
                return false;
            }
        }
        Geo geo = this.geo;
        Geo otherGeo = adRequest2.geo;
        if ((geo != null) != (otherGeo != null)) {
            return false;
        }
        if (geo != null && !(geo == null ? Geo.DEFAULT_INSTANCE : geo).equals(otherGeo == null ? Geo.DEFAULT_INSTANCE : otherGeo)) {
            return false;
        }
        // floatToIntBits makes NaN equal to NaN but keeps 0.0f and -0.0f distinct, matching how
        // hashCode mixes the value.
        if (Float.floatToIntBits(this.bidFloor) != Float.floatToIntBits(adRequest2.bidFloor)) {
            return false;
        }
        String markup = this.markup;
        if (!(markup instanceof String)) {
            markup = ((ByteString) (Object) markup).toStringUtf8();
            this.markup = markup;
        }
        String otherMarkup = adRequest2.markup;
        if (!(otherMarkup instanceof String)) {
            otherMarkup = ((ByteString) (Object) otherMarkup).toStringUtf8();
            adRequest2.markup = otherMarkup;
        }
        if (!markup.equals(otherMarkup)) {
            return false;
        }
        if (!getAdTag().equals(adRequest2.getAdTag())) {
            return false;
        }
        if (!getClickUrl().equals(adRequest2.getClickUrl())) {
            return false;
        }
        if (this.timeout != adRequest2.timeout) {
            return false;
        }
        if (this.adType != adRequest2.adType) {
            return false;
        }
        if (this.impType != adRequest2.impType) {
            return false;
        }
        if (this.pubId != adRequest2.pubId) {
            return false;
        }
        if (this.count != adRequest2.count) {
            return false;
        }
        Bounds video = this.video;
        Bounds otherVideo = adRequest2.video;
        if ((video != null) != (otherVideo != null)) {
            return false;
        }
        if (video != null && !(video == null ? Bounds.DEFAULT_INSTANCE : video).equals(otherVideo == null ? Bounds.DEFAULT_INSTANCE : otherVideo)) {
            return false;
        }
        if (hasNativeAd() != adRequest2.hasNativeAd()) {
            return false;
        }
        if (hasNativeAd()) {
            Limit nativeAd = this.nativeAd;
            Limit otherNativeAd = adRequest2.nativeAd;
            if (!(nativeAd == null ? Limit.DEFAULT_INSTANCE : nativeAd).equals(otherNativeAd == null ? Limit.DEFAULT_INSTANCE : otherNativeAd)) {
                return false;
            }
        }
        if (!getCreative().equals(adRequest2.getCreative())) {
            return false;
        }
        if (!getLandingUrl().equals(adRequest2.getLandingUrl())) {
            return false;
        }
        if (!getTrackingUrl().equals(adRequest2.getTrackingUrl())) {
            return false;
        }
        String deeplink = this.deeplink;
        if (!(deeplink instanceof String)) {
            deeplink = ((ByteString) (Object) deeplink).toStringUtf8();
            this.deeplink = deeplink;
        }
        String otherDeeplink = adRequest2.deeplink;
        if (!(otherDeeplink instanceof String)) {
            otherDeeplink = ((ByteString) (Object) otherDeeplink).toStringUtf8();
            adRequest2.deeplink = otherDeeplink;
        }
        if (!deeplink.equals(otherDeeplink)) {
            return false;
        }
        // Repeated lists compare with List.equals, element by element and in order.
        if (!this.clickTrackers.equals(adRequest2.clickTrackers)) {
            return false;
        }
        if (!this.impTrackers.equals(adRequest2.impTrackers)) {
            return false;
        }
        if (this.width != adRequest2.width) {
            return false;
        }
        if (this.height != adRequest2.height) {
            return false;
        }
        if (this.duration != adRequest2.duration) {
            return false;
        }
        SizeInfo sizeInfo = this.sizeInfo;
        SizeInfo otherSizeInfo = adRequest2.sizeInfo;
        if ((sizeInfo != null) != (otherSizeInfo != null)) {
            return false;
        }
        if (sizeInfo != null && !(sizeInfo == null ? SizeInfo.DEFAULT_INSTANCE : sizeInfo).equals(otherSizeInfo == null ? SizeInfo.DEFAULT_INSTANCE : otherSizeInfo)) {
            return false;
        }
        String nonce = this.nonce;
        if (!(nonce instanceof String)) {
            nonce = ((ByteString) (Object) nonce).toStringUtf8();
            this.nonce = nonce;
        }
        String otherNonce = adRequest2.nonce;
        if (!(otherNonce instanceof String)) {
            otherNonce = ((ByteString) (Object) otherNonce).toStringUtf8();
            adRequest2.nonce = otherNonce;
        }
        if (!nonce.equals(otherNonce)) {
            return false;
        }
        String extId = this.extId;
        if (!(extId instanceof String)) {
            extId = ((ByteString) (Object) extId).toStringUtf8();
            this.extId = extId;
        }
        String otherExtId = adRequest2.extId;
        if (!(otherExtId instanceof String)) {
            otherExtId = ((ByteString) (Object) otherExtId).toStringUtf8();
            adRequest2.extId = otherExtId;
        }
        if (!extId.equals(otherExtId)) {
            return false;
        }
        Filter targetingInfo = this.targetingInfo;
        Filter otherTargetingInfo = adRequest2.targetingInfo;
        if ((targetingInfo != null) != (otherTargetingInfo != null)) {
            return false;
        }
        if (targetingInfo != null && !(targetingInfo == null ? Filter.DEFAULT_INSTANCE : targetingInfo).equals(otherTargetingInfo == null ? Filter.DEFAULT_INSTANCE : otherTargetingInfo)) {
            return false;
        }
        if (this.priority != adRequest2.priority) {
            return false;
        }
        if (hasExtra() != adRequest2.hasExtra()) {
            return false;
        }
        if (hasExtra()) {
            AdSlotSettings extra = this.extra;
            AdSlotSettings otherExtra = adRequest2.extra;
            if (!(extra == null ? AdSlotSettings.DEFAULT_INSTANCE : extra).equals(otherExtra == null ? AdSlotSettings.DEFAULT_INSTANCE : otherExtra)) {
                return false;
            }
        }
        // Unknown fields take part in equality, so two requests with equal known fields but
        // different retained unknown fields are not equal.
        return this.unknownFields.equals(adRequest2.unknownFields);
    }

    @Override
    public final ConfigBuilder toBuilder() {
        // The shared default instance has nothing to merge. Any other instance is copied into a
        // fresh builder through mergeFrom.
        return this == defaultInstance ? new ConfigBuilder() : new ConfigBuilder().mergeFrom(this);
    }

    @Override
    public final int hashCode() {
        // 0 marks an uncomputed hash. If the computed hash is itself 0, it is recomputed on each
        // call.
        int i = this.memoizedHashCode;
        if (i != 0) {
            return i;
        }
        // Starts from the descriptor's hash, so the message type is part of the result.
        int hashCode = 779 + AdProto.adRequestDescriptor.hashCode();
        String impressionId = this.impressionId;
        if (!(impressionId instanceof String)) {
            impressionId = ((ByteString) (Object) impressionId).toStringUtf8();
            this.impressionId = impressionId;
        }
        // Each field mixes in its number and value as (h * 37 + number) * 53 + valueHash. For
        // example, with h = 1 and timeout 5, field 23 gives (1 * 37 + 23) * 53 + 5 = 3185.
        // Overflow simply wraps around.
        hashCode = (((hashCode * 37) + 1) * 53) + impressionId.hashCode();
        String requestId = this.requestId;
        if (!(requestId instanceof String)) {
            requestId = ((ByteString) (Object) requestId).toStringUtf8();
            this.requestId = requestId;
        }
        hashCode = (((hashCode * 37) + 2) * 53) + requestId.hashCode();
        hashCode = (((hashCode * 37) + 3) * 53) + getBundleId().hashCode();
        String appVersion = this.appVersion;
        if (!(appVersion instanceof String)) {
            appVersion = ((ByteString) (Object) appVersion).toStringUtf8();
            this.appVersion = appVersion;
        }
        hashCode = (((hashCode * 37) + 4) * 53) + appVersion.hashCode();
        hashCode = (((hashCode * 37) + 5) * 53) + getPublisherId().hashCode();
        hashCode = (((hashCode * 37) + 6) * 53) + getUserId().hashCode();
        String slotId = this.slotId;
        if (!(slotId instanceof String)) {
            slotId = ((ByteString) (Object) slotId).toStringUtf8();
            this.slotId = slotId;
        }
        hashCode = (((hashCode * 37) + 7) * 53) + slotId.hashCode();
        // Message fields are mixed in only when present, while string and scalar fields are always
        // mixed in, so an unset message and a set one hash differently.
        if (hasDevice()) {
            Device device = this.device;
            hashCode = (((hashCode * 37) + 8) * 53) + (device == null ? Device.DEFAULT_INSTANCE : device).hashCode();
        }
        if (hasApp()) {
            App app = this.app;
            hashCode = (((hashCode * 37) + 9) * 53) + (app == null ? App.DEFAULT_INSTANCE : app).hashCode();
        }
        Geo geo = this.geo;
        if (geo != null) {
            hashCode = (((hashCode * 37) + 10) * 53) + (geo == null ? Geo.DEFAULT_INSTANCE : geo).hashCode();
        }
        // Uses floatToIntBits, the same comparison equals uses, so equal requests hash equally.
        hashCode = (((hashCode * 37) + 11) * 53) + Float.floatToIntBits(this.bidFloor);
        String markup = this.markup;
        if (!(markup instanceof String)) {
            markup = ((ByteString) (Object) markup).toStringUtf8();
            this.markup = markup;
        }
        hashCode = (((hashCode * 37) + 20) * 53) + markup.hashCode();
        hashCode = (((hashCode * 37) + 21) * 53) + getAdTag().hashCode();
        hashCode = (((hashCode * 37) + 22) * 53) + getClickUrl().hashCode();
        hashCode = (((hashCode * 37) + 23) * 53) + this.timeout;
        hashCode = (((hashCode * 37) + 24) * 53) + this.adType;
        hashCode = (((hashCode * 37) + 25) * 53) + this.impType;
        hashCode = (((hashCode * 37) + 26) * 53) + this.pubId;
        hashCode = (((hashCode * 37) + 27) * 53) + this.count;
        Bounds video = this.video;
        if (video != null) {
            hashCode = (((hashCode * 37) + 28) * 53) + (video == null ? Bounds.DEFAULT_INSTANCE : video).hashCode();
        }
        if (hasNativeAd()) {
            Limit nativeAd = this.nativeAd;
            hashCode = (((hashCode * 37) + 29) * 53) + (nativeAd == null ? Limit.DEFAULT_INSTANCE : nativeAd).hashCode();
        }
        hashCode = (((hashCode * 37) + 35) * 53) + getCreative().hashCode();
        hashCode = (((hashCode * 37) + 36) * 53) + getLandingUrl().hashCode();
        hashCode = (((hashCode * 37) + 37) * 53) + getTrackingUrl().hashCode();
        String deeplink = this.deeplink;
        if (!(deeplink instanceof String)) {
            deeplink = ((ByteString) (Object) deeplink).toStringUtf8();
            this.deeplink = deeplink;
        }
        hashCode = (((hashCode * 37) + 38) * 53) + deeplink.hashCode();
        // Repeated fields are mixed in only when non-empty.
        if (this.clickTrackers.size() > 0) {
            hashCode = (((hashCode * 37) + 50) * 53) + this.clickTrackers.hashCode();
        }
        if (this.impTrackers.size() > 0) {
            hashCode = (((hashCode * 37) + 51) * 53) + this.impTrackers.hashCode();
        }
        hashCode = (((hashCode * 37) + 70) * 53) + this.width;
        hashCode = (((hashCode * 37) + 71) * 53) + this.height;
        hashCode = (((hashCode * 37) + 72) * 53) + this.duration;
        SizeInfo sizeInfo = this.sizeInfo;
        if (sizeInfo != null) {
            hashCode = (((hashCode * 37) + 73) * 53) + (sizeInfo == null ? SizeInfo.DEFAULT_INSTANCE : sizeInfo).hashCode();
        }
        String nonce = this.nonce;
        if (!(nonce instanceof String)) {
            nonce = ((ByteString) (Object) nonce).toStringUtf8();
            this.nonce = nonce;
        }
        hashCode = (((hashCode * 37) + 74) * 53) + nonce.hashCode();
        String extId = this.extId;
        if (!(extId instanceof String)) {
            extId = ((ByteString) (Object) extId).toStringUtf8();
            this.extId = extId;
        }
        hashCode = (((hashCode * 37) + 75) * 53) + extId.hashCode();
        Filter targetingInfo = this.targetingInfo;
        if (targetingInfo != null) {
            hashCode = (((hashCode * 37) + 76) * 53) + (targetingInfo == null ? Filter.DEFAULT_INSTANCE : targetingInfo).hashCode();
        }
        hashCode = (((hashCode * 37) + 90) * 53) + this.priority;
        if (hasExtra()) {
            AdSlotSettings extra = this.extra;
            hashCode = (((hashCode * 37) + 91) * 53) + (extra == null ? AdSlotSettings.DEFAULT_INSTANCE : extra).hashCode();
        }
        // Unknown fields go in last, with a multiplier of 29, after every known field.
        hashCode = (hashCode * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = hashCode;
        return hashCode;
    }

    @Override
    public final FieldAccessorTable internalGetFieldAccessorTable() {
        // The reflection accessors are set up on the first call and reused afterwards.
        return AdProto.adRequestFieldAccessorTable.ensureFieldAccessorsInitialized(AdRequest2.class, ConfigBuilder.class);
    }

    @Override
    public final ConfigBuilder newBuilderForType() {
        return new ConfigBuilder();
    }

    @Override
    protected final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        // The parent argument is not used; the builder is created without one.
        return new ConfigBuilder();
    }

    /**
     * Lets the parser attach the unknown fields it kept.
     */
    final void setUnknownFields(UnknownFieldSet unknownFields) {
        // Replaces the set without merging. Size and hash values already memoized are not cleared
        // here.
        this.unknownFields = unknownFields;
    }

    /**
     * A number with no case here, including a negative one, maps to UNRECOGNIZED instead of null.
     * The raw number stays in impType and is still serialized.
     */
    public final ImpType getImpType() {
        ImpType forNumber;
        switch (this.impType) {
            case 0:
                forNumber = ImpType.IMP_TYPE_UN;
                break;
            case 1:
                forNumber = ImpType.IMP_TYPE_BANNER;
                break;
            case 2:
                forNumber = ImpType.IMP_TYPE_NATIVE;
                break;
            case 3:
                forNumber = ImpType.IMP_TYPE_VIDEO;
                break;
            default:
                forNumber = null;
                break;
        }
        return forNumber == null ? ImpType.UNRECOGNIZED : forNumber;
    }

    public final String getBundleId() {
        Object obj = this.bundleId;
        // Decodes a ByteString once and writes the String back into the volatile field, so later
        // reads see the String. The write is a plain assignment, so two threads may each decode.
        return obj instanceof String ? (String) obj : (this.bundleId = ((ByteString) obj).toStringUtf8());
    }

    /**
     * Presence is just a non-null reference; there is no separate presence flag.
     */
    public final boolean hasNativeAd() {
        return this.nativeAd != null;
    }

    /**
     * Number 3 has no case, so it maps to UNRECOGNIZED along with every other unlisted number. The
     * raw value stays in adType and is still written.
     */
    public final AdFormat2 getAdType() {
        AdFormat2 unrecognized;
        switch (this.adType) {
            case 0:
                unrecognized = AdFormat2.AD_TYPE_UN;
                break;
            case 1:
                unrecognized = AdFormat2.BANNER;
                break;
            case 2:
                unrecognized = AdFormat2.NATIVE;
                break;
            case 4:
                unrecognized = AdFormat2.RW_VIDEO;
                break;
            case 5:
                unrecognized = AdFormat2.INSTL;
                break;
            default:
                unrecognized = null;
                break;
        }
        return unrecognized == null ? AdFormat2.UNRECOGNIZED : unrecognized;
    }

    public final String getUserId() {
        Object obj = this.userId;
        return obj instanceof String ? (String) obj : (this.userId = ((ByteString) obj).toStringUtf8());
    }

    public final String getPublisherId() {
        Object obj = this.publisherId;
        return obj instanceof String ? (String) obj : (this.publisherId = ((ByteString) obj).toStringUtf8());
    }

    public final String getTrackingUrl() {
        Object obj = this.trackingUrl;
        return obj instanceof String ? (String) obj : (this.trackingUrl = ((ByteString) obj).toStringUtf8());
    }

    public final boolean hasDevice() {
        return this.device != null;
    }

    public final String getClickUrl() {
        Object obj = this.clickUrl;
        return obj instanceof String ? (String) obj : (this.clickUrl = ((ByteString) obj).toStringUtf8());
    }

    public final boolean hasApp() {
        return this.app != null;
    }

    @Override
    public final void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // Writes fields in ascending field-number order under the same default checks as
        // getSerializedSize. A change to the conditions in one method must be mirrored in the
        // other, or the cached size will not match the output.
        if (!GeneratedMessageV3.isStringEmpty(this.impressionId)) {
            GeneratedMessageV3.writeString(codedOutputStream, 1, this.impressionId);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.requestId)) {
            GeneratedMessageV3.writeString(codedOutputStream, 2, this.requestId);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.bundleId)) {
            GeneratedMessageV3.writeString(codedOutputStream, 3, this.bundleId);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.appVersion)) {
            GeneratedMessageV3.writeString(codedOutputStream, 4, this.appVersion);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.publisherId)) {
            GeneratedMessageV3.writeString(codedOutputStream, 5, this.publisherId);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.userId)) {
            GeneratedMessageV3.writeString(codedOutputStream, 6, this.userId);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.slotId)) {
            GeneratedMessageV3.writeString(codedOutputStream, 7, this.slotId);
        }
        if (this.device != null) {
            codedOutputStream.writeMessage(8, this.device);
        }
        if (this.app != null) {
            codedOutputStream.writeMessage(9, this.app);
        }
        if (this.geo != null) {
            codedOutputStream.writeMessage(10, this.geo);
        }
        // Wire type 5 is the fixed 32-bit encoding. The raw IEEE bits go out as four little-endian
        // bytes.
        if (Float.floatToRawIntBits(this.bidFloor) != 0) {
            int floatToRawIntBits = Float.floatToRawIntBits(this.bidFloor);
            codedOutputStream.writeTag(11, 5);
            codedOutputStream.writeFixed32NoTag(floatToRawIntBits);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.markup)) {
            GeneratedMessageV3.writeString(codedOutputStream, 20, this.markup);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.adTag)) {
            GeneratedMessageV3.writeString(codedOutputStream, 21, this.adTag);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.clickUrl)) {
            GeneratedMessageV3.writeString(codedOutputStream, 22, this.clickUrl);
        }
        // Wire type 0 is varint. writeInt32NoTag sign-extends a negative value to ten bytes,
        // matching computeInt32Size.
        if (this.timeout != 0) {
            codedOutputStream.writeTag(23, 0);
            codedOutputStream.writeInt32NoTag(this.timeout);
        }
        if (this.adType != AdFormat2.AD_TYPE_UN.getNumber()) {
            // writeEnum writes the tag and the number as a varint. A number with no enum case is
            // written unchanged.
            codedOutputStream.writeEnum(24, this.adType);
        }
        if (this.impType != ImpType.IMP_TYPE_UN.getNumber()) {
            codedOutputStream.writeEnum(25, this.impType);
        }
        if (this.pubId != 0) {
            codedOutputStream.writeTag(26, 0);
            codedOutputStream.writeInt32NoTag(this.pubId);
        }
        if (this.count != 0) {
            codedOutputStream.writeTag(27, 0);
            codedOutputStream.writeInt32NoTag(this.count);
        }
        if (this.video != null) {
            codedOutputStream.writeMessage(28, this.video);
        }
        if (this.nativeAd != null) {
            codedOutputStream.writeMessage(29, this.nativeAd);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.creative)) {
            GeneratedMessageV3.writeString(codedOutputStream, 35, this.creative);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.landingUrl)) {
            GeneratedMessageV3.writeString(codedOutputStream, 36, this.landingUrl);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.trackingUrl)) {
            GeneratedMessageV3.writeString(codedOutputStream, 37, this.trackingUrl);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.deeplink)) {
            GeneratedMessageV3.writeString(codedOutputStream, 38, this.deeplink);
        }
        // Each list element is written as its own length-delimited entry with tag 50, in list
        // order.
        int i = 0;
        while (i < this.clickTrackers.size()) {
            codedOutputStream.writeMessage(50, (MessageLite) this.clickTrackers.get(i));
            i++;
        }
        i = 0;
        while (i < this.impTrackers.size()) {
            codedOutputStream.writeMessage(51, (MessageLite) this.impTrackers.get(i));
            i++;
        }
        if (this.width != 0) {
            codedOutputStream.writeTag(70, 0);
            codedOutputStream.writeInt32NoTag(this.width);
        }
        if (this.height != 0) {
            codedOutputStream.writeTag(71, 0);
            codedOutputStream.writeInt32NoTag(this.height);
        }
        if (this.duration != 0) {
            codedOutputStream.writeTag(72, 0);
            codedOutputStream.writeInt32NoTag(this.duration);
        }
        if (this.sizeInfo != null) {
            codedOutputStream.writeMessage(73, this.sizeInfo);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.nonce)) {
            GeneratedMessageV3.writeString(codedOutputStream, 74, this.nonce);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.extId)) {
            GeneratedMessageV3.writeString(codedOutputStream, 75, this.extId);
        }
        if (this.targetingInfo != null) {
            codedOutputStream.writeMessage(76, this.targetingInfo);
        }
        if (this.priority != 0) {
            codedOutputStream.writeTag(90, 0);
            codedOutputStream.writeInt32NoTag(this.priority);
        }
        if (this.extra != null) {
            codedOutputStream.writeMessage(91, this.extra);
        }
        // Retained unknown fields are appended after every known field.
        this.unknownFields.writeTo(codedOutputStream);
    }

    public final boolean hasExtra() {
        return this.extra != null;
    }

    /**
     * The advertiser named beside the ad label. It comes with the ad-info message.
     */
    public final String getAdvertiser() {
        // Falls back to SizeInfo.DEFAULT_INSTANCE when sizeInfo is null, so a request without that
        // message returns the default's value instead of throwing.
        return (this.sizeInfo == null ? SizeInfo.DEFAULT_INSTANCE : this.sizeInfo).advertiser;
    }

    /**
     * The language of the ad, from the ad-info message.
     */
    public final String getLanguage() {
        // Uses the same null fallback as getAdvertiser.
        return (this.sizeInfo == null ? SizeInfo.DEFAULT_INSTANCE : this.sizeInfo).language;
    }

    public final String getAdTag() {
        Object obj = this.adTag;
        return obj instanceof String ? (String) obj : (this.adTag = ((ByteString) obj).toStringUtf8());
    }

    public final String getCreative() {
        Object obj = this.creative;
        return obj instanceof String ? (String) obj : (this.creative = ((ByteString) obj).toStringUtf8());
    }

    public final String getLandingUrl() {
        Object obj = this.landingUrl;
        return obj instanceof String ? (String) obj : (this.landingUrl = ((ByteString) obj).toStringUtf8());
    }

    /**
     * Every string starts as an empty String and both enum numbers start at 0, which are the
     * defaults getSerializedSize and writeTo skip.
     */
    public AdRequest2() {
        this.impressionId = "";
        this.requestId = "";
        this.bundleId = "";
        this.appVersion = "";
        this.publisherId = "";
        this.userId = "";
        this.slotId = "";
        this.markup = "";
        this.adTag = "";
        this.clickUrl = "";
        this.adType = 0;
        this.impType = 0;
        this.creative = "";
        this.landingUrl = "";
        this.trackingUrl = "";
        this.deeplink = "";
        // Both lists share the immutable Collections.EMPTY_LIST, so adding to either one directly
        // throws UnsupportedOperationException. Assign a mutable list first.
        this.impTrackers = this.clickTrackers = Collections.EMPTY_LIST;
        this.nonce = "";
        this.extId = "";
    }
}
