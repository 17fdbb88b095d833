package com.appharbr.sdk.engine.listeners;

import com.appharbr.sdk.engine.diagnostic.AHAdAnalyzedResult;

/** The analysis result of one ad, as the publisher's AHAnalyze gets it. */
public class AdAnalyzedInfo extends AdInfoBase {
    private final AHAdAnalyzedResult result;

    public AdAnalyzedInfo(AHAdAnalyzedResult result) {
        this.result = result;
    }

    public AHAdAnalyzedResult getResult() { return result; }
}
