/*
 * Shows a toast with the given text for the long or short platform duration, using the context
 * passed at construction.
 */
package no.pelnora.m2circle.core;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

	private final Context context;

	public ToastHelper(Context context) {
		this.context = context;
	}
	
	private Toast makeToast(String message, int duration){
		return Toast.makeText(context, message, duration);
	}

	public void showLong(String message) {
		makeToast(message, Toast.LENGTH_LONG).show();		
	}
	
	public void showShort(String message) {
		makeToast(message, Toast.LENGTH_SHORT).show();		
	}
}
