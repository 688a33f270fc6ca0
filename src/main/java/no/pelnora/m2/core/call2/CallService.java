/*
 * Service that the call code uses to start a call transaction, build the CallPayload sent to a
 * member, log by member id, send a reply status for a call id, and commit or roll back pending
 * calls.
 */
package no.pelnora.m2.core.call2;

import java.util.List;

import no.pelnora.c.a.transaction.TransactionBase;
import no.pelnora.m2.core.call.ConversationInfo;
import no.pelnora.m2.core.call.Member;
import no.pelnora.m2.core.call.SecurityMode;

/**
 * Starts, logs, answers and commits or rolls back calls.
 */
public interface CallService {
	public TransactionBase startCall(String clientId, String context, ConversationInfo info, CallPayload payload, boolean persistent, SecurityMode mode, List purposes);
    public CallPayload createRecord(Member member);
    public void log(String l);
    public void sendReply(String callId, String memberId, String status);
    public void commitAll();
    public void rollbackCall(String memberId);
}
