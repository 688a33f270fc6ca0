/*
 * Screen for matching the phone's own contacts. onCreate reads the circle and the register mode
 * from the extras and hands the circle id to the fetch button's listener. getContactList flattens
 * every contact's phone numbers and email addresses into one string separated by '|'; each phone
 * number appears twice, once as stored and once normalised with a country code.
 */
package no.pelnora.m2circle.ui.search;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.ui.BaseActivity;

public class LocalFriendsActivity extends BaseActivity {

    boolean registerMode = false;

    public static void startLocalFriends(Activity from, NetspaceService circle)
    {
        Intent intLocalContacts = new Intent(from, LocalFriendsActivity.class);
        intLocalContacts.putExtra("SELECTED_CIRCLE", circle.getPeerRegistry().getCircleId());
        from.startActivity(intLocalContacts);
    }

    public static void startLocalFriendsRegisterMode(Activity from, NetspaceService circle, boolean registerMode)
    {
        Intent intLocalContacts = new Intent(from, LocalFriendsActivity.class);
        intLocalContacts.putExtra("SELECTED_CIRCLE", circle.getPeerRegistry().getCircleId());
        intLocalContacts.putExtra("REGISTER_MODE", registerMode);
        from.startActivity(intLocalContacts);
    }

    protected boolean isExitAllowed() {
        return true;
    }

    /**
     * Reads the contacts provider on the calling thread, running one phone query and one email
     * query per contact, so its cost grows with the address book.
     */
    public String getContactList() {
        StringBuffer sb = new StringBuffer();
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        
        // With no contacts the buffer stays empty, and the method returns an empty string.
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME ));

                // HAS_PHONE_NUMBER is read as a string and parsed; contacts with 0 skip the phone
                // query but still get the email query.
                if (Integer.parseInt(cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?",
                            new String[]{id}, null);
                    while (pCur.moveToNext()) {
                        String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        sb.append("|" + phoneNo);
                        // Strips only the leading zero: indexOf is 0 only when the number starts
                        // with it, and replaceFirst then removes that same character.
                        if (phoneNo.indexOf("0") == 0)
                            phoneNo = phoneNo.replaceFirst("0", "");

                        // With a country code string of 47, the number 0412 345 adds |0412 345 and
                        // then |47412 345, while +4412 adds |+4412 and then |4412, because every
                        // '+' is removed. A number that already starts with the code is not
                        // prefixed again.
                        if (phoneNo.startsWith("+")) {
                            sb.append("|" + phoneNo.replace("+", ""));
                        } else {
                            String countryCode = AppContext.getInstance().getCountryCode(false);
                            if (!phoneNo.startsWith(countryCode))
                                phoneNo = countryCode + phoneNo;
                            sb.append("|" + phoneNo);
                        }

                    }
                    pCur.close();
                }
                Cursor emailCur = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id}, null);
                while (emailCur.moveToNext()) {
                    String email = emailCur.getString(
                            emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    String emailType = emailCur.getString(
                            emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                    // Each address is added once as stored, with no normalising.
                    sb.append("|" + email);
                }
				emailCur.close();
            }
        } 
        cur.close();
        
        // Every entry was written with a leading '|', so dropping the first one leaves entries
        // separated by single bars; the bar is escaped because replaceFirst takes a regex.
        String pasteString = sb.toString().replaceFirst("\\|", "");

        Log.i("FETCH contact list", "length " + pasteString.length());
        return pasteString;
    }



    public void onBackPressed()
    {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_find_local_friends);

        Bundle data = this.getIntent().getExtras();

        if (data != null) {
            String chatId = data.getString("SELECTED_CIRCLE");
            // getBoolean yields false when REGISTER_MODE is missing.
            registerMode = data.getBoolean("REGISTER_MODE");

            circle = ChatManager.getInstance().getNetspace(data.getString("SELECTED_CIRCLE"));
            ((TextView)findViewById(R.id.txtCancel)).setOnClickListener(new LocalFriendsBackClick(this));
            ((Button)findViewById(R.id.btnFindFriends)).setOnClickListener(new FetchLocalContactsClick(this, chatId));
        }
    }


}
