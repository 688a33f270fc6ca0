/*
 * Background task that saves the circle settings. It reads every field and checkbox of the
 * information activity and maps the type spinner to a provider. It then passes everything to
 * createNetspace and posts a success or failure runnable to the UI thread, depending on whether
 * the result is null.
 */
package no.pelnora.m2circle.ui.circle;

import no.pelnora.keystore.Provider;
import no.pelnora.m2circle.core.chatlibs.ChatManager;

class SaveCircleRunnable implements Runnable {

    final CircleInformationActivity activity;
    private final byte[] avatar;
    private final boolean publicFlag;

    SaveCircleRunnable(CircleInformationActivity activity, byte[] avatar, boolean publicFlag) {
        this.activity = activity;
        this.avatar = avatar;
        this.publicFlag = publicFlag;
    }

    public void run() {
        // Spinner position 1 maps to whydah; position 0 or 2, for example, stays manual.
        Provider provider = Provider.manual;
        if (activity.circleTypeSpinner.getSelectedItemPosition() == 1) {
            provider = Provider.whydah;
        }
        // These two tokens are always passed empty from this screen.
        String faceBookAppToken = "";
        String faceBookSecret = "";
        Object result = ChatManager.getInstance().createNetspace(activity.circle, avatar,
                activity.circleNameField.getText().toString(),
                activity.ownerField.getText().toString(),
                activity.keyBytes,
                activity.descriptionField.getText().toString(),
                activity.autoShareCertificateBox.isChecked(),
                activity.autoAcceptCertificateBox.isChecked(),
                activity.autoShareMembersBox.isChecked(),
                activity.allowShareProfileBox.isChecked(),
                activity.allowInviteBox.isChecked(),
                activity.proxyEnableBox.isChecked(),
                activity.starterIdentitiesField.getText().toString(),
                provider,
                activity.appIdField.getText().toString(),
                activity.appSecretField.getText().toString(),
                activity.appUrlField.getText().toString(),
                publicFlag,
                faceBookAppToken,
                faceBookSecret);
        // A null result means failure; any non-null result counts as success.
        if (result != null) {
            activity.runOnUiThread(new SaveSucceededRunnable(this));
        } else {
            activity.runOnUiThread(new SaveFailedRunnable(this));
        }
    }
}
