/*
 * Shows a circle's conversations and members, based on a circle id and optionally a current
 * conversation or share mode taken from the intent extras. In plain mode it lists conversations
 * until the user types, then lists member search results, and tapping a member calls them. In
 * conversation or share mode it shows only a selectable member list and returns the chosen ids.
 * Session callbacks from the circle's chat bridge go through refreshUi, which posts a UI-thread
 * refresh. The listeners and runnables in this package read and write its package-private fields
 * directly.
 */
package no.pelnora.m2circle.ui.circle.whydah;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Contact;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.adapters.ConversationAdapter;
import no.pelnora.m2circle.adapters.MemberAdapter2;
import no.pelnora.m2circle.core.CallCallbacks;
import no.pelnora.m2circle.core.chatlibs.ChatBridge;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.core.chatlibs.ChatSettings;
import no.pelnora.m2circle.ui.BaseActivity;
import no.pelnora.m2circle.ui.ClearableEditText;
import no.pelnora.m2circle.ui.LogActivity;
import no.pelnora.m2circle.ui.circle.CircleInformationActivity;
import no.pelnora.m2circle.ui.conv.ConversationActivity2;
import no.pelnora.m2circle.ui.profile.ProfileActivity;

/**
 * Activity for selecting members of a circle.
 */
@SuppressLint("InflateParams")
public class WhydahMemberSelectActivity extends BaseActivity implements CallCallbacks {

    /**
     * Set once setupLists has built the adapters, so that later calls return early.
     */
    boolean initialized = false;

    /**
     * True while a SearchTask is running; SearchClickListener and searchMembers check it so that a
     * second task is not started.
     */
    boolean searching = false;
    /**
     * Set by the search button and cleared by each keystroke; SearchTask shows its results only if
     * this is still set.
     */
    boolean searchRequested = false;
    boolean groupLoaded = false;

    /**
     * True when the intent names a current conversation that the circle returns; members then
     * become selectable for adding.
     */
    boolean inConversation = false;
    /**
     * Share mode from the intent; when set it forces inConversation to false, so at most one of
     * the two is true.
     */
    boolean shareMode = false;

    TextView searchField;
    /**
     * Debounce thread started by SearchTextWatcher; it is non-null while a delayed local search is
     * pending.
     */
    Thread searchThread;
    long lastSearchTime = 0;


    // Members
    ConversationAdapter conversationAdapter;
    MemberAdapter2 memberAdapter;

    ListView memberList;
    ListView conversationList;
    /**
     * Footer row shown in the member list while a background search runs; MemberItemClickListener
     * ignores taps on it.
     */
    View loadMoreView;

	/**
	 * Conversation named by the CURRENT_CONVERSATION extra; it stays null when that extra is
	 * absent.
	 */
	Conversation currentConversation;

    /**
     * Most session callbacks only call refreshUi, which posts to the UI thread, so they may arrive
     * on any thread. Stop, idle, hold, close, reset, end, clear, notice, update, event and detail
     * are ignored.
     */
    @Override
    public void onSessionStart(final Conversation conv) {
    	refreshUi();
    }

    @Override
    public void onSessionStop(final Conversation conv) {
    }

    @Override
    public void onSessionIdle() {
    }

    @Override
    public void onSessionDrop(final Conversation conv) {
    	refreshUi();
    }

    @Override
    public void onSessionTransfer(final Conversation conv, final String dest) {
    	refreshUi();
    }

    @Override
    public void onSessionHold(final Conversation conv, final String dest) {
    }

    @Override
    public void onSessionResume(final Conversation conv, final String dest) {
    	refreshUi();
    }

    @Override
    public void onSessionPause(final Conversation conv, final String dest) {
    	refreshUi();
    }

    @Override
    public void onSessionRetry(final Conversation conv, final String dest) {
    	refreshUi();
    }

    @Override
    public void onSessionClose(final Conversation conv) {
    }

    @Override
    public void onSessionRename(final Conversation conv, final String dest) {
    	refreshUi();
    }

    @Override
    public void onSessionReset() {
    }

    @Override
    public void onSessionEnd() {
    }

    @Override
    public void onSessionClear() {
    }

    @Override
    public void onSessionNotice(final String notice) {

    }

    @Override
    public void onSessionUpdate(final Conversation conv, final String detail) {

    }

    @Override
    public void onSessionEvent(final String data) {

    }

    /**
     * A mute event adds the conversation to the conversation adapter on the UI thread instead of
     * doing a full refresh.
     */
    @Override
    public void onSessionMute(final Conversation conv, final CacheItem node) {
        final ParticipantLoadRunnable r = new ParticipantLoadRunnable(this, conv);
        runOnUiThread(r);
    }

    /**
     * Media events post a runnable that calls refreshUi, which in turn posts the actual refresh.
     */
    @Override
    public void onSessionMedia(final Conversation conv, final CacheItem node) {
        final ActivityRefreshRunnable r = new ActivityRefreshRunnable(this);
        runOnUiThread(r);
    }

