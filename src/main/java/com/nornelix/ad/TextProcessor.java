package com.nornelix.ad;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Puts markup at the start of an HTML document's head.
 */
public final class TextProcessor {
    private static final Pattern HEAD = Pattern.compile("<head[^>]*>", Pattern.CASE_INSENSITIVE);

    private TextProcessor() {
    }

    /** The extra markup goes right after the opening head tag, or before the whole text when there is none. */
    public static String merge(String extra, String html) {
        if (TextUtils.isEmpty(extra)) {
            return html;
        }
        Matcher head = HEAD.matcher(html);
        if (head.find()) {
            return html.substring(0, head.end()) + extra + html.substring(head.end());
        }
        return extra + html;
    }
}
