/*
 * Writes the active checkbox state into the circle's peer registry and saves the message log on
 * every change.
 */
package no.pelnora.m2circle.ui.circle;

import android.widget.CompoundButton;

class ActiveCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final AbstractCircleView circleView;

    ActiveCheckedListener(AbstractCircleView circleView) {
        this.circleView = circleView;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the box itself instead of the isChecked argument; both hold the new state here.
        circleView.circle.getPeerRegistry().setActive(circleView.activeCheckBox.isChecked());
        circleView.circle.getMessageLog().save();
    }
}
