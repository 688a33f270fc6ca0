/*
 * Reacts to phone call state changes by switching the chat manager between active and inactive and
 * by muting the last conversation's dispatcher while the phone is off hook. On off hook it sets
 * inCall and mutes. On idle it acts only if inCall was set: it restores the audio mode and
 * speakerphone state captured when the listener was built, then unmutes. Ringing and any other
 * state are only logged.
 */
package no.pelnora.m2circle.ui;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2circle.core.chatlibs.ChatManager;

/**
 * Get phone states.
 */
class CallStateListener extends PhoneStateListener {

    final BaseMainActivity activity;
    /**
     * True from an off-hook event until the next idle event; it gates the restore, so an idle
     * report with no call before it leaves the audio settings alone.
     */
    boolean inCall = false;

    CallStateListener(BaseMainActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Read once, when the listener is built, from the chat manager's audio manager; idle restores
     * these values, not whatever audio state existed just before the call.
     */
    int savedAudioMode = ChatManager.getInstance().getAudioManager().getMode();
    boolean savedSpeakerphoneOn = ChatManager.getInstance().getAudioManager().isSpeakerphoneOn();

    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.w(activity.logTag, "State changed: " + state + " Idle " + incomingNumber);
                ChatManager.getInstance().setActive(false);
                if (inCall) {
                    try {
                        ChatManager.getInstance().getAudioManager().setMode(savedAudioMode);
                        ChatManager.getInstance().getAudioManager().setSpeakerphoneOn(savedSpeakerphoneOn);
                        Conversation session = ChatManager.getInstance().getLastSession();
                        if (session != null) {
                            session.getDispatcher().setMuted(false);
                        }
                    } catch (Exception e) {
                        Log.e(activity.logTag, "CALL_STATE_IDLE", e);
                    } finally {
                        // Runs in finally, so a failure during the restore still clears the flag,
                        // and a later idle report does not try the restore again.
                        inCall = false;
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.w(activity.logTag, "State changed: " + state + " Offhook " + incomingNumber);
                ChatManager.getInstance().setActive(true);
                try {
                    // Set before the mute, so the idle branch still restores audio even if getting
                    // or muting the session throws.
                    inCall = true;
                    Conversation session = ChatManager.getInstance().getLastSession();
                    if (session != null) {
                        session.getDispatcher().setMuted(true);
                    }
                } catch (Exception e) {
                    Log.e(activity.logTag, "CALL_STATE_OFFHOOK", e);
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.w(activity.logTag, "State changed: " + state + " Ringing " + incomingNumber);
                break;
            default:
                Log.w(activity.logTag, "State changed: " + state + " unknown " + incomingNumber);
                break;
        }
    }
}
