/*
 * Defines an immutable configuration value: a Config pairs the common, payments and analytics
 * settings passed to its base class with one Integration choice, and each of Config's with*
 * methods builds a new Config. Integration has Auto, Privonor and GooglePlay variants, built
 * through static factories or constructors and changed by making copies. Privonor pairs an
 * Authentication variant with optional Events settings, and Events are assembled through a Builder
 * whose build step normalises the query period. Callers branch on a variant with the fold methods,
 * which choose a handler by runtime type or, for Authentication, by which as* method returns a
 * value.
 */
package com.privonor.android.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * Holds only the integration itself; common, payments and analytics are passed to
 * ConfigWithoutIntegration through the constructor and reused unchanged by every with* copy except
 * the one that replaces them.
 */
public final class Config extends ConfigWithoutIntegration {

  /**
   * Root of the integration variants; its fold dispatches with instanceof over Auto, Privonor and
   * GooglePlay, in that order.
   */
  public static abstract class Integration {

    /**
     * Holds the allowed integrations; withAllowedIntegration never changes the stored list, it
     * returns either this or a new Auto.
     */
    public static final class Auto extends Integration {

      /**
       * The no-argument constructor fills this with Collections.emptyList(), which is immutable,
       * so adding to this list directly would throw UnsupportedOperationException for a default
       * Auto.
       */
      private final List<Integration> allowedIntegrations;

      /**
       * Stores the given list reference directly, so later changes the caller makes to that list
       * show through getAllowedIntegrations.
       */
      public Auto(List<Integration> allowedIntegrations) {
        this.allowedIntegrations = allowedIntegrations;
      }

      public Auto() {
        this(Collections.emptyList());
      }

      /**
       * Returns the stored list itself, not a copy.
       */
      public List<Integration> getAllowedIntegrations() {
        return allowedIntegrations;
      }

      /**
       * Membership is tested with ==, so a separate instance that is equal in value is still
       * appended. Example: from Auto() with an empty list, adding p yields a new Auto holding [p];
       * adding p again to that one returns it unchanged; adding a second, separately built
       * Privonor then yields a third Auto with two entries.
       */
      public Integration.Auto withAllowedIntegration(Integration newAllowedIntegration) {
        //═╣ ▣ Don't add if already there ▣ ╠═//
        if (allowedIntegrations.stream().anyMatch(integration -> integration == newAllowedIntegration)) {
          return this;
        }

        //═╣ ▣ Create a list with the old elements and the new one ▣ ╠═//
        final List<Integration> updatedIntegrations = new ArrayList<>(allowedIntegrations.size() + 1);
        // Copying into a fresh ArrayList leaves the receiver's list untouched and also works when
        // that list is immutable, as the default empty list is.
        updatedIntegrations.addAll(allowedIntegrations);
        // Appended last, so insertion order is kept across repeated calls.
        updatedIntegrations.add(newAllowedIntegration);

        //═╣ ▣ Return the new instance with updated integrations ▣ ╠═//
        return new Integration.Auto(updatedIntegrations);
      }
    } // END: Config.Integration[Auto] ▍▘▖▌▙

    /**
     * Pairs an Authentication with optional Events settings; the two-argument constructor is the
     * only place both are set, and the with* methods go through it.
     */
    public static final class Privonor extends Integration {
      /**
       * Immutable bundle of event settings; its constructor is private, so instances come only
       * from Builder.build.
       */
      public static final class Events {

        /**
         * Mutable, chainable collector for Events; each with* call overwrites one field and
         * returns the same builder, so the last call for a field wins.
         */
        public static final class Builder {
          /**
           * Fallback period in milliseconds, used both as the starting value and whenever a zero
           * or negative period is supplied.
           */
          public static final long DEFAULT_QUERY_PERIOD_MILLIS = 5000;

          /**
           * Null unless set; build passes it through unchanged, so an Events may carry no
           * listener.
           */
          private IPrivonorEventListener eventListener = null;
          /**
           * Boxed so that null can be stored; build turns a null here into a null EventQueryPeriod
           * rather than the default.
           */
          private Long defaultQueryPeriodMillis = DEFAULT_QUERY_PERIOD_MILLIS;
          /**
           * Null unless set, and passed through to Events unchanged.
           */
          private EventQueryProfile queryProfileIfExpectingPurchases = null;
          private boolean externalFreePurchaseHandlingEnabled = false;

