/*
 * Lets the user pick an identity for a circle and hands its identifier back to the caller.
 * startForCircle passes the circle id as the SELECTED_CIRCLE extra with request code 2000.
 * onCreate resolves the id through ChatManager and fills the list from UserStore. A tap puts
 * CURRENT_IDENTITY on the launching intent and finishes with RESULT_OK.
 */
package no.pelnora.m2circle.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.directory.UserStore;
import no.pelnora.keystore.Credentials;
import no.pelnora.keystore.Provider;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.adapters.IdentityListAdapter;
import no.pelnora.m2circle.core.chatlibs.ChatManager;

public class CertificateActivity extends BaseActivity implements OnItemClickListener {

	ListView listView;
	IdentityListAdapter adapter;
	TextView emptyView;

	/**
	 * This field is declared again here, so this class reads and writes its own field rather than
	 * the one inherited from BaseActivity.
	 */
	NetspaceService circle;

	/**
	 * The caller receives the chosen identity in onActivityResult with request code 2000.
	 */
	public static void startForCircle(Activity activity, NetspaceService circle) {
		Intent intent = new Intent(activity, CertificateActivity.class);
		intent.putExtra("SELECTED_CIRCLE", circle.getPeerRegistry().getCircleId());
		activity.startActivityForResult(intent, 2000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_certificate);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			circle = ChatManager.getInstance().getNetspace(extras.getString("SELECTED_CIRCLE"));
		}
		listView = (ListView) findViewById(R.id.listview);
		emptyView = (TextView) findViewById(R.id.empty);
		// The circle's provider decides the list source. One provider shows named users, and every
		// other provider lists users filtered by whether the circle's sync manager is enabled.
		if (circle.getPeerRegistry().getProvider() == Provider.twitter) {
			adapter = new IdentityListAdapter(this, UserStore.listNamed());
		} else {
			adapter = new IdentityListAdapter(this, UserStore.listByState(circle.getSyncManager().isEnabled()));
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The empty view takes the list's place when the adapter has no rows.
		listView.setEmptyView(emptyView);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		// The certificate menu is inflated only for a ListView; other views get just the
		// superclass entries.
		if (v instanceof ListView) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_certificate, menu);
		}
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		// return the selected identity to the caller
		Credentials identity = (Credentials) adapter.getItem(position);
		// The launching intent is reused as the result, so any extras it already carried go back
		// to the caller as well.
		getIntent().putExtra("CURRENT_IDENTITY", identity.getIdentifier());
		setResult(android.app.Activity.RESULT_OK, getIntent());
		finish();
	}

}
