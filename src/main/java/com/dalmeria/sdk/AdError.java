/*
 * Defines the SDK's fixed errors as shared constants, each with a five-digit code and a null
 * detail, and turns any error into text through describe and toString. The fields are final, so a
 * caller that needs a detail builds a new AdError with the same code and message.
 */
package com.dalmeria.sdk;

/**
 * An error of the SDK: a code and a message, with an optional detail.
 */
public class AdError {
    /**
     * The codes are not contiguous: 20009, 20010, 20022 and 20025 to 20039 have no constant here.
     */
    public static final AdError NO_RESPONSE = new AdError(20001, "No ad in the response");
    public static final AdError AD_TYPE_MISMATCH = new AdError(20002, "Ad type does not match the request");
    public static final AdError CANCELLED = new AdError(20003, "Request cancelled by the server");
    public static final AdError SERVER_ERROR = new AdError(20004, "Server error");
    public static final AdError UNKNOWN_ERROR = new AdError(20005, "Unknown error");
    public static final AdError NO_APP = new AdError(20006, "No banner markup");
    public static final AdError NO_DEVICE = new AdError(20007, "No video markup");
    public static final AdError UNSUPPORTED_IMP_TYPE = new AdError(20008, "Impression type not supported");
    public static final AdError TIMEOUT = new AdError(20011, "Load timeout");
    public static final AdError EMPTY_MARKUP = new AdError(20012, "Empty VAST markup");
    public static final AdError PARSE_FAILED = new AdError(20013, "VAST parse failed");
    public static final AdError REDIRECT_LIMIT = new AdError(20014, "Too many VAST wrappers");
    public static final AdError NO_AD = new AdError(20015, "No playable ad in the VAST");
    public static final AdError INVALID_URL = new AdError(20016, "Media URL is not https");
    public static final AdError WRAPPER_FAILED = new AdError(20017, "VAST wrapper could not be loaded");
    public static final AdError NO_MEDIA_FILE = new AdError(20018, "No supported media file");
    public static final AdError DURATION_TOO_SHORT = new AdError(20019, "Video too short for a reward");
    public static final AdError WEBVIEW_UNAVAILABLE = new AdError(20020, "WebView unavailable");
    public static final AdError MEDIA_DOWNLOAD_FAILED = new AdError(20021, "Media download failed");
    public static final AdError REDIRECT_HTTP = new AdError(20023, "VAST wrapper URL is not https");
    public static final AdError NO_AD_IN_VAST = new AdError(20024, "VAST has no ad");
    public static final AdError NO_ACTIVITY = new AdError(20040, "No activity to show the ad in");
    public static final AdError EXPIRED = new AdError(20041, "Ad expired");
    public static final AdError DESTROYED = new AdError(20042, "Ad destroyed");
    public static final AdError ALREADY_SHOWN = new AdError(20043, "Ad already shown");
    public static final AdError LAUNCH_FAILED = new AdError(20044, "Ad screen could not be started");
    public static final AdError OPEN_FAILED = new AdError(20045, "Ad screen could not be opened");

    /**
     * Public as well as reachable through the getters, and final, so no caller can change a shared
     * constant.
     */
    public final int code;
    public final String message;
    public final String detail;

    /**
     * Leaves the detail null, so describe returns the message alone.
     */
    public AdError(int code, String message) {
        this(code, message, null);
    }

    public AdError(int code, String message, String detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The message, followed by the detail when there is one.
     */
    public static String describe(AdError error) {
        // A null error gives null text rather than an exception, so callers can pass an error that
        // may be absent.
        if (error == null) {
            return null;
        }
        // A null or empty detail drops the separator: TIMEOUT gives "Load timeout", while new
        // AdError(20011, "Load timeout", "30 s") gives "Load timeout, 30 s".
        return error.detail == null || error.detail.isEmpty() ? error.message : error.message + ", " + error.detail;
    }

    @Override
    public String toString() {
        // Puts the code before the described text, so the error above prints as "20011: Load
        // timeout, 30 s".
        return code + ": " + describe(this);
    }
}
