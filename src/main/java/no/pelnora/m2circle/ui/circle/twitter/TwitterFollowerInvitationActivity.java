/*
 * Lets the user pick Twitter followers of a circle and invite them. onCreate resolves the circle
 * from the SELECTED_CIRCLE extra and sets up the pull-to-refresh list with a load-more footer plus
 * refresh, scroll and item listeners. It then starts FollowerLoadTask2 to fill the list. Search
 * text goes through SearchDelayWatcher; filterMembers narrows allMembers to filteredMembers using
 * a MemberIndexImpl search, and loadSearchResults runs SearchTask on the circle's executor. The
 * invite button collects the adapter's selected members and opens showInviteDialog, which sends
 * through InviteSendListener.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.pelnora.keystore.Contact;
import no.pelnora.m2.netspace.NetspaceManager;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.directory.MemberIndexImpl;
import no.pelnora.m2.social.ResultCallback;
import no.pelnora.m2.social.TwitterConnector;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.adapters.MemberAdapter2;
import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.ui.BaseActivity;
import no.pelnora.m2circle.ui.ClearableEditText;
import no.pelnora.m2circle.ui.circle.CircleInformationActivity;
import no.pelnora.m2circle.ui.profile.ProfileActivity;
import no.pelnora.m2circle.ui.views.PullToRefreshListView;

@SuppressLint("InflateParams")
public class TwitterFollowerInvitationActivity extends BaseActivity {

    EditText searchInput;

    PullToRefreshListView pullToRefreshListView;
    long currentPosition = -1;
    int pageSize = 200;

    boolean loading = false;
    boolean searching = false;
    boolean endReached = false;
    boolean refreshPending = false;
    /**
     * Result of the latest filter. Each filterMembers call that changes the query replaces this
     * list with a new one instead of changing the old one.
     */
    List filteredMembers = new ArrayList();
    /**
     * All loaded members, keyed by the ids the search index returns. filterMembers keeps only ids
     * that are present here.
     */
    Map allMembers = new HashMap();
    NetspaceService circle;
    /**
     * Normalized, trimmed form of the last query, used to skip running the same search again.
     */
    String lastQuery = "";
    MemberAdapter2 memberAdapter;
    MemberIndexImpl contactSearcher;
    Thread searchThread;
    int searchDelay = 1000;
    FollowerLoadTask2 membersLoader;
    View loadMoreFooter;

    /**
     * Builds and shows the invite dialog. The message box is prefilled from the INVITE_MESSAGE
     * preference stored for the circle's peer id. The counter shows 140 minus the connector's
     * statusLength of the text, shown as 0 when negative; for example, a statusLength of 150 gives
     * 0 characters left. Cancel goes to InviteCancelListener, and Invite goes to
     * InviteSendListener with the edit box, circle, activity, recipients and callback.
     */
    public static void showInviteDialog(Activity activity, NetspaceService circle, List recipients, ResultCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflateView = activity.getLayoutInflater().inflate(R.layout.twitter_invite, null);
        EditText editMsg = (EditText) inflateView.findViewById(R.id.ed_msg);
        String savedMessage = AppContext.getInstance().getPreference(circle.getPeerId(), "INVITE_MESSAGE");
        if (savedMessage != null) {
            editMsg.setText(savedMessage);
        }
        TextView remainingCharCount = (TextView) inflateView.findViewById(R.id.ed_char_cnt);

        // CharCounterWatcher updates the counter as the user types. The next two lines set the
        // counter's first value for the prefilled text.
        editMsg.addTextChangedListener(new CharCounterWatcher(circle, editMsg, remainingCharCount));
        // The cast requires the circle's sync manager to be a TwitterConnector.
        int remainingLength = 140 - ((TwitterConnector) circle.getSyncManager()).statusLength(editMsg.getText().toString());
        remainingCharCount.setText((remainingLength < 0 ? "0" : String.valueOf(remainingLength)) + " characters left");

        builder.setTitle("Please enter message to invite");
        builder.setView(inflateView);
        builder.setNegativeButton("Cancel", new InviteCancelListener(callback));
        builder.setPositiveButton("Invite", new InviteSendListener(editMsg, circle, activity, recipients, callback));
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * An empty query resets the filter to all members in map order. A non-empty query that differs
     * from lastQuery is normalized and run against the search index. A repeat of lastQuery leaves
     * filteredMembers unchanged. The query must not be null.
     */
    void filterMembers(String query2) {
        if (query2.length() == 0) {
            lastQuery = query2;
            filteredMembers = new ArrayList(allMembers.values());
        } else if (!lastQuery.equals(query2)) {
            // Splits on runs of whitespace, commas or semicolons; for example, a, b;c gives a, b
            // and c, joined as a b c with a trailing space.
            String[] splitted = query2.split("[\\s,;\\n\\t]+");
            query2 = "";
            // A single token is searched both with and without the country code prefix. With
            // country code CC, the query 555 becomes CC555|555 followed by a space.
            if(splitted.length == 1){
                String numbersOnlyQuery = splitted[0];
                String getCountryCode = NetspaceManager.getCountryCode();
                query2 = getCountryCode + numbersOnlyQuery + "|" + numbersOnlyQuery + " ";
            } else {
                for (String val : splitted) {
                    query2 += val + " ";
                }
            }
            lastQuery = query2.trim();

            Map matches = new HashMap();
            filteredMembers = new ArrayList();
            // Matches keep the order in which the index returns them. Ids the index finds that are
            // not in allMembers are skipped.
            Iterator contactIds = contactSearcher.search(query2).iterator();

            while (contactIds.hasNext()) {
                String key = (String) contactIds.next();
                if (allMembers.containsKey(key)) {
                    matches.put(key, (byte) 0);
                    filteredMembers.add((Contact) allMembers.get(key));
                }
            }
        }
    }

    private void openCircleInfo() {
        CircleInformationActivity.startWithCircle(this, circle);
    }

    /**
     * Runs SearchTask with this activity on the circle's executor.
     */
    void loadSearchResults() {
        circle.getExecutor().execute(new SearchTask(this));
    }

    /**
     * Each call creates a new FollowerLoadTask2, because an AsyncTask instance can be executed
     * only once.
     */
    protected void refreshMembers() {
        new FollowerLoadTask2(this).execute(new Uri[0]);
    }

    /**
     * Collects the adapter's selected members into a list and a comma-joined name string. The
     * dialog opens only when that name string is non-empty, and InvitationResultListener receives
     * the outcome.
     */
    protected void inviteSelectedMembers() {
        List selected = new ArrayList();
        String names = "";
        String peerIds = "";
        for (Contact item : (Collection<Contact>) memberAdapter.selectedMembers.values()) {
            selected.add(item);
            names += names.length() == 0 ? "" : ", ";
            names += item.getDisplayName();
            peerIds += peerIds.length() == 0 ? "" : ";";
            peerIds += item.getJid();
        }
        if (!names.equals("")) {
            showInviteDialog(this, circle, selected, new InvitationResultListener(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Invite followers to join");
        setContentView(R.layout.activities_twitter_followers_select);

        Bundle extras = this.getIntent().getExtras();
        // Without extras, circle stays null for everything set up below.
        if (extras != null) {

            String selectedCircleId = extras.getString("SELECTED_CIRCLE");
            circle = ChatManager.getInstance().getNetspace(selectedCircleId);
        }

        LinearLayout btnInvite = (LinearLayout) findViewById(R.id.btnInvite);
        btnInvite.setOnClickListener(new InviteButtonClickListener(this));

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated without a parent so it can be attached to the list as a footer
        // view.
        loadMoreFooter = inflater.inflate(R.layout.loadmore, null, false);

        pullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.pull_to_refresh_listview);
        pullToRefreshListView.setTextFilterEnabled(true);
        // The footer is added before setAdapter, which older ListView versions require for footers
        // to work.
        pullToRefreshListView.addFooterView(loadMoreFooter);
        pullToRefreshListView.setOnRefreshListener(new RefreshListener(this));

        pullToRefreshListView.setOnScrollListener(new EndlessScrollListener(this));

        pullToRefreshListView.setOnItemClickListener(new ItemClickHandler(this));

        // filterMembers runs its queries against this index.
        contactSearcher = new MemberIndexImpl();

        memberAdapter = new MemberAdapter2(this, circle, new ArrayList(), true, false);
        pullToRefreshListView.setAdapter(memberAdapter);

        membersLoader = new FollowerLoadTask2(this);
        refreshMembers();

        ClearableEditText userIdWrapper = (ClearableEditText) this.findViewById(R.id.txtSearch);
        searchInput = userIdWrapper.getTextView();
        userIdWrapper.setHint("Search follower");
        // Search text changes go to SearchDelayWatcher, which is given this activity.
        searchInput.addTextChangedListener(new SearchDelayWatcher(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();

        if (id == R.id.action_circle_info) {
            openCircleInfo();
        } else if (id == R.id.action_view_profile) {
            ProfileActivity.openProfile(this, circle);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
