/*
 * Groups the SDK's optional setting blocks (load, revenue, event queue, ad and download) as
 * embedded protobuf messages numbered 1 to 5. Each block stays null until it is read or set, and
 * the has methods report presence with a null check. writeFields emits only non-null blocks, so
 * callers check has before reading a block's values.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireMessage;
import com.dalmeria.sdk.proto.WireParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Parser;
import java.io.IOException;

/**
 * Settings of the SDK, each block optional.
 */
public final class SdkConfig extends WireMessage {
    public static final SdkConfig DEFAULT_INSTANCE = new SdkConfig();

    /**
     * null means the block was absent. A present but empty block is a non-null instance holding
     * default values, and the has methods tell the two cases apart.
     */
    public LoadConfig loadConfig;
    public ReportingConfig reporting;
    public ReportConfig reportConfig;
    public com.dalmeria.sdk.proto.AdConfig adConfig;
    public DownloadConfig downloadConfig;

    public SdkConfig() {
    }

    public static Parser<SdkConfig> parser() {
        return new WireParser<>(DEFAULT_INSTANCE);
    }

    @Override
    public SdkConfig getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public boolean hasLoadConfig() {
        return loadConfig != null;
    }

    public boolean hasReporting() {
        return reporting != null;
    }

    public boolean hasReportConfig() {
        return reportConfig != null;
    }

    public boolean hasAdConfig() {
        return adConfig != null;
    }

    public boolean hasDownloadConfig() {
        return downloadConfig != null;
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        // A present but empty block is still written, as its tag and a zero length, so
        // hasLoadConfig stays true after a round trip.
        if (loadConfig != null) output.writeMessage(1, loadConfig);
        if (reporting != null) output.writeMessage(2, reporting);
        if (reportConfig != null) output.writeMessage(3, reportConfig);
        if (adConfig != null) output.writeMessage(4, adConfig);
        if (downloadConfig != null) output.writeMessage(5, downloadConfig);
    }

    @Override
    protected boolean readField(int tag, CodedInputStream input) throws IOException {
        switch (tag) {
            // All five tags are length-delimited (field<<3|2, so 10 to 42); a block seen twice
            // goes through merged together with the value read so far.
            case 10:
                loadConfig = merged(loadConfig, input.readMessage(LoadConfig.parser(), ExtensionRegistryLite.getEmptyRegistry()));
                return true;
            case 18:
                reporting = merged(reporting, input.readMessage(ReportingConfig.parser(), ExtensionRegistryLite.getEmptyRegistry()));
                return true;
            case 26:
                reportConfig = merged(reportConfig, input.readMessage(ReportConfig.parser(), ExtensionRegistryLite.getEmptyRegistry()));
                return true;
            case 34:
                adConfig = merged(adConfig, input.readMessage(com.dalmeria.sdk.proto.AdConfig.parser(), ExtensionRegistryLite.getEmptyRegistry()));
                return true;
            case 42:
                downloadConfig = merged(downloadConfig, input.readMessage(DownloadConfig.parser(), ExtensionRegistryLite.getEmptyRegistry()));
                return true;
            default:
                return false;
        }
    }
}
