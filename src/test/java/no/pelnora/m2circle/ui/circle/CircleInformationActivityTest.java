package no.pelnora.m2circle.ui.circle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import no.pelnora.keystore.Profile2;
import no.pelnora.keystore.Provider;
import no.pelnora.m2.config.Config;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.core.chatlibs.ChatManager;

/** Creating a circle on CircleInformationActivity, and editing it after the owner check. */
@RunWith(RobolectricTestRunner.class)
public class CircleInformationActivityTest {

    /** The gallery: one picture, answered with its file path. */
    public static class Gallery extends ContentProvider {
        static String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {path});
            return c;
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        Screens.setUp();
    }

    @Test
    public void aWhydahCircleWithAPhotoIsCreatedAndEditedAfterTheOwnerCheck() throws Exception {
        Activity main = Screens.caller();
        CircleInformationActivity.startEditMode(main);
        CircleInformationActivity info = Screens.open(CircleInformationActivity.class, Screens.next(main));
        shadowOf(info).clickMenuItem(R.id.action_done);
        assertEquals("Name for this circle is required", ShadowToast.getTextOfLatestToast());

        Screens.type(info, R.id.ed_circlename, "Club");
        Screens.type(info, R.id.ed_owner, "alice");
        Screens.type(info, R.id.ed_desc, "A club");
        Screens.type(info, R.id.ed_pwd, "pw");
        Screens.type(info, R.id.ed_confirm_pwd, "pw");
        ((Spinner) info.findViewById(R.id.ed_circletype)).setSelection(1);
        assertTrue(Start.idleUntil(() -> info.findViewById(R.id.ed_app_url).getVisibility() == View.VISIBLE, 5000));
        Screens.type(info, R.id.ed_app_id, "app1");
        Screens.type(info, R.id.ed_app_secret, "s3");
        Screens.type(info, R.id.ed_app_url, "http://localhost:1");

        File picture = new File(Config.dataDir, "club.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Screens.click(info, R.id.iv_circlephoto);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Start.idleUntil(() -> info.keyBytes != null, 5000));

        shadowOf(info).clickMenuItem(R.id.action_done);
        assertTrue(Start.idleUntil(info::isFinishing, 15000));
        assertTrue(ChatManager.getInstance().hasCircle("Club"));
        NetspaceService club = null;
        for (Object s : ChatManager.getInstance().getNetspaces().values()) {
            club = (NetspaceService) s;
        }
        Profile2 profile = club.getPeerRegistry();
        assertEquals(Provider.whydah, profile.getProvider());
        assertEquals("alice", profile.getOwners());
        assertEquals("app1", profile.getAppId());
        assertEquals("http://localhost:1", profile.getAppUrl());
        assertTrue(profile.getPhoto().length > 0);

        CircleInformationActivity.startWithCircle(main, club);
        CircleInformationActivity edit = Screens.open(CircleInformationActivity.class, Screens.next(main));
        assertTrue(!edit.findViewById(R.id.ed_circlename).isEnabled());
        shadowOf(edit).clickMenuItem(R.id.action_edit);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ed_owner)).setText("alice");
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ed_pwd)).setText("pw");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Start.idleUntil(() -> edit.findViewById(R.id.ed_circlename).isEnabled(), 5000));

        // a changed description is saved, and the photo stays
        byte[] photo = profile.getPhoto();
        Screens.type(edit, R.id.ed_desc, "A chess club");
        shadowOf(edit).clickMenuItem(R.id.action_done);
        assertTrue(Start.idleUntil(edit::isFinishing, 15000));
        assertEquals("A chess club", profile.getDescription());
        assertArrayEquals(photo, profile.getPhoto());
    }
}
