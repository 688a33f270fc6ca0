/*
 * Operations for calling the members of one conversation: calls to single members or to groups
 * picked by member state, leaves, and handling the replies that come back for calls and leaves.
 */
package no.pelnora.m2.core.call2;

import no.pelnora.m2.core.call.Member;

/**
 * Call operations on the members of a conversation.
 */
public interface CallOperations {
    public void reset();

    public void leave(Member member, String reason);

    public void onLeaveReply(Member member, String from, String call_id);
	
    public void onReply(Member  member, String result, String error, String other_id);

    public void forceCall(Member m, boolean force);
	
	public void callMember(Member m, boolean leave, boolean force);
	
	public void callUncalled();
	
	public void callActive();
	
	public void callAllActive();
	
	public void callAll();
	
	public void recallForRemoteAccept();
}
