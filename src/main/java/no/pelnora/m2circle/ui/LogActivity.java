/*
 * Shows a circle's log, taken from the shared buffers map in ChatManager that is keyed by circle
 * id. onCreate starts a background LogRefreshTask for this activity, and onDestroy interrupts it.
 * refreshLog compares the buffer length with the last length it saw. When the length has changed,
 * it posts the whole buffer to the WebView on the UI thread through LogLoadTask. The clear menu
 * item swaps in an empty buffer and then refreshes.
 */
package no.pelnora.m2circle.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.ChatManager;

public class LogActivity extends BaseActivity {

	static String logDataKey = "LOG_DATA";

	public static void startForCircle(Activity activity, String circleId) {
		Intent intent = new Intent(activity, LogActivity.class);
		intent.putExtra("SELECTED_CIRCLE", circleId);
		activity.startActivity(intent);
	}
	Thread logThread;
	boolean logLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activities_log);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle("Log View");
		logView = (WebView) findViewById(R.id.logView);
		logView.pageDown(true);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			circleId = extras.getString("SELECTED_CIRCLE");
			logThread = new Thread(new LogRefreshTask(this));
			// The thread starts only when extras exist; without them logThread stays null and
			// onDestroy skips it.
			logThread.start();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_logview, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (logThread != null) {
			logThread.interrupt();
		}
		logThread = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean r = true;
		int id = item.getItemId();
		if (id == R.id.action_clear) {
			if (ChatManager.getInstance().buffers.containsKey(circleId)) {
				// The buffer is replaced only when the circle already has one, so clearing never
				// adds a key. After clearing, the length is 0, so refreshLog reloads the view
				// unless the last length seen was already 0.
				ChatManager.getInstance().buffers.put(circleId, new StringBuilder());
				refreshLog();
			}
		} else {
			r = super.onOptionsItemSelected(item);
		}
		return r;
	}

	void appendLog(String data) {
		runOnUiThread(new LogLoadTask(this, data));
	}
	
	String circleId;
	/**
	 * Buffer length at the last load. A change in either direction triggers a reload, for example
	 * from 120 to 0 after clearing.
	 */
	int lastLogLength = 0;

	/**
	 * Refresh the text to match the log content
	 */
	protected void refreshLog() {
		if (circleId != null && ChatManager.getInstance().buffers.containsKey(circleId)) {
			if (lastLogLength != ChatManager.getInstance().buffers.get(circleId).toString().length()) {
				lastLogLength = ChatManager.getInstance().buffers.get(circleId).toString().length();
				// The full buffer is sent each time, not just the text added since the last load.
				appendLog(ChatManager.getInstance().buffers.get(circleId).toString());
			}
		}
	}

	WebView logView;
}
