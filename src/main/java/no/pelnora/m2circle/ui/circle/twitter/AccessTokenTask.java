/*
 * Completes the OAuth sign-in on a background thread and then starts the chosen circle's service.
 * connectInBackground reads the circle id stored under "netspace" in the private temporary
 * preferences and looks the circle up through ChatManager. When a non-empty token secret is
 * present, it also saves the credentials that completeAuthorization returns and starts the message
 * log. onPostExecute then calls loadAccount, which passes the peer registry's credentials to
 * startService with a LoginCallback, so the background step must run first. dismissProgress and
 * showError post their work to the UI thread and do nothing once the activity is finishing.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;

import no.pelnora.m2.social.TwitterConnector;
import no.pelnora.keystore.Credentials;
import no.pelnora.m2circle.core.chatlibs.ChatManager;

class AccessTokenTask extends AsyncTask {
	final OAuthAccessTokenActivity activity;
	ProgressDialog progressDialog;
	String accessToken;
	String tokenSecret;

	/**
	 * Returns without starting anything when the background step found no circle, for example when
	 * no "netspace" id was stored.
	 */
	protected void loadAccount() {
		if (this.activity.circle == null) {
			return;
		}
		this.activity.circle.startService(activity.circle.getPeerRegistry().getCredentials(), new LoginCallback(this), null);
	}
	
	public void dismissProgress() {
		if(this.activity != null && !this.activity.isFinishing()) {
			this.activity.runOnUiThread(new DismissProgressRunnable(this));
		}

	}

	public void showError(String newError) {
		if(this.activity != null && !this.activity.isFinishing()) {
			this.activity.runOnUiThread(new ShowErrorRunnable(this, newError));
		}

	}

	protected void onLoginDone(Void result) {
		this.loadAccount();
	}

	public AccessTokenTask(OAuthAccessTokenActivity theActivity, String accessToken, String tokenSecret) {
		super();
		this.activity = theActivity;
		this.accessToken = accessToken;
		this.tokenSecret = tokenSecret;
	}

	protected Void connectInBackground(Uri[] urls) {
		this.activity.tempPreferences = this.activity.getSharedPreferences(OAuthAccessTokenActivity.TEMP_PREFERENCES_NAME, 0);
		this.activity.selectedCircleId = this.activity.tempPreferences.getString("netspace", (String)null);
		this.activity.circle = ChatManager.getInstance().getNetspace(this.activity.selectedCircleId);
		if (this.activity.circle != null) {
			this.activity.twitterAccount = (TwitterConnector) this.activity.circle.getSyncManager();
			// A null or empty secret skips authorization, so loadAccount starts the service with
			// whatever credentials the peer registry already holds.
			if (this.tokenSecret != null && !this.tokenSecret.equals("")) {
				Credentials credentials = ((TwitterConnector) this.activity.circle.getSyncManager()).completeAuthorization(this.tokenSecret);
				this.activity.circle.getPeerRegistry().setSettings(credentials);
				this.activity.circle.getMessageLog().start();
			}
		}

		return null;
	}

	@Override
	protected Object doInBackground(Object[] arg0) {
		return this.connectInBackground((Uri[])arg0);
	}

	@Override
	protected void onPostExecute(Object result) {
		this.onLoginDone((Void)result);
	}

	@Override
	protected void onPreExecute() {
		this.progressDialog = new ProgressDialog(this.activity);
		this.progressDialog.setCancelable(true);
	}
}
