/*
 * Shows a failed phone search's message on the phone-search screen, and is meant to run on the UI
 * thread.
 */
package no.pelnora.m2circle.ui.search;

class PhoneSearchErrorRunnable implements Runnable {

	PhoneSearchErrorRunnable(PhoneSearchCallback phoneSearchCallback, String message) {
		owner = phoneSearchCallback;
		errorMessage = message;
	}

	public void run() {
		owner.owner.showMessage(errorMessage); 
	}
	
	final PhoneSearchCallback owner;
	private final String errorMessage;
}
