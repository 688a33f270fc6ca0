/*
 * Base activity that turns MessageCallbacks events into UI work, call tones, notifications and
 * commands for M2CircleService. Most callbacks post a small Runnable task through runOnUiThread,
 * while the call callbacks also play tones through one shared MediaPlayer and send numbered
 * SERVICECOMMAND intents via dispatchCallEvent. onCreate creates the service connection and system
 * listeners, startApp binds and starts the service through that connection, and onDestroy
 * unregisters everything. onDestroy then restarts, exits or force-exits the service according to
 * the flags that restartApp and exitApp set. Subclasses supply showConversation, onServiceReady
 * and the three refresh methods.
 */
package no.pelnora.m2circle.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Contact;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.call.Member;
import no.pelnora.m2.core.streaming.ResultCodes;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.HangupListener;
import no.pelnora.m2circle.core.HeadsetListener;
import no.pelnora.m2circle.core.MessageCallbacks;
import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.core.chatlibs.ChatHandler;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.core.chatlibs.ChatSettings;
import no.pelnora.m2circle.core.services.LocalBinder;
import no.pelnora.m2circle.core.services.M2CircleService;
import no.pelnora.m2circle.ui.conv.ConversationActivity2;
import no.pelnora.m2circle.ui.preferences.PreferencesActivity;