          /**
           * Private so that builders are obtained through Events.newBuilder.
           */
          private Builder() {
          }

          public Builder withEventListener(IPrivonorEventListener eventListener) {
            this.eventListener = eventListener;
            return this;
          }

          /**
           * Accepts null, zero and negative values; build decides what each becomes.
           */
          public Builder withDefaultQueryPeriodMillis(Long defaultQueryPeriodMillis) {
            this.defaultQueryPeriodMillis = defaultQueryPeriodMillis;
            return this;
          }

          public Builder withQueryProfileIfExpectingPurchases(EventQueryProfile queryProfileIfExpectingPurchases) {
            this.queryProfileIfExpectingPurchases = queryProfileIfExpectingPurchases;
            return this;
          }

          public Builder withExternalFreePurchaseHandlingEnabled(boolean externalFreePurchaseHandlingEnabled) {
            this.externalFreePurchaseHandlingEnabled = externalFreePurchaseHandlingEnabled;
            return this;
          }

          /**
           * The period is normalised here: null stays null, so getDefaultQueryPeriod returns null;
           * a positive value is kept; zero or a negative value becomes
           * DEFAULT_QUERY_PERIOD_MILLIS. Example: 3000 gives a period of 3000, 0 or -20 gives
           * 5000, and withDefaultQueryPeriodMillis(null) gives no period. The builder keeps its
           * state, so building twice gives two Events with the same settings.
           */
          public Events build() {
            return new Events(
                eventListener,
                Optional.ofNullable(defaultQueryPeriodMillis)
                    .map(millis -> new EventQueryPeriod(millis > 0 ? defaultQueryPeriodMillis : DEFAULT_QUERY_PERIOD_MILLIS))
                    .orElse(null),
                queryProfileIfExpectingPurchases,
                externalFreePurchaseHandlingEnabled
            );
          }

        }

        private final IPrivonorEventListener eventListener;
        /**
         * Null when the builder's period was set to null; otherwise built from a positive
         * millisecond count.
         */
        private final EventQueryPeriod defaultQueryPeriod;
        private final EventQueryProfile queryProfileIfExpectingPurchases;
        private final boolean externalFreePurchaseHandlingEnabled;

        public IPrivonorEventListener getEventListener() {
          return eventListener;
        }

        public EventQueryPeriod getDefaultQueryPeriod() {
          return defaultQueryPeriod;
        }

        public EventQueryProfile getQueryProfileIfExpectingPurchases() {
          return queryProfileIfExpectingPurchases;
        }

        public boolean isExternalFreePurchaseHandlingEnabled() {
          return externalFreePurchaseHandlingEnabled;
        }

        /**
         * Each call returns a fresh builder starting from the defaults: no listener, a 5000 ms
         * period, no purchase profile and external free purchase handling off.
         */
        public static Builder newBuilder() {
          return new Builder();
        }

        /**
         * Stores values as given without checks; all normalisation happens in Builder.build before
         * this is called.
         */
        private Events(
            IPrivonorEventListener eventListener,
            EventQueryPeriod defaultQueryPeriod,
            EventQueryProfile queryProfileIfExpectingPurchases,
            boolean externalFreePurchaseHandlingEnabled
        ) {
          this.eventListener = eventListener;
          this.defaultQueryPeriod = defaultQueryPeriod;
          this.queryProfileIfExpectingPurchases = queryProfileIfExpectingPurchases;
          this.externalFreePurchaseHandlingEnabled = externalFreePurchaseHandlingEnabled;
        }
      } // END: Config.Integration.Privonor[Events] ▍▘▖▌▙

      /**
       * Base of the authentication variants; every variant carries a ProjectId, and callers find
       * the concrete kind through the as* methods or fold instead of instanceof. In each subclass
       * here exactly one as* method returns the instance and the rest return empty.
       */
      public static abstract class Authentication implements IAuthentication {
        /**
         * Reuses the login and client fields of ForOAuth2 but reports itself only through
         * asForWidget, so fold routes it to the widget handler rather than the OAuth2 one.
         */
        public static final class ForWidget extends Authentication.ForOAuth2 {
          /**
           * Null when built through forWidget, which passes no locale.
           */
          private final LocaleInfo locale;

