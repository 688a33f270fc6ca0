/*
 * Front screen listing the user's circles. sendExit and reload relaunch this screen with CLEAR_TOP
 * and an EXIT or RELOAD extra, then finish the calling screen. With exactly one circle,
 * checkAutoOpen goes straight to member selection, an introduction or a sign-in screen, depending
 * on readiness and provider. With more than one circle it builds the list. Refreshes run on the UI
 * thread through ContactRefreshTask. Removal through the context menu is refused for two fixed
 * default circles.
 */
package no.pelnora.m2circle.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.Map;

import no.pelnora.m2.config.Config;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.keystore.Provider;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.adapters.CircleStatusAdapter;
import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.core.chatlibs.AppType;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.ui.circle.CircleDistributionListActivity;
import no.pelnora.m2circle.ui.circle.CircleInformationActivity;
import no.pelnora.m2circle.ui.circle.CircleSignInActivity;
import no.pelnora.m2circle.ui.conv.MemberSelectActivity3;
import no.pelnora.m2circle.ui.inappbilling.StartUpPurchaseActivity;
import no.pelnora.m2circle.ui.info.Introduction;
import no.pelnora.m2circle.ui.preferences.About;
import no.pelnora.m2circle.ui.profile.RegisterAdditionalInfoActivity;

public class M2CircleMain extends BaseMainActivity {

