/*
 * Writes ads and ad server answers to bytes and parses them back, checking equality, hash codes
 * and chosen fields. fullAd fills fields with non-default values so that a field lost while
 * writing or reading changes equals. The builder test copies an ad through ConfigBuilder, and the
 * last test feeds packed report codes built with CodedOutputStream to the ReportFilterSet parser.
 */
package com.dalmeria.sdk.bid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dalmeria.sdk.message.ReportFilterSet;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * The ad and its answer survive being written and read back, field by field.
 */
public class WireCodecTest {

    /**
     * Values follow the code, not the field names; for example clickUrl holds "Title". The nested
     * messages, trackers and extra countdown make sure nested fields are written too.
     */
    static AdRequest2 fullAd() {
        AdRequest2 ad = new AdRequest2();
        ad.impressionId = "imp";
        ad.requestId = "req";
        ad.bundleId = "bundle";
        ad.appVersion = "1.2";
        ad.publisherId = "creative-9";
        ad.userId = "user";
        ad.slotId = "com.example.game";
        ad.device = new Device();
        ad.device.markup = "<VAST/>";
        ad.app = new App();
        ad.app.markup = "<html/>";
        ad.app.width = 320;
        ad.geo = new Geo();
        ad.bidFloor = 1.25f;
        ad.markup = "markup";
        ad.adTag = "Play now";
        ad.clickUrl = "Title";
        ad.timeout = 2;
        ad.adType = AdFormat2.INSTL.getNumber();
        ad.impType = ImpType.IMP_TYPE_VIDEO.getNumber();
        ad.pubId = 7;
        ad.count = 60000;
        ad.video = new Bounds();
        ad.nativeAd = new Limit();
        ad.nativeAd.price = 2.5;
        ad.creative = "ad-id";
        ad.landingUrl = "placement";
        ad.trackingUrl = "Description";
        ad.deeplink = "game://open";
        ad.clickTrackers = Arrays.asList(tracker("https://t/click"));
        ad.impTrackers = Arrays.asList(tracker("https://t/imp1"), tracker("https://t/imp2"));
        ad.width = 1080;
        ad.height = 1;
        ad.duration = 30;
        ad.sizeInfo = new SizeInfo();
        ad.sizeInfo.infoText = "about";
        ad.nonce = "nonce";
        ad.extId = "ext";
        ad.targetingInfo = new Filter();
        ad.priority = 3;
        ad.extra = new AdSlotSettings();
        ad.extra.countdown = new AdConfig();
        ad.extra.countdown.seconds = 4;
        return ad;
    }

    static Tracker tracker(String url) {
        Tracker tracker = new Tracker();
        tracker.url = url;
        return tracker;
    }

    @Test
    public void adRoundTrip() throws Exception {
        AdRequest2 ad = fullAd();
        AdRequest2 read = AdRequest2.parser.parseFrom(ad.toByteArray());
        assertEquals(ad, read);
        // Equal objects after the round trip must also hash equally.
        assertEquals(ad.hashCode(), read.hashCode());
        assertEquals("imp", read.impressionId);
        assertEquals("req", read.requestId);
        assertEquals("Play now", read.getAdTag());
        assertEquals("Title", read.getClickUrl());
        assertEquals("ad-id", read.getCreative());
        assertEquals("placement", read.getLandingUrl());
        assertEquals("Description", read.getTrackingUrl());
        assertEquals("game://open", read.deeplink);
        assertEquals(1, read.clickTrackers.size());
        // Tracker order survives the round trip.
        assertEquals("https://t/imp2", ((Tracker) read.impTrackers.get(1)).url);
        assertEquals("nonce", read.nonce);
        assertEquals("ext", read.extId);
        assertEquals(4, read.extra.countdown.seconds);
        // getSerializedSize must match the length actually written.
        assertEquals(ad.getSerializedSize(), ad.toByteArray().length);
    }

    @Test
    public void builderCopiesEveryField() {
        AdRequest2 ad = fullAd();
        // A builder merged from the ad builds an equal ad.
        assertEquals(ad, new ConfigBuilder().mergeFrom(ad).build());
        AdRequest2 other = fullAd();
        // Changing only deeplink makes the ads differ, so equals compares that field.
        other.deeplink = "game://other";
        assertNotEquals(ad, other);
    }

    @Test
    public void answerRoundTrip() throws Exception {
        AdResponse2 answer = new AdResponse2();
        answer.code = 1;
        answer.message = "ok";
        answer.timestamp = 1700000000000L;
        answer.extra = fullAd();
        AdResponse2 read = AdResponse2.parser.parseFrom(answer.toByteArray());
        assertEquals(answer, read);
        assertEquals(answer.hashCode(), read.hashCode());
        // toBuilder().build() keeps the nested ad intact.
        assertEquals(fullAd(), read.toBuilder().build().extra);
    }

    @Test
    public void packedReportCodesAreRead() throws Exception {
        // proto3 writes repeated int32 packed: one length-delimited field 1 holding every code
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream output = CodedOutputStream.newInstance(bytes);
        // Field 1 with the length-delimited wire type, as a packed list is written.
        output.writeTag(1, WireFormat.WIRETYPE_LENGTH_DELIMITED);
        // Length 2: the varints 3 and 100 are both below 128, so each takes one byte.
        output.writeUInt32NoTag(2);
        output.writeInt32NoTag(3);
        output.writeInt32NoTag(100);
        // CodedOutputStream buffers, so the bytes reach the array only after flush.
        output.flush();
        ReportFilterSet read = ReportFilterSet.parser().parseFrom(bytes.toByteArray());
        // Both codes are read from the single packed field, in order.
        assertEquals(Arrays.asList(3, 100), read.codes);
    }
}
