package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.f0.K2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builder for Config: mergeFrom overwrites scalars and strings only when the incoming value is
 * non-default, merges sub-messages field by field, and appends to the two lists.
 */
public final class ConfigBuilder extends com.dalmeria.sdk.f0.z1 {
    public int flags;
    public int priority;
    public int maxSize;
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
     * Both lists start as the shared immutable empty list; a private ArrayList is made only when a
     * merge must append to non-empty contents.
     */
    public List extras = items = Collections.EMPTY_LIST;
    public String locale = "";
    public String region = "";

    public ConfigBuilder() {
        super(null);
        // Touches the default instance so its class is initialized.
        Config defaultInstance = Config.DEFAULT_INSTANCE;
    }

    @Override
    public final com.dalmeria.sdk.f0.a_2 b(K2 unknownFields) {
        this.b = unknownFields;
        o();
        return this;
    }

    @Override
    public final com.dalmeria.sdk.f0.c2 c() {
        Config result = j();
        if (!result.d()) {
            throw com.dalmeria.sdk.f0.a_2.c(result);
        }
        return result;
    }

    @Override
    public final Object clone() {
        return (ConfigBuilder) k();
    }

    @Override
    public final com.dalmeria.sdk.f0.z1 d(K2 unknownFields) {
        this.b = unknownFields;
        o();
        return this;
    }

    @Override
    public final com.dalmeria.sdk.f0.c e() {
        return Config.DEFAULT_INSTANCE;
    }

    @Override
    public final com.dalmeria.sdk.f0.X0 g() {
        return AdProto.CONFIG_DESCRIPTOR;
    }

    @Override
    public final com.dalmeria.sdk.f0.c i() {
        Config result = j();
        if (!result.d()) {
            throw com.dalmeria.sdk.f0.a_2.c(result);
        }
        return result;
    }

    @Override
    public final com.dalmeria.sdk.f0.O1 m() {
        return AdProto.CONFIG_FIELD_ACCESSOR_TABLE.a(Config.class, ConfigBuilder.class);
    }

    @Override
    public final Config j() {
        Config result = new Config(this);
        result.name = name;
        result.title = title;
        result.path = path;
        result.label = label;
        result.prefix = prefix;
        result.suffix = suffix;
        result.host = host;
        result.range = range;
        result.link = link;
        result.viewport = viewport;
        result.scale = scale;
        result.token = token;
        result.category = category;
        result.summary = summary;
        result.width = width;
        result.timeoutMs = timeoutMs;
        result.retryCount = retryCount;
        result.level = level;
        result.weight = weight;
        result.bounds = bounds;
        result.limit = limit;
        result.author = author;
        result.version = version;
        result.source = source;
        result.description = description;
        // Wrapping before handing the list to the result means later merges cannot change a built
        // Config; clearing the bit makes the next append copy first.
        if ((presenceBits & 1) != 0) {
            items = Collections.unmodifiableList(items);
            presenceBits &= -2;
        }
        // The built Config and this builder now share the same list, which is why bit 0 must be
        // clear before any further append.
        result.items = items;
        if ((presenceBits & 2) != 0) {
            extras = Collections.unmodifiableList(extras);
            presenceBits &= -3;
        }
        result.extras = extras;
        result.flags = flags;
        result.priority = priority;
        result.maxSize = maxSize;
        result.header = header;
        result.locale = locale;
        result.region = region;
        result.filter = filter;
        result.mode = mode;
        result.timing = timing;
        n();
        return result;
    }

    @Override
    public final com.dalmeria.sdk.f0.a_2 a(com.dalmeria.sdk.f0.j1 fieldDescriptor, Object value) {
        com.dalmeria.sdk.f0.O1.a(AdProto.CONFIG_FIELD_ACCESSOR_TABLE.a(Config.class, ConfigBuilder.class), fieldDescriptor).a(this, value);
        return this;
    }

    @Override
    public final com.dalmeria.sdk.f0.a_2 b(com.dalmeria.sdk.f0.j1 fieldDescriptor, Object value) {
        com.dalmeria.sdk.f0.O1.a(AdProto.CONFIG_FIELD_ACCESSOR_TABLE.a(Config.class, ConfigBuilder.class), fieldDescriptor).b(this, value);
        return this;
    }

    @Override
    public final ConfigBuilder a(com.dalmeria.sdk.f0.r input, com.dalmeria.sdk.f0.v1 extensionRegistry) {
        try {
            // If parsing fails partway, the exception carries the partially read Config, which is
            // still merged before the error is rethrown.
            Config parsed = null;
            try {
                parsed = (Config) Config.PARSER.a(input, extensionRegistry);
            } catch (com.dalmeria.sdk.f0.V1 parseError) {
                parsed = (Config) parseError.a;
                throw parseError.a();
            } finally {
                if (parsed != null) {
                    mergeFrom(parsed);
                }
            }
            return this;
        } catch (Throwable thrown) {
            // Rethrows checked and unchecked throwables unchanged without wrapping them or
            // declaring them.
            throw rethrow(thrown);
        }
    }

