/*
 * Runs on the UI thread for onCircleUpdated. It logs the circle name, then calls
 * refreshCircleData, refreshCircles and refreshUi, in that order.
 */
package no.pelnora.m2circle.ui;

import no.pelnora.m2.core.NetspaceService;

class StartCircleTask implements Runnable {

	private final NetspaceService circle;
	final BaseMainActivity activity;
	StartCircleTask(BaseMainActivity activity, NetspaceService circle) {
	 this.activity = activity;
		this.circle = circle;
	}

	@Override
	public void run() {
		activity.log("on start circle " + circle.getCircleName());
		activity.refreshCircleData();
		activity.refreshCircles();
		activity.refreshUi();

	}

}
