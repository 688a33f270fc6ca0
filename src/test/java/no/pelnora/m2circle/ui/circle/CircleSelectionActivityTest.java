package no.pelnora.m2circle.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import no.pelnora.keystore.Provider;
import no.pelnora.m2.Circles;
import no.pelnora.m2.config.Config;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.directory.UserStore;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.ui.preferences.PreferencesActivity;
import no.pelnora.stubs.CircleRepository;

/** The circle screen the Twitter screens open: sign-in form and the circle menu. */
@RunWith(RobolectricTestRunner.class)
public class CircleSelectionActivityTest {
    NetspaceService circle;
    CircleSelectionActivity screen;

    @Before
    public void setUp() throws Exception {
        Screens.setUp();
        circle = Screens.load(Circles.circle("c-friends", "Friends", Provider.manual));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleSelectionActivity.class);
        intent.putExtra("SELECTED_CIRCLE", "c-friends");
        screen = Screens.open(CircleSelectionActivity.class, intent);
    }

    String nextScreen() throws Exception {
        return Screens.next(screen).getComponent().getClassName();
    }

    @Test
    public void anIdentitySignsInAndTheMemberScreenOpens() throws Exception {
        Screens.type(screen, R.id.txtIdentity, "bob");
        Screens.click(screen, R.id.btnEnter);
        assertTrue(nextScreen().endsWith("MemberSelectActivity3"));
        assertTrue(screen.isFinishing());
        assertEquals("bob", circle.getPeerId());
        assertTrue(circle.isRunning());

        shadowOf(screen).clickMenuItem(R.id.action_logoutcircle);
        assertTrue(Start.idleUntil(() -> !circle.isRunning(), 10000));
    }

    @Test
    public void menuItemsOpenTheirScreensAndRemoveTheCircle() throws Exception {
        circle.getPeerRegistry().setSettings(UserStore.openUser("bob"));
        shadowOf(screen).clickMenuItem(R.id.action_circle_info);
        assertTrue(nextScreen().endsWith("CircleInformationActivity"));
        shadowOf(screen).clickMenuItem(R.id.action_view_profile);
        assertTrue(nextScreen().endsWith("RegisterAdditionalInfoActivity"));
        shadowOf(screen).clickMenuItem(R.id.action_viewinfo);
        assertEquals(2000, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        shadowOf(screen).clickMenuItem(R.id.action_log);
        assertTrue(nextScreen().endsWith("LogActivity"));
        shadowOf(screen).clickMenuItem(R.id.action_help);
        Intent help = Screens.next(screen);
        assertTrue(help.getComponent().getClassName().endsWith("HelpActivity"));
        assertEquals(screen.getString(R.string.help_circle), help.getStringExtra("HELP_DATA"));
        assertFalse(help.getBooleanExtra("IS_URL", true));

        // the settings it opens: relaying through the server shows the Log item
        shadowOf(screen).clickMenuItem(R.id.action_settings);
        Intent settings = Screens.next(screen);
        assertEquals(PreferencesActivity.class.getName(), settings.getComponent().getClassName());
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_log).isVisible());
        ((CheckBoxPreference) Screens.open(PreferencesActivity.class, settings).findPreference("pref_force_middleman")).setChecked(true);
        menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_log).isVisible());

        // bob owns the circle, so it goes from the repository too
        CircleRepository repository = CircleRepository.start(0);
        Config.repoUrl = repository.url();
        circle.getPeerRegistry().setTags("bob");
        repository.circles.put("c-friends", new byte[0]);
        shadowOf(screen).clickMenuItem(R.id.action_removecircle);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Start.idleUntil(() -> "Circle was removed completely.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(screen.isFinishing());
        assertTrue(repository.circles.isEmpty());
        assertNull(ChatManager.getInstance().getNetspace("c-friends"));
        repository.stop();
    }

    @Test
    public void exitReturnsTheExitFlag() throws Exception {
        shadowOf(screen).clickMenuItem(R.id.action_exit);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("EXIT", false));
        assertFalse(circle.isRunning());
    }
}
