package no.pelnora.m2circle.ui.preferences;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import no.pelnora.m2circle.R;
import no.pelnora.m2circle.ui.BaseActivity;

/**
 * Shows the app's name and version.
 */
public class About extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_about);
		((TextView) findViewById(R.id.txtTitle)).setText(R.string.app_name);
		try {
			((TextView) findViewById(R.id.description)).setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			logWarning("no package info " + e.getMessage());
		}
	}
}
