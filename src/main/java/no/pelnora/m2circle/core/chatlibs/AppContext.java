/*
 * Application subclass that the rest of the app reaches through the static instance stored by its
 * constructor, so that ChatManager and other classes can get system services, preferences and the
 * app type without their own Context. onCreate creates the toast helper used by logMessage,
 * logMessageWithContext and reportError, relaxes the StrictMode thread policy and picks the
 * AppType from a string resource. Those toast methods therefore need onCreate to have run first,
 * or core is still null. loadPreferences copies stored settings into static ChatSettings fields
 * and then calls initPasswordProtection, which may set or clear the stored lock through
 * DeviceLock. The remaining members hold intents, a name and a timestamp for callers.
 */
package no.pelnora.m2circle.core.chatlibs;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import no.pelnora.m2.config.CountryCodes;
import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.m2.social.Address;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.ToastHelper;

/**
 * Application context for the current application. Provides access to the
 * services currently being run.
 * 
 */
public class AppContext extends Application {
	/**
	 * Toast helper behind the message methods; null until onCreate runs.
	 */
	ToastHelper core;
	private long timestamp = 0;
	/**
	 * Default type, kept when the app_type resource matches none of the three known strings or
	 * reading it throws.
	 */
	private AppType appType = AppType.m2circle;

	/**
	 * An empty string means getDeviceId2 has not read the id yet.
	 */
	private String deviceId = "";
	private String appName = "";
	private Intent intent = null;
	private Intent secondaryIntent = null;
	/**
	 * Written by the constructor, which Android runs when it creates the process's Application;
	 * getInstance returns null before that.
	 */
	static AppContext instance;

	public AppContext() {
		instance = this;
	}

	public static AppContext getInstance() {
		return instance;
	}

	/**
	 * Takes the first entry of the running-process list and resolves its process name to a package
	 * name through PackageManager; an exception while resolving is swallowed and yields an empty
	 * string.
	 */
	private String getRunningPackageName() {

		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = this.getPackageManager();
		ActivityManager.RunningAppProcessInfo foregroundAppPackageInfo = am
				.getRunningAppProcesses().get(0);
		String foregroundPackageName = "";
		try {
			ApplicationInfo applicationInfo = pm.getApplicationInfo(
					foregroundAppPackageInfo.processName, 128);

			Log.w("no.pelnora.m2circle",
					"The current package running is "
							+ applicationInfo.packageName);
			foregroundPackageName = applicationInfo.packageName;
		} catch (Exception e) {
		}
		return foregroundPackageName;
	}

	/**
	 * get a preference from the preference store
	 * 
	 * @param node
	 *            the preference node
	 * @param key
	 *            the key to get
	 * @return null if key not found
	 */
	public String getPreference(String node, String key) {
		// Each node is its own private preference file; a missing key yields null through the
		// getString default.
		SharedPreferences prefs = getSharedPreferences(node, MODE_PRIVATE);
		if (prefs != null) {
			return prefs.getString(key, null);
		}
		return null;
	}

