package no.pelnora.m2circle.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import no.pelnora.keystore.Contact;
import no.pelnora.keystore.Provider;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.ui.conv.ConversationActivity2Test;
import no.pelnora.m2circle.ui.conv.MemberSelectActivity3;
import no.pelnora.util.StringCodec;

@RunWith(RobolectricTestRunner.class)
public class FindFriendsTest {

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void theMemberScreenOffersTheThreeWaysToFindFriends() throws Exception {
        ConversationActivity2Test.Talk talk = new ConversationActivity2Test.Talk(Provider.organization);
        try {
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            MemberSelectActivity3.open(caller, talk.app);
            MemberSelectActivity3 members = open(MemberSelectActivity3.class, shadowOf(caller).getNextStartedActivity());
            shadowOf(members).clickMenuItem(R.id.action_find_m2contact);
            Intent find = shadowOf(members).getNextStartedActivity();
            Class<?>[] screens = {LocalFriendsActivity.class, SearchByPhoneNumberActivity.class, GlobalFriendsActivity.class};
            for (int i = 0; i < screens.length; i++) {
                FindFriendActivity options = open(FindFriendActivity.class, find);
                ListView list = (ListView) options.findViewById(R.id.listview);
                assertEquals(3, list.getAdapter().getCount());
                list.performItemClick(null, i, i);
                Intent next = shadowOf(options).getNextStartedActivity();
                assertEquals(screens[i].getName(), next.getComponent().getClassName());
                assertEquals(talk.app.getPeerRegistry().getId(), next.getStringExtra("SELECTED_CIRCLE"));
                assertTrue(options.isFinishing());
            }
        } finally {
            talk.stop();
        }
    }

    @Test
    public void aPhoneNumberIsFoundAndItsTapOpensTheConversationOrAnUnknownOneIsInvited() throws Exception {
        final ConversationActivity2Test.Talk talk = new ConversationActivity2Test.Talk(Provider.organization);
        try {
            talk.directory.addAccount("4791234567", StringCodec.encode("x"));
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            SearchByPhoneNumberActivity.startSearchByPhoneNumber(caller, talk.app);
            final SearchByPhoneNumberActivity screen = open(SearchByPhoneNumberActivity.class, shadowOf(caller).getNextStartedActivity());
            Spinner codes = (Spinner) screen.findViewById(R.id.spinner_countrycode);
            for (int i = 0; i < codes.getCount(); i++) {
                if (((String) codes.getItemAtPosition(i)).startsWith("47,")) codes.setSelection(i);
            }
            EditText phone = (EditText) screen.findViewById(R.id.txtPhone);
            phone.setText("123");
            screen.findViewById(R.id.btnSearch).performClick();
            assertEquals("Phone number is invalid.", ShadowToast.getTextOfLatestToast());

            phone.setText("91234567");
            screen.findViewById(R.id.btnSearch).performClick();
            assertTrue(Start.idleUntil(() -> screen.searchController.adapter.getCount() == 1, 20000));
            ((ListView) screen.findViewById(R.id.listview)).performItemClick(null, 0, 0);
            assertTrue(talk.app.getContactManager().containsEntry("4791234567"));
            assertNotNull(talk.app.findConversation("4791234567"));

            // a number nobody has: the screen offers an SMS invitation
            phone.setText("99999999");
            screen.findViewById(R.id.btnSearch).performClick();
            assertTrue(Start.idleUntil(() -> screen.findViewById(R.id.notfound).getVisibility() == View.VISIBLE, 20000));
            screen.findViewById(R.id.btnInvite).performClick();
            assertTrue(Start.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 20000));
            Intent sms = shadowOf(screen).getNextStartedActivity();
            assertEquals("smsto:4799999999", sms.getDataString());
            assertTrue(sms.getStringExtra("sms_body").contains("invitation"));
        } finally {
            talk.stop();
        }
    }

    /** The phone's contacts, as the contacts provider answers them. */
    public static class ContactsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            if (path.startsWith("/data/phones")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                c.addRow(new Object[]{args[0].equals("1") ? "91234567" : "+4790000000"});
                return c;
            } else if (path.startsWith("/data/emails")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE});
                if (args[0].equals("2")) c.addRow(new Object[]{"bob@example.org", "1"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            c.addRow(new Object[]{"1", "Kari", "1"});
            c.addRow(new Object[]{"2", "Bob", "0"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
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

    @Test
    public void thePhonesContactsAreMatchedAgainstTheDirectory() throws Exception {
        ConversationActivity2Test.Talk talk = new ConversationActivity2Test.Talk(Provider.organization);
        try {
            for (String id : new String[]{"4791234567", "bob@example.org", "4790000001"}) {
                talk.directory.addAccount(id, StringCodec.encode("x"));
            }
            shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("no");
            Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            LocalFriendsActivity.startLocalFriendsRegisterMode(caller, talk.app, true);
            final LocalFriendsActivity local = open(LocalFriendsActivity.class, shadowOf(caller).getNextStartedActivity());
            local.findViewById(R.id.btnFindFriends).performClick();
            assertTrue(Start.idleUntil(() -> shadowOf(local).peekNextStartedActivity() != null, 10000));
            Intent list = shadowOf(local).getNextStartedActivity();
            assertEquals(M2ContactListActivity.class.getName(), list.getComponent().getClassName());
            final M2ContactListActivity found = open(M2ContactListActivity.class, list);
            assertTrue(Start.idleUntil(() -> !found.searchController.isLoading(), 20000));
            assertEquals(2, found.searchController.adapter.getCount());
            assertTrue(!found.progressDialog.isShowing());
            // while registering, Next goes on to the global search, still registering
            found.findViewById(R.id.btnNext).performClick();
            Intent global = shadowOf(found).getNextStartedActivity();
            assertEquals(GlobalFriendsActivity.class.getName(), global.getComponent().getClassName());
            assertTrue(global.getBooleanExtra("REGISTER_MODE", false));
            assertTrue(found.isFinishing());
        } finally {
            talk.stop();
        }
    }

    @Test
    public void globalSearchLoadsTheNextPageAtTheEndOfTheList() throws Exception {
        ConversationActivity2Test.Talk talk = new ConversationActivity2Test.Talk(Provider.organization);
        try {
            for (int i = 1; i <= 13; i++) {
                talk.directory.addAccount(String.format("user%02d", i), StringCodec.encode("x"));
            }
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            GlobalFriendsActivity.startGlobalFriendsWithQuery(caller, talk.app, "user");
            final GlobalFriendsActivity global = open(GlobalFriendsActivity.class, shadowOf(caller).getNextStartedActivity());
            assertTrue(Start.idleUntil(() -> global.searchController.adapter.getCount() == 10, 20000));
            // scrolled to the end of the first page, the next one follows
            final ListView list = (ListView) global.findViewById(R.id.listview);
            for (int i = 0; i < 20 && list.getLastVisiblePosition() < 10; i++) {
                list.scrollListBy(list.getHeight() / 2);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(Start.idleUntil(() -> global.searchController.adapter.getCount() == 13, 20000));
            for (int i = 0; i < 13; i++) {
                assertEquals(String.format("user%02d", i + 1), ((Contact) global.searchController.adapter.getItem(i)).getJid());
            }
            // a short page is the last one
            assertFalse(Start.idleUntil(() -> global.searchController.adapter.getCount() > 13, 2000));
        } finally {
            talk.stop();
        }
    }
}
