// Stand-in for the TopOn SDK (com.anythink), which is not served: a plain ad SDK with only the members
// that the TopOn MAX adapter calls. Its ads load from what they are given (see StandInSdk).
package com.anythink.core.api;

public class AdError {

    private final String code;
    private final String desc;

    AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getFullErrorInfo() {
        return "code: " + code + ", desc: " + desc;
    }
}
