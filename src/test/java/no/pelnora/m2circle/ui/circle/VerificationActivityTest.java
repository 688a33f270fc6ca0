package no.pelnora.m2circle.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import no.pelnora.keystore.Provider;
import no.pelnora.m2.Circles;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.directory.UserStore;
import no.pelnora.m2.social.Address;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.Start;
import no.pelnora.stubs.DirectoryPeer;

/** Registering a new account on an organization circle: recovery e-mail, the code, then the profile. */
@RunWith(RobolectricTestRunner.class)
public class VerificationActivityTest {
    NetspaceService circle;
    DirectoryPeer directory;

    @Before
    public void setUp() throws Exception {
        Screens.setUp();
        circle = Screens.load(Circles.circle("c-reg", "Work", Provider.organization));
        directory = DirectoryPeer.start("c-reg");
    }

    @After
    public void stop() {
        directory.stop();
    }

    @Test
    public void aNewAccountGivesItsRecoveryEmailThenTheCodeOpensTheProfile() throws Exception {
        Activity signIn = Screens.caller();
        CircleRegisterActivity.startRegister(signIn, "c-reg", 2);
        final CircleRegisterActivity register = Screens.open(CircleRegisterActivity.class, Screens.next(signIn));
        Spinner codes = (Spinner) register.findViewById(R.id.spinner_countrycode);
        for (int i = 0; i < codes.getCount(); i++) {
            if (((String) codes.getItemAtPosition(i)).startsWith("47,")) {
                codes.setSelection(i);
            }
        }
        Screens.type(register, R.id.txtPhone, "91234567");
        Screens.type(register, R.id.txtPassword, "secret");
        Screens.type(register, R.id.txtReEnterPassword, "secret");
        Screens.click(register, R.id.btnEnter);
        Intent ask = Screens.next(register);
        RegisterRecoveryEmailActivity mail = Screens.open(RegisterRecoveryEmailActivity.class, ask);
        Screens.type(mail, R.id.txtEmail, "me@example.org");
        Screens.click(mail, R.id.btnEnter);
        assertTrue(mail.isFinishing());
        shadowOf(register).receiveResult(ask, shadowOf(mail).getResultCode(), shadowOf(mail).getResultIntent());

        final VerificationActivity verify = Screens.open(VerificationActivity.class, Screens.next(register));
        assertNotNull(directory.codeFor("4791234567"));
        Screens.type(verify, R.id.txtCodeInput, "1");
        Screens.click(verify, R.id.btnDone);
        assertTrue(Start.idleUntil(() -> "Verification code is incorrect. Register failed".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(Start.idleUntil(verify::isFinishing, 2000));
        Screens.type(verify, R.id.txtCodeInput, directory.codeFor("4791234567"));
        Screens.click(verify, R.id.btnDone);
        // the profile opens last, over member selection and the phone's contacts (the latest
        // start comes first)
        final List<Intent> opened = new ArrayList<Intent>();
        assertTrue(Start.idleUntil(() -> {
            for (Intent i; (i = shadowOf(verify).getNextStartedActivity()) != null;) opened.add(i);
            return verify.isFinishing() && opened.size() == 3;
        }, 15000));
        Intent profile = opened.get(0);
        assertTrue(profile.getComponent().getClassName().endsWith("RegisterAdditionalInfoActivity"));
        assertTrue(profile.getBooleanExtra("REGISTER_MODE", false));
    }

    @Test
    public void resendIsRefusedDuringTheCountdownAndSendsANewCodeAfter() throws Exception {
        circle.getPeerRegistry().setSettings(UserStore.updateUser(new Address(47, "91234567", "secret"), null, false, true));
        Activity signIn = Screens.caller();
        VerificationActivity.start(signIn, circle);
        final VerificationActivity verify = Screens.open(VerificationActivity.class, Screens.next(signIn));
        final View resend = verify.findViewById(R.id.btnResend);
        assertEquals(View.GONE, resend.getVisibility());
        verify.onBackPressed();
        assertFalse(verify.isFinishing());

        verify.resendSecondsLeft = 59;
        assertTrue(Start.idleUntil(() -> resend.getVisibility() == View.VISIBLE, 5000));
        resend.performClick();
        assertTrue(Start.idleUntil(() -> directory.codeFor("4791234567") != null, 10000));
        assertFalse(Start.idleUntil(verify::isFinishing, 2000));
    }
}
