/*
 * Lists directory matches for an initial query in the chosen circle and shows a progress dialog as
 * the search starts. Results go through a SearchResultsController whose listener is a
 * ContactListCallback built in the constructor, so it exists before onCreate. In register mode a
 * Next button is shown with an OpenGlobalFriendsClick listener.
 */
package no.pelnora.m2circle.ui.search;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import no.pelnora.m2.core.directory.SearchListener;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.ui.BaseActivity;

public class M2ContactListActivity extends BaseActivity {
    ProgressDialog progressDialog;
    SearchListener searchListener;

    ListView listView;

    SearchResultsController searchController;
    boolean registerMode = false;

    public M2ContactListActivity() {
        searchListener = new ContactListCallback(this);
    }

    protected boolean isExitAllowed() {
        return true;
    }

    /**
     * While a search is loading, back does not leave the screen; instead it re-shows the progress
     * dialog if that dialog was dismissed.
     */
    public void onBackPressed()
    {
        if (!searchController.isLoading())
            this.finish();
        else {
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_displayfriends);
        Bundle data = this.getIntent().getExtras();

        if (data != null) {
            String chatId = data.getString("SELECTED_CIRCLE");
            String initQuery = data.getString("INIT_QUERY", "");
            registerMode = data.getBoolean("REGISTER_MODE", false);

            circle = ChatManager.getInstance().getNetspace(chatId);
            listView = (ListView) findViewById(R.id.listview_members);

            Button btnNext = (Button)findViewById(R.id.btnNext);

            if (registerMode) {
                btnNext.setVisibility(View.VISIBLE);
                btnNext.setOnClickListener(new OpenGlobalFriendsClick(this));
            } else {
                btnNext.setVisibility(View.GONE);
            }

            // The last two arguments make the dialog indeterminate and cancelable, so the user can
            // dismiss it while the search goes on.
            this.progressDialog = ProgressDialog.show(this, "", "Service is looking up...", true, true);
            this.searchController = new SearchResultsController(this, circle, listView, searchListener);
            // The query is trimmed; a missing INIT_QUERY searches for an empty string.
            this.searchController.search(initQuery.trim());
        }

    }


}
