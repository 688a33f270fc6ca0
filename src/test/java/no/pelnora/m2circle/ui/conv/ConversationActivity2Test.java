package no.pelnora.m2circle.ui.conv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;


import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import no.pelnora.keystore.Contact;
import no.pelnora.keystore.Credentials;
import no.pelnora.keystore.Provider;
import no.pelnora.m2.Circles;
import no.pelnora.m2.social.ActionRequest;
import no.pelnora.m2.social.ActionType;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.core.chatlibs.ChatHandler;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.core.chatlibs.ChatSettings;
import no.pelnora.m2circle.ui.conv.message.BlobMessageItem;
import no.pelnora.m2circle.ui.conv.message.ConversationItem;
import no.pelnora.m2circle.ui.conv.message.TextMessageItem;
import no.pelnora.m2circle.ui.emoji.EmojiconEditText;
import no.pelnora.m2circle.ui.circle.Screens;
import no.pelnora.m2circle.ui.emoji.EmojiconTextView;
import no.pelnora.stubs.DirectoryPeer;
import no.pelnora.stubs.OfflineStore;
import no.pelnora.util.StringCodec;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivity2Test {
    static final String SMILE = new String(Character.toChars(0x1f604));

    /** Members of one circle on loopback: the started app's ("alice", signed in) and, withBob, another node's. */
    public static class Talk {
        static final String CIRCLE = "c-talk";
        public DirectoryPeer directory;
        OfflineStore offline;
        Circles.Manager other = new Circles.Manager();
        public NetspaceService app;
        NetspaceService bob;

        public Talk() throws Exception {
            this(Provider.manual);
        }

        /** An organization circle finds its members through the directory stand-in. */
        public Talk(Provider provider) throws Exception {
            Start.useDataDir(new File("target/test-sdcard/talk" + System.nanoTime() + "/m2").getAbsolutePath());
            Start.Chain started = Start.launch();
            Screens.setUp();
            // the main screen receives the app's message events, as after its service bound
            ChatManager.getInstance().setCallbacks(started.main.get());
            directory = DirectoryPeer.start(CIRCLE);
            offline = OfflineStore.start(CIRCLE);
            app = Screens.load(Circles.circle(CIRCLE, "Talk", provider));
            signIn(app, "alice");
        }

        Talk withBob() throws Exception {
            other.loadNetspace(Circles.circle(CIRCLE, "Talk", app.getPeerRegistry().getProvider()), true);
            bob = signIn(other.getNetspace(CIRCLE), "bob");
            return this;
        }

        NetspaceService signIn(final NetspaceService service, String name) throws Exception {
            Credentials user = new Credentials(name);
            user.setUserName(name);
            user.setPassword(StringCodec.encode(name));
            user.setEnabled(true);
            directory.addAccount(name, StringCodec.encode(name));
            Circles.Handler handler = new Circles.Handler();
            service.getPeerRegistry().setSettings(user);
            if (service != app) {
                // the app's node starts behind the licence check by itself (Screens)
                Circles.startNode(service.getPeerServer(), name);
            }
            service.start(handler, new ActionRequest(ActionType.LOGIN, "", ""));
            assertEquals(name, "open", Circles.await(handler.events, "", 15000));
            assertTrue(Circles.waitFor(service::isRunning, 10000));
            return service;
        }

        public void stop() {
            // no event of this test reaches the next one's screens
            ChatManager.getInstance().setCallbacks(null);
            if (bob != null) bob.stopService();
            app.stopService();
            other.getSettings().stopAll();
            offline.stop();
            directory.stop();
            ChatManager.getInstance().shutdown();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static View emojiCell(ConversationActivity2 screen, int position) {
        GridView grid = (GridView) screen.findViewById(R.id.emoji_ancor).findViewById(R.id.Emoji_GridView);
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.emojicon_icon);
    }

    @Test
    public void receivedMessageOpensTheScreenAndTypedTextIsSent() throws Exception {
        Talk talk = new Talk().withBob();
        try {
            talk.bob.openConversation(new Contact("alice")).sendText("hello", CacheItem.defaultTtl);
            assertTrue(Start.idleUntil(() -> talk.app.findConversation("bob") != null, 20000));
            final Conversation conv = talk.app.findConversation("bob");
            final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(Start.idleUntil(() -> shadowOf(nm).getNotification(((ChatHandler) conv.getListener()).getPrimaryCode()) != null, 20000));
            Notification n = shadowOf(nm).getNotification(((ChatHandler) conv.getListener()).getPrimaryCode());
            Intent open = shadowOf(n.contentIntent).getSavedIntent();

            final ConversationActivity2 screen = Robolectric.buildActivity(ConversationActivity2.class, open).setup().get();
            assertTrue(Start.idleUntil(() -> screen.messageAdapter.getCount() == 1, 5000));
            ConversationItem received = (ConversationItem) screen.messageAdapter.getItem(0);
            assertFalse(received.outgoing);
            assertEquals("hello", ((TextMessageItem) received).text);

            EmojiconEditText input = (EmojiconEditText) screen.findViewById(R.id.txtInput);
            input.setText("hi ");
            input.setSelection(input.length());
            screen.findViewById(R.id.btnEmotion).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.emoji_ancor).getVisibility());
            emojiCell(screen, 0).performClick();
            emojiCell(screen, 1).performClick();
            View backspace = screen.findViewById(R.id.emojis_backspace);
            backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            assertEquals("hi " + SMILE, input.getText().toString());

            screen.findViewById(R.id.btnSend).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", input.getText().toString());
            assertEquals(2, screen.messageAdapter.getCount());
            ConversationItem sent = (ConversationItem) screen.messageAdapter.getItem(1);
            assertTrue(sent.outgoing);
            ListView feed = (ListView) screen.findViewById(R.id.feed);
            View row = screen.messageAdapter.getView(1, null, feed);
            // the sent row draws the emoji as an image
            Spanned shown = (Spanned) ((EmojiconTextView) row.findViewById(R.id.message_text)).getText();
            assertEquals("hi \uFFFC", shown.toString());
            assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
            assertTrue(row.findViewById(R.id.status) != null);
            assertNotNull(Circles.await(talk.other.events, "onReceive [alice", 20000));
        } finally {
            talk.stop();
        }
    }

    /** Picks the contact on a member screen opened for the conversation and confirms with the button. */
    static Intent pickMembers(ConversationActivity2 screen, int buttonId) throws Exception {
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MemberSelectActivity3.class.getName(), pick.getComponent().getClassName());
        final MemberSelectActivity3 members = Robolectric.buildActivity(MemberSelectActivity3.class, pick).setup().get();
        final ListView list = (ListView) members.findViewById(R.id.listview_members);
        assertTrue(Start.idleUntil(() -> list.getAdapter().getCount() > 0, 5000));
        int carol = 0;
        while (!((Contact) list.getAdapter().getItem(carol)).getJid().equals("carol")) carol++;
        list.performItemClick(list.getAdapter().getView(carol, null, list), carol, carol);
        members.findViewById(buttonId).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(members.isFinishing());
        assertEquals("carol", shadowOf(members).getResultIntent().getStringExtra("MEMBER_IDS"));
        return shadowOf(members).getResultIntent();
    }

    static void answer(ConversationActivity2 screen, int requestCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(screen, "onActivityResult", ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data));
    }

    @Test
    public void membersAreAddedContactsSharedAndTheConversationClearedAndLeft() throws Exception {
        Talk talk = new Talk();
        try {
            talk.app.getContactManager().addEntry(new Contact("bob"));
            talk.app.getContactManager().addEntry(new Contact("carol"));
            Conversation conv = talk.app.openConversation(new Contact("bob"));
            conv.sendText("before", CacheItem.defaultTtl);
            final ConversationActivity2 screen = screen(conv);
            assertTrue(Start.idleUntil(() -> screen.messageAdapter.getCount() == 1, 5000));

            // share carol's contact in the talk with bob
            shadowOf(screen).clickMenuItem(R.id.action_share_contacts);
            answer(screen, ConversationActivity2.SHARE_CONTACTS, pickMembers(screen, R.id.btnShareContact));
            boolean shared = false;
            for (Object m : conv.getMessages()) {
                shared |= ((CacheItem) m).getFormat() == 6;
            }
            assertTrue(shared);

            // clear everything
            shadowOf(screen).clickMenuItem(R.id.action_clear);
            AlertDialog clear = ShadowAlertDialog.getLatestAlertDialog();
            ((RadioButton) clear.findViewById(R.id.radioClearEverything)).setChecked(true);
            clear.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(Start.idleUntil(() -> screen.messageAdapter.getCount() == 0, 5000));
            assertEquals(0, conv.getMessages().size());

            // adding carol makes a group, which opens on its own screen
            shadowOf(screen).clickMenuItem(R.id.action_invite);
            answer(screen, ConversationActivity2.ADD_MEMBERS, pickMembers(screen, R.id.btnInviteToConv));
            shadowOf(Looper.getMainLooper()).idle();
            Intent groupIntent = shadowOf(screen).getNextStartedActivity();
            Conversation group = talk.app.getConversation(groupIntent.getStringExtra("CURRENT_CONVERSATION"));
            assertEquals(2, group.getMembers().size());
            ConversationActivity2 groupScreen = Robolectric.buildActivity(ConversationActivity2.class, groupIntent).setup().get();

            shadowOf(groupScreen).clickMenuItem(R.id.action_leave);
            assertTrue(groupScreen.isFinishing());
            for (Object m : group.getMembers().values()) {
                assertTrue(((no.pelnora.m2.core.call.Member) m).isLeft());
            }
        } finally {
            talk.stop();
        }
    }

    /** The media store of the device: it answers a picked image's file path. */
    public static class MediaStoreProvider extends ContentProvider {
        public static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static ConversationActivity2 screen(Conversation conv) {
        return Robolectric.buildActivity(ConversationActivity2.class,
                ConversationActivity2.createIntent(Robolectric.buildActivity(Activity.class).get(), conv)).setup().get();
    }

    /** A picture of the given size in the data folder, as jpg or png by its name. */
    static File photo(String name, int width, int height) throws Exception {
        File file = new File(ChatSettings.dataDir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(
                    name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void aPhotoIsPickedCroppedRotatedSentShownAndOpened() throws Exception {
        Talk talk = new Talk().withBob();
        try {
            Conversation conv = talk.app.openConversation(new Contact("bob"));
            final ConversationActivity2 screen = screen(conv);
            screen.findViewById(R.id.btnAttachment).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
            Intent gallery = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
            Parcelable[] others = pick.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) others[0]).getAction());
            assertEquals("no.pelnora.ACTION_MULTIPLE_PICK", ((Intent) others[1]).getAction());

            File beach = photo("beach.jpg", 60, 40);
            MediaStoreProvider.path = beach.getPath();
            Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
            AlertDialog crop = ShadowAlertDialog.getLatestAlertDialog();
            crop.findViewById(R.id.Button_rotate).performClick();
            crop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            assertTrue(Start.idleUntil(() -> screen.messageAdapter.getCount() == 1, 20000));
            BlobMessageItem photo = (BlobMessageItem) screen.messageAdapter.getItem(0);
            assertTrue(photo.getFilePath().endsWith("beach.png"));
            ListView feed = (ListView) screen.findViewById(R.id.feed);
            View row = screen.messageAdapter.getView(0, null, feed);
            // the row shows the sent (cropped, rotated) file
            Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.image)).getDrawable()).getBitmap();
            Bitmap sent = BitmapFactory.decodeFile(photo.getFilePath());
            assertEquals(sent.getWidth() + "x" + sent.getHeight(), shown.getWidth() + "x" + shown.getHeight());
            assertTrue("the 60x40 photo turned upright", sent.getHeight() > sent.getWidth());
            assertTrue(Start.idleUntil(() -> photo.getProgress() == 100, 30000));
            row = screen.messageAdapter.getView(0, null, feed);
            assertEquals(View.GONE, row.findViewById(R.id.progress_bar).getVisibility());
            row.findViewById(R.id.image).performClick();
            Intent view = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("image/png", view.getType());
            assertEquals(Uri.fromFile(new File(photo.getFilePath())), view.getData());
        } finally {
            talk.stop();
        }
    }

    @Test
    public void photosPickedTogetherArePreviewedThenEachSent() throws Exception {
        Talk talk = new Talk().withBob();
        try {
            Conversation conv = talk.app.openConversation(new Contact("bob"));
            final ConversationActivity2 screen = screen(conv);
            String[] paths = new String[2];
            for (int i = 0; i < 2; i++) {
                paths[i] = photo("boat" + i + ".jpg", 30, 20).getPath();
            }
            screen.findViewById(R.id.btnAttachment).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("all_path", paths));
            AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(2, ((GridView) preview.findViewById(R.id.gridGallery)).getAdapter().getCount());
            preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            assertTrue(Start.idleUntil(() -> screen.messageAdapter.getCount() == 2, 20000));
            String sent = ((BlobMessageItem) screen.messageAdapter.getItem(0)).getFilePath()
                    + ((BlobMessageItem) screen.messageAdapter.getItem(1)).getFilePath();
            assertTrue(sent, sent.contains("boat0.png") && sent.contains("boat1.png"));
        } finally {
            talk.stop();
        }
    }

    @Test
    public void aReceivedPhotoOrFileIsSavedToTheDownloadFolderAndShown() throws Exception {
        Talk talk = new Talk().withBob();
        try {
            File reef = photo("bob/reef.png", 30, 20);
            byte[] png = Files.readAllBytes(reef.toPath());
            talk.bob.openConversation(new Contact("alice")).sendFile("reef.png", reef.getPath(), png);
            assertTrue(Start.idleUntil(() -> talk.app.findConversation("bob") != null, 20000));
            final ConversationActivity2 screen = screen(talk.app.findConversation("bob"));
            assertTrue(Start.idleUntil(() -> screen.messageAdapter.getCount() == 1, 20000));
            BlobMessageItem photo = (BlobMessageItem) screen.messageAdapter.getItem(0);
            File saved = new File(ChatSettings.downloadDir, "reef.png");
            assertEquals(saved.getPath(), photo.getFilePath());
            assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
            View row = screen.messageAdapter.getView(0, null, (ListView) screen.findViewById(R.id.feed));
            assertEquals(View.GONE, row.findViewById(R.id.progress_bar).getVisibility());
            Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.image)).getDrawable()).getBitmap();
            assertEquals("30x20", shown.getWidth() + "x" + shown.getHeight());

            // a file without a thumbnail is listed too, and saved
            byte[] list = "melk, egg, brod".getBytes("UTF-8");
            File text = new File(ChatSettings.dataDir, "bob/handleliste.txt");
            Files.write(text.toPath(), list);
            talk.bob.findConversation("alice").sendFile("handleliste.txt", text.getPath(), list);
            assertTrue(Start.idleUntil(() -> screen.messageAdapter.getCount() == 2, 20000));
            File savedFile = new File(ChatSettings.downloadDir, "handleliste.txt");
            assertTrue(Start.idleUntil(() -> savedFile.getPath().equals(((BlobMessageItem) screen.messageAdapter.getItem(1)).getFilePath()), 20000));
            assertArrayEquals(list, Files.readAllBytes(savedFile.toPath()));
        } finally {
            talk.stop();
        }
    }
}
