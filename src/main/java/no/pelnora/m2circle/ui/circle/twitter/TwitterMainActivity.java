/*
 * Main screen for a social-network account: it shows the account's conversations and swaps them
 * for a member search list while the search field holds text. onCreate wires up the views and
 * listeners. onResume builds the adapters once an account exists, then either refreshes or starts
 * authorization. Service callbacks lead to refreshUi, which posts UiRefreshTask to the UI thread.
 * Search text goes to an async local contact search, and scrolling the results can page further
 * through FollowerLoadTask, guarded by searchInProgress.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Contact;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.adapters.ConversationAdapter;
import no.pelnora.m2circle.adapters.MemberAdapter2;
import no.pelnora.m2circle.core.MessageCallbacks;
import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.core.chatlibs.ChatSettings;
import no.pelnora.m2circle.ui.BaseMainActivity;
import no.pelnora.m2circle.ui.ClearableEditText;
import no.pelnora.m2circle.ui.LogActivity;
import no.pelnora.m2circle.ui.circle.CircleSelectionActivity;
import no.pelnora.m2circle.ui.profile.ProfileActivity;

/**
 * Implements MessageCallbacks so the service it registers with in onServiceReady can deliver
 * member, message and sync events.
 */
@SuppressLint("InflateParams")
public class TwitterMainActivity extends BaseMainActivity implements MessageCallbacks {
   /**
    * Set at the end of setupListViews so later resumes do not build the adapters and listeners a
    * second time.
    */
   private boolean initialized = false;


   @Override
   public void onCircleJoined(final NetspaceService circle) {
   }

   /**
    * refreshUi goes through runOnUiThread, so these callbacks can be invoked from a background
    * thread.
    */
   @Override
   public void onMemberUpdated(final Contact contact) {
      refreshUi();
   }

   private ListView conversationList;

   @Override
   public void onMessageEvent(final Certificate certificate) {
      refreshUi();
   }


   /**
    * Returns early when there is no account or the trimmed text is blank. Otherwise, loadMore
    * false starts an async local search of the account's contacts with results going to
    * FollowerListCallback, and loadMore true starts a FollowerLoadTask for more results.
    */
   void searchUsers(boolean loadMore) {
      if ((currentAccount() == null) || (searchField.getText().toString().trim().length() == 0)) {
         return;
      }
      if (!loadMore) {
         currentAccount().getContactManager().searchLocalAsync(this.searchField.getText().toString().trim(),
            new FollowerListCallback(this));
      } else {
         if (searchInProgress) {
            return;
         }
         // The flag is set before the task starts, so repeated scroll events during a load return
         // at the check above instead of starting a parallel task.
         searchInProgress = true;
         FollowerLoadTask loadTask = new FollowerLoadTask(this, searchField.getText().toString());
         loadTask.execute(new Uri[0]);
      }
   }

   @Override
   public void onCircleSynced(final NetspaceService service) {
      // Sync events are passed to a RefreshRunnable on the UI thread.
      runOnUiThread(new RefreshRunnable(this));

   }

   @Override
   protected void showConversation(Conversation conv) {
      if (conversationAdapter != null) {
         conversationAdapter.addConversation(conv);
      }
   }

   @Override
   protected void onServiceReady() {

      // Registers this activity for service callbacks; from here on, the member, message and sync
      // methods above can be invoked.
      service.getService().registerListener(this);
      // The primary intent reopens this activity in a new task with TOBACKGROUND false; the
      // secondary one is flagged RESTART. Both are stored in AppContext for use elsewhere.
      Intent i = new Intent(AppContext.getInstance(), TwitterMainActivity.class);
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      i.putExtra("TOBACKGROUND", false);
      AppContext.getInstance().setIntent(i);
      Intent secondaryIntent = new Intent(AppContext.getInstance(), TwitterMainActivity.class);
      secondaryIntent.putExtra("RESTART", true);
      AppContext.getInstance().setSecondaryIntent(secondaryIntent);
   }

   @Override
   protected void refreshCircles() {
   }


   @Override
   protected void refreshUi() {
      runOnUiThread(new UiRefreshTask(this));
   }