    @Override
    public final com.dalmeria.sdk.f0.a_2 a(com.dalmeria.sdk.f0.c message) {
        if (message instanceof Config) {
            return mergeFrom((Config) message);
        }
        super.a(message);
        return this;
    }

    @Override
    public final com.dalmeria.sdk.f0.a_2 b(com.dalmeria.sdk.f0.c message) {
        if (message instanceof Config) {
            return mergeFrom((Config) message);
        }
        super.a(message);
        return this;
    }

    @Override
    public final com.dalmeria.sdk.f0.a_2 a(K2 unknownFields) {
        return (ConfigBuilder) c(unknownFields);
    }

    public final ConfigBuilder mergeFrom(Config other) {
        // Merging the default instance is a no-op, so the merge and the change notification are
        // skipped.
        if (other == Config.DEFAULT_INSTANCE) {
            return this;
        }
        // String fields may still hold the raw byte form; decode before checking.
        String otherName = other.name;
        if (!(otherName instanceof String)) {
            otherName = ((com.dalmeria.sdk.f0.o) (Object) otherName).d();
            other.name = otherName;
        }
        // An empty string counts as unset, so merging cannot clear a non-empty value in this
        // builder.
        if (!otherName.isEmpty()) {
            name = other.name;
            o();
        }
        String otherTitle = other.title;
        if (!(otherTitle instanceof String)) {
            otherTitle = ((com.dalmeria.sdk.f0.o) (Object) otherTitle).d();
            other.title = otherTitle;
        }
        if (!otherTitle.isEmpty()) {
            title = other.title;
            o();
        }
        if (!other.getPath().isEmpty()) {
            path = other.path;
            o();
        }
        String otherLabel = other.label;
        if (!(otherLabel instanceof String)) {
            otherLabel = ((com.dalmeria.sdk.f0.o) (Object) otherLabel).d();
            other.label = otherLabel;
        }
        if (!otherLabel.isEmpty()) {
            label = other.label;
            o();
        }
        if (!other.getId().isEmpty()) {
            this.prefix = other.prefix;
            o();
        }
        if (!other.getDataPartner().isEmpty()) {
            this.suffix = other.suffix;
            o();
        }
        String otherHost = other.host;
        if (!(otherHost instanceof String)) {
            otherHost = ((com.dalmeria.sdk.f0.o) (Object) otherHost).d();
            other.host = otherHost;
        }
        if (!otherHost.isEmpty()) {
            this.host = other.host;
            o();
        }
        // A present message whose field reads null is treated as the default instance; merging the
        // default into an existing value still leaves that value's fields unchanged.
        if (other.hasDevice()) {
            Device otherRange = other.range;
            if (otherRange == null) {
                otherRange = Device.DEFAULT_INSTANCE;
            }
            // When both sides are set, the fields are merged through a fresh builder instead of
            // being replaced, so fields unset in other keep this builder's values.
            if (range != null) {
                range = new DeviceBuilder().mergeFrom(range).mergeFrom(otherRange).j();
            } else {
                range = otherRange;
            }
            o();
        }
        if (other.hasApp()) {
            App otherLink = other.link;
            if (otherLink == null) {
                otherLink = App.DEFAULT_INSTANCE;
            }
            if (link != null) {
                link = new AppBuilder().mergeFrom(link).mergeFrom(otherLink).j();
            } else {
                link = otherLink;
            }
            o();
        }
        // Presence here is decided only by a non-null reference, unlike device and app, which go
        // through has-checks.
        Geo otherViewport = other.viewport;
        if (otherViewport != null) {
            if (viewport != null) {
                viewport = new GeoBuilder().mergeFrom(viewport).mergeFrom(otherViewport).j();
            } else {
                viewport = otherViewport;
            }
            o();
        }
        float otherScale = other.scale;
        // Zero is the default and is never copied; a scale of 0.0F in other cannot overwrite a
        // non-zero value here.
        if (otherScale != 0.0F) {
            scale = otherScale;
            o();
        }
        String otherToken = other.token;
        if (!(otherToken instanceof String)) {
            otherToken = ((com.dalmeria.sdk.f0.o) (Object) otherToken).d();
            other.token = otherToken;
        }
        if (!otherToken.isEmpty()) {
            token = other.token;
            o();
        }
        if (!other.getCreative().isEmpty()) {
            category = other.category;
            o();
        }
        if (!other.getLandingUrl().isEmpty()) {
            summary = other.summary;
            o();
        }
        int otherWidth = other.width;
        if (otherWidth != 0) {
            width = otherWidth;
            o();
        }
        int otherTimeoutMs = other.timeoutMs;
        if (otherTimeoutMs != 0) {
            this.timeoutMs = otherTimeoutMs;
            o();
        }
        int otherRetryCount = other.retryCount;
        if (otherRetryCount != 0) {
            this.retryCount = otherRetryCount;
            o();
        }
        int otherLevel = other.level;
        if (otherLevel != 0) {
            level = otherLevel;
            o();
        }
        int otherWeight = other.weight;
        if (otherWeight != 0) {
            this.weight = otherWeight;
            o();
        }
        Bounds otherBounds = other.bounds;
        if (otherBounds != null) {
            if (bounds != null) {
                bounds = new BoundsBuilder().mergeFrom(bounds).mergeFrom(otherBounds).j();
            } else {
                bounds = otherBounds;
            }
            o();
        }
        if (other.hasNativeAd()) {
            Limit otherLimit = other.limit;
            if (otherLimit == null) {
                otherLimit = Limit.DEFAULT_INSTANCE;
            }
            if (limit != null) {
                limit = new LimitBuilder().mergeFrom(limit).mergeFrom(otherLimit).j();
            } else {
                limit = otherLimit;
            }
            o();
        }
        if (!other.getClickUrl().isEmpty()) {
            author = other.author;
            o();
        }
        if (!other.getTrackingUrl().isEmpty()) {
            version = other.version;
            o();
        }
        if (!other.getDeeplink().isEmpty()) {
            source = other.source;
            o();
        }
        String otherDescription = other.description;
        if (!(otherDescription instanceof String)) {
            otherDescription = ((com.dalmeria.sdk.f0.o) (Object) otherDescription).d();
            other.description = otherDescription;
        }
        if (!otherDescription.isEmpty()) {
            description = other.description;
            o();
        }
        // Appends never replace. For example, items [a] merged with [b, c] gives [a, b, c], and
        // merging an empty list leaves [a].
        if (!other.items.isEmpty()) {
            if (items.isEmpty()) {
                // An empty builder list adopts other's list by reference without copying; bit 0 is
                // cleared so any later append copies it first.
                items = other.items;
                presenceBits &= -2;
            } else {
                // Copying before the first append protects a list that may be shared with another
                // Config or be the immutable empty list.
                if ((presenceBits & 1) == 0) {
                    items = new ArrayList(items);
                    presenceBits |= 1;
                }
                items.addAll(other.items);
            }
            o();
        }
        if (!other.extras.isEmpty()) {
            if (extras.isEmpty()) {
                extras = other.extras;
                presenceBits &= -3;
            } else {
                if ((presenceBits & 2) == 0) {
                    extras = new ArrayList(extras);
                    presenceBits |= 2;
                }
                extras.addAll(other.extras);
            }
            o();
        }
        int otherFlags = other.flags;
        if (otherFlags != 0) {
            flags = otherFlags;
            o();
        }
        int otherPriority = other.priority;
        if (otherPriority != 0) {
            priority = otherPriority;
            o();
        }
        int otherMaxSize = other.maxSize;
        if (otherMaxSize != 0) {
            maxSize = otherMaxSize;
            o();
        }
        SizeInfo otherHeader = other.header;
        if (otherHeader != null) {
            if (header != null) {
                header = new SizeInfoBuilder().mergeFrom(header).mergeFrom(otherHeader).j();
            } else {
                header = otherHeader;
            }
            o();
        }
        String otherLocale = other.locale;
        if (!(otherLocale instanceof String)) {
            otherLocale = ((com.dalmeria.sdk.f0.o) (Object) otherLocale).d();
            other.locale = otherLocale;
        }
        if (!otherLocale.isEmpty()) {
            locale = other.locale;
            o();
        }
        String otherRegion = other.region;
        if (!(otherRegion instanceof String)) {
            otherRegion = ((com.dalmeria.sdk.f0.o) (Object) otherRegion).d();
            other.region = otherRegion;
        }
        if (!otherRegion.isEmpty()) {
            region = other.region;
            o();
        }
        Filter otherFilter = other.filter;
        if (otherFilter != null) {
            if (this.filter != null) {
                this.filter = new FilterBuilder().mergeFrom(this.filter).mergeFrom(otherFilter).j();
            } else {
                this.filter = otherFilter;
            }
            o();
        }
        int otherMode = other.mode;
        if (otherMode != 0) {
            mode = otherMode;
            o();
        }
        if (other.hasAdSlotSettings()) {
            AdSlotSettings otherTiming = other.timing;
            if (otherTiming == null) {
                otherTiming = AdSlotSettings.DEFAULT_INSTANCE;
            }
            if (timing != null) {
                timing = new AdSlotSettingsBuilder().mergeFrom(timing).mergeFrom(otherTiming).j();
            } else {
                timing = otherTiming;
            }
            o();
        }
        // Unknown fields from other are merged in last, after all known fields.
        c(other.c_3);
        o();
        return this;
    }

    /**
     * Always reports initialized, so the checks in c() and i() never throw for this builder.
     */
    @Override
    public final boolean d() {
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
