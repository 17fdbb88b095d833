package com.vallania.sdk.base.common.download.utils;

import android.net.Uri;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;

public final class CacheFileHelper {

    private CacheFileHelper() {
    }

    /** Marks the file as just used. */
    public static void touchFile(File file) {
        if (file != null && file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        }
    }

    /**
     * Where a url is cached: "path", a folder per host ending with a separator, and "name", a
     * hash of the whole url.
     */
    public static HashMap<String, String> parseUrlInfo(String url) {
        HashMap<String, String> info = new HashMap<>();
        String host = Uri.parse(url).getHost();
        info.put("path", md5(host == null ? "" : host).substring(0, 8) + File.separator);
        info.put("name", md5(url));
        return info;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return Integer.toHexString(text.hashCode());
        }
    }
}
