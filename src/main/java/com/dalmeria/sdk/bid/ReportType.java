package com.dalmeria.sdk.bid;

/**
 * Kind of a report, with the code that the report filters name it by. Without filters only code
 * 100 is sent.
 */
public enum ReportType {
    AD_REQUEST(100), AD_RESPONSE_CALLBACK(101), IMPRESSION(102), CLICK(103), SHOW_EVENT(104),
    VAST_LOAD(105), BANNER_LOAD(106), EVENT(107), APPSTORE(108), AUCTION(109);

    public final int code;

    ReportType(int code) {
        this.code = code;
    }
}
