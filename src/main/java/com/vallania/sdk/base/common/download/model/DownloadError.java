/*
 * Code and message of a failed download; DownloadRunnable uses code -1 with the exception text.
 */
package com.vallania.sdk.base.common.download.model;

public class DownloadError {
    public final int code;
    public final String message;

    public DownloadError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "DownloadError{code=" + code + ", message=" + message + "}";
    }
}
