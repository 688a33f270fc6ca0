/*
 * Broadcast receiver owned by a NetworkConnectivityListener. On each connectivity change broadcast
 * it caches the active network info and connected flag in that listener, then sends one message to
 * each registered handler, using the what code the handler was registered with.
 */
package no.pelnora.m2circle.core.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import java.util.Iterator;

class ConnectivityReceiver extends BroadcastReceiver 
{
	final NetworkConnectivityListener listener;

	ConnectivityReceiver(NetworkConnectivityListener listener) 
	{
		super();
		this.listener = listener;
	}

	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			listener.ni = cm.getActiveNetworkInfo();
			// A missing active network counts as disconnected, and a network that is still
			// connecting already counts as connected.
			listener.connected.set(listener.ni != null && listener.ni.isConnectedOrConnecting());
			Iterator iterator = listener.handlers.keySet().iterator();

			while (iterator.hasNext())
			{
				Handler target = (Handler) iterator.next();
				// The map value is the Integer given to addHandler, e.g. 0 for the service's
				// NetworkChangeHandler.
				Message message = Message.obtain(target, ((Integer) listener.handlers.get(target)).intValue());
				target.sendMessage(message);
			}
		}
	}
}
