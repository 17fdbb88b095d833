/*
 * Holds an SDK configuration as three immutable value objects: common settings, payment and
 * checkout settings, and analytics settings. Getters read final fields, and each with-method
 * returns a changed copy while leaving the receiver as it was. Most copies go through one path:
 * the object is snapshotted into a private mutable ProxyState, a lambda assigns one field, and the
 * proxy builds a fresh instance. Theme and Analytics call their constructors directly instead.
 * Each getDefault returns a shared instance kept in a nested holder class. Small closed
 * hierarchies (Activity, Image, CloseButton, Style) take the place of enumerations and are
 * dispatched with instanceof checks.
 */
package com.privonor.android.mobile;

import android.net.Uri;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Configuration container class
 */
public class ConfigWithoutIntegration {

    /**
     * The three parts are assigned once in the constructor and never replaced. The container has
     * no with-methods of its own, so changing any setting means building a new container from the
     * changed part and the two untouched ones.
     */
    protected final Common common;
    protected final Payments payments;
    protected final Analytics analytics;

    ConfigWithoutIntegration(
            Common common,
            Payments payments,
            Analytics analytics
    ) {
        this.common = common;
        this.payments = payments;
        this.analytics = analytics;
    }

    /**
     * @return common configuration
     */
    @NonNull
    public Common getCommon() {
        return common;
    }

    /**
     * @return payments configuration
     */
    @NonNull
    public Payments getPayments() {
        return payments;
    }

    /**
     * @return analytics configuration
     */
    @NonNull
    public Analytics getAnalytics() {
        return analytics;
    }

    /**
     * @return String representation of all inner configuration models
     */
    @NonNull
    @Override
    public String toString() {
        // Nested sections are indented by the arguments passed to payments.toString. With
        // separator "\n  -> " and tab "  ", each payments entry starts on a new line with "  -> ".
        // Inside it the Theme entry becomes "Theme:\n    -> " and its own entries are joined with
        // "\n    -> ", one level deeper than the payments entries. Common and analytics use their
        // no-argument toString, which already separates entries with "\n  -> ".
        return "Common:\n" +
                "  -> " + common + "\n" +
                "Payments:\n" +
                "  -> " + payments.toString("\n  -> ", "  ") + "\n" +
                "Analytics:\n" +
                "  -> " + analytics;
    }

    /**
     * Payments configuration
     */
    public static final class Payments {

        /**
         * @see #getActivityOrientationLock()
         */
        public static final int ACTIVITY_ORIENTATION_LOCK_PORTRAIT = 0;

        /**
         * @see #getActivityOrientationLock()
         */
        public static final int ACTIVITY_ORIENTATION_LOCK_LANDSCAPE = 1;

        /**
         * @see #getRedirectCondition()
         */
        public static final int REDIRECT_CONDITION_DISABLED = 0;

        /**
         * @see #getRedirectCondition()
         */
        public static final int REDIRECT_CONDITION_SUCCESS = 1;

        /**
         * @see #getRedirectCondition()
         */
        public static final int REDIRECT_CONDITION_SUCCESS_OR_CANCELED = 2;

        /**
         * @see #getRedirectCondition()
         */
        public static final int REDIRECT_CONDITION_ANY = 3;

        /**
         * Stored as an android Uri. It is exposed as a String through the public getter and as the
         * Uri itself through the package-private getRedirectUri.
         */
        private final Uri redirectUrl;
        /**
         * Null means no timeout is configured here, and toString then prints "<external>" instead
         * of a number of seconds.
         */
        private final Integer redirectTimeoutSecs;
        private final String redirectButtonText;
        private final @Nullable @RedirectCondition Integer redirectCondition;
        private final Theme theme;
        private final CloseButton closeButton;
        /**
         * A boxed Boolean, so null (not configured) stays distinct from an explicit false. It is
         * the only nullable flag in Payments; the other flags are primitives that default to
         * false.
         */
        private final Boolean showLogoEnabled;
        private final Activity activity;
        private final @Nullable @ActivityOrientationLock Integer activityOrientationLock;
        private final String customUserId;
        private final boolean buyButtonSolutionEnabled;
        private final boolean invokePurchasesUpdatedIfOrderIdMissing;
        private final boolean emailCollectionConsentOptInEnabled;
        /**
         * Null in the default Payments; a non-null value is an EventListeners whose own four
         * listeners may each still be null.
         */
        private final EventListeners eventListeners;
        private final DomainOverrideConfig domainOverrideConfig;

        /**
         * The parameter order must match ProxyState.toPayments exactly. Several neighbours share a
         * type (three booleans, three Integers, two Strings), so swapping two of them still
         * compiles and silently moves values between settings. Nothing is validated here.
         */
        public Payments(Uri redirectUrl, Integer redirectTimeoutSecs, String redirectButtonText, @Nullable @RedirectCondition Integer redirectCondition, Theme theme, CloseButton closeButton, Boolean showLogoEnabled, Activity activity, @Nullable @ActivityOrientationLock Integer activityOrientationLock, String customUserId, boolean buyButtonSolutionEnabled, boolean invokePurchasesUpdatedIfOrderIdMissing, boolean emailCollectionConsentOptInEnabled, EventListeners eventListeners, DomainOverrideConfig domainOverrideConfig) {
            this.redirectUrl = redirectUrl;
            this.redirectTimeoutSecs = redirectTimeoutSecs;
            this.redirectButtonText = redirectButtonText;
            this.redirectCondition = redirectCondition;
            this.theme = theme;
            this.closeButton = closeButton;
            this.showLogoEnabled = showLogoEnabled;
            this.activity = activity;
            this.activityOrientationLock = activityOrientationLock;
            this.customUserId = customUserId;
            this.buyButtonSolutionEnabled = buyButtonSolutionEnabled;
            this.invokePurchasesUpdatedIfOrderIdMissing = invokePurchasesUpdatedIfOrderIdMissing;
            this.emailCollectionConsentOptInEnabled = emailCollectionConsentOptInEnabled;
            this.eventListeners = eventListeners;
            this.domainOverrideConfig = domainOverrideConfig;
        }

        /**
         * @return redirect url
         */
        @Nullable
        public String getRedirectUrl() {
            // The string is built from the Uri on each call; null when no redirect URL is set.
            return redirectUrl != null ? redirectUrl.toString() : null;
        }

        /**
         * Package-private so code in this package can use the parsed Uri without converting it
         * back from the public String form.
         */
        @Nullable
        Uri getRedirectUri() {
            return redirectUrl;
        }

        /**
         * @return redirect timeout in seconds
         */
        @Nullable
        public Integer getRedirectTimeoutSecs() {
            return redirectTimeoutSecs;
        }

        /**
         * @return redirect button text
         */
        @Nullable
        public String getRedirectButtonText() {
            return redirectButtonText;
        }

        /**
         * @return redirect condition
         */
        @Nullable
        public @RedirectCondition Integer getRedirectCondition() {
            return redirectCondition;
        }

        /**
         * @return theme
         */
        @Nullable
        public Theme getTheme() {
            return theme;
        }

        /**
         * @return close button
         */
        @Nullable
        public CloseButton getCloseButton() {
            return closeButton;
        }

        /**
         * @return show logo enabled
         */
        @Nullable
        public Boolean isShowLogoEnabled() {
            return showLogoEnabled;
        }

        /**
         * @return activity
         */
        @Nullable
        public Activity getActivity() {
            return activity;
        }

        /**
         * @return activity orientation lock
         */
        @Nullable
        public @ActivityOrientationLock Integer getActivityOrientationLock() {
            return activityOrientationLock;
        }

        /**
         * @param type type
         * @return true if provided orientation lock type is equals to current
         */
        public boolean isActivityOrientationLock(final int type) {
            // The null check comes first because comparing a null Integer with the int would unbox
            // it and throw. Example: a lock of 1 with type 1 gives true, a lock of 0 with type 1
            // gives false, and an unset lock gives false for every type.
            return activityOrientationLock != null && activityOrientationLock == type;
        }

        /**
         * @return custom user id
         */
        @Nullable
        public String getCustomUserId() {
            return customUserId;
        }

        /**
         * @return is buy button solution enabled
         */
        public boolean isBuyButtonSolutionEnabled() {
            return buyButtonSolutionEnabled;
        }

        /**
         * @return is purchases updated listener to be invoked if order id is missing
         */
        public boolean isInvokePurchasesUpdatedIfOrderIdMissing() {
            return invokePurchasesUpdatedIfOrderIdMissing;
        }

        /**
         * @return value of the feature
         */
        public boolean isEmailCollectionConsentOptInEnabled() {
            return emailCollectionConsentOptInEnabled;
        }

        @Nullable
        public EventListeners getEventListeners() {
            return eventListeners;
        }

        /**
         * Overrides domains for production and sandbox environments.
         *
         * @return domain override config
         */
        @Nullable
        public DomainOverrideConfig getDomainOverrideConfig() {
            return domainOverrideConfig;
        }

