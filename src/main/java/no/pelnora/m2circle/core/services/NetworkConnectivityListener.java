/*
 * Holds connectivity state shared with its ConnectivityReceiver and the handlers that receiver
 * notifies. The receiver is created with the listener, stores the latest network info and
 * connected flag here on each broadcast, then messages every handler in the map. register and
 * unregister are synchronized and guarded by the registered flag, so repeated calls of either do
 * nothing until the other has run. Handlers are added by M2CircleService.onCreate, registration
 * happens at the end of StartupTask, and unregistration happens in onDestroy.
 */
package no.pelnora.m2circle.core.services;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkConnectivityListener 
{
	/**
	 * Keys are Handlers and values are Integer what codes. Adding the same handler again replaces
	 * its code.
	 */
	HashMap handlers = new HashMap(); 
	/**
	 * Written by ConnectivityReceiver on each broadcast. It is null before the first broadcast and
	 * after unregister.
	 */
	NetworkInfo ni;
	AtomicBoolean connected = new AtomicBoolean();
	private Context context;
	private AtomicBoolean registered = new AtomicBoolean();

	public synchronized void unregister() 
	{
		if (registered.getAndSet(false))
		{
			try
			{
				if (receiver != null)
				{
					context.unregisterReceiver(receiver);
					receiver = null;
					Log.w(NetworkConnectivityListener.class.getSimpleName(), "broadcast network unregister");
				}
			}
			catch (Exception ex)
			{
				Log.e(NetworkConnectivityListener.class.getSimpleName(), "broadcast network unregister error " + ex.getMessage() )  ;
				ex.printStackTrace();
			}
			ni = null;
		}
	}

	private ConnectivityReceiver receiver = null;
	public NetworkConnectivityListener()
	{
		receiver = new ConnectivityReceiver(this);
	}
		
	public synchronized void register(Context ct) 
	{
		if (!registered.getAndSet(true))
		{
			// The context is kept because unregisterReceiver must be called on the same context
			// that registered the receiver.
			context = ct;
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			ct.registerReceiver(receiver, filter);
			Log.w(NetworkConnectivityListener.class.getSimpleName(), "broadcast network register");
		}
	}

	public void addHandler(Handler h, int what) 
	{
		Log.w(NetworkConnectivityListener.class.getSimpleName(), "broadcast network register handler");
		handlers.put(h, what);
	}

	public NetworkInfo getNetworkInfo() 
	{
		return ni;
	}

	public boolean isConnected() 
	{
		return connected.get();
	}
}
