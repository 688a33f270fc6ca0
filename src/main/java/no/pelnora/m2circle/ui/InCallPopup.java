/*
 * Full-screen call overlay added straight to the WindowManager above other apps and the lock
 * screen. showPopup builds the window and wires button listeners once, then each call refreshes it
 * through updateCallStatus; dismissPopup removes it so that the next showPopup builds it again.
 * The click and tick listeners read and write this object's package fields, such as session,
 * callTimer and callDurationSeconds. Views are created only in showPopup, so updateCallStatus and
 * toggleSpeaker need showPopup to have run first.
 */
package no.pelnora.m2circle.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.pelnora.keystore.Contact;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2.core.call.Conversation;

public class InCallPopup {

	/**
	 * Non-null exactly while the overlay is attached; showPopup and dismissPopup both use it as
	 * the attach flag.
	 */
	LinearLayout popupView = null;
	/**
	 * Written by CallTimerTick on each tick.
	 */
	long callDurationSeconds = 0;
	boolean popupShowing = false;
	TextView statusText;
	Context context;
	String peerName;
	Conversation session;
	Chronometer callTimer;
	LinearLayout callWaitingLayout;
	RelativeLayout hookupLayout;
	LinearLayout flipBackLayout;
	ImageView speakerIcon;
	boolean speakerToggled = false;
	/**
	 * Created and disabled together with the overlay; dismissPopup re-enables it.
	 */
	KeyguardManager.KeyguardLock keyguardLock;

	public InCallPopup(Context context, String peerName, Conversation session) {
		this.context = context;
		this.peerName = peerName;
		this.session = session;
	}

	private boolean isSpeakerOn() {
		return ChatManager.getInstance().getAudioManager().isSpeakerphoneOn();
	}

	/**
	 * When muted, a press only unmutes and leaves the speakerphone as it is; otherwise it flips
	 * the speakerphone. Starting muted with the speaker off: press 1 unmutes, press 2 turns the
	 * speaker on, press 3 turns it off.
	 */
	final void toggleSpeaker() {

		if (session.getDispatcher().isMuted()) {

			session.getDispatcher().setMuted(false);
			updateSpeakerIcon();

		} else {
			if (!isSpeakerOn()) {
				ChatManager.getInstance().getAudioManager().setSpeakerphoneOn(true);
			} else {
				ChatManager.getInstance().getAudioManager().setSpeakerphoneOn(false);
			}

			updateSpeakerIcon();
		}

	}

	private void updateCallWaitingView() {

		// Any call member at all shows the hookup layout; with none, the call-waiting layout shows
		// instead.
		int incomingCall = session.getDispatcher().getCallMembers().size() > 0 ? 1 : 0;

		// Null checks let this run safely whether or not the views have been looked up yet.
		if (hookupLayout != null) {
			hookupLayout.setVisibility(incomingCall != 0 ? View.VISIBLE : View.GONE);
		}

		if (callWaitingLayout != null) {
			callWaitingLayout.setVisibility(incomingCall == 0 ? View.VISIBLE : View.GONE);
		}

	}

	/**
	 * The muted icon wins over the speaker state; speakerIcon must already be set by showPopup.
	 */
	private void updateSpeakerIcon() {
		if (session.getDispatcher().isMuted()) {
			speakerIcon.setImageResource(R.drawable.ic_action_mute);

		} else {
			speakerIcon.setImageResource(isSpeakerOn() ? R.drawable.ic_incall_speaker_o : R.drawable.ic_incall_speaker);
		}
	}

	public void dismissPopup() {

		// Removal and keyguard re-enable happen only while attached, because the lock is created
		// along with the view; the showing flag is cleared in any case.
		if (popupView != null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(popupView);
			popupView = null;
			keyguardLock.reenableKeyguard();
		}
		popupShowing = false;
	}

