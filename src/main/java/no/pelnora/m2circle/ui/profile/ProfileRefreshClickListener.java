/*
 * Click handler that asks the profile activity to open the thinking-status screen, whatever view
 * was clicked.
 */
package no.pelnora.m2circle.ui.profile;

import android.view.View;

class ProfileRefreshClickListener implements View.OnClickListener {
    final ProfileActivity activity;

    ProfileRefreshClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openThinkingStatus();
    }
}
