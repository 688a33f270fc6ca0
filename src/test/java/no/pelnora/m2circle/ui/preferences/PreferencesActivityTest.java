package no.pelnora.m2circle.ui.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import no.pelnora.keystore.Contact;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.social.Address;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.core.chatlibs.ChatHandler;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.core.chatlibs.ChatSettings;
import no.pelnora.m2circle.ui.PasswordPromptingActivity;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    /** Each test on its own storage, so a device lock one test writes is not read by the next. */
    @Before
    public void dataDir() {
        Start.useDataDir(new File("target/test-sdcard/prefs" + System.nanoTime() + "/m2").getAbsolutePath());
    }

    @Test
    public void changedSettingsAreUsedWhenAMessageArrives() throws Exception {
        Start.launch();
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ((ListPreference) activity.findPreference("pref_vibrate")).setValue("3");
        ((CheckBoxPreference) activity.findPreference("pref_enable_sound_msg")).setChecked(true);
        ((EditTextPreference) activity.findPreference("pref_notification_msg")).setText("Message from {sender}");
        assertTrue(ChatSettings.muteNotifications);

        NetspaceService circle = (NetspaceService) ChatManager.getInstance().getNetspaces().values().iterator().next();
        Conversation conv = circle.openConversation(new Contact("bob"));
        assertTrue(conv.storeIncoming(new CacheItem("bob", "hello")));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(((ChatHandler) conv.getListener()).getPrimaryCode());
        assertEquals("Message from " + conv.getClientIds(), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertArrayEquals(new long[]{100, 500, 100, 500, 100, 500, 100, 500}, n.vibrate);
    }

    @Test
    public void numberSettingsAreStoredAsInt() {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        EditTextPreference lifetime = (EditTextPreference) activity.findPreference("pref_delete_message");
        lifetime.getOnPreferenceChangeListener().onPreferenceChange(lifetime, "48");
        assertEquals(48, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_delete_message", 0));
        assertEquals(48 * 3600, CacheItem.defaultTtl);
        lifetime.getOnPreferenceChangeListener().onPreferenceChange(lifetime, "two days");
        assertEquals("48", lifetime.getText());
    }

    @Test
    public void passwordProtectionSetsThePin() {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ((CheckBoxPreference) activity.findPreference("pref_enable_password_protection")).setChecked(true);
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PasswordPromptingActivity.class.getName(), prompt.getComponent().getClassName());

        // the PIN is typed twice on the prompt's keypad screen
        ActivityController<PasswordPromptingActivity> first = Robolectric.buildActivity(PasswordPromptingActivity.class, prompt).setup();
        ((EditText) first.get().findViewById(R.id.target)).setText("4321");
        first.get().findViewById(R.id.btnSubmit).performClick();
        ShadowActivity.IntentForResult confirmRequest = shadowOf(first.get()).getNextStartedActivityForResult();
        PasswordPromptingActivity confirm = Robolectric.buildActivity(PasswordPromptingActivity.class, confirmRequest.intent).setup().get();
        ((EditText) confirm.findViewById(R.id.target)).setText("4321");
        confirm.findViewById(R.id.btnSubmit).performClick();
        assertTrue(confirm.isFinishing());
        shadowOf(first.get()).receiveResult(confirmRequest.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(first.get()).getResultCode());

        // both prompts' intents look alike to receiveResult, so the settings' request 1 is answered directly
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, 1),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, shadowOf(first.get()).getResultIntent()));
        String pin = PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_current_password", "");
        assertEquals(Address.md5("4321"), pin);
        assertEquals(pin, ChatSettings.lastBlobKey);
        assertTrue(ChatSettings.autoDownloadEnabled);
    }

    @Test
    public void cancelledPinLeavesProtectionOff() {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        CheckBoxPreference protection = (CheckBoxPreference) activity.findPreference("pref_enable_password_protection");
        protection.setChecked(true);
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        assertFalse(protection.isChecked());
        assertFalse(ChatSettings.autoDownloadEnabled);
    }
}