        /**
         * @param uri uri
         * @return new state with applied rules
         */
        @NonNull
        public Payments withRedirectUrl(@Nullable final URL uri) {
            // Starts as null so that both a null argument and a failed parse end in the same call
            // below.
            Uri uriObj = null;
            if (uri != null) {
                try {
                    // The java.net.URL is turned into text and parsed again as an android Uri,
                    // since the field holds a Uri.
                    uriObj = Uri.parse(uri.toString());
                } catch (Exception e) {
                    // A parse failure is only logged. The exception does not reach the caller, and
                    // uriObj stays null.
                    Logger.error(e, "Tried to assign an invalid URL as redirect URL: %s", uri.toString());
                }
            }
            // Delegates to the Uri overload. When uri was null or parsing failed, the copy's
            // redirect URL is null, which removes any URL set earlier rather than keeping it.
            return withRedirectUrl(uriObj);
        }

        /**
         * @param uri uri
         * @return new state with applied rules
         */
        @NonNull
        public Payments withRedirectUrl(@Nullable final Uri uri) {
            // Like the other single-field with-methods, this copies every field through copyWith
            // and replaces one. The receiver is unchanged, so the result must be kept, for example
            // by chaining calls.
            return copyWith(proxy -> proxy.redirectUrl = uri);
        }

        /**
         * @param timeoutSecs redirect timeout in seconds
         * @return new state with applied rules
         */
        @NonNull
        public Payments withRedirectTimeoutSecs(@Nullable final Integer timeoutSecs) {
            // Null removes the timeout and makes toString report "<external>"; positive, zero or
            // negative values are stored as given.
            return copyWith(proxy -> proxy.redirectTimeoutSecs = timeoutSecs);
        }

        /**
         * @param textOrResId redirect button text
         * @return new state with applied rules
         */
        @NonNull
        public Payments withRedirectButtonText(@Nullable final String textOrResId) {
            // Stored unchanged. The parameter name suggests the text may also name a resource, but
            // nothing here resolves it.
            return copyWith(proxy -> proxy.redirectButtonText = textOrResId);
        }

        /**
         * @param condition condition
         * @return new state with applied rules
         */
        @NonNull
        public Payments withRedirectCondition(@Nullable @RedirectCondition final Integer condition) {
            // The value is not checked against the RedirectCondition constants; an unknown value
            // is stored and later printed as an empty string by redirectConditionToString.
            return copyWith(proxy -> proxy.redirectCondition = condition);
        }

        /**
         * @param theme theme
         * @return new state with applied rules
         */
        @NonNull
        public Payments withTheme(@Nullable final Theme theme) {
            // Null is accepted. The later toString then prints "<default>" for the theme, and the
            // Function overload would hand that null to its lambda.
            return copyWith(proxy -> proxy.theme = theme);
        }

        /**
         * Allows chained modifications of {@link Theme}. Can be used as:
         * <pre>{@code
         * withTheme(theme -> theme
         *             .withStyle(style)
         *             .withSize(size));
         * }</pre>
         *
         * @param func lambda function that should build a derived {@link Theme} object
         * @return new state with applied rules
         */
        @NonNull
        public Payments withTheme(@NonNull final Function<Theme, Theme> func) {
            // The lambda receives the current theme and its result becomes the new theme through
            // the Theme overload. In a default Payments the current theme is Theme.getDefault(),
            // whose size and style are null. For example, withTheme(t ->
            // t.withSize(Theme.SIZE_LARGE)) yields a copy whose theme has size 2 and keeps the
            // previous style. If the theme was set to null earlier, the lambda receives null and
            // must handle it.
            return withTheme(func.apply(theme));
        }

        /**
         * @param button close button
         * @return new state with applied rules
         */
        @NonNull
        public Payments withCloseButton(@Nullable final CloseButton button) {
            // Null drops back to the unset state, which toString prints as "<default>"; otherwise
            // one of the shared Show or Hide instances is expected.
            return copyWith(proxy -> proxy.closeButton = button);
        }

        /**
         * @param isEnabled show logo enabled
         * @return new state with applied rules
         */
        @NonNull
        public Payments withShowLogoEnabled(@Nullable final Boolean isEnabled) {
            return copyWith(proxy -> proxy.showLogoEnabled = isEnabled);
        }

        /**
         * @param activity activity
         * @return new state with applied rules
         */
        @NonNull
        public Payments withActivity(@Nullable final Activity activity) {
            // Stores the reference as given; System and WebView are shared singletons, while
            // CustomTabs and TrustedWebActivity values carry their own provider settings.
            return copyWith(proxy -> proxy.activity = activity);
        }

        /**
         * @param activityOrientationLock activity orientation lock
         * @return new state with applied rules
         */
        @NonNull
        public Payments withActivityOrientationLock(@Nullable @ActivityOrientationLock final Integer activityOrientationLock) {
            return copyWith(proxy -> proxy.activityOrientationLock = activityOrientationLock);
        }

        /**
         * @param customUserId custom user id
         * @return new state with applied rules
         */
        @NonNull
        public Payments withCustomUserId(@Nullable final String customUserId) {
            return copyWith(proxy -> proxy.customUserId = customUserId);
        }

        /**
         * @param isEnabled value of the feature
         * @return new state with applied rules
         */
        @NonNull
        public Payments withBuyButtonSolutionEnabled(final boolean isEnabled) {
            // The three primitive flags have no unset state; each with-method simply replaces true
            // or false.
            return copyWith(proxy -> proxy.buyButtonSolutionEnabled = isEnabled);
        }

        /**
         * @param invokePurchasesUpdatedIfOrderIdMissing invokes purchases updated listener if true and order id is missing
         * @return new state with applied rules
         */
        @NonNull
        public Payments withInvokePurchasesUpdatedForMissingOrderId(final boolean invokePurchasesUpdatedIfOrderIdMissing) {
            return copyWith(proxy -> proxy.invokePurchasesUpdatedIfOrderIdMissing = invokePurchasesUpdatedIfOrderIdMissing);
        }

        /**
         * @param emailCollectionConsentOptInEnabled value of the feature
         * @return new state with applied rules
         */
        @NonNull
        public Payments withEmailCollectionConsentOptInEnabled(boolean emailCollectionConsentOptInEnabled) {
            return copyWith(proxy -> proxy.emailCollectionConsentOptInEnabled = emailCollectionConsentOptInEnabled);
        }

        /**
         * @param eventListeners events listeners
         * @return new state with applied rules
         */
        @NonNull
        public Payments withEventListeners(@Nullable final EventListeners eventListeners) {
            // Replaces the whole listener bundle. Changing a single listener means building a new
            // EventListeners with its own with-methods and passing the result here.
            return copyWith(proxy -> proxy.eventListeners = eventListeners);
        }

        /**
         * Overrides domains for production and sandbox environments.
         *
         * @param config domain override config
         * @return new state with applied rules
         */
        @NonNull
        public Payments withDomainOverrideConfig(@Nullable final DomainOverrideConfig config) {
            return copyWith(proxy -> proxy.domainOverrideConfig = config);
        }

        /**
         * @return string representation of all properties separated by ", "
         */
        @NonNull
        @Override
        public String toString() {
            // Keeps every entry on one line with no extra indentation, e.g. "RedirectUrl: ...,
            // RedirectTimeout: ...". The nested Theme entry still begins on a new line because its
            // label ends in "\n".
            return toString(", ", "");
        }

        /**
         * @return string representation of all properties separated by given string
         */
        @NonNull
        public String toString(@NonNull final String separator, @NonNull final String tab) {
            return ListUtils.reduceToString(List.of(
                    "RedirectUrl: " + OptionalUtils.fold(Optional.ofNullable(redirectUrl), Uri::toString, () -> "app://xpayment.<application_id>"),
                    "RedirectTimeout: " + (redirectTimeoutSecs != null ? (redirectTimeoutSecs + " sec(s)") : "<external>"),
                    "RedirectButtonText: " + (redirectButtonText != null ? ("'" + redirectButtonText + "'") : "<external>"),
                    "RedirectCondition: " + Optional.ofNullable(redirectCondition).map(Payments::redirectConditionToString).orElse("<external>"),
                    "Theme:\n" + tab + "  -> " + (theme != null ? theme.toString("\n" + tab + "  -> ") : "<default>"),
                    "CloseButton: " + Optional.ofNullable(closeButton).map(b -> b.getClass().getSimpleName()).orElse("<default>"),
                    "Activity: " + Optional.ofNullable(activity).map(a -> a.getClass().getSimpleName()).orElse("<default>"),
                    "ActivityOrientationLock: " + Optional.ofNullable(activityOrientationLock).flatMap(i -> {
                        // Maps the stored lock to a label. Switching on the Integer unboxes it,
                        // which is fine here because Optional.ofNullable already skipped null.
                        switch (i) {
                            case ACTIVITY_ORIENTATION_LOCK_PORTRAIT:
                                return Optional.of("Portrait");
                            case ACTIVITY_ORIENTATION_LOCK_LANDSCAPE:
                                return Optional.of("Landscape");
                        }
                        return Optional.empty();
                    }).orElse("<none>"),
                    "CustomUserId: " + Optional.ofNullable(customUserId).orElse("<none>"),
                    "UseBuyButtonSolution: " + buyButtonSolutionEnabled,
                    "InvokePurchasesUpdatedIfOrderIdMissing: " + invokePurchasesUpdatedIfOrderIdMissing,
                    "EmailCollectionConsentOptInEnabled: " + emailCollectionConsentOptInEnabled,
                    "EventListeners: " + eventListeners,
                    "DomainOverrideConfig: " + Optional.ofNullable(domainOverrideConfig)
                            .map(config -> StringUtils.format(
                                    "   \nProductionDomain: %s" +
                                            "\n   SandboxDomain: %s",
                                    Optional.ofNullable(config.productionDomain).orElse("<none>"),
                                    Optional.ofNullable(config.sandboxDomain).orElse("<none>")))
                            .orElse("<none>")),
                    separator
            );
        }

