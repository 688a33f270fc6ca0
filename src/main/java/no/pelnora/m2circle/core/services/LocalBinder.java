/*
 * Binder returned to bound clients so they can reach the M2CircleService instance, which sets
 * itself here in onCreate.
 */
package no.pelnora.m2circle.core.services;

import android.os.Binder;

public class LocalBinder extends Binder 
{
	M2CircleService service;

	public M2CircleService getService() 
	{
		return service;
	}

	public void setService(M2CircleService service) 
	{
		this.service = service;
	}
}
