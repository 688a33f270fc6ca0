/*
 * Carries out CallOperations for one conversation. Calls and leaves are queued as CallTask and
 * LeaveTask runnables on the service executor, and those tasks use this class's sendCall and log.
 * Replies come back through onReply and onLeaveReply, which update member flags and sync member
 * messages when a member's ready state changes. The bulk methods pick members by their left, seen
 * and enabled flags and pass each to callMember. recallForRemoteAccept keeps first-seen times so
 * that members who stay disabled too long are removed.
 */
package no.pelnora.m2.core.call2;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;
import no.pelnora.m2.core.Envelope;
import no.pelnora.m2.core.call.ConversationInfo;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.call.Member;
import no.pelnora.m2.core.call.SecurityMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends calls and leaves to the members of a conversation and handles the replies.
 */
public class MemberCallDispatcher implements CallOperations {
	
	static final Logger log = LoggerFactory.getLogger(MemberCallDispatcher.class);
	/**
	 * Maps a member id to the System.currentTimeMillis value when recallForRemoteAccept first
	 * found that member not enabled. An entry is removed once the member is enabled or is removed
	 * from the conversation.
	 */
	private Map memberFirstSeen = new ConcurrentHashMap();
	/**
	 * Five minutes, which is 300000 ms.
	 */
	private final long memberTimeoutMillis = 5 * 60 * 1000;

	public MemberCallDispatcher(Conversation conversation){
		this.conversation=conversation;
	}

	Conversation conversation;

	@Override
	public void reset() {}

    final void log(String l){
        if (log.isDebugEnabled()) log.debug(conversation.getSelfId() + " > " + l);
        if (conversation.getListener()!= null)conversation.getListener().onLog(l);
    }
    /**
     * Builds the payload from the conversation id, a fresh ConversationInfo, the call service's
     * record for the member, and the urgent flag as int 1 or 0, then sends it in Simple mode.
     * CallTask checks the returned Envelope text, such as ok, notfound or timeout.
     */
    final Envelope sendCall(final Member member, boolean urgent){
        if (log.isTraceEnabled())log.trace("send call to " + member.getMemberId());
        byte[] payload = BinaryCodec.join(
                StringCodec.toBytes(conversation.getConversationId()),
                new ConversationInfo(conversation).toBytes(),
                conversation.getService().getCallService().createRecord(member).toBytes(),
                BinaryCodec.fromInt((urgent ? 1 : 0))
                );
        return conversation.getService().sendMessage(SecurityMode.Simple, member.getMemberId(), "call", conversation.getConversationId(), payload);
    }
    /**
     * A null member is ignored. The leave is queued only while the server is connected; otherwise
     * it is only logged and not retried.
     */
    @Override
    public void leave(Member member, String reason) {
        if (member!=null){
            if (conversation.getService().isServerConnected()){
                conversation.getService().getExecutor().execute(new LeaveTask(this,member,reason));
            } else {
                log("not connected, can not send leave to  " + member.getName());
            }
        }
    }
    /**
     * Only an ok result marks the member as left; any other result is logged and leaves the flag
     * unchanged.
     */
    @Override
    public void onLeaveReply(Member member, String result, String error) {
        if (result.equals("ok")){
            member.setLeft();
            log("leaved " + member.getName());
            if (log.isTraceEnabled())log.trace("called leave to " + member.getName() + " conv " + conversation.getClientIds());
        } else {
            log("leave failed from " + member.getName() + " ret: " + result + ", " + error);
            if (log.isDebugEnabled())log.debug("called leave to " + member.getName() + " conv " + conversation.getClientIds() + ", but got " + result + " " + error);
        }
    }

