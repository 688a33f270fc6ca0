package no.pelnora.m2circle.ui.circle;

import android.widget.Toast;

/**
 * Shows a message on the UI thread and hides the owner's progress while its activity is still
 * running.
 */
class ToastAndFinishTask implements Runnable {
		private final String message;
		final CircleOperationCallback callback;

		/**
		 * create a new ToastAndFinish instance
		 * 
		 * @param message
		 *            the message to display
		 */
		ToastAndFinishTask(final CircleOperationCallback callback,
				final String message) {
			this.callback = callback;
			this.message = message;
		}

		@Override
		public void run() {
			Toast.makeText(callback.circleView.activity, this.message,
					Toast.LENGTH_SHORT).show();
			// only hide the progress while the activity is still running
			if (!callback.circleView.activity.isFinishing()) {
				this.callback.circleView.hideProgress();

			}
		}
	}
