package no.pelnora.m2circle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import no.pelnora.m2.social.Address;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.core.chatlibs.ChatSettings;
import no.pelnora.m2circle.core.chatlibs.DeviceLock;

@RunWith(RobolectricTestRunner.class)
public class PasswordPromptingActivityTest {

    @Before
    public void dataDir() {
        Start.useDataDir(new File("target/test-sdcard/pin" + System.nanoTime() + "/m2").getAbsolutePath());
        // as in a new process: no protection known until the app reads its settings and lock
        ChatSettings.autoDownloadEnabled = false;
        ChatSettings.lastBlobKey = "";
    }

    /** Presses the PIN pad keys (and "Del" as -5) the way the keyboard view reports them. */
    private static void press(PasswordPromptingActivity a, int... codes) {
        KeyboardView kv = (KeyboardView) a.findViewById(R.id.keyboard_view);
        KeyboardView.OnKeyboardActionListener l = ReflectionHelpers.callInstanceMethod(kv, "getOnKeyboardActionListener");
        for (int code : codes) {
            l.onKey(code, new int[] {code});
        }
    }

    private static void submit(PasswordPromptingActivity a) {
        a.findViewById(R.id.btnSubmit).performClick();
    }

    private static PasswordPromptingActivity open(Intent intent) {
        return Robolectric.buildActivity(PasswordPromptingActivity.class, intent).setup().get();
    }

    /** The PIN prompt the start opened, or null. */
    private static Intent promptOf(Start.Chain start) {
        for (Intent i : start.started) {
            if (i.getComponent().getClassName().equals(PasswordPromptingActivity.class.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Starts the app; the PIN prompt it opens, plain (not in set mode). */
    private static PasswordPromptingActivity promptOfTheStart() throws Exception {
        Intent prompt = promptOf(Start.launch());
        assertFalse(prompt.hasExtra("SET_MODE"));
        return open(prompt);
    }

    /** A wrong PIN is refused and the prompt stays, back too; the right one lets the user in. */
    private static void refusesThenLetsIn(PasswordPromptingActivity prompt, String wrong, String right) {
        prompt.passwordField.setText(wrong);
        submit(prompt);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(prompt.isFinishing());
        prompt.onBackPressed();
        assertFalse(prompt.isFinishing());
        prompt.passwordField.setText(right);
        submit(prompt);
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void setsAConfirmedPinOfFourDigitsAndLaterAcceptsOnlyThatPin() throws Exception {
        assertNull(promptOf(Start.launch()));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PasswordPromptingActivity.startForResult(caller, 1);
        PasswordPromptingActivity first = open(shadowOf(caller).getNextStartedActivityForResult().intent);
        press(first, '1', '2', '3');
        submit(first);
        assertEquals("Password must be atleast 4 digits", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(first).getNextStartedActivityForResult());

        press(first, '9', -5, '4');
        assertEquals("1234", first.passwordField.getText().toString());
        submit(first);
        ShadowActivity.IntentForResult confirm = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(Address.md5("1234"), confirm.intent.getStringExtra("PASSWORD"));

        PasswordPromptingActivity second = open(confirm.intent);
        press(second, '4', '3', '2', '1');
        submit(second);
        assertEquals("Password not match", ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
        second.passwordField.setText("");
        press(second, '1', '2', '3', '4');
        submit(second);
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());

        shadowOf(first).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        assertTrue(first.isFinishing());
        String pin = shadowOf(first).getResultIntent().getStringExtra("PASSWORD");
        assertEquals(Address.md5("1234"), pin);

        // the settings screen stores the returned PIN; the app's next start asks for it and
        // accepts only it
        AppContext.getInstance().setPassword(pin);
        refusesThenLetsIn(promptOfTheStart(), "0000", "1234");
    }

    @Test
    public void aPinKeptOnlyByTheDeviceLockIsAskedAtTheStartAndAccepted() throws Exception {
        assertNull(promptOf(Start.launch()));
        new DeviceLock().saveLock(Address.md5("5820"));

        PasswordPromptingActivity prompt = promptOfTheStart();
        assertEquals("", ChatSettings.lastBlobKey);
        refusesThenLetsIn(prompt, "5821", "5820");
    }
}