          /**
           * @return the locale, if one was set
           */
          Optional<LocaleInfo> getLocale() {
            return Optional.ofNullable(locale);
          }

          @Override
          public Optional<Authentication.ForOAuth2> asForOAuth2() {
            // Hides the inherited OAuth2 view; otherwise both asForOAuth2 and asForWidget would be
            // present and fold, which checks OAuth2 first, would never reach the widget branch.
            return Optional.empty();
          }

          @Override
          public Optional<Authentication.ForWidget> asForWidget() {
            return Optional.of(this);
          }

          /**
           * Private; the package-level factory forWidget is the way in.
           */
          private ForWidget(
              ProjectId projectId,
              LoginUuid loginUuid,
              OAuth2ClientId o2clientId,
              LocaleInfo locale
          ) {
            super(projectId, loginUuid, o2clientId);
            this.locale = locale;
          }

        } // END: Config.Integration.Privonor.Authentication[ForWidget] ▍▘▖▌▙

        /**
         * Like ForWidget, extends ForOAuth2 for its login and client fields but reports itself
         * only through asForSocialWithOAuth2, so fold picks the social-with-OAuth2 handler.
         */
        public static final class ForSocialWithOAuth2 extends Authentication.ForOAuth2 {
          private final LoginUtils.SocialProvider socialProvider;
          private final String socialAccessToken;

          public LoginUtils.SocialProvider getSocialProvider() {
            return socialProvider;
          }

          public String getSocialAccessToken() {
            return socialAccessToken;
          }

          @Override
          public Optional<Authentication.ForOAuth2> asForOAuth2() {
            // Overrides the inherited present result; fold checks asForOAuth2 before
            // asForSocialWithOAuth2 and would otherwise take the OAuth2 branch.
            return Optional.empty();
          }

          @Override
          public Optional<Authentication.ForSocialWithOAuth2> asForSocialWithOAuth2() {
            return Optional.of(this);
          }

          /**
           * Reached through the five-argument forSocial overload.
           */
          private ForSocialWithOAuth2(
              ProjectId projectId,
              LoginUuid loginUuid,
              OAuth2ClientId o2clientId,
              LoginUtils.SocialProvider socialProvider,
              String socialAccessToken
          ) {
            super(projectId, loginUuid, o2clientId);
            this.socialProvider = socialProvider;
            this.socialAccessToken = socialAccessToken;
          }

        } // END: Config.Integration.Privonor.Authentication[ForSocialWithOAuth2] ▍▘▖▌▙

        /**
         * Social login without an OAuth2 client id; it extends Authentication directly, so it
         * holds its own loginUuid and overrides every as* method, returning itself only from
         * asForSocial.
         */
        public static final class ForSocial extends Authentication {
          private final LoginUuid loginUuid;
          private final LoginUtils.SocialProvider socialProvider;
          private final String socialAccessToken;

          public LoginUuid getLoginUuid() {
            return loginUuid;
          }

          public LoginUtils.SocialProvider getSocialProvider() {
            return socialProvider;
          }

          public String getSocialAccessToken() {
            return socialAccessToken;
          }

          @Override
          public Optional<ForJWT> asForJWT() {
            return Optional.empty();
          }

          @Override
          public Optional<ForAutoJWT> asForAutoJWT() {
            return Optional.empty();
          }

          @Override
          public Optional<ForOAuth2> asForOAuth2() {
            return Optional.empty();
          }

          @Override
          public Optional<Authentication.ForWidget> asForWidget() {
            return Optional.empty();
          }

          @Override
          public Optional<Authentication.ForSocialWithOAuth2> asForSocialWithOAuth2() {
            return Optional.empty();
          }

          @Override
          public Optional<ForSocial> asForSocial() {
            return Optional.of(this);
          }

          /**
           * Reached through the four-argument forSocial overload.
           */
          private ForSocial(
              ProjectId projectId,
              LoginUuid loginUuid,
              LoginUtils.SocialProvider socialProvider,
              String socialAccessToken
          ) {
            super(projectId);
            this.loginUuid = loginUuid;
            this.socialProvider = socialProvider;
            this.socialAccessToken = socialAccessToken;
          }
        } // END: Config.Integration.Privonor.Authentication[ForSocial] ▍▘▖▌▙

