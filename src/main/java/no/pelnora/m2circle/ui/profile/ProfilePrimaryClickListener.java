/*
 * Click handler that asks the profile activity to open its avatar picker, whatever view was
 * clicked.
 */
package no.pelnora.m2circle.ui.profile;

import android.view.View;

class ProfilePrimaryClickListener implements View.OnClickListener  {
    final ProfileActivity activity;

    ProfilePrimaryClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openAvatarPicker();
    }
}
