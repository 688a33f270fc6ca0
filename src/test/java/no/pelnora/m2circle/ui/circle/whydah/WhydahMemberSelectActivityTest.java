package no.pelnora.m2circle.ui.circle.whydah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import no.pelnora.keystore.Contact;
import no.pelnora.keystore.Credentials;
import no.pelnora.keystore.Profile2;
import no.pelnora.keystore.Provider;
import no.pelnora.m2.Circles;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.directory.UserStore;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.ui.circle.Screens;
import no.pelnora.stubs.WhydahServer;
import no.pelnora.util.StringCodec;

/** A Whydah circle: sign-in through the Whydah service, its users searched and picked. */
@RunWith(RobolectricTestRunner.class)
public class WhydahMemberSelectActivityTest {
    WhydahServer whydah;
    NetspaceService circle;
    Circles.Handler signIn = new Circles.Handler();

    @Before
    public void setUp() throws Exception {
        Screens.setUp();
        whydah = new WhydahServer("app1", "s3");
        whydah.addUser("alice", "secret", "Alice", "A", "alice@example.org", "4790000001");
        whydah.addUser("bob", "pw", "Bob", "Builder", "bob@example.org", "4790000002");
        Profile2 profile = Circles.circle("c-why", "Whydah", Provider.whydah);
        profile.setClientId("app1");
        profile.setClientSecret("s3");
        profile.setServerUrl(whydah.url());
        circle = Screens.load(profile);
    }

    @After
    public void stop() {
        whydah.stop();
    }

    void signIn(String password) throws Exception {
        Credentials alice = UserStore.openUser("alice");
        alice.setUserName("alice");
        alice.setPassword(StringCodec.encode(password));
        circle.startService(alice, signIn, null);
    }

    Intent intent(boolean share) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WhydahMemberSelectActivity.class);
        intent.putExtra("SELECTED_CIRCLE", "c-why");
        intent.putExtra("SHARE_MODE", share);
        return intent;
    }

    @Test
    public void aSignedInUserFindsWhydahUsersAndPicksMembersToShare() throws Exception {
        signIn("secret");
        assertEquals("open", Circles.await(signIn.events, "open", 15000));
        WhydahMemberSelectActivity select = Screens.open(WhydahMemberSelectActivity.class, intent(false));
        select.searchField.setText("bui");
        // the worker clears searchThread before the main thread shows the contacts it found
        AtomicBoolean shown = Screens.shown(select.memberAdapter);
        assertTrue(Start.idleUntil(() -> select.searchThread == null && shown.get(), 5000));
        Screens.click(select, R.id.btnSearch);
        assertTrue(Start.idleUntil(() -> select.memberAdapter.getCount() == 1, 10000));
        assertEquals("bob", ((Contact) select.memberAdapter.getItem(0)).getJid());

        circle.getContactManager().addEntry((Contact) select.memberAdapter.getItem(0));
        WhydahMemberSelectActivity share = Screens.open(WhydahMemberSelectActivity.class, intent(true));
        final ListView members = (ListView) share.findViewById(R.id.listview_members);
        assertTrue(Start.idleUntil(() -> share.memberAdapter.getCount() == 1, 10000));
        shadowOf(members).performItemClick(0);
        Screens.click(share, R.id.btnShareContact);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Start.idleUntil(share::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        assertEquals("bob", shadowOf(share).getResultIntent().getStringExtra("MEMBER_IDS"));
    }

    @Test
    public void aWrongPasswordIsRefusedByWhydah() throws Exception {
        signIn("guess");
        assertEquals("fail 1 Wrong user name or password", Circles.await(signIn.events, "fail", 15000));
    }
}