	public void showPopup(String action) {

		// Builds the window only on the first call after creation or dismissal; later calls just
		// update the status.
		if (popupView == null) {

			// Check the screen and disable the keyguard so the popup can be seen
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			boolean screenOn = powerManager.isScreenOn();

			// The keyguard is disabled before the window is added, so the overlay is not hidden
			// behind the lock screen.
			keyguardLock = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("TAG");
			keyguardLock.disableKeyguard();

			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

			// TYPE_PHONE - stay above applications; the flags turn the screen on,
			// show the popup over the lock screen and keep the screen on
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);

			params.height = WindowManager.LayoutParams.FILL_PARENT;
			params.width = WindowManager.LayoutParams.FILL_PARENT;
			params.gravity = Gravity.TOP;

			// Then inflate the view
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflated with no parent because the WindowManager becomes the view's parent in
			// addWindow below.
			popupView = (LinearLayout) inflater.inflate(R.layout.call_popup, null);

			wm.addView(popupView, params);

			callWaitingLayout = (LinearLayout) popupView.findViewById(R.id.layout_call_waiting);
			hookupLayout = (RelativeLayout) popupView.findViewById(R.id.layout_call_hookup);
			LinearLayout acceptLayout = (LinearLayout) popupView.findViewById(R.id.layout_in_call_answer);
			LinearLayout denyLayout = (LinearLayout) popupView.findViewById(R.id.layout_in_call_reject);
			LinearLayout cancelLayout = (LinearLayout) popupView.findViewById(R.id.layout_in_call_end);
			LinearLayout speakerLayout = (LinearLayout) popupView.findViewById(R.id.layout_speaker_out);
			flipBackLayout = (LinearLayout) popupView.findViewById(R.id.layout_flipback);
			speakerIcon = (ImageView) popupView.findViewById(R.id.iv_speaker_out);

			TextView memberName = (TextView) popupView.findViewById(R.id.member_text);
			ImageView imageView = (ImageView) popupView.findViewById(R.id.member_photo);
			callTimer = (Chronometer) popupView.findViewById(R.id.chronometer);
			statusText = (TextView) popupView.findViewById(R.id.txtCallingStatus);
			TextView timerText = (TextView) popupView.findViewById(R.id.txtTime);

			// Starting from now makes the timer read zero until updateCallStatus sets the real
			// call start time.
			callTimer.setBase(SystemClock.elapsedRealtime());
			callTimer.setOnChronometerTickListener(new CallTimerTick(this, timerText));

			// The contact's picture bytes are decoded when present and non-empty; a missing
			// contact or an empty picture falls back to the default avatar.
			Contact contact = session.getService().getContactManager().findEntry(peerName);

			if (contact != null) {
				if (contact.getPicture() != null && contact.getPicture().length > 0) {
					imageView.setImageBitmap(BitmapFactory.decodeByteArray(contact.getPicture(), 0, contact.getPicture().length));
				} else {
					imageView.setImageResource(R.drawable.avatar_male_gray_on_clear_182x182);
				}
			} else {
				imageView.setImageResource(R.drawable.avatar_male_gray_on_clear_182x182);
			}

			memberName.setText(session.getService().getContactManager().displayNameOf(peerName));

			// Each listener keeps a reference to this popup: accept and reject set dispatcher
			// actions, end asks the dispatcher to terminate, speaker toggles audio, and flip-back
			// only removes the popup.
			acceptLayout.setOnClickListener(new AcceptCallListener(this));
			denyLayout.setOnClickListener(new DenyCallListener(this));
			cancelLayout.setOnClickListener(new ClearStatusListener(this));
			speakerLayout.setOnClickListener(new SpeakerToggleListener(this));
			flipBackLayout.setOnClickListener(new HangUpListener(this));

		}

		// Runs on the first build and on every repeat call, so one call both shows the popup and
		// refreshes it.
		updateCallStatus(action);

		popupShowing = true;

	}

	public void updateCallStatus(String action) {

		updateCallWaitingView();

		updateSpeakerIcon();

		// With 1 call member and 0 connected, the call counts as incoming ("Calling..."); with 2
		// members and 1 connected it counts as in call ("Talking..."). With no members neither
		// flag is set, flip-back is hidden, and the status text stays as it was.
		boolean incomingCall = session.getDispatcher().getCallMembers().size() > 0 && session.getDispatcher().getConnectedMembers().size() == 0;

		boolean inCall = session.getDispatcher().getCallMembers().size() > 0 && session.getDispatcher().getConnectedMembers().size() > 0;

		this.flipBackLayout.setVisibility(incomingCall || inCall ? View.VISIBLE : View.GONE);

		// A non-empty action string overrides the computed status text.
		if (action != null && !action.equals("")) {
			statusText.setText(action);
		} else {
			if (incomingCall) {
				statusText.setText("Calling...");
			}

			if (inCall) {
				statusText.setText("Talking...");
			}

		}

		if (inCall) {
			// The chronometer measures against SystemClock.elapsedRealtime, so the dispatcher's
			// start time must be on that clock for the shown duration to be right.
			callTimer.setBase(session.getDispatcher().getStartTime());
			callTimer.start();
		} else {
			callTimer.stop();
		}

	}

	public boolean isPopupShowing() {

		return popupShowing;
	}

}
