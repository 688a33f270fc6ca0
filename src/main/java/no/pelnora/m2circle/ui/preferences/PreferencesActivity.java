package no.pelnora.m2circle.ui.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.core.chatlibs.ChatSettings;
import no.pelnora.m2circle.ui.PasswordPromptingActivity;

/**
 * The settings screen. Every change is loaded into the running app at once; turning on password
 * protection asks for a PIN first.
 */
public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {

	static final String PASSWORD_KEY = "pref_enable_password_protection";
	/**
	 * Stored as int, as the app reads them: the message lifetime in hours and the debug level.
	 */
	static final String[] INT_KEYS = {"pref_delete_message", "pref_show_system_debug_level"};
	static final int[] INT_DEFAULTS = {24, ChatSettings.threadPoolSize};

	SharedPreferences preferences;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		preferences = getPreferenceManager().getSharedPreferences();
		for (int i = 0; i < INT_KEYS.length; i++) {
			EditTextPreference p = (EditTextPreference) findPreference(INT_KEYS[i]);
			p.setText(String.valueOf(preferences.getInt(INT_KEYS[i], INT_DEFAULTS[i])));
			p.setOnPreferenceChangeListener(this);
		}
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		try {
			int value = Integer.parseInt(newValue.toString().trim());
			((EditTextPreference) preference).setText(String.valueOf(value));
			preferences.edit().putInt(preference.getKey(), value).commit();
		} catch (NumberFormatException e) {
			AppContext.getInstance().logMessageWithContext(this, "Not a number: " + newValue);
		}
		// the text itself is never stored, only the int
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (PASSWORD_KEY.equals(key)) {
			if (prefs.getBoolean(key, false)) {
				PasswordPromptingActivity.startForResult(this, 1);
			} else {
				prefs.edit().remove("pref_current_password").commit();
				AppContext.getInstance().clearPassword();
			}
		}
		AppContext.getInstance().loadPreferences();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK && data != null && data.getStringExtra("PASSWORD") != null) {
				String password = data.getStringExtra("PASSWORD");
				preferences.edit().putString("pref_current_password", password).commit();
				AppContext.getInstance().setPassword(password);
			} else {
				// no PIN was set, so protection stays off
				((CheckBoxPreference) findPreference(PASSWORD_KEY)).setChecked(false);
			}
		}
	}
}
