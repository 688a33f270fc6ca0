package no.pelnora.m2circle.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.ui.conv.ConversationActivity2Test;
import no.pelnora.m2circle.ui.conv.MemberSelectActivity3;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Test
    public void memberScreenMenuOpensTheOwnProfileWhichSaves() throws Exception {
        ConversationActivity2Test.Talk talk = RegisterAdditionalInfoActivityTest.signedIn();
        try {
            NetspaceService circle = talk.app;
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            MemberSelectActivity3.open(caller, circle);
            MemberSelectActivity3 members = Robolectric.buildActivity(MemberSelectActivity3.class, shadowOf(caller).getNextStartedActivity()).setup().get();
            shadowOf(members).clickMenuItem(R.id.action_view_profile);
            Intent open = shadowOf(members).getNextStartedActivity();
            ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
            assertEquals("alice", ((TextView) profile.findViewById(R.id.ed_identity)).getText().toString());

            ((EditText) profile.findViewById(R.id.ed_displayname)).setText("Alice P");
            profile.findViewById(R.id.tv_dob).performClick();
            AlertDialog dateDialog = ShadowAlertDialog.getLatestAlertDialog();
            ((DatePicker) dateDialog.findViewById(R.id.dialog_datepicker)).updateDate(1985, 0, 2);
            dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("02.01.1985", ((TextView) profile.findViewById(R.id.tv_dob)).getText().toString());

            shadowOf(profile).clickMenuItem(R.id.action_done);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowToast.showedToast("Profile updated successfully"));
            assertTrue(profile.isFinishing());

            // the same profile, as the register screen shows it
            RegisterAdditionalInfoActivity.launch(caller, circle);
            RegisterAdditionalInfoActivity info = Robolectric.buildActivity(RegisterAdditionalInfoActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
            assertEquals("Alice P", ((TextView) info.findViewById(R.id.ed_displayname)).getText().toString());
            assertEquals("02.01.1985", ((TextView) info.findViewById(R.id.tv_dob)).getText().toString());
        } finally {
            talk.stop();
        }
    }
}
