/*
 * Accumulates the field values of an AdRequest2 in public mutable fields and copies them into a
 * new AdRequest2 in buildPartial, with build adding an isInitialized check on top. Data comes in
 * through three merge entry points: the stream overload parses a partial AdRequest2, the Message
 * overload dispatches by type, and both end in mergeFrom(AdRequest2). Sub-messages are merged
 * through their own builders. The two lists are copy-on-write, tracked in presenceBits:
 * buildPartial wraps a list and clears its bit, and a merge that appends copies the list first
 * whenever its bit is clear.
 */
package com.dalmeria.sdk.bid;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builder for AdRequest2: mergeFrom overwrites scalars and strings only when the incoming value is
 * non-default, merges sub-messages field by field, and appends to the two lists.
 */
public final class ConfigBuilder extends GeneratedMessageV3.Builder<ConfigBuilder> {
    /**
     * Each builder field is copied to a differently named AdRequest2 field, so match them by the
     * assignments in buildPartial, not by name. For example, flags, priority and maxSize become
     * width, height and duration.
     */
    public int flags;
    public int priority;
    public int maxSize;
    /**
     * Sub-message fields start null, meaning unset. A merge either adopts the incoming message
     * outright or merges it into the value already present.
     */
    public SizeInfo header;
    public Filter filter;
    public int mode;
    public AdSlotSettings timing;
    // Bit 0: items is a private mutable copy; bit 1: extras is a private mutable copy.
    public int presenceBits;
    public Device range;
    public App link;
    public Geo viewport;
    public float scale;
    public int width;
    public int level;
    public int weight;
    public Bounds bounds;
    public Limit limit;
    /**
     * Strings start empty, the default string value, and every string check in mergeFrom skips an
     * empty incoming value, so a merge never blanks a string that is already set.
     */
    public String name = "";
    public String title = "";
    public String path = "";
    public String label = "";
    public String prefix = "";
    public String suffix = "";
    public String host = "";
    public String token = "";
    public String category = "";
    public String summary = "";
    public int timeoutMs = 0;
    public int retryCount = 0;
    public String author = "";
    public String version = "";
    public String source = "";
    public String description = "";
    public List items;
    /**
     * Both lists start as the same immutable empty list with presenceBits at 0, so neither is
     * written to until mergeFrom has made a private copy.
     */
    public List extras = items = Collections.EMPTY_LIST;
    public String locale = "";
    public String region = "";

    public ConfigBuilder() {
        super();
        // Touches the default instance so its class is initialized.
        AdRequest2 defaultInstance = AdRequest2.defaultInstance;
    }

    @Override
    public final AdRequest2 build() {
        // buildPartial has already wrapped the lists before the check runs, so a thrown exception
        // leaves the builder in its post-build state.
        AdRequest2 result = buildPartial();
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    @Override
    public final AdRequest2 getDefaultInstanceForType() {
        return AdRequest2.defaultInstance;
    }

    @Override
    protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // The accessor table is initialized lazily for AdRequest2 and this builder class; the base
        // builder's reflective field access depends on it.
        return AdProto.adRequestFieldAccessorTable.ensureFieldAccessorsInitialized(AdRequest2.class, ConfigBuilder.class);
    }

    @Override
    public final AdRequest2 buildPartial() {
        AdRequest2 result = new AdRequest2(this);
        result.impressionId = name;
        result.requestId = title;
        result.bundleId = path;
        result.appVersion = label;
        result.publisherId = prefix;
        result.userId = suffix;
        result.slotId = host;
        // Sub-messages are passed by reference and stay null if they were never merged.
        result.device = range;
        result.app = link;
        result.geo = viewport;
        result.bidFloor = scale;
        result.markup = token;
        result.adTag = category;
        result.clickUrl = summary;
        // Example: an incoming timeout of 300 is merged into width and comes back out here as
        // timeout 300.
        result.timeout = width;
        result.adType = timeoutMs;
        result.impType = retryCount;
        result.pubId = level;
        result.count = weight;
        result.video = bounds;
        result.nativeAd = limit;
        result.creative = author;
        result.landingUrl = version;
        result.trackingUrl = source;
        result.deeplink = description;
        // Wrapping before handing the list to the result means later merges cannot change a built
        // AdRequest2; clearing the bit makes the next append copy first.
        if ((presenceBits & 1) != 0) {
            items = Collections.unmodifiableList(items);
            presenceBits &= -2;
        }
        // The built AdRequest2 and this builder now share the same list, which is why bit 0 must be
        // clear before any further append.
        result.clickTrackers = items;
        if ((presenceBits & 2) != 0) {
            extras = Collections.unmodifiableList(extras);
            presenceBits &= -3;
        }
        result.impTrackers = extras;
        result.width = flags;
        result.height = priority;
        result.duration = maxSize;
        result.sizeInfo = header;
        result.nonce = locale;
        result.extId = region;
        result.targetingInfo = filter;
        result.priority = mode;
        result.extra = timing;
        onBuilt();
        return result;
    }

