/*
 * Pins the value types' parsers, which return an Either with the error on the left, and the
 * immutable Config. Its with-methods return a new config and leave the old one untouched, and an
 * authentication's mode is told apart by fold, which takes one function per mode.
 */
package com.privonor.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The config and value API the game builds a client with.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigValuesTest {
    @Test
    public void valuesParseOrSayWhy() {
        // Negative ids are rejected for both id types.
        assertEquals(5, ProjectId.parse(5).getRight().value);
        assertTrue(ProjectId.parse(-1).isLeft());
        assertEquals(9, OAuth2ClientId.parse(9).getRight().toInteger());
        assertTrue(OAuth2ClientId.parse(-9).isLeft());
        // LogLevel parsing trims and ignores case, and an unknown level yields a message quoting
        // the input.
        assertEquals(LogLevel.WARN, LogLevel.parse(" Warn ").getRight());
        assertEquals("Wrong LogLevel 'fatal'", LogLevel.parse("fatal").getLeft().message);
        // Provider names match regardless of case and resolve to the enum constant itself.
        assertSame(LoginUtils.SocialProvider.GITHUB, LoginUtils.SocialProvider.parse("GitHub").getRight());
        assertTrue(LoginUtils.SocialProvider.parse("myspace").isLeft());
        // A well-formed UUID converts back to the same lower-case string.
        assertEquals("0f8fad5b-d9cb-469f-a165-70867728950e", LoginUuid.parse("0f8fad5b-d9cb-469f-a165-70867728950e").getRight().toString());
        assertTrue(LoginUuid.parse("not-a-uuid").isLeft());
    }

    @Test
    public void jwtNeedsThreePartsWithJsonHeaderAndPayload() {
        assertEquals(TestConfigs.JWT_TOKEN, JWT.parse(TestConfigs.JWT_TOKEN).getRight().toAuthToken().getToken());
        // Two dot-separated parts are too few.
        assertTrue(JWT.parse("a.b").isLeft());
        // Three parts are present here, so this rejection comes from the header or payload content
        // rather than from the part count.
        assertTrue(JWT.parse("bm90IGpzb24.eyJzdWIiOiJwbGF5ZXItMSJ9.").isLeft());
    }

    @Test
    public void configIsImmutableAndPicksItsAuthentication() {
        final Config config = TestConfigs.jwtConfig(null);
        // withCommon maps the common section through the given function into a new Config.
        final Config sandbox = config.withCommon(common -> common.withSandboxEnabled(true));
        assertNotSame(config, sandbox);
        assertTrue(sandbox.getCommon().isSandboxEnabled());
        assertEquals(false, config.getCommon().isSandboxEnabled());
        assertTrue(sandbox.toString().contains("Integration: Privonor"));

        final Config.Integration.Privonor.Authentication social = Config.Integration.Privonor.Authentication.forSocial(
                TestConfigs.PROJECT, LoginUuid.parse("0f8fad5b-d9cb-469f-a165-70867728950e").getRight(),
                OAuth2ClientId.parse(3).getRight(), LoginUtils.SocialProvider.GOOGLE, "token");
        // fold calls the one function of six that matches the mode; social authentication built
        // with an OAuth2 client id lands on the fifth.
        final String picked = social.fold(a -> "oauth2", a -> "jwt", a -> "autojwt", a -> "widget", a -> "social-oauth2", a -> "social");
        assertEquals("social-oauth2", picked);
    }
}
