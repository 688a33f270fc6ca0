/*
 * Startup work run once per running period on the chat manager's executor. After a short pause it
 * gives the service to ChatManager as its context and reloads everything. If receipts are enabled,
 * it then puts the service in the foreground with a persistent notification that opens the
 * launcher activity for the app type. It registers the connectivity listener last, so network
 * change messages reach NetworkChangeHandler only after the reload.
 */
package no.pelnora.m2circle.core.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.core.chatlibs.AppType;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.core.chatlibs.ChatSettings;
import no.pelnora.m2circle.ui.StartupActivity;
import no.pelnora.m2circle.ui.circle.twitter.TwitterMainActivity;

class StartupTask implements Runnable
{
	final M2CircleService service;

	StartupTask(M2CircleService service)
	{
		this.service = service;
	}

	public void run() 
	{
		try 
		{
			// An interrupt during the 500 ms pause is swallowed and startup continues at once.
			Thread.sleep(500);
		} catch (InterruptedException e) 
		{
		}
		ChatManager.getInstance().setContext(service);
		ChatManager.getInstance().reloadAll();

		// getAndSet keeps startForeground to a single call. The flag also tells onDestroy whether
		// to call stopForeground.
		if (ChatSettings.sendReceipts && !service.foreground.getAndSet(true))
		{
			Log.w(getClass().getName(), "Set foreground");
			CharSequence text = service.getText(R.string.app_name);
			Intent notificationIntent = null;
			// The tweetprivate app type opens TwitterMainActivity. Every other type opens
			// StartupActivity.
			if (AppContext.getInstance().getAppType() == AppType.tweetprivate)
				notificationIntent = new Intent(service, TwitterMainActivity.class);
			else 
				notificationIntent = new Intent(service, StartupActivity.class);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK is needed to start an activity from the service context. SINGLE_TOP reuses
			// the activity if it is already on top.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(service, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			service.notification = new Notification.Builder(service).setSmallIcon(R.drawable.ic_launcher)
					.setTicker(service.getString(R.string.app_name)).setWhen(System.currentTimeMillis())
					.setContentTitle(text).setContentText("").setContentIntent(contentIntent).build();
			// FLAG_NO_CLEAR keeps the user's clear-all action from removing the notification.
			service.notification.flags |= Notification.FLAG_NO_CLEAR;
			service.startForeground(1337, service.notification);
		}
		service.connectivity.register(service);
		Log.w(service.TAG, "M2 started");
	}
}
