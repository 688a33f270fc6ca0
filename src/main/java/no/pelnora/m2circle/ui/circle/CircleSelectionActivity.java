/*
 * Shows the screen for one circle chosen by the "SELECTED_CIRCLE" extra, builds a form object that
 * drives sign-in for that circle's provider, and keeps the action bar and buttons in step with the
 * circle's session state. onCreate resolves the circle through ChatManager, registers this
 * activity as listener on the circle's ChatBridge status sink, and creates the form. Session
 * callbacks then arrive from that sink; most are ignored, while a few schedule
 * UpdateButtonsRunnable, UpdateEnabledRunnable or RefreshCircleRunnable on the UI thread. The
 * options menu routes to other screens, and onActivityResult feeds a returned identity back into
 * the form.
 */
package no.pelnora.m2circle.ui.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Contact;
import no.pelnora.keystore.Credentials;
import no.pelnora.keystore.Provider;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.CallCallbacks;
import no.pelnora.m2circle.core.chatlibs.ChatBridge;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.core.chatlibs.ChatSettings;
import no.pelnora.m2circle.ui.BaseActivity;
import no.pelnora.m2circle.ui.CertificateActivity;
import no.pelnora.m2circle.ui.HelpActivity;
import no.pelnora.m2circle.ui.LogActivity;
import no.pelnora.m2circle.ui.Refreshable;
import no.pelnora.m2circle.ui.conv.MemberSelectActivity3;
import no.pelnora.m2circle.ui.preferences.PreferencesActivity;
import no.pelnora.m2circle.ui.profile.RegisterAdditionalInfoActivity;