   @Override
   protected void refreshCircleData() {


      // Builds a custom action bar title whose status icon reflects the account state.
      LayoutInflater mInflater = (LayoutInflater)getLayoutInflater();
      View customView = mInflater.inflate(R.layout.twitter_mainpage_title_layout, null);
      // The action bar is changed only when the chat manager has started and an account exists;
      // otherwise it keeps its previous look.
      if (ChatManager.getInstance().isStarted() && currentAccount() != null) {
         ImageView imagestatus = (ImageView)customView.findViewById(R.id.circlestatus);
         // The three states are checked in order: running shows active, starting shows waiting,
         // and anything else shows inactive.
         if (currentAccount().isRunning()) {
            imagestatus.setBackgroundResource(R.drawable.active);
         } else if (currentAccount().isStarting()) {
            imagestatus.setBackgroundResource(R.drawable.waitingtobeactive);
         } else {
            imagestatus.setBackgroundResource(R.drawable.inactive);
         }
         getSupportActionBar().setCustomView(customView);
         getSupportActionBar().setDisplayHomeAsUpEnabled(false);
         getSupportActionBar().setDisplayShowTitleEnabled(true);
         getSupportActionBar().setDisplayShowCustomEnabled(true);
         getSupportActionBar().setDisplayShowHomeEnabled(false);
      }
   }


   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Request 2002 is the authorization screen launched from startCircleSetup; an OK result
      // carrying EXIT quits the app, and every result still reaches super.
      if (resultCode == Activity.RESULT_OK && requestCode != 9999 && requestCode == 2002
         && data.hasExtra("EXIT")) {
         exitApp(false);
      }

