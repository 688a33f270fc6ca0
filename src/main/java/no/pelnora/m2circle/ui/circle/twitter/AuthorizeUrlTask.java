/*
 * Fetches the authorization address on a background thread while a progress dialog is shown, then
 * dismisses the dialog and has the activity load the page. fetchAuthorizeUrl stores
 * getDirectoryConfig's result in the activity's authorizationUrl. On any exception it logs the
 * error and stores "" instead, so loadAuthorizationPage still runs, with an empty address.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

 class AuthorizeUrlTask extends AsyncTask {
	final OAuthAccessTokenActivity activity;
	ProgressDialog progressDialog;

	protected void finishLoading(Void result) {
		progressDialog.dismiss();
		this.activity.loadAuthorizationPage();
	}

	AuthorizeUrlTask(final OAuthAccessTokenActivity paramOAuthAccessTokenActivity) {
		this.activity = paramOAuthAccessTokenActivity;
	}

	protected Void fetchAuthorizeUrl(Uri[] paramArrayOfUri) {
		try {
			this.activity.authorizationUrl = this.activity.twitterAccount.getDirectoryConfig();
		} catch (Exception e){
			Log.e(activity.logTag, "can not get autorice url ", e);

			e.printStackTrace();
			this.activity.authorizationUrl = "";
		}

		return null;
	}

	@Override
	protected Void doInBackground(Object[] paramArrayOfObject) {
		return fetchAuthorizeUrl((Uri[]) paramArrayOfObject);
	}

	@Override
	protected void onPostExecute(Object paramVoid) {
		finishLoading((Void) paramVoid);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is cancelable, so the user can close it with back before the fetch ends;
		// finishLoading still calls dismiss afterwards.
		progressDialog = ProgressDialog.show(this.activity, "Loading twitter page",
				"Authorization page is loading. Please wait...", false, true);
	}
}
