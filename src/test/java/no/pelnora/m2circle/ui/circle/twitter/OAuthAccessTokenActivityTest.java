package no.pelnora.m2circle.ui.circle.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.core.chatlibs.AppType;
import no.pelnora.m2circle.ui.circle.Screens;
import no.pelnora.stubs.TwitterServer;

/** Twitter sign-in: the authorize page, then the m2 callback with token and verifier. */
@RunWith(RobolectricTestRunner.class)
public class OAuthAccessTokenActivityTest {
    TwitterServer twitter;

    @After
    public void stop() {
        twitter.stop();
    }

    @Test
    public void theCallbackFromTheAuthorizePageSignsInAndOpensTheTwitterHome() throws Exception {
        twitter = new TwitterServer("alice");
        NetspaceService circle = Tweets.circle(twitter);
        ReflectionHelpers.setField(AppContext.getInstance(), "appType", AppType.tweetprivate);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OAuthAccessTokenActivity.class);
        intent.putExtra("SELECTED_CIRCLE", "c-tw");
        ActivityController<OAuthAccessTokenActivity> screen = Robolectric.buildActivity(OAuthAccessTokenActivity.class, intent).setup();
        final WebView page = (WebView) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(Start.idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null, 10000));
        assertEquals(twitter.url() + "oauth/authorize?oauth_token=rt0", shadowOf(page).getLastLoadedUrl());

        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("m2://m2circle_oauth?oauth_token=rt0&oauth_verifier=vrt0")));
        Intent home = Screens.next(screen.get());
        assertEquals(TwitterMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("alice", circle.getPeerId());
        assertEquals("at-alice", circle.getPeerRegistry().getCredentials().getUserName());
        assertTrue(circle.isRunning());
    }

    @Test
    public void anotherM2LinkIsNotTakenForTheTwitterCallback() throws Exception {
        twitter = new TwitterServer("alice");
        Tweets.circle(twitter);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("m2://install?c=abc"));
        intent.putExtra("SELECTED_CIRCLE", "c-tw");
        OAuthAccessTokenActivity screen = Robolectric.buildActivity(OAuthAccessTokenActivity.class, intent).setup().get();
        assertTrue(Start.idleUntil(() -> screen.authorizationUrl.length() > 0, 10000));
        assertEquals(twitter.url() + "oauth/authorize?oauth_token=rt0", screen.authorizationUrl);
    }
}
