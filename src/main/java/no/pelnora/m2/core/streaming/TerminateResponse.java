/*
 * Replies to an incoming terminate. The constructor ends the call at once, using the decoded
 * payload text as the reason, and sets the reply payload to successResult. execute and cancel are
 * empty, so a cancelled transaction does not undo the ending.
 */
package no.pelnora.m2.core.streaming;

import no.pelnora.m2.core.call.Conversation;
import no.pelnora.c.a.transaction.TransactionBase;
import no.pelnora.util.StringCodec;

class TerminateResponse extends TransactionBase {
	final SpeakerRequestHandler handler;
    String reason = "";
    TerminateResponse( SpeakerRequestHandler handler, Conversation destinationSession, final String sourcePeerId, final
    ControlMessage request ) {
    	this.handler = handler;
        // A null or empty payload keeps the reason "", so the message is just "Call ended".
        if( request.payload!=null && request.payload.length>0 )
            reason = StringCodec.decode(request.payload);
        handler.endCall( destinationSession, sourcePeerId, reason );
        // The payload is cleared before encoding so the reply does not echo the reason text.
        request.payload = null;
        request.resultCode = ResultCodes.successResult;
        setPayload(request.toBytes());
    }

    @Override
    public void execute() {
    	
    }

    @Override
    public void cancel() {
    
    }

}