        /**
         * The only non-final variant; ForWidget and ForSocialWithOAuth2 extend it and override
         * asForOAuth2 to empty, so among these classes a present asForOAuth2 means a plain
         * ForOAuth2.
         */
        public static class ForOAuth2 extends Authentication {
          private final LoginUuid loginUuid;
          private final OAuth2ClientId oauth2ClientId;

          public LoginUuid getLoginUuid() {
            return loginUuid;
          }

          public OAuth2ClientId getOAuth2ClientId() {
            return oauth2ClientId;
          }

          @Override
          public Optional<Authentication.ForOAuth2> asForOAuth2() {
            return Optional.of(this);
          }

          @Override
          public Optional<Authentication.ForJWT> asForJWT() {
            return Optional.empty();
          }

          @Override
          public Optional<Authentication.ForAutoJWT> asForAutoJWT() {
            return Optional.empty();
          }

          @Override
          public Optional<Authentication.ForWidget> asForWidget() {
            return Optional.empty();
          }

          @Override
          public Optional<Authentication.ForSocialWithOAuth2> asForSocialWithOAuth2() {
            return Optional.empty();
          }

          @Override
          public Optional<ForSocial> asForSocial() {
            return Optional.empty();
          }

          /**
           * Private, yet ForWidget and ForSocialWithOAuth2 can still call it through super because
           * they are nested in the same top-level class.
           */
          private ForOAuth2(
              ProjectId projectId,
              LoginUuid loginUuid,
              OAuth2ClientId oauth2ClientId
          ) {
            super(projectId);
            this.loginUuid = loginUuid;
            this.oauth2ClientId = oauth2ClientId;
          }
        } // END: Config.Integration.Privonor.Authentication[ForOAuth2] ▍▘▖▌▙

        /**
         * Carries a ready JWT and a refresher; refresher is null when built through the
         * two-argument forJWT.
         */
        public static final class ForJWT extends Authentication {
          private final JWT jwt;
          private final JWTRefresher refresher;

          public JWT getJwt() {
            return jwt;
          }

          /**
           * May return null; see the two-argument forJWT.
           */
          public JWTRefresher getRefresher() {
            return refresher;
          }

          @Override
          public Optional<ForOAuth2> asForOAuth2() {
            return Optional.empty();
          }

          @Override
          public Optional<ForJWT> asForJWT() {
            return Optional.of(this);
          }

          @Override
          public Optional<ForAutoJWT> asForAutoJWT() {
            return Optional.empty();
          }

          @Override
          public Optional<Authentication.ForWidget> asForWidget() {
            return Optional.empty();
          }

          @Override
          public Optional<Authentication.ForSocialWithOAuth2> asForSocialWithOAuth2() {
            return Optional.empty();
          }

          @Override
          public Optional<ForSocial> asForSocial() {
            return Optional.empty();
          }

          private ForJWT(
              ProjectId projectId,
              JWT jwt,
              JWTRefresher refresher
          ) {
            super(projectId);
            this.jwt = jwt;
            this.refresher = refresher;
          }

        } // END: Config.Integration.Privonor.Authentication[ForJWT] ▍▘▖▌▙

        /**
         * Stores a login UUID, a device id generation choice and a force-logout flag; the
         * two-argument forAutoJWT fills the last two with NATIVE_DEVICE_ID and false.
         */
        public static final class ForAutoJWT extends Authentication {
          public enum DeviceIdGenerationMethod {
            RANDOM_UUID,
            NATIVE_DEVICE_ID,
          }

          private final LoginUuid loginUuid;
          private final DeviceIdGenerationMethod deviceIdGenerationMethod;
          private final boolean forceLogoutExistingJWTs;

          public LoginUuid getLoginUuid() {
            return loginUuid;
          }

          public DeviceIdGenerationMethod getDeviceIdGenerationMethod() {
            return deviceIdGenerationMethod;
          }

          public boolean isForceLogoutExistingJWTs() {
            return forceLogoutExistingJWTs;
          }

