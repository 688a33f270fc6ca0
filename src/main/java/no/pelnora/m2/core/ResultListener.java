package no.pelnora.m2.core;

import no.pelnora.m2.core.call.AckResult;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.call.Member;
import no.pelnora.net.peer.service.TransactionListener;

/**
 * Receives replies to outgoing call and leave requests and routes them to the matching
 * conversation member.
 */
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
		
		// Results with an empty sender are ignored. Only replies that checkReply accepts are
		// routed.
		if (from.length() > 0) {
			if (response == null) {
				NetspaceService.LOG.error(service.getPeerId() + " " + " no result message "
						+ function + " from " + from);
			} else {
				AckResult result = new AckResult(response);
				if (service.checkReply(from, function, result.code, result.message)) {

					if (NetspaceService.LOG.isDebugEnabled()) {
						NetspaceService.LOG.debug(service.getPeerId() + " " + " reply "
								+ function + " from " + from + " " + result.code
								+ " " + result.message + " " + result.conversationId);
					}
					Conversation conversation  = (Conversation) service.getConversationMap().get(result.conversationId);

					if (conversation == null) {
						NetspaceService.LOG.error(service.getPeerId() + " onReply from : "
								+ from + " unknown conversation " + result.conversationId
								+ " code " + result.code + " message " + result.message); 
					} else {
						Member client = (Member) conversation.getMembers().get(from);
						if (client == null) {
							NetspaceService.LOG.error(service.getPeerId() + " onReply: no member "
									+ from);							
						} else {
							// Only "call" and "leave" replies are forwarded. Other functions are
							// dropped without a log entry.
							if (function.equals("call")) {
								conversation.getCall().onCallReply(client, result.code,
										result.message, result.getData());
							}
							if (function.equals("leave")) {															
								conversation.getCall().onLeaveReply(client,
										result.code, result.message);
							}
						}
					}
				}
			}
		}
	}	
}
