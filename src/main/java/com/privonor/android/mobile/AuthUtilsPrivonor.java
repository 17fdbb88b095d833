/*
 * Helpers that connect this module to the XLogin library: reading XLogin's current token as an
 * AuthToken, and building an OAuth LoginConfig from a login UUID and a client id.
 */
package com.privonor.android.mobile;

import com.privonor.android.login.LoginConfig;
import com.privonor.android.login.XLogin;

import java.util.Optional;

final class AuthUtilsPrivonor {
    /**
     * Yields Left when XLogin has no token, reports it as expired, or NonEmptyString.of rejects
     * it. The expiry check asks XLogin directly rather than inspecting the string.
     */
    public static Either<Error, AuthToken> getCurrentAuthToken() {
        return Either.ofOptional(
                Optional.ofNullable(XLogin.getToken())
                        .filter((String unused) -> !XLogin.isTokenExpired())
                        .flatMap(NonEmptyString::of)
                        .map(AuthToken::of),
                () -> Error.forMessage("Privonor current authentication token is either expired or not available.")
        );
    }

    /**
     * The login UUID's string form becomes the project id.
     */
    public static LoginConfig makeLoginConfig(LoginUuid loginUuid, OAuth2ClientId oauth2ClientId) {
        return new LoginConfig.OauthBuilder()
                .setProjectId(loginUuid.toString())
                .setOauthClientId(oauth2ClientId.toInteger())
                .build();
    }

    public static LoginConfig makeLoginConfig(Config.Integration.Privonor.Authentication.ForOAuth2 oauth2) {
        return makeLoginConfig(oauth2.getLoginUuid(), oauth2.getOAuth2ClientId());
    }
}
