/*
 * Enter button of the recovery-email screen: valid input is returned to the caller as a trimmed
 * RECOVERY_EMAIL extra with RESULT_OK and the screen closes; invalid input leaves it open.
 */
package no.pelnora.m2circle.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class RecoveryEmailEnterListener implements View.OnClickListener {

    final RegisterRecoveryEmailActivity activity;

    RecoveryEmailEnterListener(RegisterRecoveryEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.validateInput()) {
            Intent data = new Intent();
            data.putExtra("RECOVERY_EMAIL", activity.emailField.getText().toString().trim());
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