        /**
         * Returns one shared instance created when the holder class is first touched. Since every
         * with-method returns a new object, changes made starting from it never alter it.
         */
        @NonNull
        public static Payments getDefault() {
            return DefaultInstanceHolder.INSTANCE;
        }

        /**
         * Defaults: no redirect settings, the shared default Theme rather than null, no close
         * button, logo flag, activity, lock or user id, all three boolean flags false, and no
         * listeners or domain override.
         */
        Payments() {
            this(null, null, null, null, Theme.getDefault(), null, null, null, null, null, false, false, false, null, null);
        }

        /**
         * Copies every field of this object into a fresh mutable proxy, lets the consumer change
         * one or more fields, and builds a new Payments from the proxy. The proxy must be filled
         * from this before the consumer runs; otherwise the unchanged fields would come back
         * empty.
         */
        private Payments copyWith(Consumer<ProxyState> consumer) {
            final ProxyState proxy = new ProxyState(this);
            consumer.accept(proxy);
            return proxy.toPayments();
        }

        /**
         * Turns a stored condition into the label printed by toString. Examples: 0 gives "none", 2
         * gives "successful_or_canceled", and any value outside 0 to 3, such as 7, gives an empty
         * string, so the entry reads "RedirectCondition: " with nothing after it.
         */
        static String redirectConditionToString(@RedirectCondition int condition) {
            switch (condition) {
                case Payments.REDIRECT_CONDITION_DISABLED:
                    return "none";
                case Payments.REDIRECT_CONDITION_SUCCESS:
                    return "successful";
                case Payments.REDIRECT_CONDITION_SUCCESS_OR_CANCELED:
                    return "successful_or_canceled";
                case Payments.REDIRECT_CONDITION_ANY:
                    return "any";
                default:
                    return "";
            }
        }

        /**
         * Theme configuration
         */
        public static final class Theme {

            /**
             * @see #getSize()
             */
            public static final int SIZE_SMALL = 0;

            /**
             * @see #getSize()
             */
            public static final int SIZE_MEDIUM = 1;

            /**
             * @see #getSize()
             */
            public static final int SIZE_LARGE = 2;

            /**
             * Null means no size chosen and prints as "<default>"; a non-null value is meant to be
             * one of the SIZE_* constants, checked only by lint.
             */
            private final Integer size;
            /**
             * Null means no style chosen; a set style is one of the Light or Dark singletons or a
             * Custom instance.
             */
            private final Style style;

            /**
             * Public and unchecked, so any Integer and any Style, including nulls, are accepted.
             */
            public Theme(Integer size, Style style) {
                this.size = size;
                this.style = style;
            }

            /**
             * @return theme size
             */
            @Nullable
            public @Size Integer getSize() {
                return size;
            }

            /**
             * @return theme style
             */
            @Nullable
            public Style getStyle() {
                return style;
            }

            /**
             * @param size theme size
             * @return new state with applied rules
             */
            @NonNull
            public Theme withSize(@Nullable @Size final Integer size) {
                // The parameter hides the field of the same name, so the new Theme takes the
                // argument for size and keeps this theme's style. withStyle works the same way for
                // style.
                return new Theme(size, style);
            }

            /**
             * @param style theme style
             * @return new state with applied rules
             */
            @NonNull
            public Theme withStyle(@NonNull final Style style) {
                // The argument replaces the style and the current size is kept; the receiver
                // itself is not changed.
                return new Theme(size, style);
            }

            /**
             * @return string representation of all properties separated by ", "
             */
            @NonNull
            @Override
            public String toString() {
                return toString(", ");
            }

            /**
             * @return string representation of all properties separated by given string
             */
            @NonNull
            public String toString(String separator) {
                // Example: a theme with size 1 and a Custom style with id abc prints "Size:
                // medium" and "Style: Custom (id=abc)", joined by the separator. A null size or
                // style prints "<default>".
                return ListUtils.reduceToString(List.of(
                        "Size: " + Optional.ofNullable(size).map(Theme::sizeToString).orElse("<default>"),
                        "Style: " + Optional.ofNullable(style).map(s -> s.getClass().getSimpleName() + " (id=" + s.getId() + ")").orElse("<default>")
                ), separator);
            }

            /**
             * The shared default has both fields null and is created lazily through DefaultHolder.
             * Payments() uses it as its initial theme.
             */
            @NonNull
            public static Theme getDefault() {
                return DefaultHolder.instance;
            }

            /**
             * @hide
             */
            Theme() {
                // Used only by DefaultHolder, giving a theme in which both size and style are
                // unset.
                this(null, null);
            }

            /**
             * @hide
             */
            static String sizeToString(@Size int size) {
                // An unknown size, such as 5, returns an empty string, leaving the printed entry
                // as "Size: " with no value.
                switch (size) {
                    case Theme.SIZE_LARGE:
                        return "large";
                    case Theme.SIZE_MEDIUM:
                        return "medium";
                    case Theme.SIZE_SMALL:
                        return "small";
                }
                return "";
            }

            /**
             * Theme style
             */
            public static abstract class Style {

                /**
                 * Set once by the protected constructor. For Light and Dark it is a fixed value;
                 * for Custom it is whatever the caller passed to forCustom.
                 */
                private final String id;

                /**
                 * @return style uid
                 */
                public String getId() {
                    return id;
                }

                /**
                 * @return style uid
                 */
                @NonNull
                @Override
                public String toString() {
                    // Returns the id, so joining a style into a string shows its id rather than a
                    // class name.
                    return getId();
                }

                /**
                 * @return light style
                 */
                @Nullable
                public static Style forLight() {
                    // Returns the one Light instance, created when the Light class is initialised;
                    // every call gives the same object.
                    return Light.instance;
                }

                /**
                 * @return dark style
                 */
                @Nullable
                public static Style forDark() {
                    // Returns the one Dark instance, created when the Dark class is initialised,
                    // so Dark styles can be compared by reference.
                    return Dark.instance;
                }

                /**
                 * @param id uid of the custom style
                 * @return custom style
                 */
                @NonNull
                public static Style forCustom(@Nullable final String id) {
                    // Creates a new object on each call. Style shows no equals override, so two
                    // Custom styles with the same id are different objects; compare them with
                    // getId instead.
                    return new Custom(id);
                }

                /**
                 * @hide
                 */
                protected Style(@Nullable final String id) {
                    // Protected, so only subclasses can create styles; the id is stored without
                    // any check.
                    this.id = id;
                }

                /**
                 * Light style
                 */
                public static final class Light extends Style {

                    /**
                     * @hide
                     */
                    static final Light instance = new Light();

                    /**
                     * @hide
                     */
                    Light() {
                        // Each Light carries this fixed id, which getId and toString return
                        // unchanged.
                        super("63295a9a2e47fab76f7708e1");
                    }

                }

                /**
                 * Dark style
                 */
                public static final class Dark extends Style {

                    /**
                     * @hide
                     */
                    static final Dark instance = new Dark();

                    /**
                     * @hide
                     */
                    Dark() {
                        // Each Dark carries this fixed id, which getId and toString return
                        // unchanged.
                        super("63295aab2e47fab76f7708e3");
                    }

                }

                /**
                 * Custom theme style
                 */
                public static final class Custom extends Style {

                    /**
                     * Package-private, so outside code gets a Custom only through Style.forCustom.
                     */
                    Custom(@NonNull final String id) {
                        super(id);
                    }

                }

            }

            /**
             * @hide
             */
            @IntDef({Theme.SIZE_SMALL, Theme.SIZE_MEDIUM, Theme.SIZE_LARGE})
            @Retention(RetentionPolicy.SOURCE)
            public @interface Size {
            }

            /**
             * Holder idiom: the default Theme is built the first time getDefault reads this class,
             * and the JVM's class initialisation makes that creation happen once.
             */
            private static final class DefaultHolder {
                public static final Theme instance = new Theme();
            }

        }

