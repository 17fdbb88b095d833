package com.dalmeria.sdk.common;

import com.dalmeria.sdk.bid.ReportType;

/**
 * The filter code of a report type.
 */
public final class CodeMapper {
    private CodeMapper() {
    }

    public static int toCode(ReportType type) {
        return type.code;
    }
}
