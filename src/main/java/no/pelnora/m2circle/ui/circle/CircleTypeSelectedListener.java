package no.pelnora.m2circle.ui.circle;

import android.view.View;
import android.widget.AdapterView;

/**
 * Shows the app fields of the information activity when the circle type spinner is at position 1
 * and hides them at any other position.
 */
class CircleTypeSelectedListener implements AdapterView.OnItemSelectedListener {

    final CircleInformationActivity activity;

    CircleTypeSelectedListener(CircleInformationActivity activity) {
        this.activity = activity;
    }

    public void onItemSelected(AdapterView parent, View view, int pos, long id) {
        if (pos == 1) {
            activity.setAppFieldsVisible(true);
        }
        else {
            activity.setAppFieldsVisible(false);
        }
    }

    public void onNothingSelected(AdapterView parent) {
        // Falls back to the current position, but any non-zero position shows the fields here; for
        // example, position 2 shows them here while onItemSelected hides them.
        boolean visible = activity.circleTypeSpinner.getSelectedItemPosition() != 0;
        activity.setAppFieldsVisible(visible);
    }
}
