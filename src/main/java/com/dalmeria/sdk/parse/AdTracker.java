/*
 * Turns VAST XML into an AdData, recursing through followWrapper for each Wrapper until an InLine
 * ad is reached. Each level appends its Error URLs to errors, and on the way back each wrapper's
 * trackers are added after those of the ad it led to. A failure returns null and sets error;
 * vastUrl holds the last wrapper URL met, and retryCount counts failed wrapper fetches. all skips
 * elements inside a nested VAST element, so a wrapper never reads trackers of a document embedded
 * in it.
 */
package com.dalmeria.sdk.parse;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.dalmeria.sdk.AdError;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a VAST document: an InLine ad gives the AdData; a Wrapper is followed to the document its
 * VASTAdTagURI names (https only, at most maxRedirects deep), and its trackers join the ad's. The
 * error tracker URLs of every level are kept in errors.
 */
public final class AdTracker {
    public AdError error;
    public int retryCount;
    public int maxRedirects = 5;
    public long elapsedMs;
    public String vastUrl = "";
    public String vastId = "";
    public final ArrayList<String> errors = new ArrayList<>();

    /**
     * The ad of the document, or null with error set; chain holds the wrapper URLs followed.
     */
    public AdData parse(Context context, String xml, int maxRedirects, ArrayList<String> chain, int depth) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Leading whitespace is trimmed because an XML declaration must open the document; parse
        // errors are thrown to the caller, not turned into error.
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)));
        Element ad = first(document.getDocumentElement(), "Ad");
        if (ad == null) {
            error = AdError.NO_AD_IN_VAST;
            return null;
        }
        Element inLine = first(ad, "InLine");
        Element body = inLine != null ? inLine : first(ad, "Wrapper");
        if (body == null) {
            error = AdError.NO_AD_IN_VAST;
            return null;
        }
        // The error URLs are kept before any wrapper is followed, so those of a wrapper whose
        // target fails are kept too.
        for (Element e : all(body, "Error")) {
            errors.add(text(e));
        }
        if (inLine == null) {
            return followWrapper(context, ad, body, maxRedirects, chain, depth);
        }
        AdData data = new AdData();
        data.timestamp = System.currentTimeMillis();
        data.tagId = ad.getAttribute("id");
        data.title = text(first(body, "AdTitle"));
        data.description = text(first(body, "Description"));
        readTrackers(body, data);
        Element linear = first(body, "Linear");
        if (linear != null) {
            // A negative parsed duration is clamped to 0, and the value also becomes the chosen
            // media file's duration.
            data.timeout = Math.max(0, TimeUtils.parseTimeToMillis(text(first(linear, "Duration"))));
            data.clickThrough = text(first(linear, "ClickThrough"));
            data.mediaInfo = chooseMedia(linear, data.timeout);
        }
        for (Element companion : all(body, "Companion")) {
            Element resource = first(companion, "StaticResource");
            if (resource == null || TextUtils.isEmpty(text(resource))) {
                continue;
            }
            AdImageInfo image = new AdImageInfo();
            image.url = text(resource);
            image.mimeType = resource.getAttribute("creativeType");
            image.width = number(companion.getAttribute("width"));
            image.height = number(companion.getAttribute("height"));
            // The first image that is not WebP becomes image and the first other one becomes
            // fallbackImage: companions WebP A, PNG B, JPEG C give image B and fallbackImage A,
            // and C is dropped.
            if (data.image == null && !"image/webp".equalsIgnoreCase(image.mimeType)) {
                data.image = image;
            } else if (data.fallbackImage == null) {
                data.fallbackImage = image;
            }
        }
        // The ad is still returned when no media file fits, so the caller gets both the data and
        // NO_MEDIA_FILE.
        if (data.mediaInfo == null) {
            error = AdError.NO_MEDIA_FILE;
        }
        return data;
    }

    /**
     * Keeps the ad's id as the VAST id of the load.
     */
    public void bind(AdData data) {
        vastId = data.tagId;
    }

    private AdData followWrapper(Context context, Element ad, Element wrapper, int maxRedirects, ArrayList<String> chain, int depth)
            throws Exception {
        String url = text(first(wrapper, "VASTAdTagURI"));
        vastUrl = url;
        if (!URLUtil.isHttpsUrl(url)) {
            // A plain http URL is not followed; the caller rejects it.
            error = URLUtil.isHttpUrl(url) ? AdError.REDIRECT_HTTP : AdError.WRAPPER_FAILED;
            return null;
        }
        // depth counts the wrappers already followed. With maxRedirects 5 and a first call at
        // depth 0, at most five fetches happen and a sixth wrapper gets REDIRECT_LIMIT. A URL
        // already in chain, as in A to B to A, is refused as a loop.
        if (depth >= maxRedirects || chain.contains(url)) {
            error = AdError.REDIRECT_LIMIT;
            return null;
        }
        chain.add(url);
        String next;
        try {
            next = fetch(url);
        } catch (Exception e) {
            retryCount++;
            error = new ParseError(AdError.WRAPPER_FAILED, e);
            return null;
        }
        // The nested parse sets error, vastUrl and errors on this same object, so a failure deeper
        // down is what the caller sees.
        AdData data = parse(context, next, maxRedirects, chain, depth + 1);
        if (data != null) {
            // Wrapper trackers go after the inner ad's, and the wrapper's ClickTracking is used
            // only if the inner ad had none.
            readTrackers(wrapper, data);
        }
        return data;
    }

    private static void readTrackers(Element body, AdData data) {
        for (Element e : all(body, "Impression")) {
            data.showTrackers.add(new TrackingUrl("impression", text(e), 0));
        }
        for (Element e : all(body, "Tracking")) {
            String event = e.getAttribute("event");
            String url = text(e);
            // close and closeLinear go to destroyTrackers with offset 0; every other event is a
            // progress tracker timed by its offset attribute.
            if ("close".equals(event) || "closeLinear".equals(event)) {
                data.destroyTrackers.add(new TrackingUrl(event, url, 0));
            } else {
                long offset = TimeUtils.parseTimeToMillis(e.getAttribute("offset"));
                data.progressTrackers.add(new TrackingUrl(event, url, offset));
            }
        }
        // Only one click tracker is kept: the first ClickTracking of the first level that has one,
        // innermost level first.
        Element click = first(body, "ClickTracking");
        if (click != null && data.clickTracker == null) {
            data.clickTracker = new TrackingUrl("click", text(click), 0);
        }
    }

    /**
     * The https MP4 file, else any https video file, whose size is nearest a phone screen.
     */
    private static AdMediaInfo chooseMedia(Element linear, long duration) {
        AdMediaInfo best = null;
        for (Element file : all(linear, "MediaFile")) {
            String url = text(file);
            String type = file.getAttribute("type");
            if (!URLUtil.isHttpsUrl(url) || !type.startsWith("video/")) {
                continue;
            }
            AdMediaInfo media = new AdMediaInfo();
            media.mediaUrl = url;
            media.format = type;
            media.width = number(file.getAttribute("width"));
            media.height = number(file.getAttribute("height"));
            media.duration = duration;
            String name = android.net.Uri.parse(url).getLastPathSegment();
            media.name = name == null ? "" : name;
            // && binds tighter than ||, so a file replaces best if there is none yet, if it is MP4
            // and best is not, or if it has best's type and a smaller score. For 640x360 WebM,
            // then 1920x1080 MP4, then 1280x720 MP4, the second wins on type and the third wins on
            // score (0 against 1152000); ties keep the earlier file.
            if (best == null || "video/mp4".equals(type) && !"video/mp4".equals(best.format)
                    || type.equals(best.format) && score(media) < score(best)) {
                best = media;
            }
        }
        return best;
    }

    private static int score(AdMediaInfo media) {
        return Math.abs(media.width * media.height - 1280 * 720);
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // HttpURLConnection throws from getInputStream on an error status, so such answers reach
        // followWrapper as a failed fetch.
        try (InputStream input = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static Element first(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
    }

    private static List<Element> all(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Trackers of the document that the wrapper leads to are read with that document.
            if (!inNestedAd(node, parent)) {
                result.add((Element) node);
            }
        }
        return result;
    }

    private static boolean inNestedAd(Node node, Element parent) {
        // The walk stops at parent, so a VAST element at or above parent does not count; an
        // Impression under Wrapper, VAST, Ad, InLine is skipped when reading the Wrapper.
        for (Node up = node.getParentNode(); up != null && up != parent; up = up.getParentNode()) {
            if ("VAST".equals(up.getNodeName())) {
                return true;
            }
        }
        return false;
    }

    private static String text(Element e) {
        return e == null ? "" : e.getTextContent().trim();
    }

    /**
     * getAttribute returns an empty string for a missing attribute, and that gives 0 like any
     * non-number.
     */
    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
