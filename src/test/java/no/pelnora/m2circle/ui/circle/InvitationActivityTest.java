package no.pelnora.m2circle.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import no.pelnora.keystore.Provider;
import no.pelnora.m2.Circles;
import no.pelnora.m2.config.Config;
import no.pelnora.m2.social.CircleClient;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.stubs.CircleRepository;

/** Inviting to a circle by e-mail and by SMS, and installing a circle from the distribution list. */
@RunWith(RobolectricTestRunner.class)
public class InvitationActivityTest {
    CircleRepository web;
    InvitationActivity invite;

    @Before
    public void setUp() throws Exception {
        Screens.setUp();
        web = CircleRepository.start(0);
        Config.repoUrl = web.url();
        Config.peerUrl = web.url();
        Screens.load(Circles.circle("c-friends", "Friends", Provider.manual));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvitationActivity.class);
        intent.putExtra("SELECTED_CIRCLE", "c-friends");
        invite = Screens.open(InvitationActivity.class, intent);
    }

    @After
    public void stop() {
        web.stop();
    }

    @Test
    public void anInvitationByEmailReachesTheMailServerFromThePhone() throws Exception {
        // the app's start, on storage of its own, takes the phone's device id as the sender of its mails
        stop();
        Start.useDataDir(new File("target/test-sdcard/invite" + System.nanoTime() + "/m2").getAbsolutePath());
        Start.launch();
        setUp();
        Screens.click(invite, R.id.btnSendByEmail);
        InvitationByEmail mail = Screens.open(InvitationByEmail.class, Screens.next(invite));
        Screens.type(mail, R.id.txtEmail, "bob@example.org");
        Screens.click(mail, R.id.btnSendByEmail);
        assertTrue(Start.idleUntil(() -> web.mails.size() == 1, 10000));
        assertEquals("bob@example.org", web.mails.get(0).get("to"));
        assertEquals(Start.DEVICE_ID, web.mails.get(0).get("from"));
        assertTrue(web.mails.get(0).get("message"), web.mails.get(0).get("message").contains(web.url() + "/l/c0"));
        assertTrue(Start.idleUntil(mail::isFinishing, 5000));
    }

    @Test
    public void anInvitationBySmsOpensTheSmsAppWithTheLink() throws Exception {
        Screens.click(invite, R.id.btnSendBySMS);
        Intent sms = Screens.next(invite);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertTrue(sms.getStringExtra("sms_body").contains(web.url() + "/l/c0"));
    }

    @Test
    public void aCircleOfTheDistributionListIsInstalled() throws Exception {
        assertEquals("ok", CircleClient.uploadCircle(Circles.circle("c-club", "Club", Provider.organization), "owner", "pwd"));
        CircleDistributionListActivity list = Screens.open(CircleDistributionListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleDistributionListActivity.class));
        final ListView rows = (ListView) list.findViewById(R.id.list);
        assertTrue(Start.idleUntil(() -> rows.getAdapter().getCount() == 1, 10000));
        View row = rows.getAdapter().getView(0, null, rows);
        row.findViewById(R.id.btnInstall).performClick();
        assertEquals("Club", ChatManager.getInstance().getNetspace("c-club").getCircleName());
    }
}
