/*
 * Lets the user choose circle members in one of three modes chosen by the start helpers: browsing,
 * adding members to an existing conversation, or sharing contacts. Share mode clears the
 * conversation flag. In browse mode the screen shows the circle's conversations until search text
 * is typed, and then the member list; the other two modes show only the member list. onCreate
 * resolves the circle, registers this activity as listener on the circle's status sink, chooses
 * which buttons are visible, and builds both lists through setupLists. Most session callbacks lead
 * to refreshAll, and member searches run locally or through MemberLoadTask.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Contact;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.m2.core.call.Conversation;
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

@SuppressLint("InflateParams")
public class TwitterMemberSelectActivity2 extends BaseActivity implements CallCallbacks {
    /**
     * Makes setupLists build the lists and adapters only once.
     */
    boolean initialized = false;

    int page = 1;
    /**
     * Set when a server lookup starts; while it is true, searchMembers starts no further server
     * lookup.
     */
    boolean loadingMembers = false;
    boolean pendingSearch = false;
    boolean refreshing = false;
    /**
     * True only when opened with a conversation id that resolves to a conversation; onCreate
     * forces it to false in share mode.
     */
    boolean hasConversation = false;
    boolean shareMode = false;
    long lastUpdate = 0;

    Thread searchThread;

    ListView conversationsList;
    ListView membersList;
    ConversationAdapter conversationsAdapter;
    MemberAdapter2 membersAdapter;

    Conversation selectedConversation;
    View loadMoreFooter;

    TextView searchText;

    /**
     * Opens the screen for adding members to conv, passing the circle id and conversation id. The
     * result comes back to the caller with requestCode.
     */
    public static void openWithConversation(Activity activity, Conversation conv, int requestCode) {

        Intent intent = new Intent(activity,
                TwitterMemberSelectActivity2.class);
        intent.putExtra("SELECTED_CIRCLE", conv.getService().getPeerRegistry().getId());
        intent.putExtra("CURRENT_CONVERSATION", conv.getConversationId());

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Browse mode: no conversation extra is passed and no result is expected.
     */
    public static void openWithCircle(Activity activity, NetspaceService netspace) {

        Intent intent = new Intent(activity,
                TwitterMemberSelectActivity2.class);
        intent.putExtra("SELECTED_CIRCLE", netspace.getPeerRegistry().getId());
        activity.startActivity(intent);
    }

    /**
     * Passes the same extras as openWithConversation plus SHARE_MODE, which makes onCreate clear
     * hasConversation.
     */
    public static void openForShare(Activity activity, Conversation conv, int requestCode) {
        Intent intent = new Intent(activity, TwitterMemberSelectActivity2.class);
        intent.putExtra("SELECTED_CIRCLE", conv.getService().getPeerRegistry().getId());
        intent.putExtra("CURRENT_CONVERSATION", conv.getConversationId());
        intent.putExtra("SHARE_MODE", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Offers two choices for a contact that is not in the contact manager.
     * InviteMemberClickListener and AddMemberClickListener handle the two buttons, and the message
     * names the contact's getGroup value.
     */
    private void askToInvite(Contact contact2) {
        createChoiceDialog(
                "Invite to join",
                "This user is not existing in your contact list. Would you like to send invitation to "
                        + contact2.getGroup() + "?",
                new InviteMemberClickListener(this, contact2),
                new AddMemberClickListener(this, contact2)).show();
    }

    private void openCircleInfo() {
        CircleInformationActivity.startWithCircle(this, circle);
    }

    @Override
    public void onSessionEvent(String peer) {
    }

    /**
     * Most session events only post a full refresh to the UI thread through refreshAll. The
     * handlers with empty bodies ignore their event.
     */
    @Override
    public void onSessionStart(Conversation conversation) {
        this.refreshAll();
    }

    @Override
    public void onSessionUpdate(Conversation conversation, String peer) {
    }

    @Override
    public void onSessionProgress(Conversation conversation, String peer, int progress) {
        this.refreshAll();
    }

    /**
     * Media events post MemberRefreshRunnable instead of a full refresh.
     */
    @Override
    public void onSessionMedia(Conversation conversation, CacheItem item) {
        this.runOnUiThread(new MemberRefreshRunnable(this));
    }

    @Override
    public void onSessionDetail(Conversation conversation, Certificate cert, CacheItem item,
                                String p) {
    }

    @Override
    public void onSessionCircle(NetspaceService netspace) {
        this.refreshAll();
    }

    @Override
    public void onSessionMember(Contact contact) {
        this.refreshAll();
    }

    @Override
    public void onSessionMessage(Certificate message) {
        this.refreshAll();
    }

    @Override
    public void onSessionIdle() {
    }

    /**
     * Tapping your own entry does nothing. A contact missing from the contact manager brings up
     * the invite prompt, and a known contact is called directly.
     */
    protected void onMemberClicked(int pos) {
        Contact contact = (Contact) this.membersAdapter.getItem(pos);
        if (!contact.getJid().equals(circle.getPeerId())) {
            if (!circle.getContactManager().containsEntry(contact.getJid())) {
                this.askToInvite(contact);
            } else {
                circle.callUser(contact);
            }
        }
    }

    @Override
    public void onSessionNotice(String message) {
    }

    @Override
    public void onSessionLeave(NetspaceService netspace) {
        this.refreshAll();
    }

    @Override
    public void onSessionStop(Conversation conversation) {
    }

    @Override
    public void onSessionPause(Conversation conversation, String peer) {
        this.refreshAll();
    }

    @Override
    public void onSessionMute(Conversation conversation, CacheItem item) {
        // Mute events post MemberSelectRunnable with the affected conversation to the UI thread.
        this.runOnUiThread(new MemberSelectRunnable(this, conversation));
    }

    /**
     * Searches only when a circle exists and either conversation or share mode is on or the
     * trimmed search text is non-empty, so browse mode with empty text runs no search. A local
     * search reports to MemberListCallback. A server lookup starts MemberLoadTask with the
     * untrimmed text, unless a lookup is already loading.
     */
    void searchMembers(boolean serverLookup) {
        if (circle != null) {
            if (hasConversation || shareMode || searchText.getText().toString().trim().length() != 0) {
                if (!serverLookup) {
                    circle.getContactManager().searchLocalAsync(searchText.getText().toString().trim(),
                            new MemberListCallback(this));
                } else if (!loadingMembers) {
                    loadingMembers = true;
                    new MemberLoadTask(this, searchText.getText().toString()).execute(new Uri[0]);
                }
            }
        }
    }

    @Override
    public void onSessionReset() {
    }

    @Override
    public void onSessionClose(Conversation conversation) {
    }

    @Override
    public void onSessionRename(Conversation conversation, String peer) {
    }

    @Override
    public void onSessionClear() {
    }

    @Override
    public void onSessionDrop(Conversation conversation) {
        this.refreshAll();
    }

    @Override
    public void onSessionRetry(Conversation conversation, String peer) {
        this.refreshAll();
    }

    /**
     * A conversation opens only when isRunning() returns true; otherwise the user is asked to
     * wait.
     */
    protected void openConversation(Conversation conv) {
        if (conv != null) {
            // A null conversation is ignored. Otherwise connectIfReady is called before each
            // running check, and a service that is not running yet only produces the wait message.
            conv.getService().connectIfReady();
            if (conv.getService().isRunning()) {
                ConversationActivity2.startConversation(this, conv);
            } else {
                showMessage("Service is starting. Please wait a moment");
            }
        }
    }

    @Override
    public void onSessionHold(Conversation conversation, String peer) {
        this.refreshAll();
    }

    protected void onConversationSelected(Conversation c) {
        // Before setupLists has run, the adapter is null and the conversation is not added.
        if (conversationsAdapter != null) {
            conversationsAdapter.addConversation(c);
        }
    }

    @Override
    public void onSessionResume(Conversation conversation, String peer) {
        this.refreshAll();
    }

    @Override
    public void onSessionTransfer(Conversation conversation, String peer) {
        this.refreshAll();
    }

    @Override
    public void onSessionEnd() {
    }

    /**
     * Builds both lists once, and only after circle is set. The conversation adapter is filled
     * from getVisibleConversations(false). The member adapter starts empty; its first flag is true
     * in conversation or share mode, and its second flag is the opposite.
     */
    protected void setupLists() {
        boolean needInit = circle != null && !this.initialized;
        if (needInit) {

            conversationsList = (ListView) this.findViewById(R.id.listview_conversations);

            this.conversationsAdapter = new ConversationAdapter(this, this.circle,
                    circle.getVisibleConversations(false));
            this.conversationsList.setAdapter(this.conversationsAdapter);
            this.conversationsList.setOnItemClickListener(new MemberItemClickListener2(this));
            this.conversationsAdapter.notifyDataSetChanged();
            this.conversationsList.invalidate();

            membersList = (ListView) this.findViewById(R.id.listview_members);
            membersAdapter = new MemberAdapter2(this, this.circle, new ArrayList(),
                    hasConversation || shareMode,
                    !hasConversation && !shareMode);

            // Adding the footer before setAdapter and removing it right away makes ListView wrap
            // the adapter for footer support, so the load-more footer can be added again later on
            // older platform versions.
            membersList.addFooterView(loadMoreFooter);
            membersList.setAdapter(membersAdapter);
            membersList.removeFooterView(loadMoreFooter);
            membersList.setOnScrollListener(new MemberScrollListener(this));
            membersList.setOnItemClickListener(new MemberSelectItemClickListener(this));

            // The first search is local. In browse mode with empty text, searchMembers returns
            // without searching.
            this.searchMembers(false);
            this.initialized = true;
        }
    }

    /**
     * Shows the conversation list when no search text is entered and the member list otherwise.
     */
    public void updateVisibility() {
        if (conversationsList != null) {
            // In conversation or share mode the conversation list is always hidden and the member
            // list always shown, whatever the search text.
            if (!this.hasConversation && !this.shareMode) {
                conversationsList.setVisibility(searchText.getText().toString().trim().length() > 0
                        ? View.GONE : View.VISIBLE);
            } else {
                conversationsList.setVisibility(View.GONE);
            }
        }
        if (membersList != null) {
            if (!this.hasConversation && !this.shareMode) {
                membersList.setVisibility(searchText.getText().toString().trim().length() > 0
                        ? View.VISIBLE : View.GONE);
            } else {
                membersList.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void refreshAll() {
        // Posts MemberSearchRunnable with runOnUiThread, so session callbacks coming from other
        // threads can call this.
        this.runOnUiThread(new MemberSearchRunnable(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activities_twitter_memberselect2);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            String circleId = extras.getString("SELECTED_CIRCLE");
            circle = ChatManager.getInstance().getNetspace(circleId);
            // Registers this activity, which implements CallCallbacks, as the listener of the
            // circle's status sink. The cast requires that sink to be a ChatBridge.
            ChatBridge mm = (ChatBridge) this.circle.getStatusSink();
            mm.setListener(this);

            getSupportActionBar().setTitle(circle.getCircleName());
            // The photo bytes are decoded into the action bar icon only when they are present and
            // non-empty.
            if (circle.getPeerRegistry().getPhoto() != null
                    && circle.getPeerRegistry().getPhoto().length > 0) {
                Bitmap bmp = BitmapFactory.decodeByteArray(circle.getPeerRegistry().getPhoto(),
                        0, circle.getPeerRegistry().getPhoto().length);
                BitmapDrawable d = new BitmapDrawable(getResources(), bmp);
                getSupportActionBar().setIcon(d);
            }

            String convId = extras.getString("CURRENT_CONVERSATION");
            if (convId != null) {
                selectedConversation = circle.getConversation(convId);
            }
            // Share mode overrides the conversation flag, so share mode and conversation mode are
            // never on together.
            hasConversation = selectedConversation != null;
            shareMode = extras.getBoolean("SHARE_MODE", false);
            if (shareMode) {
                hasConversation = false;
            }
        }

        LinearLayout btnSearch = (LinearLayout) this.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new LoadMoreClickListener(this));

        Button inviteToConvButton = (Button) this.findViewById(R.id.btnInviteToConv);
        inviteToConvButton.setOnClickListener(new AddMembersClickListener(this));

        Button shareContactOnly = (Button) this.findViewById(R.id.btnShareContact);
        shareContactOnly.setOnClickListener(new ShareContactsClickListener(this));

        // Browse mode shows only the search button; conversation mode shows the
        // add-to-conversation button, and share mode shows the share button.
        if (!hasConversation && !shareMode) {
            inviteToConvButton.setVisibility(View.GONE);
            shareContactOnly.setVisibility(View.GONE);
            btnSearch.setVisibility(View.VISIBLE);
        } else {
            inviteToConvButton.setVisibility(hasConversation ? View.VISIBLE : View.GONE);
            shareContactOnly.setVisibility(shareMode ? View.VISIBLE : View.GONE);
            btnSearch.setVisibility(View.GONE);
        }

        ClearableEditText userIdWrapper = (ClearableEditText) this.findViewById(R.id.txtRemoteUserId);
        searchText = userIdWrapper.getTextView();
        userIdWrapper.setHint("Search user");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadMoreFooter = inflater.inflate(R.layout.loadmore, null, false);

        // setupLists runs after loadMoreFooter and searchText are assigned, because it adds the
        // footer and its search reads the text.
        this.setupLists();

        searchText.addTextChangedListener(new SearchTextWatcher(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (!hasConversation && !shareMode) {
            getMenuInflater().inflate(R.menu.menu_memberlist, menu);
            menu.findItem(R.id.action_find_m2contact).setVisible(false);
            menu.findItem(R.id.action_invite_circle).setVisible(false);
            menu.findItem(R.id.action_log).setVisible(ChatSettings.offlineMode);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();

        if (id == R.id.action_circle_info) {
            openCircleInfo();
        } else if (id == R.id.action_view_profile) {
            ProfileActivity.openProfile(this, circle);
        } else if (id == R.id.action_log) {
            LogActivity.startForCircle(this, circle.getPeerRegistry().getId());
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies list visibility for the current search text, then posts a refresh.
        updateVisibility();
        this.refreshAll();
    }
}