      super.onActivityResult(requestCode, resultCode, data);
   }

   ListView         memberList;
   TextView         searchField;
   /**
    * Holds the pending SearchPollTask thread; null means no search is waiting, and
    * SearchTextWatcher2 starts one only then.
    */
   Thread           searchThread;
   /**
    * Stays null until setupListViews runs, which is why SearchTextWatcher2 checks it before
    * clearing.
    */
   MemberAdapter2   searchAdapter;
   ConversationAdapter conversationAdapter;

   /**
    * Inflated in setupListViews; it is attached to memberList only while more results can be paged
    * in.
    */
   View         loadMoreView;
   String       logTag                  = TwitterMainActivity.class.getName();
   int pageNumber = 1;
   boolean searchInProgress = false;
   boolean hasMoreResults = false;
   boolean placeholderShown = false;
   boolean pendingRestart = false;
   MenuItem logMenuItem = null;


   /**
    * A tap on the user's own entry does nothing. A member missing from the contact list gets the
    * invite dialog, and a known member is called directly.
    */
   void onMemberClicked(int position) {
      Contact contact = (Contact)searchAdapter.getItem(position);
      if (!contact.getJid().equals(currentAccount().getPeerId())) {
         if (!currentAccount().getContactManager().containsEntry(contact.getJid())) {
            showInviteDialog(contact);
         } else {
            currentAccount().callUser(contact);
         }
      }
   }

   /**
    * Offers the two choices for an unknown contact, each handled by its own listener bound to the
    * same contact.
    */
   private void showInviteDialog(final Contact contact) {
      AlertDialog confirmInviteDialog = createChoiceDialog("Invite to join",
         "This user is not existing in your contact list. Would " + "you like to send invitation to " +
            contact.getGroup() + "?", new InviteFollowerClickListener(this, contact),
         new FollowerAddClickListener(this, contact));
      confirmInviteDialog.show();

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      try {

         // The action bar shows the app name with an up arrow until refreshCircleData replaces it
         // with the custom status title.
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         getSupportActionBar().setTitle(R.string.app_name);

         setContentView(R.layout.activities_main_twitter);
         conversationList = (ListView)findViewById(R.id.listview_conversations);
         memberList = (ListView)findViewById(R.id.listview_members);
         // ClearableEditText wraps the real text view. The hint is set on the wrapper, but the
         // watcher and searchField use the inner view, which every search method reads.
         ClearableEditText searchField1 = (ClearableEditText)findViewById(R.id.txtRemoteUserId);
         searchField = searchField1.getTextView();
         searchField1.setHint("Search user");
         searchField.addTextChangedListener(new SearchTextWatcher2(this));
         LinearLayout searchbtn = (LinearLayout)findViewById(R.id.btnSearch);

         searchbtn.setOnClickListener(new SearchClickListener(this));

         // Called last, once all views and listeners exist.
         startApp();
      } catch (Exception ex) {
         // Any setup failure is logged and shown as a message rather than ending the activity.
         Log.e(logTag, "start ", ex);
         showMessage("Can not open application due to error " + ex.getMessage());
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.twitter_frontpage_menu, menu);
      // Kept so onResume can update it later; the log entry is visible only in offline mode.
      logMenuItem = menu.findItem(R.id.action_log);
      logMenuItem.setVisible(ChatSettings.offlineMode);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {

      boolean ret = true;
      int id = item.getItemId();

      //noinspection SimplifiableIfStatement
      if (id == R.id.action_settings) {
         openSettings();
      } else if (id == R.id.quit_circle) {
         // Quitting the circle needs confirmation, because ResetClickListener's action means
         // authorizing again on the next start.
         AlertDialog exitDialog = createConfirmDialog("Quit", "You will need to authorize again on the next start" +
            " up. Do you want to continue?", new ResetClickListener(this));
         exitDialog.show();
      } else if (id == R.id.action_exit) {
         exitApp(false);
      } else if (id == R.id.action_log) {
         // The log is opened only when an account exists, because the account's registry id
         // selects which log to show.
         if (currentAccount() != null) {
            LogActivity.startForCircle(this, currentAccount().getPeerRegistry().getId());
         }
      } else if (id == R.id.action_profile) {
         ProfileActivity.openProfile(this, circle);
      } else {
         // Ids not handled here go to the base activity, and its return value is passed on.
         ret = super.onOptionsItemSelected(item);
      }

      return ret;
   }

   @Override
   protected void onResume() {
      super.onResume();
      try {

         // setupListViews runs first so the lists and adapters exist, then visibility is applied,
         // then startCircleSetup either refreshes or sends the user to authorize. logMenuItem is
         // null until the menu has been created.
         setupListViews();
         updateSearchVisibility();
         startCircleSetup();
         if (logMenuItem != null) {
            logMenuItem.setVisible(ChatSettings.offlineMode);
         }
      } catch (Exception ex) {
         Log.e(logTag, "resume ", ex);
         showMessage("Can not open application due to error " + ex.getMessage());
      }
   }

   NetspaceService currentAccount() {
      // Lazily picks the first netspace ChatManager holds, in the iteration order of its map, and
      // caches it in circle. Returns null while no netspace exists, and callers check for that.
      if ((circle == null) && (ChatManager.getInstance().getNetspaces().size() > 0)) {
         circle = (NetspaceService)ChatManager.getInstance().getNetspaces().values().iterator().next();
      }
      return circle;
   }


   @SuppressLint("InflateParams")
   protected void setupListViews() {
      NetspaceService currentAccount = currentAccount();
      // Without an account nothing can be built yet, so a later resume tries again; once
      // initialized is set, the method does nothing.
      if ((currentAccount == null) || this.initialized) {
         return;
      }


      conversationAdapter = new ConversationAdapter(this, (NetspaceService)circle,
         ((NetspaceService)circle).getVisibleConversations(false));
      conversationList.setAdapter(conversationAdapter);
      conversationList.setOnItemClickListener(new MemberItemClickListener(this));

      conversationAdapter.notifyDataSetChanged();
      conversationList.invalidate();
      // Only the load-more footer is inflated here; the conversation and member lists come from
      // the layout.
      LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      loadMoreView = inflater.inflate(R.layout.loadmore, null, false);
      searchAdapter = new MemberAdapter2(this, currentAccount, new ArrayList<Contact>(), false, true);
      // Adding the footer before setAdapter makes the list wrap the adapter for footer support, so
      // later addFooterView calls also work on older Android versions. It is removed at once until
      // results need paging.
      memberList.addFooterView(loadMoreView);
      memberList.setAdapter(searchAdapter);
      memberList.removeFooterView(loadMoreView);
      memberList.setOnScrollListener(new LoadMoreScrollListener(this));
      memberList.setOnItemClickListener(new FooterAwareItemClickListener(this));

      // The first search runs only if the field already holds text, such as after the activity is
      // recreated.
      searchUsers(false);

      // Set only after every listener is attached, so a failure above lets the next resume retry.
      this.initialized = true;
   }


   public void updateSearchVisibility() {
      // Exactly one list is visible: any non-blank text shows members, and otherwise conversations
      // are shown. For example, "  " trims to empty and shows conversations.
      if (conversationList != null) {
         conversationList
            .setVisibility(searchField.getText().toString().trim().length() > 0 ? View.GONE : View.VISIBLE);
      }
      if (memberList != null) {
         memberList.setVisibility(searchField.getText().toString().trim().length() > 0 ? View.VISIBLE :
            View.GONE);
      }
   }


   private void startCircleSetup() {
      if (currentAccount() != null) {
         // A running or starting account only needs its display refreshed; any other state means
         // it must be authorized first.
         if (currentAccount().isRunning() || currentAccount().isStarting()) {
            refreshCircleData();
            refreshUi();
         } else {
            //not authorized
            if (currentAccount().getPeerRegistry().getCredentials() != null) {
               // With stored credentials the user picks or confirms the circle again; both paths
               // use request code 2002, which onActivityResult checks.
               Intent authorizeIntent = new Intent(this, CircleSelectionActivity.class);
               authorizeIntent.putExtra("SELECTED_CIRCLE", currentAccount().getPeerRegistry().getId());
               startActivityForResult(authorizeIntent, 2002);
            } else {
               Intent authorizeIntent = new Intent(this, OAuthAccessTokenActivity.class);
               // NO_HISTORY keeps the OAuth screen off the back stack once the user leaves it.
               authorizeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                  Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND);

               authorizeIntent.putExtra("SELECTED_CIRCLE",
                  currentAccount().getPeerRegistry().getId());
               startActivityForResult(authorizeIntent, 2002);
            }

         }
      }
   }

}