          @Override
          public Optional<ForOAuth2> asForOAuth2() {
            return Optional.empty();
          }

          @Override
          public Optional<ForJWT> asForJWT() {
            return Optional.empty();
          }

          @Override
          public Optional<ForAutoJWT> asForAutoJWT() {
            return Optional.of(this);
          }

          @Override
          public Optional<Authentication.ForWidget> asForWidget() {
            return Optional.empty();
          }

          @Override
          public Optional<Authentication.ForSocialWithOAuth2> asForSocialWithOAuth2() {
            return Optional.empty();
          }

          @Override
          public Optional<ForSocial> asForSocial() {
            return Optional.empty();
          }

          private ForAutoJWT(
              ProjectId projectId,
              LoginUuid loginUuid,
              DeviceIdGenerationMethod deviceIdGenerationMethod,
              boolean forceLogoutExistingJWTs
          ) {
            super(projectId);
            this.loginUuid = loginUuid;
            this.deviceIdGenerationMethod = deviceIdGenerationMethod;
            this.forceLogoutExistingJWTs = forceLogoutExistingJWTs;
          }
        } // END: Config.Integration.Privonor.Authentication[ForAutoJWT] ▍▘▖▌▙

        /**
         * Each as* method returns the instance when it is of that kind and empty otherwise; fold
         * relies on exactly one being present per instance.
         */
        public abstract Optional<ForOAuth2> asForOAuth2();

        public abstract Optional<ForJWT> asForJWT();

        public abstract Optional<ForAutoJWT> asForAutoJWT();

        public abstract Optional<ForWidget> asForWidget();

        public abstract Optional<ForSocialWithOAuth2> asForSocialWithOAuth2();

        public abstract Optional<ForSocial> asForSocial();

        /**
         * Tries the as* views in a fixed order (OAuth2, JWT, AutoJWT, Widget, SocialWithOAuth2,
         * Social) and applies the handler of the one that is present; each later check is passed
         * to OptionalUtils.or as a supplier. A handler must not return null: Optional.map turns a
         * null result into an empty Optional, so that branch yields no value for the final get.
         */
        public <T> T fold(
            Function<ForOAuth2, ? extends T> onForOAuth2,
            Function<ForJWT, ? extends T> onForJWT,
            Function<ForAutoJWT, ? extends T> onForAutoJWT,
            Function<ForWidget, ? extends T> onForWidget,
            Function<ForSocialWithOAuth2, ? extends T> onForSocialWithOAuth2,
            Function<ForSocial, ? extends T> onForSocial
        ) {
          return OptionalUtils.or(
              OptionalUtils.or(
                  OptionalUtils.or(
                      OptionalUtils.or(
                          OptionalUtils.or(
                              asForOAuth2()
                                  .map(onForOAuth2),
                              () -> asForJWT()
                                  .map(onForJWT)
                          ),
                          () -> asForAutoJWT()
                              .map(onForAutoJWT)
                      ),
                      () -> asForWidget()
                          .map(onForWidget)
                  ),
                  () -> asForSocialWithOAuth2()
                      .map(onForSocialWithOAuth2)
              ),
              () -> asForSocial()
                  .map(onForSocial)
          ).get(); // There is always value here
        }

        /**
         * Builds a plain ForOAuth2, the only variant here for which asForOAuth2 is present.
         */
        public static ForOAuth2 forOAuth2(
            ProjectId projectId,
            LoginUuid loginUuid,
            OAuth2ClientId oauth2ClientId
        ) {
          return new ForOAuth2(
              projectId,
              loginUuid,
              oauth2ClientId
          );
        }

        /**
         * Passes a null refresher, so getRefresher returns null for JWTs made this way.
         */
        public static ForJWT forJWT(ProjectId projectId, JWT jwt) {
          return forJWT(projectId, jwt, null);
        }

        public static ForJWT forJWT(
            ProjectId projectId,
            JWT jwt,
            JWTRefresher refresher
        ) {
          return new ForJWT(
              projectId,
              jwt,
              refresher
          );
        }

