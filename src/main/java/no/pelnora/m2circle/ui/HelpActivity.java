/*
 * Shows help content in a WebView, either loading a URL or rendering HTML text, as chosen by the
 * IS_URL and HELP_DATA extras. The action bar is replaced by a custom layout whose back icon
 * finishes the screen.
 */
package no.pelnora.m2circle.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import no.pelnora.m2circle.R;

public class HelpActivity extends BaseActivity {

	static String isUrlKey = "IS_URL";
	static String helpDataKey = "HELP_DATA";
	
	
	WebView webView;
	
	void loadData(String text) {
		// Using the asset folder as the base URL lets relative links and images in the HTML
		// resolve to files in the app's assets.
		webView.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "utf-8", "file:///android_asset/");
	}

	void loadUrl(String text) {
		webView.loadUrl(text);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_help);
		
		
		webView = (WebView) findViewById(R.id.helpView);
		
        LayoutInflater mInflater = getLayoutInflater();
        // Inflated without a parent because the action bar takes it as its custom view.
        View helpActivity = mInflater.inflate(R.layout.help_actionbar_layout, null);
        ImageView ic_back = (ImageView) helpActivity.findViewById(R.id.ic_back);
        // show the custom layout with the back button in the action bar
        getSupportActionBar().setCustomView(helpActivity);
        // Turning off the title and home display leaves the custom view as the only content of the
        // bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        ic_back.setOnClickListener(new FinishActivityListener(this));
        

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String content = extras.getString(helpDataKey);
			// A missing IS_URL extra reads as false, so the content is then treated as HTML.
			boolean isUrl = extras.getBoolean(isUrlKey);
			if (isUrl) {
				loadUrl(content);
			} else {
				loadData(content);
			}
		}
	}
}
