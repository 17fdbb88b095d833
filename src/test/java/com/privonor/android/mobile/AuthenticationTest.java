/*
 * Runs authentication end to end against a StandInServer started by each test: every test
 * configures a Privonor integration with one authentication method, connects a client and asserts
 * on the token it gets back. The server data chosen per test, such as a known login project, an
 * OAuth2 client or an accepted social token, decides which requests succeed. Only the widget test
 * drives an activity result by hand instead of waiting on the network alone.
 */
package com.privonor.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.privonor.android.login.XLogin;
import com.privonor.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Authentication in each of its six modes, through {@code getAuthenticationToken}.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    /**
     * Stops the server the test started, so tests do not share server data.
     */
    @After
    public void stop() {
        StandIns.stopServer(server);
    }

    /**
     * Connects a client whose config carries only the given authentication and a listener that
     * drops purchase updates, then authenticates it and returns the token from the success side of
     * the result.
     */
    private AuthToken tokenFor(Context context, Config.Integration.Privonor.Authentication auth) {
        final BillingClient client = StandIns.connect(context,
                TestConfigs.withIntegration(new Config.Integration.Privonor(auth)), (r, p) -> { });
        return StandIns.authenticate(client).getRight();
    }

    @Test
    public void jwtIsUsedAsGiven() throws Exception {
        server = StandIns.startServer(new StandInServer.Data());
        // With a ready JWT the token returned is the very string that was parsed, so nothing
        // rewrites it on the way.
        assertEquals(TestConfigs.JWT_TOKEN, tokenFor(context, Config.Integration.Privonor.Authentication.forJWT(
                TestConfigs.PROJECT, JWT.parse(TestConfigs.JWT_TOKEN).getRight())).getToken());
    }

    @Test
    public void autoJwtComesFromTheLoginServerForAKnownProjectOnly() throws Exception {
        // Registers the login project under StandIns.LOGIN_UUID so the auto-JWT request is
        // answered with a token that parses as a JWT.
        server = StandIns.startServer(new StandInServer.Data().loginProject(StandIns.LOGIN_UUID));
        final AuthToken token = tokenFor(context, Config.Integration.Privonor.Authentication.forAutoJWT(TestConfigs.PROJECT,
                StandIns.loginUuid(), Config.Integration.Privonor.Authentication.ForAutoJWT.DeviceIdGenerationMethod.RANDOM_UUID, false));
        assertTrue(JWT.parse(token.getToken()).isRight());

        // A second client names a login UUID the server was not given, so its authentication has
        // to fail.
        final BillingClient unknown = StandIns.connect(context, TestConfigs.withIntegration(new Config.Integration.Privonor(
                Config.Integration.Privonor.Authentication.forAutoJWT(TestConfigs.PROJECT,
                        LoginUuid.parse("11111111-2222-3333-4444-555555555555").getRight()))), (r, p) -> { });
        // The failure comes back on the left side with response code ERROR instead of a token.
        assertEquals(BillingClient.BillingResponseCode.ERROR, StandIns.authenticate(unknown).getLeft().getResponseCode());
    }

    @Test
    public void deviceIdOpensALoginSession() throws Exception {
        server = StandIns.startServer(new StandInServer.Data());
        // The token handed back equals the one XLogin.getToken() reports, so this mode's result is
        // the token XLogin holds.
        final AuthToken token = tokenFor(context, Config.Integration.Privonor.Authentication.forOAuth2(
                TestConfigs.PROJECT, StandIns.loginUuid(), OAuth2ClientId.parse(3).getRight()));
        assertEquals(XLogin.getToken(), token.getToken());
    }

    @Test
    public void widgetSignsInWithTheWidgetsAnswer() throws Exception {
        server = StandIns.startServer(new StandInServer.Data());
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BillingClient client = StandIns.connect(activity, TestConfigs.withIntegration(new Config.Integration.Privonor(
                Config.Integration.Privonor.Authentication.forWidget(TestConfigs.PROJECT, StandIns.loginUuid(),
                        OAuth2ClientId.parse(3).getRight()))), (r, p) -> { });
        final java.util.concurrent.atomic.AtomicReference<AuthToken> token = new java.util.concurrent.atomic.AtomicReference<>();
        // The callback only records the token; the request stays pending until the proxy activity
        // is answered below.
        client.getAuthenticationToken((result, authToken) -> token.set(authToken));

        // Finishes the activity the widget mode opened with RESULT_OK and token extras, the expiry
        // set 600 seconds after now in epoch seconds.
        final Activity proxy = StandIns.openProxy(activity);
        StandIns.answer(proxy, Activity.RESULT_OK, new Intent().putExtra(XLogin.EXTRA_TOKEN, "widget-token")
                .putExtra(XLogin.EXTRA_REFRESH_TOKEN, "widget-refresh")
                .putExtra(XLogin.EXTRA_EXPIRES_AT, System.currentTimeMillis() / 1000 + 600));
        // The result is delivered asynchronously, so the test idles the main looper until the
        // callback has fired.
        TestLoopers.idleUntil(() -> token.get() != null);
        assertEquals("widget-token", token.get().getToken());
    }

    @Test
    public void socialTokenIsExchangedForAJwt() throws Exception {
        // The server accepts g-token for the google provider and knows the login project, so the
        // social token can be exchanged for a JWT.
        server = StandIns.startServer(new StandInServer.Data().loginProject(StandIns.LOGIN_UUID).socialToken("google", "g-token"));
        final AuthToken token = tokenFor(context, Config.Integration.Privonor.Authentication.forSocial(TestConfigs.PROJECT,
                StandIns.loginUuid(), LoginUtils.SocialProvider.GOOGLE, "g-token"));
        assertTrue(JWT.parse(token.getToken()).isRight());
    }

    @Test
    public void socialTokenWithOAuth2GoesThroughAnAuthorizationCode() throws Exception {
        // Here the server registers OAuth2 client 3 instead of a login project; passing that
        // client id selects the social-with-OAuth2 mode, whose result also parses as a JWT.
        server = StandIns.startServer(new StandInServer.Data().oauth2Client(3).socialToken("google", "g-token"));
        final AuthToken token = tokenFor(context, Config.Integration.Privonor.Authentication.forSocial(TestConfigs.PROJECT,
                StandIns.loginUuid(), OAuth2ClientId.parse(3).getRight(), LoginUtils.SocialProvider.GOOGLE, "g-token"));
        assertTrue(JWT.parse(token.getToken()).isRight());
    }
}
