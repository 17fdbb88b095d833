/*
 * Exchanges a social-network access token for LoginInfo through Server and passes the result to a
 * callback through MainThreadScheduler. It also defines the fixed set of social providers whose
 * names go into that request. The two login overloads differ only in whether the client is
 * identified by an OAuth2ClientId or a LoginUuid. parse looks up a SocialProvider from text by
 * searching a lazily built set of the known constants.
 */
package com.privonor.android.mobile;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public final class LoginUtils {

    public static void loginWithSocialTokenAsync(
            SocialProvider provider, String socialToken, OAuth2ClientId clientId,
            Consumer<Either<Error, LoginInfo>> callback
    ) {
        // ifCompleted runs the consumer on the default async pool, and
        // MainThreadScheduler.schedule then hands the callback off, so it receives either the
        // Error or the LoginInfo. If the server future completes exceptionally instead, the
        // consumer is skipped and the callback is never called.
        FutureUtils.ifCompleted(
                Server.socialAccessTokenToLoginInfoAsync(provider.getName(), socialToken, clientId, null),
                result -> MainThreadScheduler.schedule(() -> callback.accept(result))
        );
    }

    public static void loginWithSocialTokenAsync(
            SocialProvider provider, String socialToken, LoginUuid loginUuid,
            Consumer<Either<Error, LoginInfo>> callback
    ) {
        FutureUtils.ifCompleted(
                Server.socialAccessTokenToLoginInfoAsync(provider.getName(), socialToken, loginUuid, null),
                result -> MainThreadScheduler.schedule(() -> callback.accept(result))
        );
    }

    public static final class SocialProvider {
        /**
         * Each constant's name is the lowercase string sent to the server. A constant added here
         * must also be added to KnownProviders, or parse will not find it.
         */
        public static final SocialProvider
                GOOGLE = new SocialProvider("google"),
                FACEBOOK = new SocialProvider("facebook"),
                TWITTER = new SocialProvider("twitter"),
                LINKEDIN = new SocialProvider("linkedin"),
                NAVER = new SocialProvider("naver"),
                BAIDU = new SocialProvider("baidu"),
                AMAZON = new SocialProvider("amazon"),
                APPLE = new SocialProvider("apple"),
                BATTLENET = new SocialProvider("battlenet"),
                DISCORD = new SocialProvider("discord"),
                GITHUB = new SocialProvider("github"),
                KAKAO = new SocialProvider("kakao"),
                MAILRU = new SocialProvider("mailru"),
                MICROSOFT = new SocialProvider("microsoft"),
                MSN = new SocialProvider("msn"),
                OK = new SocialProvider("ok"),
                PAYPAL = new SocialProvider("paypal"),
                PSN = new SocialProvider("psn"),
                QQ = new SocialProvider("qq"),
                REDDIT = new SocialProvider("reddit"),
                STEAM = new SocialProvider("steam"),
                TWITCH = new SocialProvider("twitch"),
                VIMEO = new SocialProvider("vimeo"),
                VK = new SocialProvider("vk"),
                WECHAT = new SocialProvider("wechat"),
                WEIBO = new SocialProvider("weibo"),
                YAHOO = new SocialProvider("yahoo"),
                YANDEX = new SocialProvider("yandex"),
                YOUTUBE = new SocialProvider("youtube"),
                XBOX = new SocialProvider("xbox"),
                BABKA = new SocialProvider("babka"),
                EPICGAMES = new SocialProvider("epicgames");

        private final String name;

        /**
         * The constructor is package-private, so code outside this package can use only the
         * constants. equals and hashCode are not overridden, so instances compare by identity in
         * the HashSet of KnownProviders.
         */
        SocialProvider(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @SuppressWarnings("unused")
        public static Either<Error, SocialProvider> parse(String value) {
            // value is matched case-insensitively against each known name, so 'GitHub' yields
            // GITHUB. Input that NonEmptyString.of rejects, or that matches no name, yields the
            // error, whose message includes the raw value. The names are distinct, so findFirst
            // has at most one candidate despite the HashSet's unspecified order.
            return Either.ofOptional(
                    NonEmptyString.of(value).flatMap(
                            string -> KnownProviders
                                            .getInstance()
                                            .getProviders()
                                            .stream()
                                            .filter(provider -> provider.getName().equalsIgnoreCase(value))
                                            .findFirst()
                    ), () -> Error.of("Unknown social provider '%s'", value)
            );
        }

        private static final class KnownProviders {
            private final Set<SocialProvider> providers;

            public Set<SocialProvider> getProviders() {
                return providers;
            }

            public static KnownProviders getInstance() {
                return InstanceHolder.instance;
            }

            private KnownProviders() {
                providers = new HashSet<>();

                providers.add(SocialProvider.GOOGLE);
                providers.add(SocialProvider.FACEBOOK);
                providers.add(SocialProvider.TWITTER);
                providers.add(SocialProvider.LINKEDIN);
                providers.add(SocialProvider.NAVER);
                providers.add(SocialProvider.BAIDU);
                providers.add(SocialProvider.AMAZON);
                providers.add(SocialProvider.APPLE);
                providers.add(SocialProvider.BATTLENET);
                providers.add(SocialProvider.DISCORD);
                providers.add(SocialProvider.GITHUB);
                providers.add(SocialProvider.KAKAO);
                providers.add(SocialProvider.MAILRU);
                providers.add(SocialProvider.MICROSOFT);
                providers.add(SocialProvider.MSN);
                providers.add(SocialProvider.OK);
                providers.add(SocialProvider.PAYPAL);
                providers.add(SocialProvider.PSN);
                providers.add(SocialProvider.QQ);
                providers.add(SocialProvider.REDDIT);
                providers.add(SocialProvider.STEAM);
                providers.add(SocialProvider.TWITCH);
                providers.add(SocialProvider.VIMEO);
                providers.add(SocialProvider.VK);
                providers.add(SocialProvider.WECHAT);
                providers.add(SocialProvider.WEIBO);
                providers.add(SocialProvider.YAHOO);
                providers.add(SocialProvider.YANDEX);
                providers.add(SocialProvider.YOUTUBE);
                providers.add(SocialProvider.XBOX);
                providers.add(SocialProvider.BABKA);
                providers.add(SocialProvider.EPICGAMES);
            }

            private static final class InstanceHolder {
                /**
                 * Built on the first getInstance call, when InstanceHolder is initialized. The JVM
                 * runs that class initialization once, so every caller shares this one instance.
                 */
                private static final KnownProviders instance = new KnownProviders();
            }
        }
    }
}
