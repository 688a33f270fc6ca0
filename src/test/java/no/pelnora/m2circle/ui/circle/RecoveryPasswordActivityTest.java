package no.pelnora.m2circle.ui.circle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

/** A forgotten password: the reset code and a new password, which then signs in. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryPasswordActivityTest {

    @Test
    public void theResetCodeAndANewPasswordSignInAndResendWaitsForTheCountdownThenGivesANewCode() throws Exception {
        Screens.setUp();
        NetspaceService circle = Screens.load(Circles.circle("c-rec", "Work", Provider.organization));
        DirectoryPeer directory = DirectoryPeer.start("c-rec");
        try {
            directory.addAccount("bob@example.org", StringCodec.encode(Address.md5("old")));
            CircleSignInActivity signIn = Screens.signIn("c-rec", 4, "bob@example.org", "");
            Screens.click(signIn, R.id.txtForgotPwd);
            final RecoveryPasswordActivity recover = Screens.open(RecoveryPasswordActivity.class, Screens.next(signIn));
            String code = directory.codeFor("bob@example.org");
            assertNotNull(code);

            Screens.click(recover, R.id.txtResendCode);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please wait to resend in"));
            recover.resendSecondsLeft = 1;
            assertTrue(Start.idleUntil(() -> recover.resendSecondsLeft == 0, 5000));
            // after the countdown a resend hands out a new code, and the screen stays to take it
            Screens.click(recover, R.id.txtResendCode);
            assertTrue(Start.idleUntil(() -> !code.equals(directory.codeFor("bob@example.org")) && !circle.isStarting(), 10000));
            assertFalse(Start.idleUntil(recover::isFinishing, 1000));

            Screens.type(recover, R.id.ed_resetcode, directory.codeFor("bob@example.org"));
            Screens.type(recover, R.id.txtPassword, "new1");
            Screens.type(recover, R.id.txtReEnterPassword, "new1");
            Screens.click(recover, R.id.btnChangePwd);
            assertNotNull(Screens.started(recover, "MemberSelectActivity3"));
            assertTrue(circle.isRunning());

            circle.stopService();
            assertNotNull(Screens.started(Screens.signIn("c-rec", 4, "bob@example.org", "new1"), "MemberSelectActivity3"));
        } finally {
            directory.stop();
        }
    }
}
