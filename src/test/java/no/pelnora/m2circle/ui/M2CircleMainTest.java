package no.pelnora.m2circle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ContextMenu;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import no.pelnora.keystore.Credentials;
import no.pelnora.keystore.Profile2;
import no.pelnora.keystore.Provider;
import no.pelnora.m2.config.Config;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.core.chatlibs.ChatSettings;
import no.pelnora.m2circle.ui.circle.CircleDistributionListActivity;
import no.pelnora.m2circle.ui.circle.CircleInformationActivity;
import no.pelnora.m2circle.ui.circle.twitter.TwitterMemberSelectActivity2;
import no.pelnora.m2circle.ui.conv.MemberSelectActivity3;
import no.pelnora.m2circle.ui.inappbilling.StartUpPurchaseActivity;
import no.pelnora.m2circle.ui.preferences.About;
import no.pelnora.m2circle.ui.preferences.PreferencesActivity;
import no.pelnora.m2circle.ui.profile.RegisterAdditionalInfoActivity;
import no.pelnora.util.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class M2CircleMainTest {
    static final String PUBLIC = "a8d27076-0000-4faa-82ac-5736ea475497";
    static final String ANONYMOUS = "7777252c-26bc-447d-b85f-8bb4d67e7777";

    @Before
    public void dataDir() throws Exception {
        File dir = new File("target/test-sdcard/" + getClass().getSimpleName() + System.nanoTime() + "/m2");
        Start.useDataDir(dir.getAbsolutePath());
    }

    private static Set<String> listedIds(M2CircleMain main) {
        Set<String> ids = new HashSet<String>();
        for (int i = 0; i < main.adapter.getCount(); i++) {
            ids.add(((NetspaceService) main.adapter.getItem(i)).getPeerRegistry().getId());
        }
        return ids;
    }

    private static RoboMenuItem contextItem(final int position) {
        return new RoboMenuItem(R.id.action_removecircle) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    private static int positionOf(M2CircleMain main, String id) {
        for (int i = 0; i < main.adapter.getCount(); i++) {
            if (((NetspaceService) main.adapter.getItem(i)).getPeerRegistry().getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void launcherStartEndsOnTheCircleListAfterTheSplash() throws Exception {
        Start.Chain c = Start.launch();
        M2CircleMain main = c.main.get();
        assertTrue(ChatManager.getInstance().isStarted());
        assertEquals(Activity.RESULT_OK, shadowOf(c.splash).getResultCode());
        ListView list = (ListView) main.findViewById(R.id.listview);
        assertTrue(list.getAdapter() == main.adapter);
        assertEquals(new HashSet<String>(java.util.Arrays.asList(PUBLIC, ANONYMOUS)), listedIds(main));
        View row = main.adapter.getView(0, null, list);
        assertNotNull(row.findViewById(R.id.circlestatus).getBackground());
        assertTrue(((TextView) row.findViewById(R.id.groupname)).getText().length() > 0);
        assertTrue(((TextView) main.findViewById(R.id.footer)).getText().toString().startsWith("M2 Circle"));
        // the app's listener receives ChatManager's events once the service is bound
        assertTrue(ChatManager.getInstance().getCallbacks() == main);
        // a circle that starts takes its ports from the app's own range
        NetspaceService circle = ChatManager.getInstance().getNetspace(PUBLIC);
        assertTrue(ChatManager.getInstance().activateCircle(circle));
        assertEquals(8436, circle.getBasePort());
        assertEquals(8437, circle.getPort());
    }

    @Test
    public void removeCircleRefusesBuiltInsAndDropsOthersForGood() throws Exception {
        // a circle created before, as the app stores it
        Profile2 own = new Profile2("own circle");
        FileUtil.write(ChatSettings.dataDir + "storage/" + own.getId() + "/info.dat", own.toBytes(), false);
        M2CircleMain main = Start.launch().main.get();
        assertEquals(3, main.adapter.getCount());

        main.onContextItemSelected(contextItem(positionOf(main, PUBLIC)));
        assertEquals("Default circles can not be removed.", ShadowToast.getTextOfLatestToast());
        main.onContextItemSelected(contextItem(positionOf(main, ANONYMOUS)));
        assertEquals(3, main.adapter.getCount());

        main.onContextItemSelected(contextItem(positionOf(main, own.getId())));
        assertEquals(2, main.adapter.getCount());
        assertNull(ChatManager.getInstance().getNetspace(own.getId()));
        // started again on the same storage, it stays removed
        assertEquals(2, Start.launch().main.get().adapter.getCount());
    }

    private static Intent clickMenu(M2CircleMain main, int id) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(id);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void mainMenuItemsOpenTheirScreens() throws Exception {
        Start.Chain c = Start.launch();
        M2CircleMain main = c.main.get();
        assertEquals(PreferencesActivity.class.getName(), clickMenu(main, R.id.action_settings).getComponent().getClassName());
        assertEquals(About.class.getName(), clickMenu(main, R.id.action_about).getComponent().getClassName());
        assertEquals(StartUpPurchaseActivity.class.getName(), clickMenu(main, R.id.action_purchase).getComponent().getClassName());
        assertEquals(CircleInformationActivity.class.getName(), clickMenu(main, R.id.action_newcircle).getComponent().getClassName());
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.action_select));
        assertEquals(CircleDistributionListActivity.class.getName(), clickMenu(main, R.id.action_select).getComponent().getClassName());

        // tapping a circle opens its screen; the profile item then opens that circle's profile
        NetspaceService pub = ChatManager.getInstance().getNetspace(PUBLIC);
        ListView list = (ListView) main.findViewById(R.id.listview);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(list).performItemClick(positionOf(main, PUBLIC));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        pub.getPeerRegistry().setSettings(new Credentials());
        Intent profile = clickMenu(main, R.id.action_profile);
        assertEquals(RegisterAdditionalInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(PUBLIC, profile.getStringExtra("SELECTED_CIRCLE"));

        clickMenu(main, R.id.action_exit);
        assertTrue(main.isFinishing());
        c.main.destroy();
        assertTrue(shadowOf(c.service.get()).isStoppedBySelf());
    }

    @Test
    public void aSingleCircleOpensOnceAfterTheSplashAndNotOnReturn() throws Exception {
        Config.enabled = false;
        try {
            Start.Chain c = Start.launch();
            assertEquals(1, ChatManager.getInstance().getNetspaces().size());
            assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            c.main.pause().resume();
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

            // signed in, the only circle opens its member screen once after the splash
            ChatManager.getInstance().getNetspace(PUBLIC).getPeerRegistry().setSettings(new Credentials());
            c.main.get().onActivityResult(9999, Activity.RESULT_OK, null);
            assertEquals(MemberSelectActivity3.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            Config.enabled = true;
        }
    }

    @Test
    public void ofSeveralCirclesTheOnlyActiveReadyOneOpensAfterTheSplash() throws Exception {
        M2CircleMain main = Start.launch().main.get();
        ChatManager.getInstance().getNetspace(PUBLIC).getPeerRegistry().setSettings(new Credentials());
        ChatManager.getInstance().getNetspace(ANONYMOUS).getPeerRegistry().setActive(false);
        main.onActivityResult(9999, Activity.RESULT_OK, null);
        Intent members = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MemberSelectActivity3.class.getName(), members.getComponent().getClassName());
        assertEquals(PUBLIC, members.getStringExtra("SELECTED_CIRCLE"));
    }

    @Test
    public void aReadyTwitterCircleTappedOpensTheTwitterMemberScreen() throws Exception {
        M2CircleMain main = Start.launch().main.get();
        Profile2 tweets = new Profile2("Tweets");
        tweets.setProvider(Provider.twitter);
        ChatManager.getInstance().loadNetspace(tweets, true);
        ChatManager.getInstance().getNetspace(tweets.getId()).getPeerRegistry().setSettings(new Credentials());
        main.adapter.setCircles(ChatManager.getInstance().getNetspaces());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf((ListView) main.findViewById(R.id.listview)).performItemClick(positionOf(main, tweets.getId()));
        Intent members = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TwitterMemberSelectActivity2.class.getName(), members.getComponent().getClassName());
        assertEquals(tweets.getId(), members.getStringExtra("SELECTED_CIRCLE"));
    }

    @Test
    public void purchaseIsOfferedOnlyInThePaidVariant() throws Exception {
        M2CircleMain main = Start.launch().main.get();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_purchase).isVisible());
        assertTrue(menu.findItem(R.id.action_newcircle).isVisible());
    }
}
