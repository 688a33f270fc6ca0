/*
 * Hands the loaded circle map to the list adapter on the UI thread, then cancels the loading
 * dialog.
 */
package no.pelnora.m2circle.ui.circle;

import java.util.Map;

class ResultDisplayRunnable implements Runnable {
	final CircleDistributionLoader outer;
	
	private final Map result;
	
	ResultDisplayRunnable(CircleDistributionLoader loader, Map result){
		this.outer = loader;
		this.result = result;
	}

	@Override
	public void run() {
		outer.activity.adapter.setCircles(result);
		outer.activity.progressDialog.cancel();
	}
}