        /**
         * @hide
         */
        @IntDef({REDIRECT_CONDITION_DISABLED, REDIRECT_CONDITION_SUCCESS, REDIRECT_CONDITION_SUCCESS_OR_CANCELED, REDIRECT_CONDITION_ANY})
        @Retention(RetentionPolicy.SOURCE)
        public @interface RedirectCondition {
        }

        /**
         * @hide
         */
        private static final class ProxyState {

            /**
             * The fields mirror those of Payments but are public and non-final, so copyWith's
             * lambdas can assign them. A field added to Payments needs a matching field here, a
             * line in this constructor and an argument in toPayments; otherwise every with-method
             * would silently drop it.
             */
            public Uri redirectUrl;
            public Integer redirectTimeoutSecs;
            public String redirectButtonText;
            public Integer redirectCondition;
            public Theme theme;
            public CloseButton closeButton;
            public Boolean showLogoEnabled;
            public Activity activity;
            public Integer activityOrientationLock;
            public String customUserId;
            public boolean buyButtonSolutionEnabled;
            public boolean invokePurchasesUpdatedIfOrderIdMissing;
            public boolean emailCollectionConsentOptInEnabled;
            public EventListeners eventListeners;
            public DomainOverrideConfig domainOverrideConfig;

            /**
             * Copies each field by reference from the source Payments, so the copy shares the same
             * Uri, Theme, listener and config objects.
             */
            public ProxyState(Payments payments) {
                redirectUrl = payments.redirectUrl;
                redirectTimeoutSecs = payments.redirectTimeoutSecs;
                redirectButtonText = payments.redirectButtonText;
                redirectCondition = payments.redirectCondition;
                theme = payments.theme;
                closeButton = payments.closeButton;
                showLogoEnabled = payments.showLogoEnabled;
                activity = payments.activity;
                activityOrientationLock = payments.activityOrientationLock;
                customUserId = payments.customUserId;
                buyButtonSolutionEnabled = payments.buyButtonSolutionEnabled;
                invokePurchasesUpdatedIfOrderIdMissing = payments.invokePurchasesUpdatedIfOrderIdMissing;
                emailCollectionConsentOptInEnabled = payments.emailCollectionConsentOptInEnabled;
                eventListeners = payments.eventListeners;
                domainOverrideConfig = payments.domainOverrideConfig;
            }

            /**
             * Arguments are passed in the order the Payments constructor expects; keep the two
             * lists in step.
             */
            public Payments toPayments() {
                return new Payments(
                        redirectUrl,
                        redirectTimeoutSecs,
                        redirectButtonText,
                        redirectCondition,
                        theme,
                        closeButton,
                        showLogoEnabled,
                        activity,
                        activityOrientationLock,
                        customUserId,
                        buyButtonSolutionEnabled,
                        invokePurchasesUpdatedIfOrderIdMissing,
                        emailCollectionConsentOptInEnabled,
                        eventListeners,
                        domainOverrideConfig
                );
            }

        }

