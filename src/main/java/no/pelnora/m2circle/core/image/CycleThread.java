/*
 * Worker loop for ArrayCycler that, while the owner runs, sends the value at index, sleeps
 * intervalMs, then advances, wrapping to 0 at the array's end.
 */
package no.pelnora.m2circle.core.image;

class CycleThread extends Thread {

	int index = 0;
	final ArrayCycler owner;

	CycleThread(ArrayCycler owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		while (owner.isRunning()) {
			owner.onValue(owner.getValues()[index]);
			try {
				Thread.sleep(owner.intervalMs);
			} catch (InterruptedException e) {

			}
			index++;

			if (index == owner.getValues().length) {
				index = 0;
			}
		}
	}
}
