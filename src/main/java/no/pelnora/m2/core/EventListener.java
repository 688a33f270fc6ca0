/*
 * Turns peer-server connection events into service reactions, for the NetspaceService it is built
 * with. Messages are logged, a rejection resets the event sink and an invalid license stops the
 * service unless a token swap allows a delayed reconnect. A send error ends the call of the open
 * conversation with that peer.
 */
package no.pelnora.m2.core;

import no.pelnora.m2.config.Config;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.stream.address.HostEndpoint;
import no.pelnora.channel.PeerConnection;
import no.pelnora.net.peer.status.LicenseStatus;
import no.pelnora.net.peer.status.SendStatus;

class EventListener extends ConnectionListener {
	
	final NetspaceService service;
	
	EventListener(NetspaceService service, int defaultPort) {
		super(defaultPort);
		this.service = service;
	}
	

	@Override
	public void onMessage(String message) {
		
		service.log(message);
		
	}

	@Override
	public void onRejected(HostEndpoint last,
			String message) {
		// The sink is reset before the error is logged, so the error reaches a sink that has
		// already left its connected state.
		service.eventSink.reset();
		service.logError("Rejected from m2 network, " + service.getPeerServer().getClientId()
				+ ", You are connected from somewhere else");
	}
	
	@Override
	public void onPeerChanged(HostEndpoint previous, HostEndpoint current) {				
		service.eventSink.idle();		
	}

	@Override
	public void onLicenseInvalid(LicenseStatus reason, String message) {
		// Only a circle listed in Config.knownGuids, with a non-empty server token that differs
		// from the current status message, gets the token put on the peer server and a reconnect
		// attempt instead of a shutdown.
		boolean changed = false;
		if (Config.knownGuids.contains(service.circleInfo.getCircleId()) &&
				Config.serverToken.length()>0 &&
				!service.getPeerServer().getStatusMessage().equals(Config.serverToken)) {
			service.getPeerServer().setStatusMessage(Config.serverToken);
			changed = true;
		}
		
		if (!changed) {
			service.logError("license " + ":" + message + " is invalid, reason: "
					+ reason.name());
			NetspaceService.LOG.info("license " + ":" + message + " is invalid, reason: "
					+ reason.name());
			service.stopService();
		} else {
			// The reconnect runs on the service's executor so this callback returns at once.
			service.getExecutor().execute(new DelayedReconnect(this));
		}
	}	
	
	@Override
	public void onError(PeerConnection connection, SendStatus code,
			String tag) {
		service.log(connection.getPeerId() + " err: " + code.toString() + ", " + tag);
        // findConversation skips closed conversations, so an error for a peer with no open
        // conversation is only logged.
        Conversation conversation = service.findConversation(connection.getPeerId());
        if (conversation != null) {
        	conversation.getListener().notifyCallEnd("err: " + code.toString() + ", " + tag);        	
        }
	}
}