    @Override
    public void onSessionProgress(final Conversation conv, final String msg, final int level) {
    	refreshUi();
    }

    @Override
    public void onSessionDetail(final Conversation conv, final Certificate from, final CacheItem node, final String summary) {
    }

    @Override
    public void onSessionCircle(final NetspaceService circle) {
    	refreshUi();
    }

    @Override
    public void onSessionMember(final Contact contact) {
    	refreshUi();
    }

    @Override
    public void onSessionMessage(final Certificate message) {
    	refreshUi();
    }

    @Override
    public void onSessionLeave(NetspaceService circle) {
    	refreshUi();
    }

    /**
     * Open circle info activity
     */
    private void openCircleInfo() {
        CircleInformationActivity.startWithCircle(this, circle);
    }

    /**
     * Open user for direct communication.
     *
     * @param position Index of user in member list.
     */
	protected void selectMember(final int position) {
        final Contact contact = (Contact) memberAdapter.getItem(position);

        // A member whose jid matches the circle's own peer id is the local user, so no call is
        // placed and a message is shown instead.
        if (!contact.getJid().equals(circle.getPeerId())) {
            circle.callUser(contact);
        }
        // Calling yourself is not possible
        else {
            showMessage("You cant talk to yourself.");
        }
    }


    /**
     * Open conversation chat.
     */
    protected void openConversation(Conversation conv) {

        if (conv != null) {

            // The service is asked to connect before its running state is checked; if it is not
            // running, the chat screen is not opened and the user is told to wait.
            conv.getService().connectIfReady();

            if (conv.getService().isRunning() == true) {
                ConversationActivity2.startConversation(this, conv);
            } else {
                showMessage("Service is starting. Please wait a moment");
            }
        }
    }

    /**
     * Update given conversation adapter.
     */
    protected void updateConversationAdapter(Conversation conv) {
        // Does nothing before setupLists has created the adapter.
        if (conversationAdapter != null) {
            conversationAdapter.addConversation(conv);
        }
    }

    /**
     * Search for members, either through the contact manager or,
     * when useTask is set, with a background task.
     */
    void searchMembers(boolean useTask) {
        // Without a circle there is nothing to search.
        if (circle == null) return;

        // Without a conversation or share mode, an empty search does nothing
        if (!inConversation && !shareMode && searchField.getText().toString().trim().length() == 0) return;

        // When useTask is false, this starts an asynchronous local search on the trimmed text,
        // with results delivered through ContactsResultCallback. When useTask is true, it starts a
        // SearchTask on the untrimmed text, unless one is already running.
        if (useTask == false) {
            if (!useTask) {
                circle.getContactManager().searchLocalAsync(
                        searchField.getText().toString().trim(),
                        new ContactsResultCallback(this));
            }
        } else {
            if (!searching) {
                // Set before execute so that a second click during the search is refused;
                // SearchTask resets it when it finishes.
                searching = true;
                new SearchTask(this, searchField.getText().toString()).execute();
            }
        }
    }

    /**
     * Setup listviews and adapters.
     */
    protected void setupLists() {
        // Returning early keeps repeated calls, or a call without a circle, from replacing the
        // adapters.
        if (circle == null || initialized) return;

        // Set adapter for conversations
        conversationList = (ListView) findViewById(R.id.listview_conversations);
        conversationAdapter = new ConversationAdapter(
                this,
                circle,
                circle.getVisibleConversations(false));

        conversationList.setAdapter(conversationAdapter);
        conversationList.setOnItemClickListener(new ConversationItemClickListener(this));

        conversationAdapter.notifyDataSetChanged();
        conversationList.invalidate();

        // Members list
        memberList = (ListView) findViewById(R.id.listview_members);
        // Selection is enabled in conversation or share mode; the last flag is the opposite, true
        // only in plain mode.
        memberAdapter = new MemberAdapter2(this, circle, new ArrayList<Contact>(), inConversation || shareMode, !inConversation && !shareMode);

        // On older Android versions a ListView only accepts footers later if one was present when
        // the adapter was set. The footer is therefore added and removed around setAdapter, so
        // that SearchClickListener can add it again during a search.
        memberList.addFooterView(loadMoreView);
        memberList.setAdapter(memberAdapter);
        memberList.removeFooterView(loadMoreView);
        memberList.setOnItemClickListener(new MemberItemClickListener(this));

        // Load members initially
        this.searchMembers(false);

        initialized = true;
    }