        public static ForAutoJWT forAutoJWT(
            ProjectId projectId,
            LoginUuid loginUuid,
            ForAutoJWT.DeviceIdGenerationMethod deviceIdGenerationMethod,
            boolean forceLogoutExistingJWTs
        ) {
          return new ForAutoJWT(
              projectId,
              loginUuid,
              deviceIdGenerationMethod,
              forceLogoutExistingJWTs
          );
        }

        /**
         * Defaults to NATIVE_DEVICE_ID and no forced logout of existing JWTs.
         */
        public static ForAutoJWT forAutoJWT(
            ProjectId projectId,
            LoginUuid loginUuid
        ) {
          return forAutoJWT(
              projectId,
              loginUuid,
              ForAutoJWT.DeviceIdGenerationMethod.NATIVE_DEVICE_ID,
              false
          );
        }

        /**
         * Package-private and always passes a null locale, so the widget's getLocale is empty.
         */
        static ForWidget forWidget(
            ProjectId projectId,
            LoginUuid loginUuid,
            OAuth2ClientId oauth2ClientId
        ) {
          return new ForWidget(
              projectId,
              loginUuid,
              oauth2ClientId,
              null
          );
        }

        /**
         * Overloads are chosen by argument list: with an OAuth2ClientId this returns
         * ForSocialWithOAuth2, while the four-argument form returns ForSocial, so the two give
         * different as* results and fold branches.
         */
        public static ForSocialWithOAuth2 forSocial(
            ProjectId projectId,
            LoginUuid loginUuid,
            OAuth2ClientId oauth2ClientId,
            LoginUtils.SocialProvider socialProvider,
            String socialAccessToken
        ) {
          return new ForSocialWithOAuth2(
              projectId,
              loginUuid,
              oauth2ClientId,
              socialProvider,
              socialAccessToken
          );
        }

        public static ForSocial forSocial(
            ProjectId projectId,
            LoginUuid loginUuid,
            LoginUtils.SocialProvider socialProvider,
            String socialAccessToken
        ) {
          return new ForSocial(
              projectId,
              loginUuid,
              socialProvider,
              socialAccessToken
          );
        }


        /**
         * Protected so that only subclasses set the project id, the one field every variant
         * shares.
         */
        protected Authentication(ProjectId projectId) {
          this.projectId = projectId;
        }

        private final ProjectId projectId;

        public ProjectId getProjectId() {
          return projectId;
        }


      } // END: Config.Integration.Privonor.Authentication ▍▘▖▌▙

      private final Authentication authentication;
      /**
       * Null when created through the one-argument constructor or forPrivonor until withEvents
       * supplies a value.
       */
      private final Events events;

      public Authentication getAuthentication() {
        return authentication;
      }

      public Events getEvents() {
        return events;
      }

      /**
       * Privonor is immutable. This and withEvents return new instances and share the other field.
       */
      public Integration.Privonor withAuthentication(Authentication newAuthentication) {
        return new Integration.Privonor(
            newAuthentication,
            this.events
        );
      }

      public Integration.Privonor withEvents(Events newEvents) {
        return new Integration.Privonor(
            this.authentication,
            newEvents
        );
      }

      /**
       * Leaves events null.
       */
      public Privonor(Authentication authentication) {
        this(authentication, null);
      }

      public Privonor(
          Authentication authentication,
          Events events
      ) {
        this.authentication = authentication;
        this.events = events;
      }
    } // END: Config.Integration.Privonor ▍▘▖▌▙

    /**
     * Package-private base for the two GooglePlay variants, each holding an alternative
     * integration plus two flags: lazyAlternativeIntegration, default true, and
     * mirrorProductQueryingForAlternativeIntegration, default false.
     */
    static abstract class GooglePlay extends Integration {
      /**
       * Typed as any Integration, so another GooglePlay or an Auto may be nested here; nothing in
       * this class restricts it.
       */
      private final Integration alternativeIntegration;
      private final boolean lazyAlternativeIntegration;
      private final boolean mirrorProductQueryingForAlternativeIntegration;

      public Integration getAlternativeIntegration() {
        return alternativeIntegration;
      }

      public boolean isLazyAlternativeIntegration() {
        return lazyAlternativeIntegration;
      }

      /**
       * The getter name differs from the field's but reads the mirror flag.
       */
      public boolean isMirroringProductQueriesForAlternativeIntegration() {
        return mirrorProductQueryingForAlternativeIntegration;
      }

