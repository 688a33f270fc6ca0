package no.pelnora.m2circle.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import no.pelnora.keystore.Provider;
import no.pelnora.m2.Circles;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.social.Address;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.Start;
import no.pelnora.stubs.DirectoryPeer;
import no.pelnora.util.StringCodec;

/** Sign-in to a circle on CircleSignInActivity, the way M2CircleMain opens it. */
@RunWith(RobolectricTestRunner.class)
public class CircleSignInActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.setUp();
    }

    @Test
    public void aPrivateIdentitySignsInToAManualCircleAndOpensTheMemberScreen() throws Exception {
        NetspaceService circle = Screens.load(Circles.circle("c-manual", "Friends", Provider.manual));
        Activity main = Screens.caller();
        CircleSignInActivity.start(main, "c-manual");
        CircleSignInActivity signIn = Screens.open(CircleSignInActivity.class, Screens.next(main));
        Start.idleUntil(() -> signIn.findViewById(R.id.txtIdentity) != null, 5000);
        Screens.type(signIn, R.id.txtIdentity, " Alice.Smith ");
        Screens.click(signIn, R.id.btnEnter);

        Intent members = Screens.started(signIn, "MemberSelectActivity3");
        assertEquals("c-manual", members.getStringExtra("SELECTED_CIRCLE"));
        assertEquals("alice.smith", circle.getPeerId());
        assertTrue(circle.isRunning());
    }

    @Test
    public void aPhoneNumberAndPasswordSignInToAnOrganizationCircle() throws Exception {
        Screens.load(Circles.circle("c-org", "Work", Provider.organization));
        DirectoryPeer directory = DirectoryPeer.start("c-org");
        try {
            directory.addAccount("4791234567", StringCodec.encode(Address.md5("secret")));
            assertNotNull(Screens.started(Screens.signIn("c-org", 2, "91234567", "secret"), "MemberSelectActivity3"));
        } finally {
            directory.stop();
        }
    }

    @Test
    public void aWrongPasswordShowsTheDirectorysAnswerAndLeavesTheScreenForARetry() throws Exception {
        NetspaceService circle = Screens.load(Circles.circle("c-org2", "Work", Provider.organization));
        DirectoryPeer directory = DirectoryPeer.start("c-org2");
        try {
            directory.addAccount("bob@example.org", StringCodec.encode(Address.md5("secret")));
            CircleSignInActivity signIn = Screens.signIn("c-org2", 4, "bob@example.org", "guess");
            assertTrue(Start.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 15000));
            assertEquals("Verify failed: wrong password for bob@example.org", ShadowToast.getTextOfLatestToast());
            assertFalse(Start.idleUntil(signIn::isFinishing, 2000));
            // the circle is not taken as signed in, so opening it asks to sign in again
            assertFalse(circle.isReady());

            Screens.type(signIn, R.id.txtPassword, "secret");
            Screens.click(signIn, R.id.btnEnter);
            assertNotNull(Screens.started(signIn, "MemberSelectActivity3"));
        } finally {
            directory.stop();
        }
    }
}
