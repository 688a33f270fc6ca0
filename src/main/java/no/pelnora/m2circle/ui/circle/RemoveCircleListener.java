/*
 * Confirm listener for removing a circle. It removes the circle from the local config, and when
 * the circle has an alias for its own peer id it also asks the server to remove it.
 */
package no.pelnora.m2circle.ui.circle;

import android.content.DialogInterface;
import android.widget.Toast;

import no.pelnora.m2.social.CircleClient;

class RemoveCircleListener implements android.content.DialogInterface.OnClickListener {

    final CircleSelectionActivity activity;

    RemoveCircleListener(CircleSelectionActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        /*
         * flag for telling remove the circle on server
         */
        boolean removed = activity.circle.getPeerRegistry().hasAlias(activity.circle.getPeerId());
        activity.circle.getConfig().removeNetspace(activity.circle);
        if (removed) {
            // The server call runs on a thread of its own; its answer is shown on the UI thread.
            new Thread(new Runnable() {
                public void run() {
                    // Blocking network call; it runs on its own thread and its answer is shown on
                    // the UI thread.
                    String result = CircleClient.removeCircle(activity.circle.getPeerRegistry().getId(), "", "");
                    String info = "Message from server : " + result;
                    // "ok" or "not found" in any letter case both count as removed; any other
                    // reply, such as "error", is shown as "Message from server : error".
                    if (result.equalsIgnoreCase("ok") || result.equalsIgnoreCase("not found")) {
                        info = "Circle was removed completely.";
                    }
                    // Copied to a final local because the inner Runnable can capture only final
                    // locals.
                    final String shown = info;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, shown, Toast.LENGTH_SHORT).show();
                            // The activity finishes after the toast in the server branch, and
                            // directly in the other branch.
                            activity.finish();
                        }
                    });
                }
            }).start();
        } else {
            activity.finish();
        }
    }
}