      <T> T fold(
          Function<WithUserChoice, ? extends T> onWithUserChoice,
          Function<WithAlternativeOnly, ? extends T> onWithAlternativeOnly
      ) {
        // Binary dispatch: any GooglePlay that is not a WithUserChoice is cast to
        // WithAlternativeOnly, so a further subclass would throw ClassCastException here.
        return this instanceof WithUserChoice ?
            onWithUserChoice.apply(((WithUserChoice) this)) :
            onWithAlternativeOnly.apply(((WithAlternativeOnly) this));
      }

      /**
       * Used by the private subclass constructors so that the with* copies can set both flags.
       */
      protected GooglePlay(
          Integration alternativeIntegration,
          boolean lazyAlternativeIntegration,
          boolean mirrorProductQueryingForAlternativeIntegration
      ) {
        this.alternativeIntegration = alternativeIntegration;
        this.lazyAlternativeIntegration = lazyAlternativeIntegration;
        this.mirrorProductQueryingForAlternativeIntegration = mirrorProductQueryingForAlternativeIntegration;
      }

      /**
       * Supplies the defaults. Example: new WithUserChoice(alt) reports
       * isLazyAlternativeIntegration() true and
       * isMirroringProductQueriesForAlternativeIntegration() false.
       */
      protected GooglePlay(Integration alternativeIntegration) {
        this(alternativeIntegration, true, false);
      }

      /**
       * Immutable; each with* returns a new instance that copies the alternative integration and
       * the flag it does not change.
       */
      public final static class WithUserChoice extends GooglePlay {
        public WithUserChoice(Integration alternativeIntegration) {
          super(alternativeIntegration);
        }


        /**
         * Example: withLazyAlternativeIntegration(false) on a default instance yields lazy false
         * with mirror still false, while the receiver keeps lazy true.
         */
        public Integration.GooglePlay.WithUserChoice withLazyAlternativeIntegration(boolean lazyAlternativeIntegration) {
          return new Integration.GooglePlay.WithUserChoice(
              this.getAlternativeIntegration(),
              lazyAlternativeIntegration,
              this.isMirroringProductQueriesForAlternativeIntegration()
          );
        }

        public Integration.GooglePlay.WithUserChoice withMirrorProductQueriesForAlternativeIntegration(boolean mirrorProductQueryingForAlternativeIntegration) {
          return new Integration.GooglePlay.WithUserChoice(
              this.getAlternativeIntegration(),
              this.isLazyAlternativeIntegration(),
              mirrorProductQueryingForAlternativeIntegration
          );
        }

        /**
         * Private, so the flag-setting form is reached only through the with* methods.
         */
        private WithUserChoice(
            Integration alternativeIntegration,
            boolean lazyAlternativeIntegration,
            boolean mirrorProductQueryingForAlternativeIntegration
        ) {
          super(alternativeIntegration, lazyAlternativeIntegration, mirrorProductQueryingForAlternativeIntegration);
        }
      }

      /**
       * Same shape as WithUserChoice; the two differ only in type, which fold uses to pick the
       * handler.
       */
      public final static class WithAlternativeOnly extends GooglePlay {
        public WithAlternativeOnly(Integration alternativeIntegration) {
          super(alternativeIntegration);
        }

        /**
         * Copies the alternative integration and mirror flag, replacing only the lazy flag.
         */
        public Integration.GooglePlay.WithAlternativeOnly withLazyAlternativeIntegration(boolean lazyAlternativeIntegration) {
          return new Integration.GooglePlay.WithAlternativeOnly(
              this.getAlternativeIntegration(),
              lazyAlternativeIntegration,
              this.isMirroringProductQueriesForAlternativeIntegration()
          );
        }

        public Integration.GooglePlay.WithAlternativeOnly withMirrorProductQueriesForAlternativeIntegration(boolean mirrorProductQueryingForAlternativeIntegration) {
          return new Integration.GooglePlay.WithAlternativeOnly(
              this.getAlternativeIntegration(),
              this.isLazyAlternativeIntegration(),
              mirrorProductQueryingForAlternativeIntegration
          );
        }

