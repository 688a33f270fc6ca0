package no.pelnora.m2circle.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import com.luminous.pick.CustomGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import no.pelnora.keystore.Contact;
import no.pelnora.keystore.Provider;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.core.chatlibs.ChatSettings;
import no.pelnora.m2circle.ui.conv.ConversationActivity2Test;
import no.pelnora.m2circle.ui.emoji.EmojiconEditText;
import no.pelnora.m2circle.ui.emoji.EmojiconTextView;

@RunWith(RobolectricTestRunner.class)
public class RegisterAdditionalInfoActivityTest {
    static final String SMILE = new String(Character.toChars(0x1f604));

    /** The app signed in to an organization circle, whose directory is the stand-in. */
    static ConversationActivity2Test.Talk signedIn() throws Exception {
        ConversationActivity2Test.Talk talk = new ConversationActivity2Test.Talk(Provider.organization);
        talk.app.getPeerRegistry().getCredentials().setDetails(new Contact("alice"));
        return talk;
    }

    /** A png on the device, as the gallery returns it. */
    static String photoFile() throws Exception {
        File file = new File(ChatSettings.dataDir, "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void ownProfileIsEditedSavedAndShownAgain() throws Exception {
        ConversationActivity2Test.Talk talk = signedIn();
        try {
            NetspaceService circle = talk.app;
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            RegisterAdditionalInfoActivity.launch(caller, circle);
            Intent open = shadowOf(caller).getNextStartedActivity();
            RegisterAdditionalInfoActivity screen = Robolectric.buildActivity(RegisterAdditionalInfoActivity.class, open).setup().get();

            ((EditText) screen.findViewById(R.id.ed_displayname)).setText("Alice A");
            ((EditText) screen.findViewById(R.id.ed_fullname)).setText("Alice Anderson");
            ((EditText) screen.findViewById(R.id.ed_language)).setText("Norwegian");
            ((RadioButton) screen.findViewById(R.id.radioFemale)).setChecked(true);
            ((TextView) screen.findViewById(R.id.ed_location)).setText("Oslo");
            ((TextView) screen.findViewById(R.id.ed_about)).setText("Likes skiing");
            ((EditText) screen.findViewById(R.id.ed_phoneid)).setText("4712345678");

            // birthday: the date dialog starts on today when none is stored
            screen.findViewById(R.id.tv_dob).performClick();
            AlertDialog dateDialog = ShadowAlertDialog.getLatestAlertDialog();
            DatePicker picker = (DatePicker) dateDialog.findViewById(R.id.dialog_datepicker);
            assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR), picker.getYear());
            picker.updateDate(1990, 4, 17);
            dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("17.05.1990", text(screen, R.id.tv_dob));

            // thinking status with an emoji from the picker
            screen.findViewById(R.id.emojthinkingstatus).performClick();
            ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
            ThinkingStatusActivity thinking = Robolectric.buildActivity(ThinkingStatusActivity.class, edit.intent).setup().get();
            thinking.entryText.setText("happy ");
            thinking.entryText.setSelection(thinking.entryText.length());
            thinking.findViewById(R.id.emoji_picker_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            GridView emoji = (GridView) thinking.emojiPopup.getContentView().findViewById(R.id.Emoji_GridView);
            emoji.getAdapter().getView(0, null, emoji).findViewById(R.id.emojicon_icon).performClick();
            thinking.onBackPressed();
            shadowOf(screen).receiveResult(edit.intent, shadowOf(thinking).getResultCode(), shadowOf(thinking).getResultIntent());
            assertEquals("happy " + SMILE, ((EmojiconTextView) screen.findViewById(R.id.emojthinkingstatus)).getText().toString());

            // avatar: picked in the multiple-pick gallery the chooser offers
            screen.findViewById(R.id.iv_avatar).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
            Intent multiple = (Intent) pick.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[1];
            ConversationActivity2Test.MediaStoreProvider.path = photoFile();
            Robolectric.setupContentProvider(ConversationActivity2Test.MediaStoreProvider.class, "media");
            assertEquals(CustomGalleryActivity.class.getName(),
                    RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(multiple, 0).activityInfo.name);
            Activity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, multiple).setup().get();
            GridView images = (GridView) gallery.findViewById(R.id.gridGallery);
            images.performItemClick(images.getAdapter().getView(0, null, images), 0, 0);
            gallery.findViewById(R.id.btnGalleryOk).performClick();
            shadowOf(screen).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(screen.avatarBytes);

            // saved to the circle's directory
            screen.findViewById(R.id.btnRegister).performClick();
            assertTrue(Start.idleUntil(screen::isFinishing, 15000));
            assertTrue(ShadowToast.showedToast("Profile updated successfully"));

            RegisterAdditionalInfoActivity.launch(caller, circle);
            RegisterAdditionalInfoActivity again = Robolectric.buildActivity(RegisterAdditionalInfoActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
            assertEquals("Alice A", text(again, R.id.ed_displayname));
            assertEquals("Alice Anderson", text(again, R.id.ed_fullname));
            assertEquals("Norwegian", text(again, R.id.ed_language));
            assertTrue(((RadioButton) again.findViewById(R.id.radioFemale)).isChecked());
            assertEquals("17.05.1990", text(again, R.id.tv_dob));
            assertEquals("Oslo", text(again, R.id.ed_location));
            assertEquals("Likes skiing", text(again, R.id.ed_about));
            assertEquals("4712345678", text(again, R.id.ed_phoneid));
            assertEquals("happy " + SMILE, ((EmojiconTextView) again.findViewById(R.id.emojthinkingstatus)).getText().toString());
            assertTrue(((ImageView) again.findViewById(R.id.iv_avatar)).getDrawable() instanceof BitmapDrawable);
        } finally {
            talk.stop();
        }
    }

    @Test
    public void membersProfileIsReadOnlyAndItsAvatarOpensFullScreen() throws Exception {
        ConversationActivity2Test.Talk talk = signedIn();
        try {
            NetspaceService circle = talk.app;
            Contact bob = new Contact("bob@example.org");
            bob.setAlias("Bob");
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bob.setPicture(no.pelnora.m2circle.core.image.ImageUtil.bitmapToPngBytes(bitmap));
            circle.getContactManager().addEntry(bob);
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            RegisterAdditionalInfoActivity.launchViewMember(caller, circle, bob);
            RegisterAdditionalInfoActivity screen = Robolectric.buildActivity(RegisterAdditionalInfoActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
            assertEquals("Bob", text(screen, R.id.ed_displayname));
            assertEquals(View.GONE, screen.findViewById(R.id.btnRegister).getVisibility());
            screen.findViewById(R.id.iv_avatar).performClick();
            Intent full = shadowOf(screen).getNextStartedActivity();
            FullScreenImage image = Robolectric.buildActivity(FullScreenImage.class, full).setup().get();
            assertTrue(((ImageView) image.findViewById(R.id.ImageView_image)).getDrawable() instanceof BitmapDrawable);
        } finally {
            talk.stop();
        }
    }
}
