/*
 * Sends debug messages to Logcat under the fixed tag "discreet".
 */
package no.pelnora.m2circle.core;

import android.util.Log;

public class DebugLog {

	public static void log(String message) {
		Log.d("discreet", message);
	}
}
