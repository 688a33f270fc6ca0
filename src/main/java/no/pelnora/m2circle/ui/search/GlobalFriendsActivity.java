/*
 * Screen for searching users across the circle. It is opened through one of three static starters
 * that pass the circle id, and onCreate wires a clearable text field to a SearchResultsController
 * that fills the list. A search for the initial query runs as soon as the screen is built, and two
 * buttons lead to the local contact and phone number searches.
 */
package no.pelnora.m2circle.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.ui.BaseActivity;
import no.pelnora.m2circle.ui.ClearableEditText;

public class GlobalFriendsActivity extends BaseActivity {

    EditText queryField;

    SearchResultsController searchController;

    /**
     * Each starter puts the circle id under SELECTED_CIRCLE, which onCreate uses to look the
     * circle up in ChatManager.
     */
    public static void startGlobalFriends(Activity from, NetspaceService circle)
    {
        Intent intFriends = new Intent(from, GlobalFriendsActivity.class);
        intFriends.putExtra("SELECTED_CIRCLE", circle.getPeerRegistry().getCircleId());
        from.startActivity(intFriends);
    }

    /**
     * onCreate places initQuery in the search field and searches for it straight away.
     */
    public static void startGlobalFriendsWithQuery(Activity from, NetspaceService circle, String initQuery)
    {
        Intent intFriends = new Intent(from, GlobalFriendsActivity.class);
        intFriends.putExtra("SELECTED_CIRCLE", circle.getPeerRegistry().getCircleId());
        intFriends.putExtra("INIT_QUERY", initQuery);
        from.startActivity(intFriends);
    }

    public static void startGlobalFriendsRegisterMode(Activity from, NetspaceService circle, boolean registerMode)
    {
        Intent intFriends = new Intent(from, GlobalFriendsActivity.class);
        intFriends.putExtra("SELECTED_CIRCLE", circle.getPeerRegistry().getCircleId());
        intFriends.putExtra("REGISTER_MODE", registerMode);
        from.startActivity(intFriends);
    }

    protected boolean isExitAllowed() {
        return true;
    }

    /**
     * Back closes this screen, even while a search is loading.
     */
    public void onBackPressed()
    {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the extras check, so the screen shows even when no extras came.
        setContentView(R.layout.activities_find_global_friends);

        Bundle data = this.getIntent().getExtras();

        if (data != null) {
            String chatId = data.getString("SELECTED_CIRCLE");
            // A missing INIT_QUERY becomes an empty string.
            String initQuery = data.getString("INIT_QUERY", "");

            circle = ChatManager.getInstance().getNetspace(chatId);

            ListView lvGlobalFriends = (ListView) findViewById(R.id.listview);

            ClearableEditText txtClearText = ((ClearableEditText)findViewById(R.id.txtRemoteUserId));
            this.queryField = txtClearText.getTextView();
            txtClearText.setHint("Search user");

            this.queryField.setText(initQuery);

            this.searchController = new SearchResultsController(this, circle, lvGlobalFriends, new GlobalSearchCallback(this));

            ((LinearLayout) findViewById(R.id.btnSearch)).setOnClickListener(new GlobalSearchButtonClick(this));
            // The controller starts with no query, so this first call always starts a remote
            // search, even for an empty string.
            searchController.search(queryField.getText().toString().trim());
            
            ((TextView) findViewById(R.id.btnSearchContactlist)).setOnClickListener(new OpenLocalFriendsClick(this));
            ((TextView) findViewById(R.id.btnSearchPhone)).setOnClickListener(new OpenPhoneSearchClick(this));

        }
    }


}