	/**
	 * The ready state is read before setReady below, so the end of the method can tell whether
	 * member messages must be synced. Every reply, whatever its result, rolls back this member's
	 * pending call and marks the member blocked and ready. ok clears the sending flag and reject
	 * sets it.
	 */
	@Override
	public void onReply(Member member, String result, String error,
			String otherConversationId) {
		log("reply " + member.getName() + " > " + result);
        final boolean readystate = member.isReady();
        conversation.getService().getCallService().rollbackCall(member.getMemberId());
        member.setBlocked(true);
        member.setReady();
        if (result.equals("ok")){
        	member.setSending(false);
            member.resetFailures();
            conversation.getSender().register();
            if (log.isDebugEnabled())log.debug(conversation.getSelfId() + " " + " reply called " +  member.getName() + " successfully, conv " + conversation.getClientIds());
        } else if (result.equals("reject")){
        	member.setSending(true);
            String msg = "rejected call from " + member.getName() + ", conv " + conversation.getClientIds();
            conversation.getService().log(msg);
            if (log.isDebugEnabled())log.debug(conversation.getSelfId() + " " + msg + " due to " + error);
        } else if (result.equals("recall")){
            Conversation conv = (Conversation)conversation.getService().getConversationMap().get(otherConversationId);
            if (conv==null){
                conv=new Conversation(conversation.getService(), conversation.getService().getContactManager().displayNameOf(member.getMemberId()),otherConversationId);
            }
            if (!conversation.hasMultipleMembers()){
                conversation.delete();
            }
            conv.setOnline(false);
            conv.createMembers(member.getMemberId());
            conv.getMembers().get(member.getMemberId()).setEnabled(true);
            conv.getHandler().forceCall(conv.getMembers().get(member.getMemberId()),true);
            conv.getService().getStatusSink().begin(conv);
            String msg = "recall asked from " + member.getName() + ", conv " + conv.getClientIds() + " id " + otherConversationId;
            if (log.isDebugEnabled())log.debug(conv.getSelfId() + " " + msg);
        } else if (result.equals("convnull")){
            String msg = "conversation not ready from " + member.getName() + ", conv " + conversation.getClientIds() + " external conv id " + otherConversationId;
            if (log.isDebugEnabled())log.debug(conversation.getSelfId() + " " + msg);
            conversation.getService().log(msg);
            if (!conversation.hasMultipleMembers()){
                conversation.delete();
            }
        } else if (result.equals("wrongtoken")){
            conversation.getService().getCallService().sendReply(otherConversationId,member.getMemberId(),"wrong token");
            String msg = "wrong token from " + member.getName() + ", conv " + conversation.getClientIds();
            conversation.getService().log(msg);
            if (log.isDebugEnabled())log.debug(conversation.getSelfId() + " " + msg + " due to " + error);
        } else if (result.equals("nokey")){
            String msg = "no key from " + member.getName() + ", conv " + conversation.getClientIds();
            conversation.getService().log(msg);
            if (log.isDebugEnabled())log.debug(conversation.getSelfId() + " " + msg + " due to " + error);
            // When the peer has no key, this conversation drops to Simple security mode.
            conversation.setMode(SecurityMode.Simple);
        } else if (result.equals("err")){
            log.warn(conversation.getSelfId() + "call, error : " + result + " " + error + " returned from " + member.getName() + ", conv " + conversation.getClientIds());
            conversation.getService().logError(result + " > from " + member.getName() + " " + error);
            conversation.getService().getStatusSink().detailWith(conversation, conversation.getService().getContactManager().findMember(member.getMemberId()), null,error);
        } else {
            log.warn(conversation.getSelfId() + " from " + member.getName() + " error: " + result + " conv " + conversation.getClientIds());
            conversation.getService().logError(member.getName() + " error: " + result + " " + error);
        }
        if (conversation.getListener()!= null){
        	conversation.getListener().onContactUpdated(member);
        }
        // Syncs only when the ready state differs from the one read before setReady.
        if (readystate!=member.isReady()){
            conversation.syncMemberMessages(member);
        }
	}
	
	/**
	 * Always passes true as callMember's now argument, so while connected the task is queued
	 * regardless of the member's flags. applyNow becomes the urgent flag.
	 */
	@Override
	public void forceCall(Member member, boolean applyNow) {
        if (member!=null){
            if (log.isDebugEnabled())log.debug(conversation.getSelfId() + " force call add for " + member.getName() + " to call queue ");
            callMember(member, true, applyNow);
        }
	}
	
