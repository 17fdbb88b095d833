/*
 * Decodes an AdRequest2 from protobuf wire format by reading one tag at a time and switching on
 * the whole tag value, which packs the field number and wire type together. Scalar and string
 * fields overwrite any earlier value, embedded messages that appear more than once are merged with
 * the earlier copy through their builders, and the two tracker fields collect repeated entries
 * into lists. Unrecognized tags are kept in an UnknownFieldSet. The finally block attaches that
 * set and freezes the tracker lists, so both happen even when parsing fails, and every failure is
 * rethrown as InvalidProtocolBufferException carrying the partly built request.
 */
package com.dalmeria.sdk.bid;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public final class AdRequestParser extends com.google.protobuf.AbstractParser<AdRequest2> {
    @Override
    public final AdRequest2 parsePartialFrom(
        final com.google.protobuf.CodedInputStream input,
        final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
        // The request is created before anything else so that every exception path below can
        // attach it as the unfinished message.
        AdRequest2 request = new AdRequest2();
        // A null registry is rejected before any bytes are consumed.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        com.google.protobuf.UnknownFieldSet.Builder unknownFields = com.google.protobuf.UnknownFieldSet.newBuilder();
        boolean done = false;
        // Bit 0x1 marks that clickTrackers has been given a fresh list during this parse, and bit
        // 0x2 does the same for impTrackers.
        int mutable_bitField0_ = 0;
        try {
            while (!done) {
                // readTag returns 0 at end of input. Otherwise the value is (field number << 3) |
                // wire type, so 10 means field 1 with wire type 2 (length-delimited).
                int tag = input.readTag();
                switch (tag) {
                case 0:
                    done = true;
                    break;
                // Unrecognized tags are copied into unknownFields. mergeFieldFrom returns false
                // for an end-group tag, which ends this message.
                default:
                    if (!unknownFields.mergeFieldFrom(tag, input)) {
                        done = true;
                    }
                    break;
                case 10:
                    // Strings are checked as UTF-8, and a later occurrence of the same field
                    // replaces an earlier one.
                    request.impressionId = input.readStringRequireUtf8();
                    break;
                case 18:
                    request.requestId = input.readStringRequireUtf8();
                    break;
                case 26:
                    request.bundleId = input.readStringRequireUtf8();
                    break;
                case 34:
                    request.appVersion = input.readStringRequireUtf8();
                    break;
                case 42:
                    request.publisherId = input.readStringRequireUtf8();
                    break;
                case 50:
                    request.userId = input.readStringRequireUtf8();
                    break;
                case 58:
                    request.slotId = input.readStringRequireUtf8();
                    break;
                // Tag 66 is field 8, length-delimited. If a device was already read, a builder
                // seeded from it is merged with the newly read message, so repeated occurrences
                // combine rather than replace. When the earlier value is the default instance, the
                // merge starts from an empty builder.
                case 66:
                    DeviceBuilder devBuilder2 = null;
                    if (request.device != null) {
                        devBuilder2 = request.device == Device.DEFAULT_INSTANCE ? new DeviceBuilder() : new DeviceBuilder().mergeFrom(request.device);
                    }
                    request.device = (Device) input.readMessage(Device.parser(), extensionRegistry);
                    if (devBuilder2 != null) {
                        devBuilder2.mergeFrom(request.device);
                        request.device = devBuilder2.buildPartial();
                    }
                    break;
                case 74:
                    AppBuilder appBuilder0 = null;
                    if (request.app != null) {
                        appBuilder0 = request.app == App.DEFAULT_INSTANCE ? new AppBuilder() : new AppBuilder().mergeFrom(request.app);
                    }
                    request.app = (App) input.readMessage(App.parser(), extensionRegistry);
                    if (appBuilder0 != null) {
                        appBuilder0.mergeFrom(request.app);
                        request.app = appBuilder0.buildPartial();
                    }
                    break;
                case 82:
                    GeoBuilder geoBuilder2 = null;
                    if (request.geo != null) {
                        geoBuilder2 = request.geo == Geo.DEFAULT_INSTANCE ? new GeoBuilder() : new GeoBuilder().mergeFrom(request.geo);
                    }
                    request.geo = (Geo) input.readMessage(Geo.parser(), extensionRegistry);
                    if (geoBuilder2 != null) {
                        geoBuilder2.mergeFrom(request.geo);
                        request.geo = geoBuilder2.buildPartial();
                    }
                    break;
                // Tag 93 is field 11 with wire type 5 (fixed 32 bits), which matches the 4-byte
                // float read.
                case 93:
                    request.bidFloor = input.readFloat();
                    break;
                case 162:
                    request.markup = input.readStringRequireUtf8();
                    break;
                case 170:
                    request.adTag = input.readStringRequireUtf8();
                    break;
                case 178:
                    request.clickUrl = input.readStringRequireUtf8();
                    break;
                // Tag 184 = 23 << 3 | 0, so field 23 is read as a varint.
                case 184:
                    request.timeout = input.readInt32();
                    break;
                // readEnum returns the raw number, so values outside the known enum constants
                // still survive in the int field.
                case 192:
                    request.adType = input.readEnum();
                    break;
                case 200:
                    request.impType = input.readEnum();
                    break;
                case 208:
                    request.pubId = input.readInt32();
                    break;
                case 216:
                    request.count = input.readInt32();
                    break;
                // Tag 226 is field 28. It uses the same merge-on-repeat pattern as device, this
                // time into video.
                case 226:
                    BoundsBuilder videoBuilder4 = null;
                    if (request.video != null) {
                        videoBuilder4 = request.video == Bounds.DEFAULT_INSTANCE ? new BoundsBuilder() : new BoundsBuilder().mergeFrom(request.video);
                    }
                    request.video = (Bounds) input.readMessage(Bounds.parser(), extensionRegistry);
                    if (videoBuilder4 != null) {
                        videoBuilder4.mergeFrom(request.video);
                        request.video = videoBuilder4.buildPartial();
                    }
                    break;
                case 234:
                    LimitBuilder nativeBuilder5 = null;
                    if (request.nativeAd != null) {
                        nativeBuilder5 = request.nativeAd == Limit.DEFAULT_INSTANCE ? new LimitBuilder() : new LimitBuilder().mergeFrom(request.nativeAd);
                    }
                    request.nativeAd = (Limit) input.readMessage(Limit.parser(), extensionRegistry);
                    if (nativeBuilder5 != null) {
                        nativeBuilder5.mergeFrom(request.nativeAd);
                        request.nativeAd = nativeBuilder5.buildPartial();
                    }
                    break;
                case 282:
                    request.creative = input.readStringRequireUtf8();
                    break;
                case 290:
                    request.landingUrl = input.readStringRequireUtf8();
                    break;
                case 298:
                    request.trackingUrl = input.readStringRequireUtf8();
                    break;
                case 306:
                    request.deeplink = input.readStringRequireUtf8();
                    break;
                // Field 50 is repeated. The first entry in this parse replaces the field with a
                // new ArrayList and sets bit 0x1, and later entries append to it. For example,
                // three tag-402 records produce a three-element list in wire order.
                case 402:
                    if ((mutable_bitField0_ & 0x00000001) == 0) {
                        request.clickTrackers = new ArrayList<Tracker>();
                        mutable_bitField0_ |= 0x00000001;
                    }
                    request.clickTrackers.add((Tracker) input.readMessage(Tracker.parser(), extensionRegistry));
                    break;
                // Tag 410 (field 51) follows the same pattern using bit 0x2.
                case 410:
                    if ((mutable_bitField0_ & 0x00000002) == 0) {
                        request.impTrackers = new ArrayList<Tracker>();
                        mutable_bitField0_ |= 0x00000002;
                    }
                    request.impTrackers.add((Tracker) input.readMessage(Tracker.parser(), extensionRegistry));
                    break;
                // Tag 560 = 70 << 3 | 0, so field 70 is read as a varint int32. The same holds for
                // 568 (field 71) and 576 (field 72).
                case 560:
                    request.width = input.readInt32();
                    break;
                case 568:
                    request.height = input.readInt32();
                    break;
                case 576:
                    request.duration = input.readInt32();
                    break;
                case 586:
                    SizeInfoBuilder sizeInfoBuilder6 = null;
                    if (request.sizeInfo != null) {
                        sizeInfoBuilder6 = request.sizeInfo == SizeInfo.DEFAULT_INSTANCE ? new SizeInfoBuilder() : new SizeInfoBuilder().mergeFrom(request.sizeInfo);
                    }
                    request.sizeInfo = (SizeInfo) input.readMessage(SizeInfo.parser(), extensionRegistry);
                    if (sizeInfoBuilder6 != null) {
                        sizeInfoBuilder6.mergeFrom(request.sizeInfo);
                        request.sizeInfo = sizeInfoBuilder6.buildPartial();
                    }
                    break;
                case 594:
                    request.nonce = input.readStringRequireUtf8();
                    break;
                case 602:
                    request.extId = input.readStringRequireUtf8();
                    break;
                case 610:
                    FilterBuilder targetingInfoBuilder7 = null;
                    if (request.targetingInfo != null) {
                        targetingInfoBuilder7 = request.targetingInfo == Filter.DEFAULT_INSTANCE ? new FilterBuilder() : new FilterBuilder().mergeFrom(request.targetingInfo);
                    }
                    request.targetingInfo = (Filter) input.readMessage(Filter.parser(), extensionRegistry);
                    if (targetingInfoBuilder7 != null) {
                        targetingInfoBuilder7.mergeFrom(request.targetingInfo);
                        request.targetingInfo = targetingInfoBuilder7.buildPartial();
                    }
                    break;
                // Tag 720 is field 90, a varint.
                case 720: request.priority = input.readInt32(); break;
                // Tag 730 is field 91. The braces scope its builder, and repeated occurrences are
                // merged like the other embedded messages.
                case 730: {
                    AdSlotSettingsBuilder extraBuilder = null;
                    if (request.extra != null) {
                        extraBuilder = request.extra == AdSlotSettings.DEFAULT_INSTANCE
                                ? new AdSlotSettingsBuilder() : new AdSlotSettingsBuilder().mergeFrom(request.extra);
                    }
                    request.extra = (AdSlotSettings) input.readMessage(AdSlotSettings.parser(), extensionRegistry);
                    if (extraBuilder != null) {
                        extraBuilder.mergeFrom(request.extra);
                        request.extra = extraBuilder.buildPartial();
                    }
                    break;
                }
                }
            }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            throw e.setUnfinishedMessage(request);
        } catch (com.google.protobuf.UninitializedMessageException e) {
            // Uninitialized sub-messages and plain I/O errors are both reported as
            // InvalidProtocolBufferException.
            throw new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(request);
        } catch (IOException e) {
            throw new com.google.protobuf.InvalidProtocolBufferException(e).setUnfinishedMessage(request);
        } finally {
            if ((mutable_bitField0_ & 0x00000001) != 0) {
                request.clickTrackers = Collections.unmodifiableList(request.clickTrackers);
            }
            if ((mutable_bitField0_ & 0x00000002) != 0) {
                request.impTrackers = Collections.unmodifiableList(request.impTrackers);
            }
            request.setUnknownFields(unknownFields.build());
        }
        return request;
    }
}
