/*
 * Runs the Twitter OAuth logon in an embedded WebView. On a normal launch it reads the circle id
 * from the intent extras and stores it in a private preferences file. It then resolves the circle
 * and its TwitterConnector, and either fetches the authorization URL with AuthorizeUrlTask or
 * loads a URL it already has. When the logon page redirects to the connector's callback URL, that
 * intent arrives through onCreate or onNewIntent, and its token and verifier go to
 * AccessTokenTask. The exit menu item finishes with RESULT_OK and an EXIT extra.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.social.TwitterConnector;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.ui.BaseActivity;

public class OAuthAccessTokenActivity extends BaseActivity {

    final String logTag = getClass().getName();
    private WebView webView;
    /**
     * Name of the private preferences file in which the selected circle id is stored under the key
     * netspace.
     */
    static String TEMP_PREFERENCES_NAME = "TEMP_PREFRENCES";
    String selectedCircleId = "";
    /**
     * Stays empty until something sets it. While it is empty, loadCircle fetches the URL, and
     * loadAuthorizationPage gives up and finishes.
     */
    String authorizationUrl = "";
    TwitterConnector twitterAccount;
    NetspaceService circle;
    SharedPreferences tempPreferences;

    /**
     * Loads the authorization URL into the WebView. With an empty URL it shows an error message
     * and closes the activity instead.
     */
    final void loadAuthorizationPage() {
        if (!authorizationUrl.equals("")) {
            webView.loadUrl(authorizationUrl);
            webView.reload();
        } else {
            showMessage("Can not open twitter logon page, leave and try again");
            finish();
        }
    }

    protected void handleIntent() {
        Uri uri = getIntent().getData();
        // A callback from the Twitter logon page carries the OAuth token and verifier
        if (uri != null && uri.toString().startsWith(TwitterConnector.callbackUrl)) {
            Log.w(logTag, "Callback received : " + uri);
            Log.w(logTag, "Retrieving Access Token");
            String verifier = uri.getQueryParameter("oauth_verifier");
            String oAuthToken = uri.getQueryParameter("oauth_token");

            // The token exchange runs as a background task. An empty Uri array is passed because
            // the task receives its inputs through the constructor.
            new AccessTokenTask(this, oAuthToken, verifier).execute(new Uri[0]);
        } else {
            Bundle extras = getIntent().getExtras();
            // Without extras nothing is loaded and the WebView stays blank.
            if (extras != null) {
                selectedCircleId = extras.getString("SELECTED_CIRCLE");
                // The preferences are opened even when the circle id is null, but they are written
                // only when an id is present.
                tempPreferences = getSharedPreferences(TEMP_PREFERENCES_NAME, Context.MODE_PRIVATE);
                if (selectedCircleId != null) {
                    SharedPreferences.Editor editor = tempPreferences.edit();
                    editor.putString("netspace", selectedCircleId);
                    editor.commit();
                }

                loadCircle();
            }
        }
    }

    protected void loadCircle() {
        // A missing SELECTED_CIRCLE extra leaves the id null and skips loading. The cast requires
        // the circle's sync manager to be a TwitterConnector, or it throws ClassCastException.
        if (selectedCircleId != null) {
            circle = ChatManager.getInstance().getNetspace(selectedCircleId);
            twitterAccount = (TwitterConnector) circle.getSyncManager();
            if (authorizationUrl.equals(""))
            {
                new AuthorizeUrlTask(this).execute(new Uri[0]);
            }
            else
            {
                loadAuthorizationPage();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name);
        Log.w(logTag, "create");
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVisibility(View.VISIBLE);
        setContentView(webView);
        // handleIntent runs after the WebView is created because the launch path can end in
        // loadAuthorizationPage, which loads into it.
        handleIntent();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes handleIntent read the new intent, such as the OAuth callback, instead of
        // the one that first started the activity.
        setIntent(intent);
        handleIntent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.twitter_authorizablepage_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSuccessful = true;
        int id = item.getItemId();

        // Exit finishes with RESULT_OK and an EXIT extra set to true. Every other item falls
        // through to the base class.
        if (id == R.id.action_exit) {
            Intent extraIntent = new Intent();
            extraIntent.putExtra("EXIT", true);
            setResult(Activity.RESULT_OK, extraIntent);
            finish();
        } else {
            isSuccessful = super.onOptionsItemSelected(item);
        }

        return isSuccessful;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w(logTag, "resume");
    }
}
