package no.pelnora.m2circle.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import no.pelnora.keystore.Credentials;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.directory.UserStore;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.core.chatlibs.ChatManager;

/** The screens a circle's menu opens: its log and the identity picker. */
@RunWith(RobolectricTestRunner.class)
public class CircleScreensTest {
    Start.Chain chain;
    NetspaceService circle;

    @Before
    public void start() throws Exception {
        Start.useDataDir(new File("target/test-sdcard/screens" + System.nanoTime() + "/m2").getAbsolutePath());
        chain = Start.launch();
        circle = (NetspaceService) ChatManager.getInstance().getNetspaces().values().iterator().next();
    }

    @Test
    public void logShowsTheCirclesLogLines() throws Exception {
        circle.getStatusSink().onInfo("peer started");
        circle.getStatusSink().onError("keep-alive <lost>");
        LogActivity.startForCircle(chain.main.get(), circle.getPeerRegistry().getId());
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final LogActivity log = Robolectric.buildActivity(LogActivity.class, i).setup().get();
        final WebView view = (WebView) log.findViewById(R.id.logView);
        assertTrue(Start.idleUntil(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null, 5000));
        String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("peer started"));
        assertTrue(html, html.contains("keep-alive &lt;lost&gt;"));

        shadowOf(log).clickMenuItem(R.id.action_clear);
        assertEquals("", ChatManager.getInstance().buffers.get(circle.getPeerRegistry().getId()).toString());
        log.finish();
    }

    @Test
    public void certificatePickerListsStoredIdentitiesAndReturnsTheChosenOne() throws Exception {
        Credentials alice = UserStore.saveUser("alice@example.org", "Alice", "alice", "secret");
        // The circle's directory sync is off, so the picker lists the identities no directory has enabled.
        alice.setEnabled(false);
        alice.save();
        Activity caller = chain.main.get();
        CertificateActivity.startForCircle(caller, circle);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(2000, request.requestCode);
        CertificateActivity picker = Robolectric.buildActivity(CertificateActivity.class, request.intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertArrayEquals(alice.getIdentifier(), shadowOf(picker).getResultIntent().getByteArrayExtra("CURRENT_IDENTITY"));
    }
}
