/*
 * Long-running Android service hosting the chat engine. onCreate links the binder, adds the
 * network change handler, may take a wifi lock, and starts a repeating wake-up alarm.
 * onStartCommand either drives the in-call popup or, on the first plain start, runs StartupTask on
 * the chat manager's executor. onDestroy undoes that setup and shuts down the chat manager. The
 * running and restartRequested flags then choose the outcome: exit() clears running first, so the
 * service just ends. restart() relaunches the app intent. Any other stop while running schedules a
 * restart broadcast five seconds later.
 */
package no.pelnora.m2circle.core.services;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2circle.core.M2WakeUpReceiver;
import no.pelnora.m2circle.core.MessageCallbacks;
import no.pelnora.m2circle.core.StartupReceiver;
import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.core.chatlibs.ChatSettings;
import no.pelnora.m2circle.ui.InCallPopup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class M2CircleService extends Service
{
	String TAG = M2CircleService.class.getName();
	static final Logger LOG = LoggerFactory.getLogger(M2CircleService.class);
	public LocalBinder binder = new LocalBinder();
	InCallPopup popup;
	NetworkConnectivityListener connectivity = new NetworkConnectivityListener();
	/**
	 * Set by the first plain start command and cleared by exit() or onDestroy. While it is still
	 * true in onDestroy, the stop counts as unplanned or as a requested restart.
	 */
	private AtomicBoolean running = new AtomicBoolean();
	private AtomicBoolean restartRequested = new AtomicBoolean(false);
	private WifiLock wifiLock;
	private PendingIntent wakeUpIntent;
	/**
	 * Set by StartupTask when it calls startForeground, so onDestroy calls stopForeground only in
	 * that case.
	 */
	AtomicBoolean foreground = new AtomicBoolean();
	Notification notification = null;

	public void exit() {
		// Clearing running before stopSelf makes onDestroy take the plain exit path, with no
		// relaunch and no scheduled restart.
		if (running.getAndSet(false))
		{
			Log.w(TAG, "Exit M2");
			stopSelf();
		}
	}

	public void registerListener(MessageCallbacks listener)
	{
		ChatManager.getInstance().setCallbacks(listener);
	}

	public void restart() {
		// The first call sets the flag and stops the service; onDestroy then relaunches the app
		// intent instead of scheduling the delayed restart.
		if (!restartRequested.getAndSet(true))
		{
			Log.w(TAG, "Restart m2");
			stopSelf();
		}
	}

	public void forceExit()
	{
		// running stays set here, so unless a restart was requested onDestroy schedules the
		// delayed restart through StartupReceiver.
		Log.w(TAG, "forceExit m2");
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@SuppressLint("HandlerLeak")
	public void onCreate() {
		super.onCreate();
		Log.w(TAG, "create service");
		binder.setService(this);
		// The handler is registered with what code 0. Broadcasts reach it only after StartupTask
		// registers the listener.
		connectivity.addHandler(new NetworkChangeHandler(this), 0);

		// Hold a wifi lock when the settings ask for one.
		try {
			WifiManager pm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
			// Display mode "1" takes a full wifi lock, "2" a high-performance one, and any other
			// value takes none. A null mode throws inside the try and leaves wifiLock null.
			if (ChatSettings.displayMode.equals("1"))
			{
				wifiLock = pm.createWifiLock(WifiManager.WIFI_MODE_FULL, getClass().getName() + ".LockTag");
				wifiLock.acquire();
			}
			else if (ChatSettings.displayMode.equals("2"))
			{
				wifiLock = pm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, getClass().getName() + ".LockTag");
				wifiLock.acquire();
			}
		} catch (Exception ex) {
			Log.e(TAG, "can not acquire wifi lock, possibly" + " because no permision to system service, " + ex.getMessage());
			wifiLock = null;
		}

		// Periodic wake-up broadcast for M2
		wakeUpIntent = PendingIntent.getBroadcast(this, 112345654, new Intent(this, M2WakeUpReceiver.class), 0);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP,
				// First after 30 seconds, then each 15 seconds
				System.currentTimeMillis() + 30000L, 15000L, wakeUpIntent);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.w(TAG, "destroy service, running " + running.get());
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Cancels the repeating wake-up alarm set in onCreate, using the same PendingIntent.
		am.cancel(wakeUpIntent);
		if (wifiLock != null && wifiLock.isHeld())
			wifiLock.release();
		connectivity.unregister();
		Log.d(TAG, "stopped listening");

		if (foreground.getAndSet(false))
			stopForeground(true);

		ChatManager.getInstance().shutdown();

		// running is still true unless exit() ran first. Either a restart was requested, or the
		// service was stopped some other way and gets restarted.
		if (running.getAndSet(false))
		{
			if (restartRequested.get())
			{
				Log.w(TAG, "Stopped service with restart ");
				startActivity(AppContext.getInstance().getIntent());
			}
			else
			{
				// schedule a restart of the service through StartupReceiver
				Intent restartServiceIntent = new Intent(this, StartupReceiver.class);
				PendingIntent restartServicePendingIntent = PendingIntent.getBroadcast(this, 23232323, restartServiceIntent, 0);
				AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// The restart broadcast fires once, 5 × 1000 = 5000 ms after destruction, using
				// the non-waking RTC clock.
				alarmService.set(AlarmManager.RTC, System.currentTimeMillis() + 1000 * 5, restartServicePendingIntent);
				Log.e(TAG, "Forced closed");
			}
		}
		else
			Log.w(TAG, "Exit service");
	}

	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.w(TAG, "Start service");
		boolean popupCommand = false;
		int command = 0;
		// getInt returns 0 when the extra is absent, so an intent without SERVICECOMMAND, or a
		// null intent after a sticky restart, takes the startup path.
		if (intent != null && intent.getExtras() != null)
		{
			command = intent.getExtras().getInt("SERVICECOMMAND");
			// Only positive values are popup commands: 1 shows, 2 hides, 3 refreshes the status.
			// Zero or negative values fall through to startup.
			if (command > 0)
				popupCommand = true;
		}
		if (popupCommand)
		{
			String status = intent.getExtras().getString("CALLING_STATUS", "");
			if (command == 1)
			{
				String identity = intent.getExtras().getString("CURRENT_IDENTITY", "");
				String remoteCID = intent.getExtras().getString("CURRENT_CONVERSATION", "");
				String circle = intent.getExtras().getString("SELECTED_CIRCLE", "");
				// If any of the three extras is missing or empty, the command is ignored but the
				// service stays sticky.
				if (identity.equals("") || remoteCID.equals("") || circle.equals(""))
					return START_STICKY;
				Conversation conversation = ChatManager.getInstance().getNetspace(circle).getConversation(remoteCID);
				// A popup is created only once and reused until command 2 dismisses it and clears
				// the field.
				if (popup == null)
					popup = new InCallPopup(this, identity, conversation);
				if (!popup.isPopupShowing())
				{
					Log.w(TAG, "show popup");
					popup.showPopup(status);
				}
			}
			else if (command == 2)
			{
				if (popup != null)
				{
					Log.w(TAG, "hide popup");
					popup.dismissPopup();
					popup = null;
				}
			}
			else if (command == 3)
			{
				if (popup != null)
				{
					Log.w(TAG, "refreshpopup");
					popup.updateCallStatus(status);
				}
			}
		}
		else if (!running.getAndSet(true))
		{
			Executor exec = ChatManager.getInstance().getExecutor();
			exec.execute(new StartupTask(this));
		}
		else
		{
			Log.e(TAG, "M2 already started ");
		}
		// START_STICKY asks the system to recreate the service after it is killed, and the
		// redelivered null intent then triggers startup again.
		return START_STICKY;
	}
}
