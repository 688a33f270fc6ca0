package no.pelnora.m2circle.ui.search;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the SMS app on the number that was not found, with the invitation text prefilled.
 */
class PhoneLookupResultRunnable implements Runnable {

	PhoneLookupResultRunnable(PhoneLookupTask task, String query) {
		owner = task;
		this.query = query;
	}

	public void run() {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + query));
		sendIntent.putExtra("sms_body", owner.owner.pendingPhone);
		try {
			owner.owner.startActivity(sendIntent);
		} catch (ActivityNotFoundException ex) {
			owner.owner.showMessage("SMS failed, please try again later.");
		}
	}

	final PhoneLookupTask owner;
	private final String query;
}
