/*
 * Forwards clicks on help icons to the view's onViewClick, which picks the help text from the
 * clicked view's id.
 */
package no.pelnora.m2circle.ui.circle;

import android.view.View;

class HelpClickListener implements View.OnClickListener {

    final AbstractCircleView circleView;

    HelpClickListener(AbstractCircleView circleView) {
        this.circleView = circleView;
    }

    public void onClick(View v) {
        circleView.onViewClick(v);
    }
}
