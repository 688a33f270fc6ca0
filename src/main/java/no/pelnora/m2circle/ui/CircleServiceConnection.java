/*
 * Stores the bound service's LocalBinder on the activity and then calls onServiceReady, so
 * subclasses can use service from that point on. On disconnect the field is cleared to null.
 */
package no.pelnora.m2circle.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import no.pelnora.m2circle.core.services.LocalBinder;

class CircleServiceConnection implements ServiceConnection {

	final BaseMainActivity activity;
	CircleServiceConnection(BaseMainActivity activity) {
	 this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		
		activity.log("service binder connected");
		activity.service = (LocalBinder) service;
		activity.onServiceReady();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.service = null;
		activity.log("service binder disconnected");
	}

}
