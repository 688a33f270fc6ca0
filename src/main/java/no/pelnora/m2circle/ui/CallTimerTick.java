/*
 * Chronometer tick listener for the call popup that writes the elapsed call time as mm:ss into a
 * TextView while the dispatcher has channels, and stops the popup's timer otherwise.
 */
package no.pelnora.m2circle.ui;

import android.os.SystemClock;
import android.widget.Chronometer;
import android.widget.TextView;

class CallTimerTick implements Chronometer.OnChronometerTickListener {
	private final TextView timeText;
	final InCallPopup owner;

	CallTimerTick( InCallPopup owner, TextView timeText ) {
		super();
		this.owner = owner;
		this.timeText = timeText;
	}

	@Override
	public void onChronometerTick(Chronometer chronometer) {

		if ( owner.session != null && owner.session.getDispatcher().hasChannels()) {

			// Whole seconds since the chronometer base are stored on the popup; e.g. base 10,000
			// ms and now 135,500 ms give 125 s, shown as "02:05".
			owner.callDurationSeconds = ( SystemClock.elapsedRealtime() - chronometer.getBase() ) / 1000;

			String timeDisplay;

			if ( owner.callDurationSeconds < 60 ) {
				timeDisplay = String.format("00:%02d", owner.callDurationSeconds);
			} else {
				// Minutes are not capped, so 6000 s shows as "100:00".
				timeDisplay = String.format("%02d:%02d", owner.callDurationSeconds / 60, owner.callDurationSeconds % 60);
			}

			timeText.setText(timeDisplay);
		} else {

			owner.callTimer.stop();
		}
	}
}
