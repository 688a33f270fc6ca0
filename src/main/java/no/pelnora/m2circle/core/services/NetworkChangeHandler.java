/*
 * Handler that reacts to the messages ConnectivityReceiver posts. It ignores the message contents
 * and reads the state cached in the service's connectivity listener. On a fully connected network
 * it reconnects every settings connection and prompts each ready netspace to connect. When
 * connectivity is lost it disconnects everything.
 */
package no.pelnora.m2circle.core.services;

import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Iterator;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2circle.core.chatlibs.ChatManager;

class NetworkChangeHandler extends Handler
{
	final M2CircleService service;

	NetworkChangeHandler(M2CircleService service)
	{
		super();
		this.service = service;
	}
	
    public void handleMessage(Message msg) 
    {
    	super.handleMessage( msg);
        // The flag is also true while the network is only connecting, which is why the detailed
        // state is checked below.
        if (service.connectivity.isConnected())
        {
        	NetworkInfo ni = service.connectivity.getNetworkInfo();
        	if (ni != null)
        	{
        		// Only the CONNECTED state triggers reconnection. A CONNECTING network is logged
        		// and left for the next broadcast.
        		if (ni.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)
        		{
        			Log.w(service.TAG, "reconnect M2App");
	            	ChatManager.getInstance().getSettings().reconnectAll();
				    Iterator iterator = ChatManager.getInstance().getNetspaces().values().iterator();
					while (iterator.hasNext())
					{
						NetspaceService spaceService = (NetspaceService) iterator.next();
						// Netspaces that are not ready are skipped and get no connect attempt
						// here.
						if (spaceService.isReady())
							spaceService.connectIfReady();
					}
	            }
        		else
        		{
        			Log.e(service.TAG, "network event M2App not handled");
        		}
		    }
        	
        }
        else
        {
        	// When connectivity is lost, every connection is disconnected.
        	M2CircleService.LOG.info("disConnect M2App");
        	ChatManager.getInstance().getSettings().disconnectAll();
        }
    }
}
