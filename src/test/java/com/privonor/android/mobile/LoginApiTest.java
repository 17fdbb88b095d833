/*
 * Calls the login helpers directly against a StandInServer, idling the main looper for each
 * asynchronous result. Social login is tried with an accepted token and a refused one. The widget
 * is run through a cancelled attempt, a signed-in attempt and a refresh; the first two are
 * answered by finishing the proxy activity the widget opened.
 */
package com.privonor.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.privonor.android.login.XLogin;
import com.privonor.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The login APIs the game may call by themselves: social login and the login widget.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginApiTest {
    private StandInServer server;

    @After
    public void stop() {
        StandIns.stopServer(server);
    }

    @Test
    public void socialLoginGivesLoginInfoForAnAcceptedTokenOnly() throws Exception {
        // OAuth2 client 3 and the discord token d-token are the credentials the server is given.
        server = StandIns.startServer(new StandInServer.Data().oauth2Client(3).socialToken("discord", "d-token"));
        final AtomicReference<Either<Error, LoginInfo>> info = new AtomicReference<>();
        LoginUtils.loginWithSocialTokenAsync(LoginUtils.SocialProvider.DISCORD, "d-token", OAuth2ClientId.parse(3).getRight(), info::set);
        TestLoopers.idleUntil(() -> info.get() != null);
        // A successful social login carries a refresh token and an expiry later than now.
        assertTrue(info.get().getRight().getRefreshToken().isPresent());
        assertTrue(info.get().getRight().getTokenExpiryTime().get().getTime() > System.currentTimeMillis());

        info.set(null);
        // A token the server does not know, sent with a login UUID instead of a client id, fails
        // with a message containing code=422.
        LoginUtils.loginWithSocialTokenAsync(LoginUtils.SocialProvider.DISCORD, "stolen", StandIns.loginUuid(), info::set);
        TestLoopers.idleUntil(() -> info.get() != null);
        assertTrue(info.get().getLeft().message.contains("code=422"));
    }

    @Test
    public void theWidgetSignsInInteractivelyAndRefreshes() throws Exception {
        server = StandIns.startServer(new StandInServer.Data());
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Interactive open mode, so each start opens the proxy activity that the test answers.
        final LoginPrivonorWidget.Args args = new LoginPrivonorWidget.Args(StandIns.loginUuid(), OAuth2ClientId.parse(3).getRight())
                .withOpenMode(LoginPrivonorWidget.OpenMode.Interactive);
        final AtomicReference<Either<Error, LoginInfo>> info = new AtomicReference<>();

        LoginPrivonorWidget.start(activity, args, info::set);
        // Cancelling with no data gives a left result.
        StandIns.answer(StandIns.openProxy(activity), Activity.RESULT_CANCELED, null);
        TestLoopers.idleUntil(() -> info.get() != null);
        assertTrue(info.get().isLeft());

        info.set(null);
        LoginPrivonorWidget.start(activity, args, info::set);
        // RESULT_OK with token extras gives a LoginInfo whose token is the one sent.
        StandIns.answer(StandIns.openProxy(activity), Activity.RESULT_OK, new Intent()
                .putExtra(XLogin.EXTRA_TOKEN, "w-token").putExtra(XLogin.EXTRA_REFRESH_TOKEN, "w-refresh"));
        TestLoopers.idleUntil(() -> info.get() != null);
        final LoginInfo signedIn = info.get().getRight();
        assertEquals("w-token", signedIn.getToken().getToken());

        info.set(null);
        // No proxy is answered for the refresh, yet a result arrives, and its token must differ
        // from w-token.
        LoginPrivonorWidget.refreshToken(signedIn, activity, args, false, info::set);
        TestLoopers.idleUntil(() -> info.get() != null);
        assertTrue(!info.get().getRight().getToken().getToken().equals("w-token"));
    }
}
