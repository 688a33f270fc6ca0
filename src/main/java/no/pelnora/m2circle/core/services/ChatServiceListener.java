/*
 * Receives peer-network callbacks and logs them. On connection, keep-alive and service lifecycle
 * events it also passes the current thread pool size from the settings back to the inherited
 * setter. Keep-alive status, traffic updates and service messages are ignored.
 */
package no.pelnora.m2circle.core.services;

import android.content.Context;
import android.util.Log;

import no.pelnora.m2circle.core.chatlibs.ChatSettings;
import no.pelnora.stream.address.HostEndpoint;
import no.pelnora.p2p.peer.callback.PeerCallback;
import no.pelnora.peer.PeerService;

public class ChatServiceListener extends PeerCallback{
	private Context context = null;

	@Override
	public void onLog(String tcpPort) {
		Log.i(ChatServiceListener.class.getName(), tcpPort );
	}

	@Override
	public void onKeepAliveDisconnected(HostEndpoint endpoint) {
		// Reads ChatSettings.threadPoolSize at event time, so a changed setting is applied at the
		// next connection or lifecycle event rather than at startup only.
		int count = ChatSettings.threadPoolSize;
		setThreadPoolSize(count);
		logWarning("disconnected KA " + endpoint.getEndpoint());
	}

	/**
	 * Keep-alive status reports, like the traffic and service message callbacks below, are
	 * accepted and dropped.
	 */
	@Override
	public void onKeepAliveStatus(HostEndpoint arg0, int arg1) {

	}

	@Override
	public void onTrafficUpdate(float arg0, float arg1, long arg2, long arg3) {

	}

	@Override
	public void onPeerDisconnected(HostEndpoint endpoint){
		int count = ChatSettings.threadPoolSize;
		setThreadPoolSize(count);
		logWarning("onPeerDisconnected " + endpoint.getEndpoint()  );
	}

	@Override
	public void onServiceStopped(String ip) {
		int count = ChatSettings.threadPoolSize;
		setThreadPoolSize(count);
		logInfo("onServiceStopped: " + ip);
		// The context reference is dropped once the peer service stops, so nothing is held past
		// the service's lifetime.
		if (context != null)
		{
			context = null;
		}
	}

	/**
	 * service started
	 */
	@Override
	public void onServiceStarted(String ip) {
		int count = ChatSettings.threadPoolSize;
		setThreadPoolSize(count);
		logInfo("onServiceStarted: " + ip);
	}

	@Override
	public void onKeepAliveConnected(HostEndpoint endpoint, HostEndpoint id) {
		int count = ChatSettings.threadPoolSize;
		setThreadPoolSize(count);
		logInfo("connected " + endpoint.getEndpoint() + " KA " + id.getEndpoint());

	}

	/**
	 * reject action
	 */
	@Override
	public void onKeepAliveRejected(HostEndpoint endpoint, String message){
		int count = ChatSettings.threadPoolSize;
		setThreadPoolSize(count);
		logInfo("reject  KA " + endpoint.getEndpoint() +  " " + message  );
	}

	@Override
	public void onServiceMessage(PeerService arg0, String arg1) {

	}

}
