/*
 * Periodic task watching one peer session: its first run starts the session, and each later run
 * closes or fails the session on a ping or data timeout, or otherwise sends a ping once the last
 * one is older than the ping interval. The next deadline is the ping interval after a ping and the
 * check interval otherwise. The task removes itself once the session is no longer active.
 */
package no.pelnora.channel;

import no.pelnora.net.peer.ChatService;
import no.pelnora.scheduler.Task;

class SessionTimerTask extends Task {

	final PeerConnection session;

	public SessionTimerTask(PeerConnection session, int priority) {
		super(priority, ChatService.pingInterval);
		
		this.session = session;
	}

	@Override
	public void onStart() {
		if (PeerConnection.LOG.isDebugEnabled()) 
			PeerConnection.LOG.debug(session.getService().getClientId() + " session started for " + 
						session.getRemote().getEndpoint() + " client id " + session.getId());
		this.session.startSession();
	}

	@Override
	public void onExecute() {

		if (this.session.active.get()) {

			if (session.isPingTimedOut()) {
				if (PeerConnection.LOG.isDebugEnabled()) 
					PeerConnection.LOG.debug(session.getService().getClientId() + " ping timeout " + 
							String.valueOf(System.currentTimeMillis() - session.lastPing.get()) + " " +
							session.getRemote().getEndpoint() + " client id " + session.getId());
				this.session.closeWith("ping timeout");
				remove();
			} else if (session.isDataTimedOut()) {
				if (PeerConnection.LOG.isDebugEnabled()) 
					PeerConnection.LOG.debug(session.getService().getClientId() + " data timeout " + 
							String.valueOf(System.currentTimeMillis() - session.lastData.get()) + " " +
							session.getRemote().getEndpoint() + " client id " + session.getId());
				this.session.failWith("data timeout");
				remove();
			}
			// Checked again because closeWith or failWith above may have ended the session; an
			// inactive session removes the task.
			if (this.session.active.get()) {
				// For example, with a ping interval of 30000 ms and the last ping sent 31000 ms
				// ago, a ping goes out and the next deadline is 30000 ms.
				if (System.currentTimeMillis() - this.session.lastPingSent.get() > ChatService.pingInterval) { 

					if (PeerConnection.LOG.isDebugEnabled()) 
						PeerConnection.LOG.debug(session.getService().getClientId() + " ping send to " + (session.getRemote() != null ? 
								session.getRemote().getEndpoint() : "" )   +
								" client id " + session.getId());
					
		

					this.session.sendPing();

					setDeadline(ChatService.pingInterval);
				} else {
					setDeadline(ChatService.checkInterval);
				}

			} else { 
				remove();
			}
		} else {
			remove();
		}

	}


	@Override
	public void onFinish() {
		if (PeerConnection.LOG.isDebugEnabled()) 
			PeerConnection.LOG.debug(session.getService().getClientId() + " session thread stopped for " + 
					session.getRemote().getEndpoint() + " client id " + session.getId());
	}

}