	/**
	 * Upper-cases the SIM country ISO and looks it up in CountryCodes.codes, where each entry is
	 * split on commas into a code (first field) and an ISO (second field). For an entry "47,NO"
	 * and a SIM ISO of "no", the result is "47", or "47,NO" when nukesWithCode is true. With no
	 * match it returns "", or ",NO".
	 */
	public String getCountryCode(boolean nukesWithCode) {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String countryCode = tm.getSimCountryIso();
		countryCode = countryCode.toUpperCase();

		String defaultCode = "";

		// Linear scan in which the first matching entry wins and later duplicates are ignored.
		for (int i = 0; i < CountryCodes.codes.length; i++) {
			String[] split = CountryCodes.codes[i].split(",");
			if (split[1].trim().equals(countryCode.trim())) {
				defaultCode = split[0];
				break;
			}
		}
		if (nukesWithCode) {
			return defaultCode + "," + countryCode;
		}
		return defaultCode;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setContext(Context context) {
	}

	public void logMessageWithContext(Context source, String message) {
		core.showShort(message);
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public void logMessage(String message) {
		core.showShort(message);
	}

	/**
	 * save a preference to permanent store
	 * 
	 * @param node
	 *            prefence node
	 * @param key
	 *            key
	 * @param value
	 *            value
	 */
	public void savePreference(String node, String key, String value) {
		// commit writes synchronously, so the caller waits until the value is on disk.
		SharedPreferences prefs = getSharedPreferences(node, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Caches the telephony device id after the first read; if that read returns null, the next
	 * call reads it again.
	 */
	public String getDeviceId2() {
		if (deviceId == null || deviceId.equals("")) {
			deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
					.getDeviceId();

		}
		return deviceId;
	}

	public void setSecondaryIntent(Intent secondaryIntent) {
		this.secondaryIntent = secondaryIntent;

	}

	public void reportError(String error) {
		core.showLong(error);
	}

	/**
	 * Copies stored user preferences into the static ChatSettings fields, keeping each
	 * current value as the default for keys never stored.
	 */
	public void loadPreferences() {
		// Reads the app's default preference file, not the named node files used by getPreference
		// and savePreference.
		SharedPreferences preferenceManager = PreferenceManager
				.getDefaultSharedPreferences(this);

		ChatSettings.downloadDir = preferenceManager.getString(
				"pref_download_directory", ChatSettings.downloadDir);
		// The stored value is in hours and the field is in seconds, so a stored 24 gives 86400.
		// With nothing stored, the current TTL is divided into hours and multiplied back: 7200
		// stays 7200, but 5000 becomes 3600 through integer division.
		CacheItem.defaultTtl = preferenceManager.getInt(
				"pref_delete_message", CacheItem.defaultTtl / 3600) * 3600;
		ChatSettings.onlineStatus = preferenceManager.getString("pref_font",
				ChatSettings.onlineStatus);
		// Stored as a string and parsed with Integer.valueOf, so non-numeric text throws
		// NumberFormatException out of loadPreferences.
		ChatSettings.maxHistorySize = Integer.valueOf(preferenceManager
				.getString("pref_visible_conversations",
						String.valueOf(ChatSettings.maxHistorySize)));
		ChatSettings.autoDownloadEnabled = preferenceManager.getBoolean(
				"pref_enable_password_protection",
				ChatSettings.autoDownloadEnabled);
		// Must come after autoDownloadEnabled is loaded, because it reads that flag and may change
		// it.
		initPasswordProtection();
		ChatSettings.lastBlobKey = preferenceManager.getString(
				"pref_current_password", ChatSettings.lastBlobKey);
		ChatSettings.retryCount = preferenceManager.getInt(
				"pref_delete_message", ChatSettings.retryCount);
		ChatSettings.offlineMode = preferenceManager.getBoolean(
				"pref_force_middleman", ChatSettings.offlineMode);
		ChatSettings.muteNotifications = preferenceManager.getBoolean(
				"pref_enable_sound_msg", ChatSettings.muteNotifications);
		ChatSettings.vibrateEnabled = preferenceManager.getBoolean(
				"pref_enable_sound_call", ChatSettings.vibrateEnabled);
		ChatSettings.defaultPresence = preferenceManager.getString(
				"pref_led_light", ChatSettings.defaultPresence);

		// audio tones
		String retreiveTone = preferenceManager.getString("pref_call_tone",
				Settings.System.DEFAULT_RINGTONE_URI.toString());
		// When the stored tone equals the system default ringtone URI, which is also the case when
		// none was stored, that URI is written back so the key exists afterwards.
		if (retreiveTone.equals(Settings.System.DEFAULT_RINGTONE_URI.toString())) {
			preferenceManager
					.edit()
					.putString("pref_call_tone",
							Settings.System.DEFAULT_RINGTONE_URI.toString())
					.commit();
		}
		// Both tones fall back to retreiveTone, so a missing message tone takes the call tone's
		// value.
		ChatSettings.sessionToken = preferenceManager.getString(
				"pref_call_tone", retreiveTone);
		ChatSettings.pendingToken = preferenceManager.getString(
				"pref_msg_tone", retreiveTone);

		ChatSettings.defaultStatus = preferenceManager.getString(
				"pref_vibrate", ChatSettings.defaultStatus);
		ChatSettings.newMessageText = preferenceManager.getString(
				"pref_notification_msg", ChatSettings.newMessageText);
		ChatSettings.missedCallText = preferenceManager.getString(
				"pref_notification_missed_call_msg",
				ChatSettings.missedCallText);
		ChatSettings.lastError = preferenceManager.getString(
				"PREF_USED_IDENTITIES", ChatSettings.lastError);

		ChatSettings.showTyping = preferenceManager.getBoolean(
				"pref_show_system_message_in_feed", ChatSettings.showTyping);
		ChatSettings.readReceipts = preferenceManager.getBoolean(
				"pref_show_system_message_in_feed", ChatSettings.readReceipts);
		ChatSettings.threadPoolSize = preferenceManager.getInt(
				"pref_show_system_debug_level", ChatSettings.threadPoolSize);
		ChatSettings.sendReceipts = preferenceManager.getBoolean(
				"pref_foreground", ChatSettings.sendReceipts);
		ChatSettings.saveHistory = preferenceManager.getBoolean(
				"pref_autostart", ChatSettings.saveHistory);
		ChatSettings.displayMode = preferenceManager.getString("pref_wifilock",
				ChatSettings.displayMode);

	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * Acts only while the flag is off. If DeviceLock reports an existing lock, the flag is turned
	 * on and persisted; otherwise clearPassword resets the lock.
	 */
	public void initPasswordProtection() {
		if (!ChatSettings.autoDownloadEnabled) {
			final boolean checkLock = new DeviceLock().checkLock();
			if (checkLock) {
				ChatSettings.autoDownloadEnabled = true;
				PreferenceManager.getDefaultSharedPreferences(this).edit()
						.putBoolean("pref_enable_password_protection", true)
						.commit();
			} else {
				clearPassword();
			}
		}
	}

	/**
	 * Sets the static fields and the DeviceLock; the pref_enable_password_protection preference is
	 * not written here.
	 */
	public void setPassword(String password) {
		ChatSettings.lastBlobKey = password;
		ChatSettings.autoDownloadEnabled = true;
		new DeviceLock().saveLock(password);

	}

	/**
	 * True when the lowercased package name from getRunningPackageName differs from this app's
	 * package name; an empty name from a failed lookup also counts as different.
	 */
	public boolean isRepackaged() {
		final String runningPackageName = getRunningPackageName();
		return !runningPackageName.toLowerCase().equals(getPackageName());
	}

	public String getAppName() {
		return this.appName;
	}

	public void clearPassword() {
		ChatSettings.lastBlobKey = "";
		ChatSettings.autoDownloadEnabled = false;
		new DeviceLock().saveLock(Address.md5(""));
	}

	public AppType getAppType() {
		return appType;
	}

	public Intent getIntent() {
		return intent;
	}

	public Intent getSecondaryIntent() {
		return this.secondaryIntent;
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate() {
		super.onCreate();
		core = new ToastHelper(this);
		Log.i(getClass().getName(), "APP CONTEXT STARTED");
		// StrictMode exists from SDK 9 on, hence the check; permitAll lets main-thread code do
		// disk and network I/O without StrictMode penalties.
		if (Build.VERSION.SDK_INT > 8) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		try {
			// Compared in lower case; "m2opencircle" sets the same value as the default.
			String apptype = getString(R.string.app_type);
			if (apptype.toLowerCase().equals("paidversion")) {
				appType = AppType.discreet;
			} else if (apptype.toLowerCase().equals("twitter")) {
				appType = AppType.tweetprivate;
			} else if (apptype.toLowerCase().equals("m2opencircle")) {
				appType = AppType.m2circle;
			}
		} catch (Exception e) {
			Log.d(getClass().getName(),
					"Exception when starting " + e.getMessage(), e);
			e.printStackTrace();
		}

	}
}
