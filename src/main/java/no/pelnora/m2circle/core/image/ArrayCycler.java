/*
 * Feeds each value of an int array, in order and wrapping around, to onValue on a CycleThread
 * every intervalMs milliseconds until running is cleared.
 */
package no.pelnora.m2circle.core.image;

public abstract class ArrayCycler {

	private int[] values;
	private boolean running = false;

	int intervalMs = 500;
	CycleThread thread = new CycleThread(this);

	public ArrayCycler(int[] values) {
		this.values = values;
	}

	public abstract void onValue(int value);

	public void setRunning(boolean run) {
		if (run && !thread.isAlive()) {
			thread = new CycleThread(this);
			running = true;
			thread.start();
		} else if (!run) {
			running = false;
		}
	}

	public boolean isRunning() {
		return running;
	}

	public int[] getValues() {
		return values;
	}
}
