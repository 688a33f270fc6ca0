/*
 * Enter button listener that always calls submit with false, so requestCode sends a LOGIN request.
 */
package no.pelnora.m2circle.ui.circle;

import android.view.View;

class EnterClickListener implements View.OnClickListener {

    final AbstractCircleView circleView;

    EnterClickListener(AbstractCircleView circleView) {
        this.circleView = circleView;
    }

    public void onClick(View v) {
        circleView.submit(false);
    }
}
