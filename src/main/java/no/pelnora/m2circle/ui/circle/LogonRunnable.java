/*
 * Executor task that attemptLogin queues: it builds the session and hands it to signIn with the
 * saved output path.
 */
package no.pelnora.m2circle.ui.circle;

import android.widget.Toast;

class LogonRunnable implements Runnable {

    private final String outputFile;
    final CircleAuthFlow flow;

    LogonRunnable(CircleAuthFlow flow, String outputFile) {
        this.flow = flow;
        this.outputFile = outputFile;
    }

    @Override
    public void run() {
        try {
            flow.session = flow.loadSession();

            // signIn returns false only when no session could be built; the form is then unlocked,
            // a toast is posted to the UI thread and the screen closes.
            if (!flow.signIn(outputFile)) {
                flow.hideProgress();
                flow.inProgress = false;
                flow.activity.runOnUiThread(() -> Toast.makeText(flow.activity, "logon failed", 1).show());
                flow.activity.finish();
            }
        } catch (Exception e) {
            flow.hideProgress();
            flow.inProgress = false;
            e.printStackTrace();
        }
    }
}