public abstract class BaseMainActivity extends BaseActivity implements
		MessageCallbacks {

	String logTag = BaseMainActivity.class.getName();
	protected TelephonyManager telephonyManager = null;
	protected NotificationManager notificationManager = null;
	protected Vibrator vibrator;
	/**
	 * Set by CircleServiceConnection when the bind completes and cleared on disconnect; it is null
	 * until then, and onDestroy only acts on the service when it is non-null.
	 */
	protected LocalBinder service = null;
	private ServiceConnection serviceConnection = null;
	protected BroadcastReceiver screenOffReceiver = null;
	protected PhoneStateListener phoneStateListener = null;

	protected AudioManager audioManager = null;
	protected ComponentName mediaButtonReceiver = null;
	/**
	 * restarting and stopServiceOnExit are set just before finish() by restartApp and
	 * exitApp(false); onDestroy reads them to choose restart, exit or forceExit.
	 */
	private boolean restarting = false;
	private boolean stopServiceOnExit = false;


	/**
	 * Most callbacks below hand their work to runOnUiThread through a task object. onCallEnded,
	 * onCallHeld, onCallResumed, the dispatch in onCallRecord and all of onCallFailed instead run
	 * on whichever thread delivers the callback.
	 */
	@Override
	public void onCircleEvent(String evt) {
		runOnUiThread(new ErrorRunnable(BaseMainActivity.this, evt));
	}

	@Override
	public void onCircleRemoved(NetspaceService circle) {
		runOnUiThread(new StopCircleTask(this, circle));
	}

	@Override
	public void onCircleUpdated(NetspaceService circle) {
		runOnUiThread(new StartCircleTask(this, circle));
	}

	@Override
	public void onCircleInvite(String evt) {
		runOnUiThread(new NameUpdateTask(this, evt));
	}

	@Override
	public void onCircleJoined(NetspaceService circle) {
		runOnUiThread(new CircleCreateTask(this, circle));
	}

	@Override
	public void onUserJoined(String msg) {
		runOnUiThread(new StatusUpdateTask(this, msg));
	}

	@Override
	public void onCircleLeft(String userId) {
		runOnUiThread(new InfoRunnable(BaseMainActivity.this, userId));
	}

	@Override
	public void onCallRinging(Conversation conversation) {
		runOnUiThread(new OpenConversationTask(this, conversation));
	}

	/**
	 * Runs the calling task on the UI thread and tells the service that an outgoing call started,
	 * using command 1 with the "Calling..." status.
	 */
	@Override
	public void onCallRecord(Conversation conversation, String userId) {
		runOnUiThread(new CallingTask(this));
		dispatchCallEvent(conversation, userId, CallEvent.CallOut);
	}

	@Override
	public void onCallEnded(Conversation conversation) {
		ConversationActivity2.startConversation(this, conversation);
	}

	@Override
	public void onCallMuted(Conversation conversation, String userId) {
		runOnUiThread(new ShowConversationTask(this, conversation));
	}

	/**
	 * Clears both the current and the last session before the service is told to hang up (command
	 * 2) and HangupTask runs.
	 */
	@Override
	public void onCallHold(Conversation conversation, String userId) {
		ChatManager.getInstance().setCurrentSession(null);
		ChatManager.getInstance().setLastSession(null);
		dispatchCallEvent(conversation, userId, CallEvent.CallHangup);
		runOnUiThread(new HangupTask(BaseMainActivity.this));
	}

	@Override
	public void onCallHeld(Conversation conversation) {
		refreshUi();
	}

	/**
	 * Refreshes the circle list before the rest of the UI, whereas onCallHeld only refreshes the
	 * UI.
	 */
	@Override
	public void onCallResumed(Conversation conversation) {
		refreshCircles();
		refreshUi();
	}

	@Override
	public void onInitApp() {
		runOnUiThread(new InitAppTask(this));
	}

	@Override
	public void onStopApp() {
		runOnUiThread(new StopAppTask(this));
	}

	/**
	 * Clears only the current session; the last session set by onCallDialing stays in place.
	 */
	@Override
	public void onCallTransferred(Conversation conversation, String userId) {
		ChatManager.getInstance().setCurrentSession(null);
		runOnUiThread(new PendingMessageNotifier(this, conversation));
	}

	@Override
	public void onCallIncoming(Conversation conversation, String userId) {

	}

	/**
	 * Remembers the conversation as the last session, opens it on the UI thread and switches the
	 * service status to "Talking..." (command 3).
	 */
	@Override
	public void onCallDialing(Conversation conversation, String userId) {
		ChatManager.getInstance().setLastSession(conversation);
		runOnUiThread(new ConversationOpenTask(this, conversation, userId));
		dispatchCallEvent(conversation, userId, CallEvent.CallHookUp);
	}

	/**
	 * Silences any tone and tells the service to hang up (command 2).
	 */
	@Override
	public void onCallQueued(Conversation conversation, String userId) {
		stopRingtone();
		dispatchCallEvent(conversation, userId, CallEvent.CallHangup);
	}

	/**
	 * Turns a call event into a start command for M2CircleService, carried in the SERVICECOMMAND
	 * extra. CallIn and CallOut send 1 with the identity, conversation id and circle id, and only
	 * CallOut adds "Calling...". CallOutEndBusy, CallOutEndReject and CallHangup send 2, and
	 * CallHookUp sends 3 with "Talking...". Any other event sends nothing. cr is only dereferenced
	 * for CallIn and CallOut, so it must be non-null for those two.
	 */
	public void dispatchCallEvent(Conversation cr, String userId,
			CallEvent callAction) {
		if (callAction == CallEvent.CallIn || callAction == CallEvent.CallOut) {
			Intent srv = new Intent(this, M2CircleService.class);
			srv.putExtra("SERVICECOMMAND", 1);
			srv.putExtra("CURRENT_IDENTITY", userId);
			srv.putExtra("CURRENT_CONVERSATION", cr.getConversationId());
			srv.putExtra(
					"SELECTED_CIRCLE",
					cr.getService().getPeerRegistry().getCircleId());
			if (callAction == CallEvent.CallOut) {
				srv.putExtra("CALLING_STATUS", "Calling...");
			}
			startService(srv);
		} else if (callAction == CallEvent.CallOutEndBusy
				|| callAction == CallEvent.CallOutEndReject) {
			Intent srv = new Intent(this, M2CircleService.class);
			srv.putExtra("SERVICECOMMAND", 2);
			startService(srv);
		} else if (callAction == CallEvent.CallHookUp) {
			Intent srv = new Intent(this, M2CircleService.class);
			srv.putExtra("SERVICECOMMAND", 3);
			srv.putExtra("CALLING_STATUS", "Talking...");
			startService(srv);
		} else if (callAction == CallEvent.CallHangup) {
			Intent srv = new Intent(this, M2CircleService.class);
			srv.putExtra("SERVICECOMMAND", 2);
			startService(srv);
		}
	}

	/**
	 * Used only by onCallFailed, to serialise overlapping incoming-call handling.
	 */
	Object lock = new Object();
	/**
	 * At most one player exists at a time, because playTone always stops the previous one first
	 * and stopRingtone nulls this field after releasing it.
	 */
	MediaPlayer mediaPlayer;
	
	/**
	 * playTone sets this to the requested status. It goes back to NONE when the player is released
	 * or when the status has no sound.
	 */
	CallStatus callState = CallStatus.NONE;
	

	/**
	 * Does nothing when no player exists, so repeated calls are harmless. Otherwise it stops,
	 * resets and releases the player and returns the shared audio manager to MODE_NORMAL, so the
	 * mode is only restored when a player existed. Any exception is swallowed.
	 */
	void stopRingtone() {
		
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {

					mediaPlayer.stop();
				}
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
				callState = CallStatus.NONE;
				
				ChatManager.getInstance().getAudioManager().setMode(AudioManager.MODE_NORMAL);
			}
		} catch (Exception e) {
			 
		}

	}

	/**
	 * Picks a sound for the status: the bundled phonecalling, phonebusy or phonehangup raw
	 * resource, or for RINGING the URI held in ChatSettings.sessionToken. RINGING falls back to
	 * the system default ringtone when that string is empty. Only CALLING loops; BUSY, HANGUP and
	 * RINGING play once. Any other status sets callState to NONE and returns without creating a
	 * player.
	 */
	void playTone(CallStatus status) {

		boolean looping = true;
		try {
			stopRingtone();
			Uri u = null;
			callState = status;
			if (status == CallStatus.CALLING) {
				u = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
						+ "://"
						+ "no.pelnora.m2circle" + "/" + R.raw.phonecalling);
			} else if (status == CallStatus.BUSY) {
				u = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
						+ "://"
						+ "no.pelnora.m2circle" + "/" + R.raw.phonebusy);
				looping = false;
			} else if (status == CallStatus.HANGUP) {
				u = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
						+ "://"
						+ "no.pelnora.m2circle" + "/" + R.raw.phonehangup);
				looping = false;
			} else if (status == CallStatus.RINGING)  {
				if (ChatSettings.sessionToken.equals("")) {
					u = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				} else {
					u = Uri.parse(ChatSettings.sessionToken);
				}
				looping = false;

			}
			else {
				callState = CallStatus.NONE;
				return;
			}

			// The audio mode switches to MODE_IN_CALL before playback. RINGING plays on the ring
			// stream and the other tones on the voice-call stream. prepare() is synchronous, and
			// PlaybackCompletionListener is told when a non-looping tone ends. Failures are only
			// printed, and callState keeps the requested status.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(this, u);

			ChatManager.getInstance().getAudioManager().setMode((AudioManager.MODE_IN_CALL));
			if (status == CallStatus.RINGING){
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			}
			else {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			}
				
			
			mediaPlayer.setLooping(looping);
			mediaPlayer
					.setOnCompletionListener(new PlaybackCompletionListener(
							this));
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Maps the result code to a tone and a service command. busyResult plays BUSY and sends
	 * CallOutEndBusy; unavailableResult or expiredResult play HANGUP and send CallOutEndReject;
	 * errorResult stops any tone and sends CallHangup. Every other code only stops the tone, and
	 * each of the three ending events becomes command 2.
	 */
	@Override
	public void onCallProgress(Conversation conversation, String userId,
			int resultCode) {

		if (resultCode == ResultCodes.busyResult) {
			playTone(CallStatus.BUSY);
			dispatchCallEvent(conversation, userId, CallEvent.CallOutEndBusy);
		} else if (resultCode == ResultCodes.unavailableResult
				|| resultCode == ResultCodes.expiredResult) {
			playTone(CallStatus.HANGUP);
			dispatchCallEvent(conversation, userId, CallEvent.CallOutEndReject);
		} else if (resultCode == ResultCodes.errorResult) {
			stopRingtone();
			dispatchCallEvent(conversation, userId, CallEvent.CallHangup);
		} else {
			stopRingtone();
		}

	}

	@Override
	public void onCallConnected(Conversation conversation, String userId) {
		runOnUiThread(new IncomingMessageTask(this, conversation, userId));
	}

	protected abstract void showConversation(Conversation conversation);

	/**
	 * Makes the conversation current, then under lock wakes the screen with a bright wake lock. It
	 * plays the RINGING tone when ChatSettings.vibrateEnabled is set and vibrates for 1000 ms when
	 * defaultStatus is not "0". Exceptions from the tone or the vibration are swallowed, the wake
	 * lock is released in finally, and the CallIn command (1) is still sent afterwards. The tone
	 * keeps playing after the lock is released because MediaPlayer.start does not block.
	 */
	@Override
	public void onCallFailed(Conversation conversation, String userId) {
		Context mContext = getApplication().getApplicationContext();

		ChatManager.getInstance().setCurrentSession(conversation);

		synchronized (lock) {
			PowerManager pm = (PowerManager) mContext
					.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");

			try {

				wl.acquire();
				if (ChatSettings.vibrateEnabled) {
					playTone(CallStatus.RINGING);

				}
				if (!ChatSettings.defaultStatus.equals("0")) {
					vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(1000);
				}

			} catch (Exception e) {

			} finally {
				wl.release();

			}
			dispatchCallEvent(conversation, userId, CallEvent.CallIn);

		}

	}

	@Override
	public void onMemberUpdated(Contact contact) {
	}

	@Override
	public void onNotice(String notice) {
		runOnUiThread(new ErrorRunnable(this, notice));
	}

	void log(String message) {
		logInfo(message);
	}

	void updateName(String name) {
		showMessage(name);
	}

	void updateStatus(String status) {
		showMessage(status);
	}

	@Override
	public void onMessageEvent(Certificate certificate) {
	}

	/**
	 * Builds a notification whose tap opens ConversationActivity2 for this conversation and
	 * circle, then adds sound, vibration and light according to the flags and ChatSettings. The
	 * conversation's listener must be a ChatHandler, because the id is taken from its primary or
	 * secondary code.
	 */
	protected void showNotification(Conversation conversation, String msg,
			boolean usesound, boolean vibrate, boolean flashLed, boolean isPrimary) {

		CharSequence appName = getText(R.string.app_name);
		// what text to show in status bar.
		CharSequence text = "";
		Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.drawable.m2circle_notify)
				.setTicker(text).setWhen(System.currentTimeMillis()).setAutoCancel(true);

		Intent appIntent = new Intent(this, ConversationActivity2.class);
		appIntent.putExtra("CURRENT_CONVERSATION",
				conversation.getConversationId());
		appIntent.putExtra("SELECTED_CIRCLE", conversation.getService()
				.getPeerRegistry().getCircleId());
		// The notification's id is also its intent's request code, so each keeps its own conversation.
		int notificationId = isPrimary ? ((ChatHandler) conversation.getListener()).getPrimaryCode()
				: ((ChatHandler) conversation.getListener()).getSecondaryCode();
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with the same
		// request code, and FLAG_ONE_SHOT lets it fire once.
		PendingIntent contentIntent = PendingIntent
				.getActivity(
						this,
						notificationId,
						appIntent,
						PendingIntent.FLAG_ONE_SHOT
								| PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n = builder.setContentTitle(appName).setContentText(msg).setContentIntent(contentIntent).build();
		// Sound is added only when usesound and ChatSettings.muteNotifications are both true. With
		// an empty pendingToken the default notification sound is used; otherwise RingtonePlayTask
		// runs on the chat executor and the notification itself stays silent.
		if (usesound && ChatSettings.muteNotifications
				&& ChatSettings.muteNotifications) {
			if (ChatSettings.pendingToken.equals("")) {
				n.defaults |= Notification.DEFAULT_SOUND;
			} else {
				ChatManager.getInstance().getExecutor()
						.execute(new RingtonePlayTask(this));

			}
		}
		// defaultStatus chooses the vibration: "1" uses the system default, "2" and "3" use custom
		// patterns, and any other value gives none.
		if (vibrate) {
			if (ChatSettings.defaultStatus.equals("1")) {
				// Vibrate the mobile phone

				n.defaults |= Notification.DEFAULT_VIBRATE;

			} else if (ChatSettings.defaultStatus.equals("2")) {
				// Patterns alternate off and on durations in milliseconds, starting with off, so
				// this gives two 200 ms pulses; the "3" pattern gives four 500 ms pulses.
				long[] pattern = { 100, 200, 100, 200 };
				n.vibrate = pattern;
			} else if (ChatSettings.defaultStatus.equals("3")) {
				long[] pattern = { 100, 500, 100, 500, 100, 500, 100, 500 };
				n.vibrate = pattern;
			}
		}
		if (flashLed) {

			// defaultPresence values "1" to "7" map to opaque ARGB colours, and any other value
			// leaves 0 so no light is set. For example, "2" gives 0xFFFF0000, blinking 1000 ms on
			// and 1000 ms off.
			int defaultColor = 0;
			if (ChatSettings.defaultPresence.equals("1")) {
				defaultColor = 0xFFFFFFFF;
			} else if (ChatSettings.defaultPresence.equals("2")) {
				defaultColor = 0xFFFF0000;

			} else if (ChatSettings.defaultPresence.equals("3")) {
				defaultColor = 0xFFFFFF00;
			} else if (ChatSettings.defaultPresence.equals("4")) {
				defaultColor = 0xFF00FF00;
			} else if (ChatSettings.defaultPresence.equals("5")) {
				defaultColor = 0xFF00FFFF;
			} else if (ChatSettings.defaultPresence.equals("6")) {
				defaultColor = 0xFF0000FF;
			} else if (ChatSettings.defaultPresence.equals("7")) {
				defaultColor = 0xFFFF00FF;
			}

			if (defaultColor != 0) {

				n.ledARGB = defaultColor;
				n.ledOnMS = 1000;
				n.ledOffMS = 1000;
				n.flags |= Notification.FLAG_SHOW_LIGHTS;
			}
		}

		// The manager is kept in the field so that exitApp and onDestroy can later cancel every
		// notification. notify replaces any earlier notification with the same id.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			log("notify "+((ChatHandler)conversation.getListener()).getPrimaryCode());
			notificationManager.notify(notificationId, n);
		}
	}

	/**
	 * Posts an ongoing, non-clearable notification built from the notification_calling layout.
	 * Tapping it reopens ConversationActivity2 with ISCALLING, and its end button broadcasts to
	 * HangupListener with the conversation and circle ids. Both pending intents use request code 0
	 * with FLAG_UPDATE_CURRENT, so a newer call replaces the extras of an older one. Id 1007 is
	 * the one that exitApp and onDestroy cancel.
	 */
	protected void showCallingNotification(Conversation conversation,
			String userId) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.ic_launcher;

		Notification notification = new Notification(icon, null,
				System.currentTimeMillis());

		RemoteViews mContentView;

		String pkgName = getPackageName();
		mContentView = new RemoteViews(pkgName, R.layout.notification_calling);
		final Intent ntfIntent = new Intent(BaseMainActivity.this,
				ConversationActivity2.class);
		ntfIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		ntfIntent.putExtra("CURRENT_CONVERSATION",
				conversation.getConversationId());
		ntfIntent.putExtra("SELECTED_CIRCLE", conversation.getService()
				.getPeerRegistry().getCircleId());
		ntfIntent.putExtra("ISCALLING", true);

		PendingIntent contentIntent = PendingIntent.getActivity(
				BaseMainActivity.this, 0, ntfIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.contentView = mContentView;
		notification.contentIntent = contentIntent;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.when = System.currentTimeMillis();
		Intent hangupIntent = new Intent(BaseMainActivity.this,
				HangupListener.class);
		hangupIntent.putExtra("CURRENT_CONVERSATION",
				conversation.getConversationId());
		hangupIntent.putExtra("SELECTED_CIRCLE", conversation.getService()
				.getPeerRegistry().getCircleId());

		final PendingIntent hangupPendingIntent = PendingIntent.getBroadcast(
				BaseMainActivity.this, 0, hangupIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mContentView.setOnClickPendingIntent(R.id.layout_in_call_end,
				hangupPendingIntent);
		mContentView.setTextViewText(R.id.txtCaller, userId + " is calling...");
		// The chronometer counts up from the dispatcher's start time.
		mContentView.setChronometer(R.id.chronometer,
				conversation.getDispatcher().getStartTime(), null, true);

		// Falls back to the bundled grey avatar when loadAvatar finds no picture.
		if (loadAvatar(conversation) != null) {
			mContentView.setImageViewBitmap(R.id.photo,
					loadAvatar(conversation));
		} else {
			mContentView.setImageViewResource(R.id.photo,
					R.drawable.avatar_male_gray_on_clear_48x48);
		}
		mNotificationManager.notify(1007, notification);

	}

	/**
	 * Returns a picture only for a single-member conversation. It returns null for group
	 * conversations, for no members, or when that member has no contact entry or has an empty
	 * picture; otherwise it decodes the contact's bytes with BitmapFactory.
	 */
	private Bitmap loadAvatar(Conversation conversation) {
		if (conversation.hasMultipleMembers()) {
			return null;
		}
		if (conversation.getMembers().size() <= 0) {
			return null;
		}
		Member[] a = (Member[]) conversation.getMembers().values()
				.toArray(new Member[conversation.getMembers().size()]);
		Contact c = conversation.getService().getContactManager()
				.findEntry(a[0].getMemberId());
		if (c != null && c.getPicture() != null && c.getPicture().length > 0) {
			return BitmapFactory.decodeByteArray(c.getPicture(), 0,
					c.getPicture().length);
		} else {
			return null;
		}
	}

	/**
	 * Returns AppContext's isRepackaged() result; the context argument is not used.
	 */
	public boolean isReady(Context context) {

		return AppContext.getInstance().isRepackaged();

	}

	protected abstract void onServiceReady();

	protected abstract void refreshCircles();

	protected abstract void refreshUi();

	protected abstract void refreshCircleData();

	/**
	 * Reads TOBACKGROUND from the launch extras (false when absent), shows SplashActivity with
	 * request code 9999 and sets up password protection. It then fills the footer with the app
	 * name and version name and binds and starts M2CircleService. Binding needs the
	 * serviceConnection that onCreate creates, so this must run after onCreate. Any exception
	 * shows a toast with its message and finishes the activity.
	 */
	protected void startApp() {
		log("Starting application");
		try {
			Bundle extras = getIntent().getExtras();
			boolean background = false;
			if (extras != null) {
				background = extras.getBoolean("TOBACKGROUND",
						false);
			}

			Intent splash = new Intent(BaseMainActivity.this,
					SplashActivity.class);
			startActivityForResult(splash,
					9999);
			AppContext.getInstance().initPasswordProtection();
			// With protection on, the PIN is asked before the app can be used.
			if (ChatSettings.autoDownloadEnabled) {
				startActivity(new Intent(this, PasswordPromptingActivity.class));
			}
			TextView foooterText = (TextView) findViewById(R.id.footer);
			// Stays empty when the package info can't be read, so the footer is still filled.
			String versionCode = "";
			try {
				PackageInfo versionInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				versionCode = versionInfo.versionName;
			} catch (Exception ex) {

				Log.w(logTag, "exception when getPackageInfo", ex);
			}

			foooterText.setText(getString(R.string.app_name) + " "
					+ versionCode + ", " + getString(R.string.front_foother));

			if (serviceConnection != null) {
				Intent serviceIntent = new Intent(this, M2CircleService.class);
				// Binding goes through the application context, which is also what onDestroy uses
				// to unbind. The TOBACKGROUND extra is added after binding, so only the
				// startService intent carries it.
				getApplicationContext().bindService(serviceIntent,
						serviceConnection, BIND_AUTO_CREATE);
				serviceIntent.putExtra("TOBACKGROUND", background);
				startService(serviceIntent);
			}
			// With TOBACKGROUND set, the task moves behind other tasks once everything has
			// started.
			if (background)
				moveTaskToBack(false);

		} catch (Exception ex) {
			Toast.makeText(BaseMainActivity.this, ex.getMessage(),
					Toast.LENGTH_LONG).show();
			Log.w(logTag, "exception when start", ex);
			finish();
		} finally {
			log("Application started");
		}
	}

	/**
	 * Back does not finish the activity; it hides the app and keeps the service running.
	 */
	@Override
	public void onBackPressed() {
		exitApp(true);
	}

	/**
	 * The service connection, call-state listener, screen-off receiver and media-button receiver
	 * are each created only while their field is still null. A failure in the first three is
	 * logged without stopping the others, and onDestroy undoes the registrations.
	 */
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (serviceConnection == null) {
			try {
				serviceConnection = new CircleServiceConnection(this);
			} catch (Exception e) {
				Log.w(logTag, "exception when start ServiceConnection", e);
			}
		}
		if (phoneStateListener == null) {
			try {
				phoneStateListener = new CallStateListener(this);
				if (phoneStateListener != null) {
					try {
						telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						if (telephonyManager != null) {
							telephonyManager.listen(phoneStateListener,
									PhoneStateListener.LISTEN_CALL_STATE);
						}
					} catch (Exception e) {
						Log.w(logTag, "exception when start TelephonyManager",
								e);
					}
				}
			} catch (Exception e) {
				Log.w(logTag, "exception when start PhoneStateListener", e);
			}
		}
		if (screenOffReceiver == null) {
			try {
				screenOffReceiver = new ScreenOffReceiver(this);
				if (screenOffReceiver != null) {
					IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
					registerReceiver(screenOffReceiver, filter);
				}
			} catch (Exception e) {
				Log.w(logTag, "exception when start screenstatboardcast", e);
			}
		}

		if (mediaButtonReceiver == null) {
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			mediaButtonReceiver = new ComponentName(this,
					HeadsetListener.class);
			audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
		}

	}

	/**
	 * With keepService, the activity clears its notifications, including calling notification
	 * 1007, stops any tone and moves the task to back while the service keeps running. Without it,
	 * stopServiceOnExit is set before finish() so that onDestroy calls exit() on the service.
	 */
	public void exitApp(boolean keepService) {
		if (keepService) {
			log("exit app and do not stop service");
			try {

				if (notificationManager != null) {
					notificationManager.cancelAll();
					notificationManager = null;
				}
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(1007);
				stopRingtone();
				
				moveTaskToBack(true);
			}

			catch (Exception ex) {
				Log.e(logTag, "exit error ", ex);
			}
		} else {
			log("exit app and stop service");
			stopServiceOnExit = true;
			finish();
		}
	}

	/**
	 * Undoes what onCreate and startApp registered and cancels notifications and any tone. Then,
	 * only if the service is bound, it unbinds and picks the service's fate: restart() after
	 * restartApp, exit() after exitApp(false), and forceExit() for any other destroy. The binder
	 * held in service is still used after unbinding. An exception is logged and skips the rest of
	 * the cleanup.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (audioManager != null) {
				audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
			}

			if (screenOffReceiver != null) {
				unregisterReceiver(screenOffReceiver);
				screenOffReceiver = null;
			}
			if (notificationManager != null) {
				notificationManager.cancelAll();
				notificationManager = null;
			}
			if (telephonyManager != null) {
				if (phoneStateListener != null) {
					telephonyManager.listen(phoneStateListener,
							PhoneStateListener.LISTEN_NONE);
					phoneStateListener = null;
				}
				telephonyManager = null;
			}

			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(1007);
			stopRingtone();
			if (service != null) {
				if (serviceConnection != null) {
					logInfo("unbind service");
					getApplicationContext().unbindService(serviceConnection);
					serviceConnection = null;
				}
				if (restarting) {
					service.getService().restart();
				} else if (stopServiceOnExit) {
					service.getService().exit();
				} else {
					service.getService().forceExit();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.w(logTag, "unable to destroy " + ex.getMessage(), ex);
		} finally {
			log("main application destroid");
		}
	}

	/**
	 * Below API level 5 the framework does not call onBackPressed, so the first back key press is
	 * routed to it here; the key still goes to super afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * An m2-scheme URI asks for a call: id is the member id and c is the conversation id used to
	 * find the netspace. The call is made only when that service exists, is running and id is not
	 * the local peer id, and the member is added as a contact first. Otherwise the EXIT, RESTART
	 * and RELOAD extras are checked in that order, and only the first one present is handled.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(logTag, "onNewIntent");

		Uri data = intent.getData();
		if (data != null && data.getScheme().equals("m2")) {

			Log.i(logTag, "Callback received : " + data);
			String memberId = data.getQueryParameter("id");
			String conversationId = data.getQueryParameter("c");
			NetspaceService currentService = ChatManager.getInstance().getNetspace(conversationId);
			if (currentService != null) {
				if (currentService.isRunning()) {
					if (!currentService.getPeerId().equals(memberId)) {

						Contact c = new Contact(memberId);
						currentService.getContactManager().addEntry(c);
						currentService.callUser(c);

					}
				}

			}

		} else if (intent != null && intent.hasExtra("EXIT")) {

			Log.i(logTag, "onNewIntent EXIT");
			exitApp(false);
		} else if (intent != null && intent.hasExtra("RESTART")) {
			Log.i(logTag, "onNewIntent RESTART");
			restartApp();
		} else if (intent != null && intent.hasExtra("RELOAD")) {
			Log.i(logTag, "onNewIntent RELOAD");
			onReload();
		}

	}

	/**
	 * Setting restarting before finish() makes onDestroy call restart() on the service.
	 */
	protected void restartApp() {
		log("exit app for restart");
		this.restarting = true;
		finish();
	}

	/**
	 * Does nothing by default; subclasses can override it to react to a RELOAD intent.
	 */
	protected void onReload() {

	}

	protected void openSettings(){
		
		Intent setting = new Intent(this,PreferencesActivity.class);
		startActivity(setting);
	}


	/**
	 * Ignores null; it opens the conversation only when its service is running and otherwise shows
	 * a wait message.
	 */
	public void openConversationIfReady(Conversation targetSession) {

		if (targetSession == null) {
			return;
		}
		if (targetSession.getService().isRunning()) {

			ConversationActivity2.startConversation(this, targetSession);
		} else {
			showMessage("Service is starting. Please wait a moment");
		}

	}
}
