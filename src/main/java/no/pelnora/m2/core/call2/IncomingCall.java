/*
 * Transaction for a call received from a member; its payload is an AckResult of ok or reject for
 * this conversation. When the transaction commits, execute adds or refreshes the calling member,
 * registers it with the sender, and calls it back when needed. It also adds any new members listed
 * in the caller's conversation info, and calls everyone if some were added. cancel only logs the
 * rollback.
 */
package no.pelnora.m2.core.call2;

import no.pelnora.c.a.transaction.TransactionBase;
import no.pelnora.m2.core.call.AckResult;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.call.ConversationInfo;
import no.pelnora.m2.core.call.Member;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncomingCall extends TransactionBase{
	
	private static final Logger log = LoggerFactory.getLogger(IncomingCall.class);

    private String memberName = null;
    private boolean accepted = false;
    private boolean callBackRequested = false;
    private boolean neverCalled = false;
    private Conversation conversation;
    private CallHandler sender;
    
    public IncomingCall(CallHandler sender, Conversation conversation, String memberName, boolean callBackRequested, boolean neverCalled, ConversationInfo memberlist, CallPayload callPayload, boolean accepted) {
        this.conversation=conversation;
        this.sender  = sender;
        this.callInfo = memberlist;
        this.listener = callPayload;
        this.memberName = memberName;
        this.accepted = accepted;
        this.callBackRequested  = callBackRequested;
        this.neverCalled = neverCalled;
		// The reply payload is fixed here from the accepted flag; execute never changes it.
		setPayload(new AckResult((accepted  ? "ok" : "reject"),"",conversation.getConversationId()).toBytes());
        log("call from " + memberName);
    }
    private ConversationInfo callInfo;
    private CallPayload listener;

    private void log(String l){
        if (log.isDebugEnabled()) log.debug(conversation.getSelfId() + " > " + l);
        if (conversation.getListener() != null) conversation.getListener().onLog(l);
    }

    @Override
    public void execute() {
        if (log.isDebugEnabled())log.debug(conversation.getSelfId() + " member call commit " + memberName);
        // An empty member name makes the commit do nothing.
        if (memberName.length() > 0){
            Member m = conversation.getMembers().get(memberName);
            if (accepted){
                if (m == null){
                    m = new Member(conversation,memberName);
                    // The listener hears about the new contact only when the conversation then
                    // holds exactly one member.
                    if (conversation.getMembers().size()==1){
                        if (conversation.getListener()!=null)conversation.getListener().onContactAdded(m);
                    }
                }
                // Everything from here runs under the member's lock, which is released in finally
                // even if a step throws.
                m.lock.lock();
                try {
                    conversation.setPersistent(false);
                    conversation.markUpdated();
                    // Ready state before this commit, compared at the end to decide whether member
                    // messages need syncing.
                    boolean nchange = m.isReady();
                    sender.registerMembers(conversation, memberName, listener, callInfo.getUserIds());
                    m.setReady();
                    m.clearLeft();
                    m.setEnabled(true);
                    // A caller missing from the contact manager counts as never called, which
                    // forces a call back below.
                    if (!conversation.getService().getContactManager().containsEntry(memberName)){
                        neverCalled=true;
                    }
                    // Calls back when asked to or when never called. Otherwise it calls back only
                    // if the member was not seen yet, and then forceCall gets false for urgency.
                    if (callBackRequested || neverCalled){
                        log("commit, call back to " + memberName);
                        if (log.isDebugEnabled()) log.debug(conversation.getSelfId() + " call back to " + memberName);
                        conversation.getService().getCallService().log(memberName);
                        conversation.getHandler().forceCall(m, neverCalled);
                    } else if (!m.isSeen()){
                        log("commit, not called, call back to " + memberName);
                        if (log.isDebugEnabled()) log.debug(conversation.getSelfId() + " call back because nevercalled to " + memberName);
                        conversation.getService().getCallService().log(memberName);
                        conversation.getHandler().forceCall(m, neverCalled);
                    } else {
                        log("commit call to " + memberName);
                    }
                    // Adds each listed user id that is non-empty, not this peer and not yet a
                    // member. The new Member is read back from the map, and only one found there
                    // counts as added and is announced, saved and logged.
                    boolean newmember = false;
                    if (callInfo.getUserIds()!=null){
                        String n;
                        for (int i = 0; i < callInfo.getUserIds().length; i++){
                            n = callInfo.getUserIds()[i];
                            if (n.length() > 0){
                                if (!conversation.getSelfId().equals(n)){
                                    if (conversation.getMembers().get(n) == null){
                                        new Member(conversation, n, memberName);
                                        Member x = conversation.getMembers().get(n);
                                        if (x!=null){
                                            newmember = true;
                                            if (conversation.getListener()!=null)conversation.getListener().onContactAdded(x);
                                            if (log.isTraceEnabled())log.trace(conversation.getSelfId() + " add new member " + n);
                                            conversation.getService().getMessageLog().save(conversation.getConversationId(), x);
                                            conversation.getService().getCallService().log(x.getMemberId());
                                        }
                                    }
                                }
                            }
                        }
                        // Any added member makes callAll call every member of the conversation.
                        if (newmember){
                            conversation.getHandler().callAll();
                        }
                    }
                    conversation.getService().getMessageLog().save(conversation.getConversationId(), m);
                    // Syncs member messages only when the ready state differs from the one saved
                    // before the commit.
                    if (nchange!=m.isReady()){
                        conversation.syncMemberMessages(m);
                    }

                    if (conversation.getListener() != null)conversation.getListener().onContactUpdated(m);
                    m.resetFailures();
                    conversation.getSender().register();
                } finally {
                    m.lock.unlock();
                }
            } else {
                log(memberName + " call not accepted in " + conversation.getClientIds());
                log.warn(conversation.getSelfId() + " call from " + memberName + " not accepted in conv " + conversation.getClientIds());
            }
        }
        
    }

	/**
	 * Only logs the rollback, including the response status when a response exists; no member
	 * state is changed.
	 */
	@Override
	public void cancel() {
	    log("rollback call from " + memberName + " " +  (getResponse()!=null ? getResponse().getStatus() : ""));
	    log.warn(conversation.getSelfId() + " call rollback " + memberName + " rollback, conv " + conversation.getClientIds());
	    conversation.getService().log("call from " + memberName + " rollback, conv " + conversation.getClientIds());
	}
}
