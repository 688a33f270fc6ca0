/*
 * Runnable that loads an HTML log into the log activity's web view and scrolls to its end.
 */
package no.pelnora.m2circle.ui;

class LogLoadTask implements Runnable {
	final LogActivity activity;
	private final String html;

	LogLoadTask(LogActivity activity, String html) {
		this.activity = activity;
		this.html = html;
	}

	@Override
	public void run() {
		// The asset base URL makes relative references in the HTML resolve to the app's bundled
		// assets.
		this.activity.logView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "file:///android_asset/");
		// The true argument jumps straight to the bottom, so the newest entries are visible.
		this.activity.logView.pageDown(true);
	}
}
