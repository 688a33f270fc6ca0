/*
 * Runs on the UI thread for onCircleRemoved. It logs the circle name, then calls
 * refreshCircleData, refreshCircles and refreshUi, in the same order as StartCircleTask.
 */
package no.pelnora.m2circle.ui;

import no.pelnora.m2.core.NetspaceService;

class StopCircleTask implements Runnable {

	private final NetspaceService circle;
	final BaseMainActivity activity;
	StopCircleTask(BaseMainActivity activity, NetspaceService circle) {
	 this.activity = activity;
		this.circle = circle;
	}

	@Override
	public void run() {
		
		activity.log("on stop circle" + circle.getCircleName());
		activity.refreshCircleData();
		activity.refreshCircles();
		activity.refreshUi();

	}

}
