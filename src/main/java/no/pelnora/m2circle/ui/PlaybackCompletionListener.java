/*
 * Stops and releases each MediaPlayer whose playback completes; the stored activity is never used.
 */
package no.pelnora.m2circle.ui;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    final BaseMainActivity activity;

    PlaybackCompletionListener(BaseMainActivity activity) {
        this.activity = activity;
    }

    public void onCompletion(MediaPlayer mp) {
        mp.stop();
        mp.release();
    }
}
