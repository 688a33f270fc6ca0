/*
 * Forwards any click to the information activity's photo picker, whichever view was clicked.
 */
package no.pelnora.m2circle.ui.circle;

import android.view.View;

class CircleInfoClickListener implements View.OnClickListener {

    final CircleInformationActivity activity;

    CircleInfoClickListener(CircleInformationActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.pickCirclePhoto();
    }
}