	/**
	 * CLEAR_TOP closes the screens above an existing instance of this activity so that instance
	 * receives the EXIT extra. The caller then finishes itself as well.
	 */
	public static void sendExit(Activity activity) {
		Log.i("startToExit", "send exit intent to start activity");
		Intent intent = new Intent(activity, M2CircleMain.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXIT", true);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Same relaunch as sendExit, but with the RELOAD extra.
	 */
	public static void reload(Activity activity) {
		Intent intent = new Intent(activity, M2CircleMain.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("RELOAD", true);
		activity.startActivity(intent);
		activity.finish();
	}

	ListView circleList;
	protected CircleStatusAdapter adapter;

	/**
	 * Setup UI to show a list of circles.
	 */
	private void setupCircleList() {
		// Registering the list for context menus enables the long-press remove action handled in
		// onContextItemSelected.
		circleList = (ListView) findViewById(R.id.listview);
		circleList.setLongClickable(true);
		registerForContextMenu(circleList);
		adapter = new CircleStatusAdapter(this, ChatManager.getInstance().getNetspaces());
		circleList.setAdapter(adapter);
		circleList.setOnItemClickListener(new ContactItemClickListener(this));
		adapter.notifyDataSetChanged();
		circleList.invalidate();
	}

	@Override
	public void onCallHeld(Conversation call) {
		// NA
	}

	@Override
	public void onCircleSynced(NetspaceService circle) {
		refreshCircles();
	}

	@Override
	protected void showConversation(Conversation conversation) {
		// NA
	}
	
	/**
	 * A circle that is not running is connected only when it already has credentials. A ready
	 * circle then opens member selection. A circle that is not ready goes to the introduction or
	 * the sign-in screen, depending on its provider, and any other provider does nothing.
	 */
	public void openCircle(NetspaceService circle) {
		if (circle != null) {
			// The circle opened last is the one the menu's profile item shows.
			this.circle = circle;
			if (!circle.isRunning()) {
				if (circle.getPeerRegistry().getCredentials() != null) {
					circle.connectIfReady();
				}
			}
			if (circle.isReady()) {
				MemberSelectActivity3.open(this, circle);
			} else if (circle.getPeerRegistry().getProvider() == Provider.organization) {
				Introduction.start(this, circle.getPeerRegistry().getCircleId());
			} else if (circle.getPeerRegistry().getProvider() == Provider.manual) {
				CircleSignInActivity.start(this, circle.getPeerRegistry().getCircleId());
			}
		}
	}
	@Override
	protected void onServiceReady() {
		// Registers this screen as a listener on the service. It then stores two intents in
		// AppContext: one for StartupActivity with NEW_TASK, since it is built from the
		// application context rather than an activity, and a secondary one back to this screen
		// with RESTART set.
		service.getService().registerListener(this);
		Intent intent = new Intent(AppContext.getInstance(), StartupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppContext.getInstance().setIntent(intent);
		Intent second = new Intent(AppContext.getInstance(), M2CircleMain.class);
		second.putExtra("RESTART", true);
		AppContext.getInstance().setSecondaryIntent(second);
	}

	@Override
	protected void refreshCircles() {
		runOnUiThread(new ContactRefreshTask(this));
	}

	@Override
	protected void refreshUi() {
		// NA
	}

	@Override
	protected void refreshCircleData() {
		// NA
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 9999 with RESULT_OK triggers the auto-open and a list refresh. A result of
		// 99 exits whatever the request code. This override does not call super, so exitApp
		// handles 99 here instead of BaseActivity's handling.
		if (requestCode == 9999 && resultCode == Activity.RESULT_OK) {
			checkAutoOpen();
			refreshCircles();

			// if only one active circle, proceed to select contact
			int count = 0;
			NetspaceService lastCircle = null;
			// Example: with three circles of which one is active and ready, count is 1 and the map
			// holds more than one circle, so member selection opens for that circle.
			for (Object circle : ChatManager.getInstance().getNetspaces().values()) {
				if (((NetspaceService) circle).getPeerRegistry().isActive()) {
					count++;
					lastCircle = (NetspaceService) circle;
				}
			}
			// checkAutoOpen has opened it already when it is the only circle
			if (count == 1 && lastCircle != null && lastCircle.isReady()
					&& ChatManager.getInstance().getNetspaces().size() > 1) {
				MemberSelectActivity3.open(this, lastCircle);
			}
		}
		if (resultCode == 99) {
			exitApp(false);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Default circles are recognised by an exact string match on their id. Any other circle is
		// removed from its config, and the adapter is given the updated map.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean result = false;

		if (item.getItemId() == R.id.action_removecircle) {
			result = true;
			final NetspaceService circle = (NetspaceService) adapter.getItem(info.position);
			if (circle.getPeerRegistry().getCircleId().equals("a8d27076-0000-4faa-82ac-5736ea475497") ||
				circle.getPeerRegistry().getCircleId().equals("7777252c-26bc-447d-b85f-8bb4d67e7777")) {
				showMessage("Default circles can not be removed.");
			} else {
				// Removes the circle from its own config, then refills the list from the circles left.
				circle.getConfig().removeNetspace(circle);
				adapter.setCircles(ChatManager.getInstance().getNetspaces());
			}
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Failures during setup or in startApp are logged and shown as a message instead of
		// crashing the screen.
		try {
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setTitle(getString(R.string.app_name));
			setContentView(R.layout.activities_main_m2circles);
			startApp();
		} catch (final Exception ex) {
			Log.e("main", "start ", ex);
			showMessage("Can not open application due to error " + ex.getMessage());
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v.getId() == R.id.listview) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_remove_circle, menu);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.frontpage_menu, menu);
		getMenuInflater().inflate(R.menu.main, menu);
		MenuItem newCircleItem = menu.findItem(R.id.action_newcircle);
		// The new-circle item shows for the discreet app type or when Config.enabled is set. The
		// purchase item shows only for the discreet type and only when there is no active
		// connection.
		newCircleItem.setVisible(AppContext.getInstance().getAppType() == AppType.discreet || Config.enabled);

		MenuItem purchaseItem = menu.findItem(R.id.action_purchase);
		purchaseItem.setVisible(AppContext.getInstance().getAppType() == AppType.discreet && !ChatManager.getInstance().hasActiveConnection());

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		if (id == R.id.action_newcircle) {
			if (ChatManager.getInstance().hasActiveConnection()) {
				// Without an active connection, the user sees the premium notice instead of the
				// circle editor.
				CircleInformationActivity.startEditMode(this);
			} else {
				showMessage(getResources().getString(R.string.premium_notify));
			}
		} else if (id == R.id.action_settings) {
			openSettings();
		} else if (id == R.id.action_purchase) {
			startActivity(new Intent(this, StartUpPurchaseActivity.class));
		} else if (id == R.id.action_about) {
			startActivity(new Intent(this, About.class));
		} else if (id == R.id.action_exit) {
			exitApp(false);
		} else if (id == R.id.action_profile) {
			// circle is the one most recently passed to openCircle; it stays null until a circle
			// has been opened.
			RegisterAdditionalInfoActivity.launch(this, circle);
		} else if (id == R.id.action_select) {
			startActivity(new Intent(this, CircleDistributionListActivity.class));
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	Button button = null;

	/**
	 * Refreshes the list only; opening a single circle is left to the splash result and reloads,
	 * so coming back from its screen does not open it again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshCircles();
	}

	@Override
	protected void onReload() {
		super.onReload();
		checkAutoOpen();
		refreshCircles();
	}

	/**
	 * If one circle, open member select or circle sign in view depending on ready. If more than one
	 * circle, setup list
	 */
	protected void checkAutoOpen() {
		// Example: a map of size 0 does nothing, size 1 opens its single entry, and size 2 or more
		// builds the list. setupCircleList is private and is called only from here.
		if (ChatManager.getInstance().getNetspaces().size() == 0) {
			// no circles have been created. NA
		} else if (ChatManager.getInstance().getNetspaces().size() == 1) {
			// The single entry gets the same ready and provider checks as openCircle, but without
			// the connect step.
			Map.Entry<String, NetspaceService> netspace = (Map.Entry<String, NetspaceService>) ChatManager.getInstance().getNetspaces().entrySet().iterator().next();
			if (netspace != null) {
				if (netspace.getValue().isReady()) {
					MemberSelectActivity3.open(this, netspace.getValue());
				} else if (netspace.getValue().getPeerRegistry().getProvider() == Provider.organization) {
					Introduction.start(this, netspace.getValue().getPeerRegistry().getCircleId());
				} else if (netspace.getValue().getPeerRegistry().getProvider() == Provider.manual) {
					CircleSignInActivity.start(this, netspace.getValue().getPeerRegistry().getCircleId());
				}
			}
		} else if (ChatManager.getInstance().getNetspaces().size() > 1) {
			setupCircleList();

		}
	}

}
