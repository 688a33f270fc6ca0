/*
 * Dialog confirm listener that checks the entered login and password against the circle's peer
 * registry. A match turns edit mode on and refreshes the menu items. A mismatch turns edit mode
 * off and logs "Wrong password". updateEditState runs on both paths, so the screen always follows
 * the new editMode value.
 */
package no.pelnora.m2circle.ui.circle;

import android.content.DialogInterface;
import android.widget.EditText;

import no.pelnora.m2circle.core.chatlibs.AppContext;

class PasswordConfirmListener implements DialogInterface.OnClickListener {

    final CircleInformationActivity activity;
    private final EditText loginField;
    private final EditText passwordField;

    PasswordConfirmListener(CircleInformationActivity activity, EditText loginField, EditText passwordField) {
        this.activity = activity;
        this.loginField = loginField;
        this.passwordField = passwordField;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The field text is read when the button is pressed, not when the listener is built.
        String userId = loginField.getText().toString();
        String password = passwordField.getText().toString();
        if (activity.circle.getPeerRegistry().checkAccess(userId, password)) {
            activity.editMode = true;
            activity.updateMenuItems();
        } else {
            activity.editMode = false;
            AppContext.getInstance().logMessageWithContext(activity, "Wrong password");
        }
        activity.updateEditState();
    }
}