public class CircleSelectionActivity extends BaseActivity implements
		CallCallbacks, Refreshable {

	/**
	 * Exposes the inherited circle field so the forms and runnables built with this activity can
	 * reach the service.
	 */
	public NetspaceService getCircle() {
		return this.circle;
	}

	/**
	 * Parent view the form builds its widgets into; it is looked up in onCreate before any form is
	 * created.
	 */
	LinearLayout containerLayout;
	Map circleMap = new HashMap();
	/**
	 * Form chosen in onCreate from the circle's provider; it stays null when no provider or
	 * register-method branch matches, which is why onDestroy checks it.
	 */
	AbstractCircleView actionHandler = null;
	/**
	 * Kept so its enabled state can change after the menu is built; it stays null until
	 * onCreateOptionsMenu runs, and the twitter menu never sets it.
	 */
	MenuItem viewInfoMenuItem;
	/**
	 * Member id from the "MEMBER_ID" extra; when present, openMemberSelect calls that member
	 * directly instead of opening the picker.
	 */
	String memberId = null;
	
	/**
	 * Posts the state to the UI thread through UpdateEnabledRunnable, so the session callbacks can
	 * call this from any thread.
	 */
	private void updateCircle(NetspaceService state) {
		this.runOnUiThread(new UpdateEnabledRunnable(this, state));
	}

	protected boolean isExitAllowed() {
		return true;
	}

	@Override
	public void onSessionStart(Conversation conversation) {
	}

	/**
	 * The command text is not inspected; any event just refreshes the buttons.
	 */
	@Override
	public void onSessionEvent(String command) {
		this.refreshView();
	}

	@Override
	public void onSessionNotice(String message) {
	}

	@Override
	public void onSessionUpdate(Conversation conversation, String detail) {
	}

	/**
	 * A reset is logged and, like events and idle, leads to a button refresh.
	 */
	@Override
	public void onSessionReset() {
		this.logInfo("on circle onConnected");
		this.refreshView();
	}

	@Override
	public void onSessionResume(Conversation conversation, String state) {
	}

	@Override
	public void onSessionHold(Conversation conversation, String participant) {
	}

	@Override
	public void onSessionTransfer(Conversation conversation, String participant) {
	}

	@Override
	public void onSessionPause(Conversation conversation, String status) {
	}

	@Override
	public void onSessionDetail(Conversation conversation, Certificate cert,
			CacheItem media, String text) {
	}

	@Override
	public void onSessionProgress(Conversation conversation, String progress,
			int duration) {
	}

	@Override
	public void onSessionMedia(Conversation conversation, CacheItem media) {
	}

	@Override
	public void onSessionMute(Conversation conversation, CacheItem media) {
	}

	@Override
	public void onSessionIdle() {
		this.refreshView();
	}

	/**
	 * Unlike the other refreshing callbacks, the end of a session posts RefreshCircleRunnable
	 * instead of going through refreshView.
	 */
	@Override
	public void onSessionEnd() {
		this.runOnUiThread(new RefreshCircleRunnable(this));
	}

	@Override
	public void onSessionDrop(Conversation conversation) {
	}

	@Override
	public void onSessionStop(Conversation conversation) {
	}

	/**
	 * Both leave and circle callbacks pass the new service state to updateCircle; only leave also
	 * logs it.
	 */
	@Override
	public void onSessionLeave(NetspaceService state) {
		this.logInfo("on circle stopped");
		this.updateCircle(state);
	}

	@Override
	public void onSessionClose(Conversation conversation) {
	}

	@Override
	public void onSessionClear() {
	}

	@Override
	public void onSessionRename(Conversation conversation, String newName) {
	}

	@Override
	public void onSessionRetry(Conversation conversation, String message) {
	}

	@Override
	public void onSessionCircle(NetspaceService state) {
		this.updateCircle(state);
	}

	/**
	 * Refreshable entry point; it does the same as refreshView, so it may be called from any
	 * thread.
	 */
	@Override
	public void refresh() {
	
		this.refreshView();
	}

	@Override
	public void onSessionMember(Contact contact) {
	}

	@Override
	public void onSessionMessage(Certificate text) {
	}

	public void openCertificate() {
		CertificateActivity.startForCircle(this, this.circle);
	}

	

	/**
	 * With a member id from the intent, the contact is first added to the circle's contact manager
	 * and then called; without one, the member picker opens.
	 */
	public void openMemberSelect() {
		if (memberId != null) {
			Contact member = new Contact(memberId);
			circle.getContactManager().addEntry(member);
			circle.callUser(member);
		} else {
			MemberSelectActivity3.open(this, this.circle);
		}
	}

	/**
	 * A result is handled only when it is for request 2000, is RESULT_OK and carries data. The
	 * credentials are bound to the form, and when they carry a non-empty password the form is
	 * submitted at once with false; a null or empty password leaves the form filled for manual
	 * entry. Any exception here is printed and swallowed, and the superclass still receives every
	 * result.
	 */
	@Override
	public void onActivityResult(int request, int result, Intent data) {
		// request 2000 returns the identity chosen for this circle
		if (request == 2000
				&& result == Activity.RESULT_OK && data != null) {
			try {
				Credentials credentials = new Credentials(
						data.getByteArrayExtra("CURRENT_IDENTITY"));
				this.actionHandler.bindCircleData(credentials);
				if (credentials.getPassword() != null
						&& credentials.getPassword().length > 0) {
					this.actionHandler.submit(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.onActivityResult(request, result, data);
	}

	/**
	 * Without extras nothing is set up. The action bar title and icon come from the circle name
	 * and the registry photo, and a failure while decoding the photo is printed and skipped so the
	 * rest of setup still runs.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activities_selectcircle);
		containerLayout = (LinearLayout) this.findViewById(R.id.circleview);
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			this.circle = ChatManager
					.getInstance()
					.getNetspace(b.getString("SELECTED_CIRCLE"));
			int provider = b.getInt("REGISTER_METHOD");
			this.memberId = b.getString("MEMBER_ID");
			if (this.circle == null)
				this.finish();
			try {
				this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				this.getSupportActionBar().setTitle(circle.getCircleName());
				Bitmap bm = BitmapFactory.decodeByteArray(circle
						.getPeerRegistry().getPhoto(), 0, circle
						.getPeerRegistry().getPhoto().length);
				BitmapDrawable bd = new BitmapDrawable(this.getResources(), bm);
				this.getSupportActionBar().setIcon(bd);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The activity registers as status listener before the first refresh, so later session
			// callbacks reach it.
			if (circle != null) {
				((ChatBridge) circle.getStatusSink()).setListener(this);
				// The provider decides the form: organization circles go by the register method,
				// manual circles always get IdentityForm, and any other provider gets none.
				if (circle.getPeerRegistry().getProvider() == Provider.organization) {

					// REGISTER_METHOD reads as 0 when absent. A value of 2 builds EmailPhoneForm
					// with true and 4 builds it with false; any other value, such as the default
					// 0, leaves actionHandler null.
					if (provider == 2)
						actionHandler = new EmailPhoneForm(containerLayout,
								this, this.getCircle(), this, true);
					else if (provider == 4)
						actionHandler = new EmailPhoneForm(containerLayout,
								this, this.getCircle(), this, false);

				} else if (circle.getPeerRegistry().getProvider() == Provider.manual) {
					actionHandler = new IdentityForm(containerLayout, this,
							this.circle, this);
				}
				// Applies the buttons and the circle's current state once during creation.
				this.refreshView();
				this.updateCircle(circle);

			} else {
				this.finish();
			}
		}

	}

	/**
	 * Twitter circles get their own menu, which has no view-info item. For other circles, view
	 * info is enabled only while the circle is neither connected to the server nor running. In
	 * both menus the log item is visible only when ChatSettings.offlineMode is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (this.circle.getPeerRegistry().getProvider() != Provider.twitter) {
			// Inflate the menu; this adds items to the action bar if it is
			// present.
			this.getMenuInflater().inflate(R.menu.menu_circle, menu);
			viewInfoMenuItem = (MenuItem) menu
					.findItem(R.id.action_viewinfo);
			viewInfoMenuItem.setEnabled(!this.getCircle()
					.isServerConnected() && !this.getCircle().isRunning());

			MenuItem item = (MenuItem) menu.findItem(R.id.action_log);

			item.setVisible(ChatSettings.offlineMode);
		} else {
			this.getMenuInflater().inflate(R.menu.menu_twittercircle, menu);

			MenuItem item = (MenuItem) menu.findItem(R.id.action_log);

			item.setVisible(ChatSettings.offlineMode);
		}

		return true;
	}

	/**
	 * Back cannot dismiss this dialog; the circle is removed only through RemoveCircleListener
	 * when Yes is pressed.
	 */
	private void confirmRemoveCircle() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to remove this circle?")
				.setCancelable(false)
				.setPositiveButton("Yes", new RemoveCircleListener(this))
				.setNegativeButton("No", new CircleSelectDismissListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Runs ReloadCircleRunnable on a new background thread instead of on the UI thread.
	 */
	private void logoutCircle() {
		Thread th = new Thread(new ReloadCircleRunnable(this));
		th.start();
	}

	private void openCircleInfo() {
		CircleInformationActivity.startWithCircle(this, this.circle);
	}

	private void showHelp() {
		Intent help = new Intent(this, HelpActivity.class);
		help.putExtra("HELP_DATA", getString(R.string.help_circle));
		help.putExtra("IS_URL", false);
		startActivity(help);
	}

	private void openSettings() {
		startActivity(new Intent(this, PreferencesActivity.class));
	}

	private void inviteToCircle() {

	}

	/**
	 * Every refresh path funnels here; posting UpdateButtonsRunnable lets callers on any thread
	 * update the buttons.
	 */
	final void refreshView() {
		this.runOnUiThread(new UpdateButtonsRunnable(this));
	}

	/**
	 * Each handled id returns true; any other id, including home/up, falls through to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_circle_info) {
			this.openCircleInfo();
			return true;
		} else if (id == R.id.action_view_profile) {
			RegisterAdditionalInfoActivity.launch(this, this.circle);
			return true;
		} else if (id == R.id.action_invite_circle) {
			this.inviteToCircle();
			return true;
		} else if (id == R.id.action_help) {
			this.showHelp();
			return true;
		} else if (id == R.id.action_settings) {
			this.openSettings();
			return true;
		} else if (id == R.id.action_viewinfo) {
			this.openCertificate();
			return true;
		} else if (id == R.id.action_removecircle) {
			this.confirmRemoveCircle();
			return true;
		} else if (id == R.id.action_logoutcircle) {
			this.logoutCircle();
			return true;
		} else if (id == R.id.action_log) {
			LogActivity.startForCircle(this, this.circle.getPeerRegistry()
					.getId());
			return true;
		} else if (id == R.id.action_exit) {
			// Exit finishes with RESULT_OK and an EXIT flag that the activity which started this
			// one can read.
			Intent i = new Intent();
			i.putExtra("EXIT", true);
			setResult(Activity.RESULT_OK, i);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Dismisses any progress indicator the form still shows, so it is not left open after the
	 * activity is gone.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (this.actionHandler != null)
			this.actionHandler.dismissProgress();
	}

}
