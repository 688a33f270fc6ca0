/*
 * Handles replies to this service's outgoing requests. A reply counts only when it has a sender, a
 * body and a success code from checkReply. The conversation is then found by the reply's code
 * field and the member by sender, and the reply goes to that conversation's handler as a call
 * reply or a leave reply.
 */
package no.pelnora.m2.core;

import no.pelnora.m2.core.call.AckResult;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.call.Member;
import no.pelnora.net.peer.service.TransactionListener;

class ResultListener implements TransactionListener {

	
	final NetspaceService service;
	
	ResultListener(NetspaceService service) {		
		this.service = service;
	}
	

	@Override
	public void onResult(String webKey, String from, String function, byte[] response) {
		if (NetspaceService.LOG.isTraceEnabled()) {
			NetspaceService.LOG.trace("got result " + from + " " + function);
		}
		
		// Replies with an empty sender are dropped without logging.
		if (from.length() > 0) {
			if (response == null) {
				NetspaceService.LOG.error(service.getPeerId() + " " + " no result message "
						+ function + " from " + from);
			} else {
				AckResult result = new AckResult(response);
				if (service.checkReply(from, function, result.status, result.message)) {

					if (NetspaceService.LOG.isDebugEnabled()) {
						NetspaceService.LOG.debug(service.getPeerId() + " " + " reply "
								+ function + " from " + from + " " + result.status
								+ " " + result.message + " " + result.code);
					}
					// The AckResult code field carries the conversation id, which is the key of
					// the service's conversation map.
					Conversation conversation  = (Conversation) service.getConversationMap().get(result.code);

					if (conversation == null) {
						NetspaceService.LOG.error(service.getPeerId() + " onReply from : "
								+ from + " unknown conversation " + result.code
								+ " code " + result.status + " message " + result.message); 
					} else {
						Member client = (Member) conversation.getMembers().get(from);
						if (client == null) {
							NetspaceService.LOG.error(service.getPeerId() + " onReply: no member "
									+ from);							
						} else {
							// Only "call" and "leave" replies are passed to the handler; replies
							// for other functions are dropped at this point.
							if (function.equals("call")) {
								conversation.getHandler().onReply(client, result.status,
										result.message, result.getExtra());
							}
							if (function.equals("leave")) {															
								conversation.getHandler().onLeaveReply(client,
										result.status, result.message);
							}
						}
					}
				}
			}
		}
	}	
}
