package com.appharbr.sdk.engine.listeners;

/** A publisher listener that is also told the analysis result of each ad. */
public interface AHAnalyze extends AHListener {
    void onAdAnalyzed(AdAnalyzedInfo adAnalyzedInfo);
}