    /**
     * Update lists visibility.
     */
    public void updateListVisibility() {
        // The conversation list shows only in plain mode with an empty search field. The member
        // list is its complement: it shows when text is typed, and always in conversation or share
        // mode.
        if (conversationList != null) {
            if (inConversation || shareMode) {
                conversationList.setVisibility(View.GONE);
            } else {
                int visibility = (searchField.getText().toString().trim().length() > 0 ? View.GONE : View.VISIBLE);
                conversationList.setVisibility(visibility);
            }
        }

        if (memberList != null) {
            // Always show list in conversation or share mode
            if (inConversation || shareMode) {
                memberList.setVisibility(View.VISIBLE);
            }
            // Otherwise show list only while searching
            else {
                memberList.setVisibility(searchField.getText().toString().trim().length() > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Update conversations on UI thread.
     */
    protected void refreshUi() {
        // Posting lets callers on any thread request a refresh, since changes to views must run on
        // the UI thread.
        runOnUiThread(new RefreshUiRunnable(this));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set layout
        setContentView(R.layout.activities_whydah_memberselect);

        // Process extra activity extras
        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            final String circleId = extras.getString("SELECTED_CIRCLE");
            // The circle is looked up by id in the chat manager. This activity becomes the
            // listener of the circle's chat bridge, so that the session callbacks above reach it.
            this.circle = ChatManager.getInstance().getNetspace(circleId);
            ((ChatBridge)this.circle.getStatusSink()).setListener(this);

            // Show circle name and avatar if available
            getSupportActionBar().setTitle(circle.getCircleName());

            // The avatar is decoded only when photo bytes are present; a null or empty array is
            // skipped.
            if(circle.getPeerRegistry().getPhoto() != null && circle.getPeerRegistry().getPhoto().length > 0) {
            	final Bitmap custommap = BitmapFactory.decodeByteArray(circle.getPeerRegistry().getPhoto(), 0, circle.getPeerRegistry().getPhoto().length);
                final BitmapDrawable drawable = new BitmapDrawable(getResources(), custommap);
                getSupportActionBar().setIcon(drawable);
            }

            // Current conversation ID
            final String currentCid = extras.getString("CURRENT_CONVERSATION");

            // currentConversation stays null when the extra is absent, which leaves inConversation
            // false.
            if(currentCid != null) {
                this.currentConversation =  circle.getConversation(currentCid);
            }

            // Enable conversation selection in this activity
            inConversation = currentConversation != null;
            shareMode = extras.getBoolean("SHARE_MODE", false);

            // Unset incoversation again if we are share mode
            if(shareMode == true) inConversation = false;
        }

        LinearLayout layout_search = (LinearLayout)findViewById(R.id.btnSearch);
        layout_search.setOnClickListener(new SearchClickListener(this));

        Button btnAddParticipants = (Button) findViewById(R.id.btnInviteToConv);
        btnAddParticipants.setOnClickListener(new AddParticipantsClickListener(this));

        Button btnShareContacts = (Button) findViewById(R.id.btnShareContact);
        btnShareContacts.setOnClickListener(new ShareContactsClickListener(this));

        // In conversation mode only the add button shows, and in share mode only the share button.
        // The search button shows only in plain mode.
        if (inConversation || shareMode) {
            btnAddParticipants.setVisibility(inConversation ? View.VISIBLE : View.GONE);
            btnShareContacts.setVisibility(shareMode ? View.VISIBLE : View.GONE);
            layout_search.setVisibility(View.GONE);
        } else {
            btnAddParticipants.setVisibility(View.GONE);
            btnShareContacts.setVisibility(View.GONE);
            layout_search.setVisibility(View.VISIBLE);
        }

        // Set proper searching box
        final ClearableEditText searchBox = (ClearableEditText) findViewById(R.id.txtRemoteUserId);
        // The inner text view is kept so that search code can read its text and attach the text
        // watcher.
        searchField = searchBox.getTextView();
        searchBox.setHint("Search user");

        final LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated before setupLists, because that method adds and removes this footer.
        loadMoreView = li.inflate(R.layout.loadmore, null, false);

        // The lists are built before the text watcher is attached, so typing starts only after the
        // adapters exist.
        setupLists();

        // Search while typing
        searchField.addTextChangedListener(new SearchTextWatcher(this));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // in conversation or share mode? do not add the options menu!
        if (!inConversation && !shareMode) {
            final MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_memberlist, menu);

            // hide options that we do not support
            menu.findItem(R.id.action_find_m2contact).setVisible(false);
            menu.findItem(R.id.action_invite_circle).setVisible(false);
            // The log entry is visible only when ChatSettings.offlineMode is set.
            menu.findItem(R.id.action_log).setVisible(ChatSettings.offlineMode);
        }
        // Returns true even in conversation or share mode, where nothing was inflated.
        return (true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem option) {
        final int id = option.getItemId();

        // Unhandled ids, including the home-up arrow enabled in onCreate, fall through to the base
        // class.
        if (id == R.id.action_circle_info) {
            openCircleInfo();
        } else if(id == R.id.action_view_profile) {
            ProfileActivity.openProfile(this, circle);
        } else if (id == R.id.action_log){
        	LogActivity.startForCircle(this, circle.getPeerRegistry().getId());
        } else {
            return (super.onOptionsItemSelected(option));
        }
        return (true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Visibility and conversations are refreshed on each return to the screen, since the
        // search text or sessions may have changed in the meantime.
        updateListVisibility();
        refreshUi();
    }
}
