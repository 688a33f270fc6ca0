/*
 * Click handler that asks the profile activity to show its birthday picker, whatever view was
 * clicked.
 */
package no.pelnora.m2circle.ui.profile;

import android.view.View;

class ProfileActionClickListener implements View.OnClickListener {
    final ProfileActivity activity;

    ProfileActionClickListener(ProfileActivity activity)  {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showBirthdayPicker();
    }
}