        /**
         * @hide
         */
        @IntDef({ACTIVITY_ORIENTATION_LOCK_PORTRAIT, ACTIVITY_ORIENTATION_LOCK_LANDSCAPE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface ActivityOrientationLock {
        }

        /**
         * @see #getActivity()
         */
        public static abstract class Activity {

            /**
             * @param ifTrustedWebActivity activity function
             * @param <T> result type
             * @return transformed result for trusted activity or null
             */
            public <T> T mapIfTrustedWebActivity(@NonNull final Function<TrustedWebActivity, T> ifTrustedWebActivity) {
                // Supplies null for the other three activity kinds, so the result is non-null only
                // for a TrustedWebActivity whose function returns non-null.
                return fold(
                        () -> null,
                        () -> null,
                        () -> null,
                        ifTrustedWebActivity
                );
            }

            /**
             * @param ifSystem        system activity function
             * @param ifWebView       web view activity function
             * @param ifCustomTabs    custom activity function
             * @param ifTrustedWebActivity trusted web activity function
             * @param <T>             result type
             * @return transformed result for current type
             */
            public <T> T fold(
                    @NonNull final Supplier<T> ifSystem,
                    @NonNull final Supplier<T> ifWebView,
                    @NonNull final Supplier<T> ifCustomTabs,
                    @NonNull final Function<TrustedWebActivity, T> ifTrustedWebActivity
            ) {
                // Checks the kinds in a fixed order: system, web view, custom tabs. Inside
                // Activity the name System refers to the nested class, not java.lang.System, so
                // isSystem tests for the nested type.
                if (isSystem()) {
                    return ifSystem.get();
                } else if (isWebView()) {
                    return ifWebView.get();
                } else if (isCustomTabs()) {
                    return ifCustomTabs.get();
                } else {
                    // Anything that is not one of the first three kinds is handled here by a cast
                    // to TrustedWebActivity.
                    return ifTrustedWebActivity.apply((TrustedWebActivity) this);
                }
            }

            /**
             * @return true if {@link System} activity
             */
            public boolean isSystem() {
                // Every System value is the single instance from forSystem, since its constructor
                // is reachable only inside this class.
                return this instanceof System;
            }

            /**
             * @return true if {@link WebView} activity
             */
            public boolean isWebView() {
                return this instanceof WebView;
            }

            /**
             * @return true if {@link CustomTabs} activity
             */
            public boolean isCustomTabs() {
                return this instanceof CustomTabs;
            }

            /**
             * @return true if {@link TrustedWebActivity} activity
             */
            public boolean isTrustedWebActivity() {
                return this instanceof TrustedWebActivity;
            }

            /**
             * @return string representation
             */
            @NonNull
            @Override
            public String toString() {
                // System, WebView and CustomTabs print their simple class names; the suppliers
                // build a fresh instance only to read that name. A TrustedWebActivity with a
                // DrawableId image prints "TrustedWebActivity(DrawableId)", and without an image
                // just "TrustedWebActivity".
                return fold(
                        () -> forSystem().getClass().getSimpleName(),
                        () -> forWebView().getClass().getSimpleName(),
                        () -> forCustomTabs().getClass().getSimpleName(),
                        twa -> twa.getClass().getSimpleName() + Optional.ofNullable(twa.getImage())
                                .map(image -> "(" + image.getClass().getSimpleName() + ")")
                                .orElse("")
                );
            }

            /**
             * @return system activity
             */
            @NonNull
            public static System forSystem() {
                // Returns the shared System instance; it has no fields, so one object serves every
                // caller.
                return System.InstanceHolder.INSTANCE;
            }

            /**
             * @return web view activity
             */
            @NonNull
            public static WebView forWebView() {
                // Returns the shared WebView instance, created lazily through its holder class.
                return WebView.InstanceHolder.INSTANCE;
            }

            /**
             * @return custom tabs activity
             */
            @NonNull
            public static CustomTabs forCustomTabs() {
                // A new object with the default provider settings on each call, because CustomTabs
                // carries settings and its with-methods return further new objects.
                return new CustomTabs();
            }

            /**
             * @return trusted web activity
             */
            @NonNull
            public static TrustedWebActivity forTrustedWebActivity() {
                // A TrustedWebActivity with no image and the default provider settings from
                // EmbeddedBrowser.
                return new TrustedWebActivity(null);
            }

            /**
             * @param image activity's image
             * @return trusted web activity
             */
            @NonNull
            public static TrustedWebActivity forTrustedWebActivityWithImage(@NonNull final TrustedWebActivity.Image image) {
                // Same default provider settings, with the given image kept through every later
                // with-method.
                return new TrustedWebActivity(image);
            }

            /**
             * Checkout will be opened via system browser.
             */
            public static final class System extends Activity {

                /**
                 * Holder idiom: INSTANCE is created on first use of forSystem.
                 */
                private static final class InstanceHolder {
                    public static final System INSTANCE = new System();
                }

            }

            /**
             * Checkout will be opened via Android WebView.
             */
            public static final class WebView extends Activity {

                /**
                 * Holder idiom: INSTANCE is created on first use of forWebView.
                 */
                private static final class InstanceHolder {
                    public static final WebView INSTANCE = new WebView();
                }

            }

            /**
             * Base for embedded browser activities with provider settings.
             */
            public static abstract class EmbeddedBrowser extends Activity {

                /**
                 * Shared by CustomTabs and TrustedWebActivity. The set and map references are
                 * stored as given; nothing copies them, so a caller that later changes its set or
                 * map changes it for every configuration that holds it.
                 */
                protected final Set<String> blacklistedProviders;
                protected final boolean internalProviderBlacklistEnabled;
                protected final Set<String> blacklistedTWAProviders;
                protected final boolean internalTWAProviderBlacklistEnabled;
                protected final Map<String, Float> providerWeights;
                protected final boolean fallbackToFirstAvailableTWAProvider;

                /**
                 * @return custom tabs activity providers blacklist
                 */
                @Nullable
                public Set<String> getBlacklistedProviders() {
                    return blacklistedProviders;
                }

                /**
                 * @return is internally defined custom tabs activity providers blacklist enabled
                 */
                public boolean isInternalProviderBlacklistEnabled() {
                    return internalProviderBlacklistEnabled;
                }

                /**
                 * @return Trusted Web Activity providers blacklist
                 */
                @Nullable
                public Set<String> getBlacklistedTWAProviders() {
                    return blacklistedTWAProviders;
                }

                /**
                 * @return is internally defined Trusted Web Activity providers blacklist enabled
                 */
                public boolean isInternalTWAProviderBlacklistEnabled() {
                    return internalTWAProviderBlacklistEnabled;
                }

                /**
                 * @return providers weights
                 */
                @Nullable
                public Map<String, Float> getProviderWeights() {
                    return providerWeights;
                }

                /**
                 * @return fallback to first available Trusted Web Activity or Custom Tabs provider
                 */
                public boolean isFallbackToFirstAvailableTWAProvider() {
                    return fallbackToFirstAvailableTWAProvider;
                }

                /**
                 * @hide
                 */
                protected EmbeddedBrowser() {
                    // Defaults: no explicit blacklists or weights, with the internal custom tabs
                    // blacklist, the internal Trusted Web Activity blacklist and the fallback to
                    // the first available provider all enabled.
                    this(
                            null,
                            true,
                            null,
                            true,
                            null,
                            true
                    );
                }

                /**
                 * @hide
                 */
                protected EmbeddedBrowser(
                        Set<String> blacklistedProviders,
                        boolean internalProviderBlacklistEnabled,
                        Set<String> blacklistedTWAProviders,
                        boolean internalTWAProviderBlacklistEnabled,
                        Map<String, Float> providerWeights,
                        boolean fallbackToFirstAvailableTWAProvider
                ) {
                    // Stores each value as given, including null sets and null weights.
                    this.blacklistedProviders = blacklistedProviders;
                    this.internalProviderBlacklistEnabled = internalProviderBlacklistEnabled;
                    this.blacklistedTWAProviders = blacklistedTWAProviders;
                    this.internalTWAProviderBlacklistEnabled = internalTWAProviderBlacklistEnabled;
                    this.providerWeights = providerWeights;
                    this.fallbackToFirstAvailableTWAProvider = fallbackToFirstAvailableTWAProvider;
                }

                /**
                 * @hide
                 */
                protected EmbeddedBrowser(final ProxyState proxy) {
                    // Used by the subclasses' copyWith methods to build a new browser from an
                    // edited snapshot.
                    this(
                            proxy.blacklistedProviders,
                            proxy.internalProviderBlacklistEnabled,
                            proxy.blacklistedTWAProviders,
                            proxy.internalTWAProviderBlacklistEnabled,
                            proxy.providerWeights,
                            proxy.fallbackToFirstAvailableTWAProvider
                    );
                }

                /**
                 * Mutable snapshot of the six provider settings. CustomTabs and TrustedWebActivity
                 * both use it, so their with-methods share one copy path.
                 */
                protected static final class ProxyState {

                    public Set<String> blacklistedProviders;
                    public boolean internalProviderBlacklistEnabled;
                    public Set<String> blacklistedTWAProviders;
                    public boolean internalTWAProviderBlacklistEnabled;
                    public Map<String, Float> providerWeights;
                    public boolean fallbackToFirstAvailableTWAProvider;

                    /**
                     * Copies each field from the browser by reference; the sets and the map are
                     * not duplicated.
                     */
                    public ProxyState(final EmbeddedBrowser browser) {
                        blacklistedProviders = browser.blacklistedProviders;
                        internalProviderBlacklistEnabled = browser.internalProviderBlacklistEnabled;
                        blacklistedTWAProviders = browser.blacklistedTWAProviders;
                        internalTWAProviderBlacklistEnabled = browser.internalTWAProviderBlacklistEnabled;
                        providerWeights = browser.providerWeights;
                        fallbackToFirstAvailableTWAProvider = browser.fallbackToFirstAvailableTWAProvider;
                    }

                }

            }

            /**
             * Checkout will be opened via Custom Tabs.
             */
            public static final class CustomTabs extends EmbeddedBrowser {

                /**
                 * @param blacklistedProviders custom tabs activity providers blacklist
                 * @return new state with applied rules
                 */
                @NonNull
                public CustomTabs withBlacklistedProviders(@Nullable final Set<String> blacklistedProviders) {
                    // Returns a new CustomTabs with the new blacklist; null clears it, and the
                    // internal blacklist flag is left unchanged.
                    return copyWith(proxy -> proxy.blacklistedProviders = blacklistedProviders);
                }

                /**
                 * @param internalProviderBlacklistEnabled should internally defined custom tabs activity providers blacklist be applied
                 * @return new state with applied rules
                 */
                @NonNull
                public CustomTabs withInternalProviderBlacklistEnabled(final boolean internalProviderBlacklistEnabled) {
                    // Changes only the flag; the caller's own blacklist set is kept as it is.
                    return copyWith(proxy -> proxy.internalProviderBlacklistEnabled = internalProviderBlacklistEnabled);
                }

                /**
                 * @param blacklistedTWAProviders Trusted Web Activity providers blacklist
                 * @return new state with applied rules
                 */
                @NonNull
                public CustomTabs withBlacklistedTWAProviders(@Nullable final Set<String> blacklistedTWAProviders) {
                    return copyWith(proxy -> proxy.blacklistedTWAProviders = blacklistedTWAProviders);
                }

                /**
                 * @param internalTWAProviderBlacklistEnabled should internally defined Trusted Web Activity providers blacklist be applied
                 * @return new state with applied rules
                 */
                @NonNull
                public CustomTabs withInternalTWAProviderBlacklistEnabled(final boolean internalTWAProviderBlacklistEnabled) {
                    return copyWith(proxy -> proxy.internalTWAProviderBlacklistEnabled = internalTWAProviderBlacklistEnabled);
                }

                /**
                 * @param providerWeights providers weights
                 * @return new state with applied rules
                 */
                @NonNull
                public CustomTabs withProviderWeights(@Nullable final Map<String, Float> providerWeights) {
                    // Stores the map reference as given; keys and weights are not checked.
                    return copyWith(proxy -> proxy.providerWeights = providerWeights);
                }

                /**
                 * @param enabled fallback to first available Trusted Web Activity or Custom Tabs provider
                 * @return new state with applied rules
                 */
                @NonNull
                public CustomTabs withFallbackToFirstAvailableTWAProvider(final boolean enabled) {
                    return copyWith(proxy -> proxy.fallbackToFirstAvailableTWAProvider = enabled);
                }

                /**
                 * @hide
                 */
                private CustomTabs() {
                    // Private, so outside code gets a default CustomTabs only through
                    // Activity.forCustomTabs.
                    super();
                }

                /**
                 * @hide
                 */
                private CustomTabs(final ProxyState proxy) {
                    super(proxy);
                }

                /**
                 * Snapshot, edit, rebuild: every field of this object goes into a new ProxyState,
                 * the consumer changes one field, and a new CustomTabs is made from it.
                 */
                private CustomTabs copyWith(Consumer<ProxyState> consumer) {
                    final ProxyState proxy = new ProxyState(this);
                    consumer.accept(proxy);
                    return new CustomTabs(proxy);
                }

            }

            /**
             * Checkout will be opened via Trusted Web Activity.
             */
            public static final class TrustedWebActivity extends EmbeddedBrowser {

                /**
                 * May be null when the activity was made through forTrustedWebActivity; no
                 * with-method replaces it, so it stays the same across every copy.
                 */
                private final Image image;

                /**
                 * @return activity's image
                 */
                @Nullable
                public Image getImage() {
                    return image;
                }

                /**
                 * @param blacklistedProviders custom tabs activity providers blacklist
                 * @return new state with applied rules
                 */
                @NonNull
                public TrustedWebActivity withBlacklistedProviders(@Nullable final Set<String> blacklistedProviders) {
                    // Like the CustomTabs version, but the copy keeps this activity's image.
                    return copyWith(proxy -> proxy.blacklistedProviders = blacklistedProviders);
                }

                /**
                 * @param internalProviderBlacklistEnabled should internally defined custom tabs activity providers blacklist be applied
                 * @return new state with applied rules
                 */
                @NonNull
                public TrustedWebActivity withInternalProviderBlacklistEnabled(final boolean internalProviderBlacklistEnabled) {
                    return copyWith(proxy -> proxy.internalProviderBlacklistEnabled = internalProviderBlacklistEnabled);
                }

                /**
                 * @param blacklistedTWAProviders Trusted Web Activity providers blacklist
                 * @return new state with applied rules
                 */
                @NonNull
                public TrustedWebActivity withBlacklistedTWAProviders(@Nullable final Set<String> blacklistedTWAProviders) {
                    return copyWith(proxy -> proxy.blacklistedTWAProviders = blacklistedTWAProviders);
                }

                /**
                 * @param internalTWAProviderBlacklistEnabled should internally defined Trusted Web Activity providers blacklist be applied
                 * @return new state with applied rules
                 */
                @NonNull
                public TrustedWebActivity withInternalTWAProviderBlacklistEnabled(final boolean internalTWAProviderBlacklistEnabled) {
                    return copyWith(proxy -> proxy.internalTWAProviderBlacklistEnabled = internalTWAProviderBlacklistEnabled);
                }

                /**
                 * @param providerWeights providers weights
                 * @return new state with applied rules
                 */
                @NonNull
                public TrustedWebActivity withProviderWeights(@Nullable final Map<String, Float> providerWeights) {
                    return copyWith(proxy -> proxy.providerWeights = providerWeights);
                }

                /**
                 * @param enabled fallback to first available Trusted Web Activity or Custom Tabs provider
                 * @return new state with applied rules
                 */
                @NonNull
                public TrustedWebActivity withFallbackToFirstAvailableTWAProvider(final boolean enabled) {
                    return copyWith(proxy -> proxy.fallbackToFirstAvailableTWAProvider = enabled);
                }

                /**
                 * @hide
                 */
                private TrustedWebActivity(final Image image) {
                    // Default provider settings come from EmbeddedBrowser's no-argument
                    // constructor; only the image is chosen by the caller.
                    super();
                    this.image = image;
                }

                /**
                 * @hide
                 */
                private TrustedWebActivity(
                        final Image image,
                        final ProxyState proxy
                ) {
                    // The provider settings come from the edited snapshot, and the image is passed
                    // separately because ProxyState holds only the EmbeddedBrowser fields.
                    super(proxy);
                    this.image = image;
                }

                /**
                 * Passes this activity's image on explicitly, since the shared ProxyState does not
                 * carry it.
                 */
                private TrustedWebActivity copyWith(Consumer<ProxyState> consumer) {
                    final ProxyState proxy = new ProxyState(this);
                    consumer.accept(proxy);
                    return new TrustedWebActivity(image, proxy);
                }

                /**
                 * @see #getImage()
                 */
                public static abstract class Image {

                    /**
                     * Dispatches on the concrete image kind and returns the matching function's
                     * result. The checks run in order: DrawableId, then Filepath, then Default.
                     */
                    public <T> T fold(
                            @NonNull final Function<DrawableId, T> ifDrawableId,
                            @NonNull final Function<Filepath, T> ifFilepath,
                            @NonNull final Supplier<T> ifDefault
                    ) {
                        if (this instanceof DrawableId) {
                            return ifDrawableId.apply((DrawableId) this);
                        } else if (this instanceof Filepath) {
                            return ifFilepath.apply((Filepath) this);
                        } else if (this instanceof Default) {
                            return ifDefault.get();
                        }
                        // Any other Image subclass is logged as an error and yields null rather
                        // than throwing.
                        Logger.error(Error.of("Unsupported activity type '%s'", this.getClass().getSimpleName()));
                        return null;
                    }

                    /**
                     * A new DrawableId on each call; the int is stored unchecked.
                     */
                    @NonNull
                    public static DrawableId forDrawableId(final int drawableId) {
                        return new DrawableId(drawableId);
                    }

                    /**
                     * A new Filepath on each call; the path is stored without checking that it
                     * exists.
                     */
                    @NonNull
                    public static Filepath forFilepath(@NonNull final String filepath) {
                        return new Filepath(filepath);
                    }

                    /**
                     * Returns the single Default instance; callers can tell it apart by type
                     * through fold.
                     */
                    @NonNull
                    public static Default forDefault() {
                        return Default.InstanceHolder.INSTANCE;
                    }

                    /**
                     * Filepath-based image.
                     */
                    public static final class Filepath extends Image {

                        /**
                         * Set once in the constructor and returned unchanged by getPath.
                         */
                        private final String path;

                        /**
                         * @hide
                         */
                        Filepath(@NonNull final String path) {
                            this.path = path;
                        }

                        /**
                         * @return image's filepath
                         */
                        @NonNull
                        public String getPath() {
                            return path;
                        }
                    }

                    /**
                     * Static resource-based image.
                     */
                    public static final class DrawableId extends Image {

                        /**
                         * Set once in the constructor; zero or negative values are stored as
                         * given.
                         */
                        private final int id;

                        /**
                         * @hide
                         */
                        DrawableId(final int id) {
                            this.id = id;
                        }

                        /**
                         * @return image's resource id
                         */
                        public int getId() {
                            return id;
                        }
                    }

                    /**
                     * Default image.
                     */
                    public static final class Default extends Image {

                        /**
                         * Holder idiom: the Default instance is created on first use of
                         * forDefault.
                         */
                        static final class InstanceHolder {
                            static final Default INSTANCE = new Default();
                        }

                        /**
                         * @hide
                         */
                        private Default() {
                        }
                    }

                }
            }

        }

        /**
         * @hide
         */
        private static final class DefaultInstanceHolder {
            /**
             * Built with Payments(), so the shared default carries Theme.getDefault() and all
             * boolean flags false.
             */
            public static final Payments INSTANCE = new Payments();
        }

        /**
         * Event listeners for checkout events
         */
        public static final class EventListeners {

            /**
             * Each listener may be null; the shared default has all four unset.
             */
            private final IOpenedListener openedListener;
            private final ILoadedListener loadedListener;
            private final ICompletedListener completedListener;
            private final ICancelledListener cancelledListener;

            /**
             * @return checkout open event listener
             */
            @Nullable
            public IOpenedListener getOpenedListener() {
                return openedListener;
            }

            /**
             * @return checkout load event listener
             */
            @Nullable
            public ILoadedListener getLoadedListener() {
                return loadedListener;
            }

            /**
             * @return checkout complete event listener
             */
            @Nullable
            public ICompletedListener getCompletedListener() {
                return completedListener;
            }

            /**
             * @return checkout cancel event listener
             */
            @Nullable
            public ICancelledListener getCancelledListener() {
                return cancelledListener;
            }

            /**
             * @param listener listener
             * @return state with applied rule
             */
            @NonNull
            public EventListeners withOpenedListener(@Nullable final IOpenedListener listener) {
                // Returns a copy with only the opened listener replaced; null removes it, and the
                // other three are kept.
                return copyWith(proxy -> proxy.openedListener = listener);
            }

            /**
             * @param listener listener
             * @return state with applied rule
             */
            @NonNull
            public EventListeners withLoadedListener(@Nullable final ILoadedListener listener) {
                return copyWith(proxy -> proxy.loadedListener = listener);
            }

            /**
             * @param listener listener
             * @return state with applied rule
             */
            @NonNull
            public EventListeners withCompletedListener(@Nullable final ICompletedListener listener) {
                return copyWith(proxy -> proxy.completedListener = listener);
            }

            /**
             * @param listener listener
             * @return state with applied rule
             */
            @NonNull
            public EventListeners withCancelledListener(@Nullable final ICancelledListener listener) {
                return copyWith(proxy -> proxy.cancelledListener = listener);
            }

            /**
             * Returns the shared bundle with no listeners; its with-methods return new bundles and
             * leave it empty.
             */
            @NonNull
            public static EventListeners getDefault() {
                return DefaultInstanceHolder.INSTANCE;
            }

            /**
             * @hide
             */
            private EventListeners(
                    final IOpenedListener openedListener,
                    final ILoadedListener loadedListener,
                    final ICompletedListener completedListener,
                    final ICancelledListener cancelledListener
            ) {
                // Private, so new bundles come only from getDefault and the with-methods.
                this.openedListener = openedListener;
                this.loadedListener = loadedListener;
                this.completedListener = completedListener;
                this.cancelledListener = cancelledListener;
            }

            /**
             * Same snapshot, edit, rebuild pattern as Payments: copy all four listeners, change
             * one, build a new bundle.
             */
            private EventListeners copyWith(Consumer<ProxyState> consumer) {
                final ProxyState proxy = new ProxyState(this);
                consumer.accept(proxy);
                return proxy.toEventListeners();
            }

            /**
             * A listener added to EventListeners needs a field here, a line in this constructor
             * and an argument in toEventListeners, or the with-methods would drop it.
             */
            private static final class ProxyState {

                public IOpenedListener openedListener;
                public ILoadedListener loadedListener;
                public ICompletedListener completedListener;
                public ICancelledListener cancelledListener;

                public ProxyState(final EventListeners listeners) {
                    openedListener = listeners.openedListener;
                    loadedListener = listeners.loadedListener;
                    completedListener = listeners.completedListener;
                    cancelledListener = listeners.cancelledListener;
                }

                /**
                 * Arguments follow the order of the private constructor: opened, loaded,
                 * completed, cancelled.
                 */
                public EventListeners toEventListeners() {
                    return new EventListeners(
                            openedListener,
                            loadedListener,
                            completedListener,
                            cancelledListener
                    );
                }

            }

            /**
             * Checkout open event listener
             */
            public interface IOpenedListener {

                /**
                 * Called when checkout is opened
                 */
                void onOpened();

            }

            /**
             * Checkout load event listener
             */
            public interface ILoadedListener {

                /**
                 * Called when checkout is loaded
                 */
                void onLoaded();

            }

            /**
             * Checkout complete event listener
             */
            public interface ICompletedListener {

                /**
                 * Called when checkout is completed
                 */
                void onCompleted();

            }

            /**
             * Checkout cancel event listener
             */
            public interface ICancelledListener {

                /**
                 * Called when checkout is cancelled
                 */
                void onCancelled();

            }

            /**
             * Holder idiom: the empty bundle is built once, the first time getDefault is called.
             */
            private static final class DefaultInstanceHolder {
                public static final EventListeners INSTANCE = new EventListeners(null, null, null, null);
            }

        }

        /**
         * Overrides domains for production and sandbox environments.
         */
        public static final class DomainOverrideConfig {

            /**
             * Both domains are optional strings stored without validation; null means no override
             * for that environment.
             */
            private final String productionDomain;
            private final String sandboxDomain;

            /**
             * @return production domain
             */
            @Nullable
            public String getProductionDomain() {
                return productionDomain;
            }

            /**
             * @return sandbox domain
             */
            @Nullable
            public String getSandboxDomain() {
                return sandboxDomain;
            }

            /**
             * @param domain production domain
             * @return state with applied rule
             */
            @NonNull
            public DomainOverrideConfig withProductionDomain(@Nullable final String domain) {
                // Returns a copy with only the production domain replaced; the sandbox domain is
                // kept.
                return copyWith(proxy -> proxy.productionDomain = domain);
            }

            /**
             * @param domain sandbox domain
             * @return state with applied rule
             */
            @NonNull
            public DomainOverrideConfig withSandboxDomain(@Nullable final String domain) {
                return copyWith(proxy -> proxy.sandboxDomain = domain);
            }

            /**
             * Returns the shared config with both domains null, created once through
             * DefaultHolder.
             */
            @NonNull
            public static DomainOverrideConfig getDefault() {
                return DefaultHolder.INSTANCE;
            }

            /**
             * @hide
             */
            private DomainOverrideConfig(
                    final String productionDomain,
                    final String sandboxDomain
            ) {
                this.productionDomain = productionDomain;
                this.sandboxDomain = sandboxDomain;
            }

            /**
             * Same snapshot, edit, rebuild pattern as the other value types, here with two fields.
             */
            private DomainOverrideConfig copyWith(Consumer<ProxyState> consumer) {
                final ProxyState proxy = new ProxyState(this);
                consumer.accept(proxy);
                return proxy.toConfig();
            }

            private static final class ProxyState {

                public String productionDomain;
                public String sandboxDomain;

                public ProxyState(final DomainOverrideConfig config) {
                    productionDomain = config.productionDomain;
                    sandboxDomain = config.sandboxDomain;
                }

                /**
                 * Production domain first, then sandbox, matching the private constructor.
                 */
                public DomainOverrideConfig toConfig() {
                    return new DomainOverrideConfig(productionDomain, sandboxDomain);
                }

            }

            /**
             * Holder idiom: the empty override is created on first use of getDefault.
             */
            private static final class DefaultHolder {
                public static final DomainOverrideConfig INSTANCE = new DomainOverrideConfig(null, null);
            }

        }

        /**
         * Close button config
         */
        public static abstract class CloseButton {

            /**
             * @return close button that should be displayed
             */
            @NonNull
            public static CloseButton show() {
                // Always the same Show instance, so callers can compare close buttons by reference
                // or call isVisible.
                return Show.INSTANCE;
            }

            /**
             * @return close button that should be hidden
             */
            @NonNull
            public static CloseButton hide() {
                return Hide.INSTANCE;
            }

            /**
             * @return is close button supposed to be displayed
             */
            public abstract boolean isVisible();

            /**
             * Close button that should be displayed
             */
            public static final class Show extends CloseButton {

                /**
                 * Created eagerly when Show is initialised, rather than through a holder class.
                 */
                static final Show INSTANCE = new Show();

                private Show() {
                }

                @Override
                public boolean isVisible() {
                    // Fixed result for this variant; Hide returns false, and a null CloseButton in
                    // Payments means neither was chosen.
                    return true;
                }

            }

            /**
             * Close button that should be hidden
             */
            public static final class Hide extends CloseButton {

                static final Hide INSTANCE = new Hide();

                private Hide() {
                }

                @Override
                public boolean isVisible() {
                    return false;
                }

            }

        }

    }

    /**
     * Common configuration
     */
    public static final class Common {

        /**
         * Every field is final and set only in the constructor; changes go through copyWith and
         * produce a new Common.
         */
        private final boolean sandboxEnabled;
        private final LogLevel logLevel;
        private final boolean skipNonExistentProductsOnQuery;
        private final boolean fetchPersonalizedProductsOnly;
        private final boolean deferredAuthenticationEnabled;
        private final boolean debugEnabled;
        /**
         * Null means no override; getLocaleOverride wraps it in an Optional, so callers never see
         * the null directly.
         */
        private final LocaleInfo localeOverride;
        private final boolean fallbackToDeviceLocale;
        private final boolean useGeoLocaleOnProductQuery;
        /**
         * Null means no retry policies set here; toString prints "<default>" in that case.
         */
        private final RetryPolicies retryPolicies;

        /**
         * Public and unchecked. The argument order must match ProxyState.toCommon, and since seven
         * of the ten parameters are booleans, a swap still compiles and silently exchanges
         * settings.
         */
        public Common(boolean sandboxEnabled, LogLevel logLevel, boolean skipNonExistentProductsOnQuery, boolean fetchPersonalizedProductsOnly, boolean deferredAuthenticationEnabled, boolean debugEnabled, LocaleInfo localeOverride, boolean fallbackToDeviceLocale, boolean useGeoLocaleOnProductQuery, RetryPolicies retryPolicies) {
            this.sandboxEnabled = sandboxEnabled;
            this.logLevel = logLevel;
            this.skipNonExistentProductsOnQuery = skipNonExistentProductsOnQuery;
            this.fetchPersonalizedProductsOnly = fetchPersonalizedProductsOnly;
            this.deferredAuthenticationEnabled = deferredAuthenticationEnabled;
            this.debugEnabled = debugEnabled;
            this.localeOverride = localeOverride;
            this.fallbackToDeviceLocale = fallbackToDeviceLocale;
            this.useGeoLocaleOnProductQuery = useGeoLocaleOnProductQuery;
            this.retryPolicies = retryPolicies;
        }

        /**
         * @return is the SDK's sandbox mode enabled
         */
        public boolean isSandboxEnabled() {
            return sandboxEnabled;
        }

        /**
         * @return log level
         */
        @NonNull
        public LogLevel getLogLevel() {
            return logLevel;
        }

        /**
         * @return should skip non-existent products
         */
        public boolean isSkipNonExistentProductsOnQuery() {
            return skipNonExistentProductsOnQuery;
        }

        /**
         * @return should fetch personalized products only
         */
        public boolean isFetchPersonalizedProductsOnly() {
            return fetchPersonalizedProductsOnly;
        }

        /**
         * @return is deferred authentication enabled
         */
        public boolean isDeferredAuthenticationEnabled() {
            return deferredAuthenticationEnabled;
        }

        /**
         * @return is debug enabled
         */
        public boolean isDebugEnabled() {
            return debugEnabled;
        }

        /**
         * @return locale info override
         */
        @NonNull
        public Optional<LocaleInfo> getLocaleOverride() {
            // A new Optional on each call, empty when no override was set.
            return Optional.ofNullable(localeOverride);
        }

        /**
         * @return is fallback to device locale enabled
         */
        public boolean isFallbackToDeviceLocale() {
            return fallbackToDeviceLocale;
        }

        /**
         * @return is using geo locale on product query enabled
         */
        public boolean isUseGeoLocaleOnProductQuery() {
            return useGeoLocaleOnProductQuery;
        }

        /**
         * @return retry policies
         */
        @Nullable
        public RetryPolicies getRetryPolicies() {
            // Returns null when unset, unlike getLocaleOverride, which wraps its value in an
            // Optional.
            return retryPolicies;
        }

        /**
         * @param enabled is sandbox enabled
         * @return state with applied rule
         */
        @NonNull
        public Common withSandboxEnabled(final boolean enabled) {
            return copyWith(proxy -> proxy.sandboxEnabled = enabled);
        }

        /**
         * @param level log level
         * @return state with applied rule
         */
        @NonNull
        public Common withLogLevel(final LogLevel level) {
            // Accepts null although getLogLevel is marked @NonNull; the value is stored without
            // checks.
            return copyWith(proxy -> proxy.logLevel = level);
        }

        /**
         * @param skip should skip non-existent products
         * @return state with applied rule
         */
        @NonNull
        public Common withSkipNonExistentProductsOnQuery(final boolean skip) {
            return copyWith(proxy -> proxy.skipNonExistentProductsOnQuery = skip);
        }

        /**
         * @param fetch should fetch personalized products only
         * @return state with applied rule
         */
        @NonNull
        public Common withFetchPersonalizedProductsOnly(final boolean fetch) {
            return copyWith(proxy -> proxy.fetchPersonalizedProductsOnly = fetch);
        }

        /**
         * @param enabled is deferred authentication enabled
         * @return state with applied rule
         */
        @NonNull
        public Common withDeferredAuthenticationEnabled(final boolean enabled) {
            return copyWith(proxy -> proxy.deferredAuthenticationEnabled = enabled);
        }

        /**
         * @param enabled is debug enabled
         * @return state with applied rule
         */
        @NonNull
        public Common withDebugEnabled(final boolean enabled) {
            return copyWith(proxy -> proxy.debugEnabled = enabled);
        }

        /**
         * @param localeOverride override
         * @return state with applied rule
         */
        @NonNull
        public Common withLocaleOverride(final LocaleInfo localeOverride) {
            // Null clears the override, which makes getLocaleOverride return an empty Optional.
            return copyWith(proxy -> proxy.localeOverride = localeOverride);
        }

        /**
         * @param fallback is fallback to device locale enabled
         * @return state with applied rule
         */
        @NonNull
        public Common withFallbackToDeviceLocale(final boolean fallback) {
            return copyWith(proxy -> proxy.fallbackToDeviceLocale = fallback);
        }

        /**
         * @param enabled is using geo locale on product query enabled
         * @return state with applied rule
         */
        @NonNull
        public Common withUseGeoLocaleOnProductQuery(final boolean enabled) {
            return copyWith(proxy -> proxy.useGeoLocaleOnProductQuery = enabled);
        }

        /**
         * @param policies retry policies
         * @return state with applied rule
         */
        @NonNull
        public Common withRetryPolicies(final RetryPolicies policies) {
            return copyWith(proxy -> proxy.retryPolicies = policies);
        }

        /**
         * @return string representation of all properties separated by "\n  -> "
         */
        @NonNull
        @Override
        public String toString() {
            // Puts each entry on its own line with "  -> ", the same prefix
            // ConfigWithoutIntegration uses for the first entry of each section.
            return toString("\n  -> ");
        }

        /**
         * @return string representation of all properties separated by given string
         */
        @NonNull
        public String toString(@NonNull final String separator) {
            return ListUtils.reduceToString(List.of(
                    "Sandbox: " + sandboxEnabled,
                    "LogLevel: " + logLevel,
                    "SkipNonExistentProductsOnQuery: " + skipNonExistentProductsOnQuery,
                    "FetchPersonalizedProductsOnly:" + fetchPersonalizedProductsOnly,
                    "DeferredAuthentication: " + deferredAuthenticationEnabled,
                    "Debug: " + debugEnabled,
                    "LocaleOverride: " + Optional.ofNullable(localeOverride).map(LocaleInfo::toString).orElse("<none>"),
                    "FallbackToDeviceLocale: " + fallbackToDeviceLocale,
                    "UseGeoLocaleOnProductQuery: " + useGeoLocaleOnProductQuery,
                    "RetryPolicies: " + (retryPolicies != null ? retryPolicies : "<default>")
            ), separator);
        }

        /**
         * Returns the shared default built by Common(), created lazily through the holder class.
         */
        @NonNull
        public static Common getDefault() {
            return Common.DefaultInstanceHolder.INSTANCE;
        }

        /**
         * @hide
         */
        Common() {
            // Defaults: sandbox off, log level ERROR, skipping non-existent products, fetching
            // only personalised products and deferred authentication on, debug off, no locale
            // override, no fallback to the device locale, no geo locale on product queries, and no
            // retry policies.
            this(false, LogLevel.ERROR, true, true, true, false, null, false, false, null);
        }

        /**
         * Snapshot, edit, rebuild as in Payments: all ten fields go into a proxy, the consumer
         * sets one, and a new Common is built.
         */
        private Common copyWith(Consumer<ProxyState> consumer) {
            final ProxyState proxy = new ProxyState(this);
            consumer.accept(proxy);
            return proxy.toCommon();
        }

        /**
         * @hide
         */
        private static final class ProxyState {

            /**
             * Mirror of Common's fields, public and mutable for the lambdas. A field added to
             * Common needs a field, a copy line and an argument in toCommon here.
             */
            public boolean sandboxEnabled;
            public LogLevel logLevel;
            public boolean skipNonExistentProductsOnQuery;
            public boolean fetchPersonalizedProductsOnly;
            public boolean deferredAuthenticationEnabled;
            public boolean debugEnabled;
            public LocaleInfo localeOverride;
            public boolean fallbackToDeviceLocale;
            public boolean useGeoLocaleOnProductQuery;
            public RetryPolicies retryPolicies;

            public ProxyState(final Common common) {
                sandboxEnabled = common.sandboxEnabled;
                logLevel = common.logLevel;
                skipNonExistentProductsOnQuery = common.skipNonExistentProductsOnQuery;
                fetchPersonalizedProductsOnly = common.fetchPersonalizedProductsOnly;
                deferredAuthenticationEnabled = common.deferredAuthenticationEnabled;
                debugEnabled = common.debugEnabled;
                localeOverride = common.localeOverride;
                fallbackToDeviceLocale = common.fallbackToDeviceLocale;
                useGeoLocaleOnProductQuery = common.useGeoLocaleOnProductQuery;
                retryPolicies = common.retryPolicies;
            }

            /**
             * Argument order matches the public Common constructor; keep both lists in step.
             */
            public Common toCommon() {
                return new Common(
                        sandboxEnabled,
                        logLevel,
                        skipNonExistentProductsOnQuery,
                        fetchPersonalizedProductsOnly,
                        deferredAuthenticationEnabled,
                        debugEnabled,
                        localeOverride,
                        fallbackToDeviceLocale,
                        useGeoLocaleOnProductQuery,
                        retryPolicies
                );
            }

        }

        /**
         * @hide
         */
        private static final class DefaultInstanceHolder {
            /**
             * Holder idiom: the default Common is created once, the first time getDefault is
             * called.
             */
            public static final Common INSTANCE = new Common();
        }

    }

    /**
     * Analytics configuration
     */
    public static final class Analytics {

        /**
         * Both values are optional strings stored as given; the default has both null.
         */
        private final String gameEngine;
        private final String gameEngineVersion;

        /**
         * @return game engine
         */
        @Nullable
        public String getGameEngine() {
            return gameEngine;
        }

        /**
         * @return game engine version
         */
        @Nullable
        public String getGameEngineVersion() {
            return gameEngineVersion;
        }

        /**
         * @param gameEngine game engine
         * @return state with applied rule
         */
        @NonNull
        public Analytics withGameEngine(@Nullable final String gameEngine) {
            // The parameter hides the field, so the new Analytics takes the argument for the
            // engine and keeps this object's version; withGameEngineVersion does the reverse.
            return new Analytics(gameEngine, gameEngineVersion);
        }

        /**
         * @param gameEngineVersion game engine version
         * @return state with applied rule
         */
        @NonNull
        public Analytics withGameEngineVersion(@Nullable final String gameEngineVersion) {
            return new Analytics(gameEngine, gameEngineVersion);
        }

        /**
         * @return string representation of all properties separated by "\n  -> "
         */
        @NonNull
        @Override
        public String toString() {
            // Puts each entry on its own line with "  -> ", matching the layout of the other
            // sections.
            return toString("\n  -> ");
        }

        /**
         * @return string representation of all properties separated by given string
         */
        public String toString(String separator) {
            // Unset values are joined in as the text null through string concatenation, e.g.
            // "GameEngine: null", with no placeholder as the other sections use.
            return ListUtils.reduceToString(List.of(
                    "GameEngine: " + gameEngine,
                    "GameEngineVersion: " + gameEngineVersion
            ), separator);
        }

        /**
         * Returns the shared Analytics with both values null, created lazily through
         * DefaultHolder.
         */
        @NonNull
        public static Analytics getDefault() {
            return DefaultHolder.INSTANCE;
        }

        /**
         * @hide
         */
        Analytics(
                @Nullable final String gameEngine,
                @Nullable final String gameEngineVersion
        ) {
            // Package-private, so outside code starts from getDefault and uses the with-methods.
            this.gameEngine = gameEngine;
            this.gameEngineVersion = gameEngineVersion;
        }

        /**
         * @hide
         */
        private static final class DefaultHolder {
            /**
             * Holder idiom: the empty Analytics is built on the first getDefault call and shared
             * afterwards.
             */
            public static final Analytics INSTANCE = new Analytics(null, null);
        }

    }

}
