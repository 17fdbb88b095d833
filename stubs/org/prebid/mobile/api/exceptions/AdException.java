// Stand-in for Prebid's AdException.
package org.prebid.mobile.api.exceptions;

public class AdException extends Exception {
    public AdException(String type, String message) {
        super(type + ": " + message);
    }
}
