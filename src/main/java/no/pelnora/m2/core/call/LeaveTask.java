/*
 * A transaction that records a peer leaving a conversation. Its payload is an ack whose status is
 * the given header and whose code is the conversation's id. On execute, a member not yet marked as
 * left is marked left, a leave event is logged, the listener is told, and the leave is passed to
 * the other members. Unknown or already-left peers are ignored, so a repeated execution changes
 * nothing.
 */
package no.pelnora.m2.core.call;

import no.pelnora.c.a.transaction.TransactionBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Marks a member as having left a conversation and passes that on.
 *
 */
public class LeaveTask extends TransactionBase {

    private static final Logger LOG = LoggerFactory.getLogger(LeaveTask.class);

    private Conversation conversation = null;

    private String convId;

    private String peerId;

    public LeaveTask(final Conversation conv, final String convId,
            final String peerId, final String header) {
        conversation = conv;
        this.convId = convId;
        this.peerId = peerId;

        setPayload(new AckResult(header, "", conv.getConversationId()).toBytes());
    }

    @Override
    public void execute() {
        if (conversation.getMembers().containsKey(
                peerId)) {
            if (!((Member) conversation.getMembers()
                    .get(peerId)).isLeft()) {

                if (LOG.isDebugEnabled()) {
                    LOG.debug(conversation.getSelfId()
                            + " client " + peerId
                            + " leaved conversation");
                }

                ((Member) conversation.getMembers()
                        .get(peerId)).setLeft();

                // The member is marked left before the event is logged and the listener is told,
                // so both receive the updated member.
                conversation.getService().getMessageLog().addLeaveEvent(
                        conversation.getConversationId(), (Member) conversation.getMembers()
                                .get(peerId));

                conversation.getListener().onContactRemoved((Member) conversation
                        .getMembers().get(peerId));

                // The constructor's convId and peerId are passed on here, and they need not match
                // the conversation's own id.
                conversation.sendToOthers(convId, peerId);

            }
        }
    }

    @Override
    public void cancel() {
    }

}
