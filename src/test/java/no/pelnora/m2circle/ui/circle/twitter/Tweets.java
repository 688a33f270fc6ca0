package no.pelnora.m2circle.ui.circle.twitter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import no.pelnora.keystore.Credentials;
import no.pelnora.keystore.Provider;
import no.pelnora.m2.Circles;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.directory.UserStore;
import no.pelnora.m2.social.TwitterConnector;
import no.pelnora.m2circle.core.services.M2CircleService;
import no.pelnora.m2circle.ui.circle.Screens;
import no.pelnora.stubs.TwitterServer;
import no.pelnora.util.StringCodec;

/** A Twitter circle of the app, pointed at the Twitter stand-in. */
class Tweets {

    static NetspaceService circle(TwitterServer twitter) throws Exception {
        Screens.setUp();
        TwitterConnector.serverUrl = twitter.url();
        return Screens.load(Circles.circle("c-tw", "Tweets", Provider.twitter));
    }

    /** The circle signed in with the token the stand-in hands out, as OAuthAccessTokenActivity leaves it. */
    static NetspaceService signedIn(TwitterServer twitter) throws Exception {
        NetspaceService circle = circle(twitter);
        Credentials me = UserStore.openUser(twitter.me);
        me.setUserName("at-" + twitter.me);
        me.setPassword(StringCodec.encode("as"));
        circle.startService(me, null, null);
        assertTrue(Circles.waitFor(circle::isRunning, 15000));
        return circle;
    }

    /** The Twitter home as the app starts it: M2CircleService is bound. */
    static TwitterMainActivity home() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, M2CircleService.class),
                Robolectric.buildService(M2CircleService.class).create().get().onBind(null));
        TwitterMainActivity home = Robolectric.buildActivity(TwitterMainActivity.class).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the splash screen startApp opens
        }
        return home;
    }
}
