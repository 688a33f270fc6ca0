/*
 * Runnable that sends a leave message to one member while holding that member's lock. The payload
 * joins the conversation id and the reason. The outcome, ok or the returned text, is only logged
 * through the dispatcher.
 */
package no.pelnora.m2.core.call2;

import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;
import no.pelnora.m2.core.Envelope;
import no.pelnora.m2.core.call.Member;

class LeaveTask implements Runnable {
    
	private final Member member;
	private final String reason;
	private final MemberCallDispatcher owner;
	
	LeaveTask(MemberCallDispatcher mcd, Member member, String reason){
		this.owner = mcd;
		this.member = member;
		this.reason= reason;
	}

	@Override
	public void run() {
		member.lock.lock();
        try {
            byte[] payload = BinaryCodec.join(StringCodec.toBytes(this.owner.conversation.getConversationId()),StringCodec.toBytes(reason));
            // Sent with the conversation's current security mode, whereas sendCall always uses
            // Simple mode.
            Envelope r = this.owner.conversation.getService().sendMessage(owner.conversation.getMode(), member.getMemberId(), "leave", this.owner.conversation.getConversationId(), payload);
            if (r.text.equals("ok")){
            	this.owner.log("sent leave to " + member.getName());
            } else {
            	this.owner.log("sent leave to " + member.getName() + " failed " + r.text);
            }
        } finally {
            member.lock.unlock();
        }
	}

}