	/**
	 * Tries a reconnect when disconnected, then checks the connection again. While connected, a
	 * CallTask is queued only for a member that is not enabled or not seen, or when now is true.
	 * While disconnected, the member is marked not ready, and messages are synced if that changed
	 * its ready state.
	 */
	@Override
	public void callMember(final Member member, final boolean now, boolean urgent){
		final boolean initReady = member.isReady();
        if (!conversation.getService().isServerConnected()){
            conversation.getService().getPeerServer().getStateMachine().reconnect();
        }
        if (conversation.getService().isServerConnected()){
        	if (!member.isEnabled() || !member.isSeen() || now){
                conversation.getService().getExecutor().execute(new CallTask(this, member, urgent));
        	}
        } else {	
            log("not connected when calling " + member.getName());
            member.clearReady();
        }
		if (initReady!=member.isReady() && conversation != null){
            conversation.syncMemberMessages(member);
		}
	}
	
	@Override
	public void callUncalled(){
		if (log.isDebugEnabled())log.debug(conversation.getSelfId() + " on send call all not called members in conversation " + conversation.getClientIds());
		// Urgent call to each member that is neither seen nor left.
		for (Member cm: conversation.getMembers().values()){
			if (!cm.isSeen()){
				if (!cm.isLeft()){
					callMember(cm, true, true);
				}
			}
		}
	}
	
	@Override
	public void callActive(){
		if (log.isDebugEnabled())log.debug(conversation.getSelfId() + " active conversation find members in conversation " + conversation.getClientIds());
		// Non-urgent call to each member that has not left; callAllActive below differs only in
		// sending it as urgent.
		for (Member cm: conversation.getMembers().values()){
			if (!cm.isLeft()){
				callMember(cm, true, false);
			}
		}
	}
	
	@Override
	public void callAllActive(){
		if (log.isDebugEnabled())log.debug(conversation.getSelfId() + " active conversation find members in conversation " + conversation.getClientIds());
		for (Member cm: conversation.getMembers().values()){
			if (!cm.isLeft()){
				callMember(cm, true, true);
			}
		}
	}
	
	@Override
	public void callAll(){
		if (log.isDebugEnabled())log.debug(conversation.getSelfId() + " call all members in conv " + conversation.getClientIds());
		// Unlike the other bulk calls, this one includes members that have left, and it first logs
		// each member id with the call service.
		for (Member cm: conversation.getMembers().values()){
			conversation.getService().getCallService().log(cm.getMemberId());
			callMember(cm, true, true);
		}
	}
	
	/**
	 * Calls members that have not accepted yet; members unknown for longer than the timeout are removed.
	 */
	@Override
	public void recallForRemoteAccept() {
		if (log.isTraceEnabled()) log.trace(conversation.getService().getPeerId() + " recallForRemoteAccept");
		// Iterates over a copy because expired members are removed from the members map inside the
		// loop.
		for (Member m : new ArrayList<Member>(conversation.getMembers().values())){
			if (!m.isEnabled()){
				// The first time a disabled member is found, only the time is recorded and no call
				// is made. On later passes the member is called until more than
				// memberTimeoutMillis has passed, and then it is removed. Example: first seen at 0
				// ms, a pass at 200000 ms calls it, and a pass at 300001 ms removes it and its
				// entry.
				if (!memberFirstSeen.containsKey(m.getMemberId())){
					memberFirstSeen.put(m.getMemberId(),System.currentTimeMillis());
				} else {
					final long since = System.currentTimeMillis() - (Long)memberFirstSeen.get(m.getMemberId());
					if (since > memberTimeoutMillis){
						conversation.getMembers().remove(m.getMemberId());
						if (log.isDebugEnabled()) log.debug(conversation.getService().getPeerId() + " unknown member " + m.getName() + " conv " + conversation.getClientIds() + " deleted");
						memberFirstSeen.remove(m.getMemberId());
						if (conversation.getListener()!=null) {
							conversation.getListener().onMembersChanged();
						}
					} else {
						if (log.isDebugEnabled()) log.debug(conversation.getService().getPeerId() + " call for accept " + m.getName() + " conv " + conversation.getClientIds());
						callMember(m, true, true);
					}
					
				}
			} else {
				// An enabled member's entry is dropped, so if the member is disabled again its
				// five minutes start over.
				memberFirstSeen.remove(m.getMemberId());
			}
		}
	}
}