    @Override
    public final ConfigBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
        // If parsing fails partway, the exception carries the partially read message, which is
        // still merged before the error is rethrown.
        AdRequest2 parsed = null;
        try {
            // parsePartialFrom skips the initialization check, so a message that lacks required
            // parts still reaches the merge.
            parsed = AdRequest2.parser.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException parseError) {
            parsed = (AdRequest2) parseError.getUnfinishedMessage();
            // unwrapIOException yields the underlying IOException if the parse error wrapped one,
            // and otherwise the parse error itself.
            throw parseError.unwrapIOException();
        } finally {
            // parsed stays null when the stream fails with an IOException that is not a parse
            // error, or when the parse error carries no unfinished message; in both cases nothing
            // is merged.
            if (parsed != null) {
                mergeFrom(parsed);
            }
        }
        return this;
    }

    @Override
    public final ConfigBuilder mergeFrom(Message message) {
        // Another AdRequest2 takes the field-aware path below, while any other message type falls
        // back to the base builder's reflective merge.
        if (message instanceof AdRequest2) {
            return mergeFrom((AdRequest2) message);
        }
        super.mergeFrom(message);
        return this;
    }

    public final ConfigBuilder mergeFrom(AdRequest2 other) {
        // The check is by identity, so an equal but distinct empty message still runs every check
        // below and still triggers onChanged at the end.
        if (other == AdRequest2.defaultInstance) {
            return this;
        }
        // String fields may still hold the raw byte form; decode before checking.
        String otherName = other.impressionId;
        if (!(otherName instanceof String)) {
            // The decoded String is written back into other, so later reads of that field skip the
            // conversion, and the builder then stores the same String.
            otherName = ((com.google.protobuf.ByteString) (Object) otherName).toStringUtf8();
            other.impressionId = otherName;
        }
        if (!otherName.isEmpty()) {
            name = other.impressionId;
            onChanged();
        }
        String otherTitle = other.requestId;
        if (!(otherTitle instanceof String)) {
            otherTitle = ((com.google.protobuf.ByteString) (Object) otherTitle).toStringUtf8();
            other.requestId = otherTitle;
        }
        if (!otherTitle.isEmpty()) {
            title = other.requestId;
            onChanged();
        }
        // Here the getter supplies the emptiness check and the field itself is copied. The same
        // pattern is used for publisherId, userId, adTag, clickUrl, creative, landingUrl and
        // trackingUrl.
        if (!other.getBundleId().isEmpty()) {
            path = other.bundleId;
            onChanged();
        }
        String otherLabel = other.appVersion;
        if (!(otherLabel instanceof String)) {
            otherLabel = ((com.google.protobuf.ByteString) (Object) otherLabel).toStringUtf8();
            other.appVersion = otherLabel;
        }
        if (!otherLabel.isEmpty()) {
            label = other.appVersion;
            onChanged();
        }
        if (!other.getPublisherId().isEmpty()) {
            this.prefix = other.publisherId;
            onChanged();
        }
        if (!other.getUserId().isEmpty()) {
            this.suffix = other.userId;
            onChanged();
        }
        String otherHost = other.slotId;
        if (!(otherHost instanceof String)) {
            otherHost = ((com.google.protobuf.ByteString) (Object) otherHost).toStringUtf8();
            other.slotId = otherHost;
        }
        if (!otherHost.isEmpty()) {
            this.host = other.slotId;
            onChanged();
        }
        // hasDevice decides presence, and a null field is replaced by Device's default instance,
        // so an explicitly present but empty Device still creates or merges into range.
        if (other.hasDevice()) {
            Device otherRange = other.device;
            if (otherRange == null) {
                otherRange = Device.DEFAULT_INSTANCE;
            }
            if (range != null) {
                // Merging builds a new Device from the current value with the incoming one applied
                // on top; range then points to that new object.
                range = new DeviceBuilder().mergeFrom(range).mergeFrom(otherRange).buildPartial();
            } else {
                range = otherRange;
            }
            onChanged();
        }
        if (other.hasApp()) {
            App otherLink = other.app;
            if (otherLink == null) {
                otherLink = App.DEFAULT_INSTANCE;
            }
            if (link != null) {
                link = new AppBuilder().mergeFrom(link).mergeFrom(otherLink).buildPartial();
            } else {
                link = otherLink;
            }
            onChanged();
        }
        // Presence of geo is judged by a non-null field rather than a has method; video, sizeInfo
        // and targetingInfo are handled the same way.
        Geo otherViewport = other.geo;
        if (otherViewport != null) {
            if (viewport != null) {
                viewport = new GeoBuilder().mergeFrom(viewport).mergeFrom(otherViewport).buildPartial();
            } else {
                viewport = otherViewport;
            }
            onChanged();
        }
        float otherScale = other.bidFloor;
        // A bid floor of exactly 0.0 counts as unset. -0.0F compares equal to 0.0F, so it is
        // skipped too, while NaN is copied because NaN != 0.0F is true.
        if (otherScale != 0.0F) {
            scale = otherScale;
            onChanged();
        }
        String otherToken = other.markup;
        if (!(otherToken instanceof String)) {
            otherToken = ((com.google.protobuf.ByteString) (Object) otherToken).toStringUtf8();
            other.markup = otherToken;
        }
        if (!otherToken.isEmpty()) {
            token = other.markup;
            onChanged();
        }
        if (!other.getAdTag().isEmpty()) {
            category = other.adTag;
            onChanged();
        }
        if (!other.getClickUrl().isEmpty()) {
            summary = other.clickUrl;
            onChanged();
        }
        int otherWidth = other.timeout;
        // Integers merge only when non-zero: an incoming timeout of 0 leaves width unchanged,
        // while 250 replaces it.
        if (otherWidth != 0) {
            width = otherWidth;
            onChanged();
        }
        int otherTimeoutMs = other.adType;
        if (otherTimeoutMs != 0) {
            this.timeoutMs = otherTimeoutMs;
            onChanged();
        }
        int otherRetryCount = other.impType;
        if (otherRetryCount != 0) {
            this.retryCount = otherRetryCount;
            onChanged();
        }
        int otherLevel = other.pubId;
        if (otherLevel != 0) {
            level = otherLevel;
            onChanged();
        }
        int otherWeight = other.count;
        if (otherWeight != 0) {
            this.weight = otherWeight;
            onChanged();
        }
        Bounds otherBounds = other.video;
        if (otherBounds != null) {
            if (bounds != null) {
                bounds = new BoundsBuilder().mergeFrom(bounds).mergeFrom(otherBounds).buildPartial();
            } else {
                bounds = otherBounds;
            }
            onChanged();
        }
        // As with device and app, a present but null nativeAd is treated as the default Limit
        // before merging.
        if (other.hasNativeAd()) {
            Limit otherLimit = other.nativeAd;
            if (otherLimit == null) {
                otherLimit = Limit.DEFAULT_INSTANCE;
            }
            if (limit != null) {
                limit = new LimitBuilder().mergeFrom(limit).mergeFrom(otherLimit).buildPartial();
            } else {
                limit = otherLimit;
            }
            onChanged();
        }
        if (!other.getCreative().isEmpty()) {
            author = other.creative;
            onChanged();
        }
        if (!other.getLandingUrl().isEmpty()) {
            version = other.landingUrl;
            onChanged();
        }
        if (!other.getTrackingUrl().isEmpty()) {
            source = other.trackingUrl;
            onChanged();
        }
        String otherDescription = other.deeplink;
        if (!(otherDescription instanceof String)) {
            otherDescription = ((com.google.protobuf.ByteString) (Object) otherDescription).toStringUtf8();
            other.deeplink = otherDescription;
        }
        if (!otherDescription.isEmpty()) {
            description = other.deeplink;
            onChanged();
        }
        // Example: items holds [a] with bit 0 clear and other carries [b]. items is copied into a
        // new ArrayList, bit 0 is set and the list becomes [a, b]; a second merge with [c] then
        // appends in place.
        if (!other.clickTrackers.isEmpty()) {
            if (items.isEmpty()) {
                // An empty builder list simply adopts the incoming message's list by reference.
                // Clearing the bit forces the next append to copy the list instead of writing into
                // that message.
                items = other.clickTrackers;
                presenceBits &= -2;
            } else {
                if ((presenceBits & 1) == 0) {
                    items = new ArrayList(items);
                    presenceBits |= 1;
                }
                items.addAll(other.clickTrackers);
            }
            onChanged();
        }
        if (!other.impTrackers.isEmpty()) {
            // The impTrackers merge follows the same rules as clickTrackers, using bit 1 in place
            // of bit 0.
            if (extras.isEmpty()) {
                extras = other.impTrackers;
                presenceBits &= -3;
            } else {
                if ((presenceBits & 2) == 0) {
                    extras = new ArrayList(extras);
                    presenceBits |= 2;
                }
                extras.addAll(other.impTrackers);
            }
            onChanged();
        }
        // The message's width is merged into flags, not into width, which holds timeout.
        int otherFlags = other.width;
        if (otherFlags != 0) {
            flags = otherFlags;
            onChanged();
        }
        int otherPriority = other.height;
        if (otherPriority != 0) {
            priority = otherPriority;
            onChanged();
        }
        int otherMaxSize = other.duration;
        if (otherMaxSize != 0) {
            maxSize = otherMaxSize;
            onChanged();
        }
        SizeInfo otherHeader = other.sizeInfo;
        if (otherHeader != null) {
            if (header != null) {
                header = new SizeInfoBuilder().mergeFrom(header).mergeFrom(otherHeader).buildPartial();
            } else {
                header = otherHeader;
            }
            onChanged();
        }
        String otherLocale = other.nonce;
        if (!(otherLocale instanceof String)) {
            otherLocale = ((com.google.protobuf.ByteString) (Object) otherLocale).toStringUtf8();
            other.nonce = otherLocale;
        }
        if (!otherLocale.isEmpty()) {
            locale = other.nonce;
            onChanged();
        }
        String otherRegion = other.extId;
        if (!(otherRegion instanceof String)) {
            otherRegion = ((com.google.protobuf.ByteString) (Object) otherRegion).toStringUtf8();
            other.extId = otherRegion;
        }
        if (!otherRegion.isEmpty()) {
            region = other.extId;
            onChanged();
        }
        Filter otherFilter = other.targetingInfo;
        if (otherFilter != null) {
            if (this.filter != null) {
                this.filter = new FilterBuilder().mergeFrom(this.filter).mergeFrom(otherFilter).buildPartial();
            } else {
                this.filter = otherFilter;
            }
            onChanged();
        }
        // The message's priority is merged into mode, because the builder's priority field holds
        // height.
        int otherMode = other.priority;
        if (otherMode != 0) {
            mode = otherMode;
            onChanged();
        }
        // As with device, a present but null extra becomes the default AdSlotSettings, so presence
        // alone creates timing.
        if (other.hasExtra()) {
            AdSlotSettings otherTiming = other.extra;
            if (otherTiming == null) {
                otherTiming = AdSlotSettings.DEFAULT_INSTANCE;
            }
            if (timing != null) {
                timing = new AdSlotSettingsBuilder().mergeFrom(timing).mergeFrom(otherTiming).buildPartial();
            } else {
                timing = otherTiming;
            }
            onChanged();
        }
        // Unknown fields from other are merged last, and onChanged runs here even when no known
        // field changed.
        mergeUnknownFields(other.getUnknownFields());
        onChanged();
        return this;
    }

    /**
     * Always reports initialized, so the check in build() never throws for this builder.
     */
    @Override
    public final boolean isInitialized() {
        return true;
    }
}
