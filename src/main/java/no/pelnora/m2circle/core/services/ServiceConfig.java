/*
 * Registry settings for the peer service. The prefix joins Config.username and Config.appName, and
 * the application name is Config.appName. The context constructor only stores its argument.
 */
package no.pelnora.m2circle.core.services;

import android.content.Context;

import no.pelnora.m2.config.Config;
import no.pelnora.peer.PeerServiceRegistry;

public class ServiceConfig extends PeerServiceRegistry  
{
	public ServiceConfig()
	{}

	@Override
	public String getPrefix() 
	{
		return Config.username + Config.appName;
	}

	@Override
	public String getApplication() 
	{
		return Config.appName;
	}
	
	Context context;
	public ServiceConfig(Context context) 
	{
		this.context = context;
	}
}