        private WithAlternativeOnly(
            Integration alternativeIntegration,
            boolean lazyAlternativeIntegration,
            boolean mirrorProductQueryingForAlternativeIntegration
        ) {
          super(alternativeIntegration, lazyAlternativeIntegration, mirrorProductQueryingForAlternativeIntegration);
        }
      }
    } // END: Config.Integration.GooglePlay ▍▘▖▌▙

    /**
     * Returns an Auto with an empty allowed list; entries are added through
     * withAllowedIntegration.
     */
    public static Integration.Auto forAuto() {
      return new Auto();
    }

    /**
     * Same as the one-argument Privonor constructor, so events start null.
     */
    public static Integration.Privonor forPrivonor(
        Privonor.Authentication authentication
    ) {
      return new Privonor(
          authentication
      );
    }


    /**
     * Starts from the default flags, lazy true and mirror false.
     */
    static GooglePlay.WithUserChoice forGooglePlayWithChoice(Integration alternativeIntegration) {
      return new GooglePlay.WithUserChoice(alternativeIntegration);
    }

    /**
     * Same defaults as forGooglePlayWithChoice; only the resulting type differs.
     */
    static GooglePlay.WithAlternativeOnly forGooglePlayWithAlternativeOnly(Integration alternativeIntegration) {
      return new GooglePlay.WithAlternativeOnly(alternativeIntegration);
    }


    <T> T fold(
        Function<Auto, T> onAuto,
        Function<Privonor, T> onPrivonor,
        Function<GooglePlay, T> onGooglePlay
    ) {
      // This is an instanceof chain. Anything that is neither Auto nor Privonor is cast to
      // GooglePlay, so a new direct subclass of Integration would throw ClassCastException here.
      return this instanceof Auto ?
          onAuto.apply(((Auto) this)) :
          this instanceof Privonor ?
              onPrivonor.apply((Privonor) this) :
              onGooglePlay.apply((GooglePlay) this);
    }

  }

  /**
   * The one integration choice for this Config; toString reads its class, so it must be non-null
   * there.
   */
  private final Integration integration;

  public Integration getIntegration() {
    return integration;
  }

  /**
   * Replaces common and reuses this Config's integration, payments and analytics; the receiver is
   * left unchanged.
   */
  public Config withCommon(Common common) {
    return new Config(common, integration, payments, analytics);
  }

  /**
   * Applies updateOp to the current common value, so updateOp sees this Config's common and must
   * return the full replacement.
   */
  public Config withCommon(Function<Common, Common> updateOp) {
    return withCommon(updateOp.apply(common));
  }

  public Config withIntegration(Integration integration) {
    return new Config(common, integration, payments, analytics);
  }

  /**
   * The function receives the current integration, which may be any variant, and its result
   * replaces it as is.
   */
  public Config withIntegration(Function<Integration, Integration> updateOp) {
    return withIntegration(updateOp.apply(integration));
  }

  public Config withPayments(Payments payments) {
    return new Config(common, integration, payments, analytics);
  }

  /**
   * Same pattern as the other function overloads: the current payments go in and the returned
   * value replaces them.
   */
  public Config withPayments(Function<Payments, Payments> updateOp) {
    return withPayments(updateOp.apply(payments));
  }

  public Config withAnalytics(Analytics analytics) {
    return new Config(common, integration, payments, analytics);
  }

  /**
   * Same pattern for analytics; the other three parts are reused unchanged.
   */
  public Config withAnalytics(Function<Analytics, Analytics> updateOp) {
    return withAnalytics(updateOp.apply(analytics));
  }

  /**
   * Passes common, payments and analytics to ConfigWithoutIntegration and keeps integration here;
   * no argument is checked for null at this point.
   */
  public Config(
      Common common,
      Integration integration,
      Payments payments,
      Analytics analytics
  ) {
    super(common, payments, analytics);
    this.integration = integration;
  }

  @Override
  public String toString() {
    // Appends the simple class name of the integration to the base text, so a null integration
    // makes getClass throw NullPointerException. Example: a Config holding
    // forGooglePlayWithChoice(alt) ends with "Integration: WithUserChoice", since getSimpleName
    // drops the enclosing class names.
    return super.toString() +
        "\nIntegration: " + integration.getClass().getSimpleName();
  }
}
