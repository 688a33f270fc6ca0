/*
 * Message worker on port 5001 for the three chat functions sendmessage, resendmessage and
 * havemessage, in both directions. Incoming requests enter processRequest, which decrypts them,
 * decodes a two-item list and dispatches to storeMessage, deliverMessage or offerMessage. Each of
 * these looks up the conversation and answers with a ReplyMessage carrying an AckResult. Outgoing
 * sends go through sendAction to ChatWorker.sendToPeer, and the peer's reply comes back into
 * onReceive, which updates the member and the conversation according to the reply status.
 * removeBlob separately purges cached items that refer to a given file item.
 */
package no.pelnora.m2.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;

import no.pelnora.c.a.transaction.TransactionBase;
import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;
import no.pelnora.keystore.Contact;
import no.pelnora.m2.core.call.AckResult;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.call.Member;
import no.pelnora.m2.core.call.SecurityMode;
import no.pelnora.m2.core.cache.CacheItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageWorker extends ChatWorker {

  private static final Logger logger = LoggerFactory.getLogger(MessageWorker.class);
  /**
   * Serialises sendAction calls; ChatWorker's send lock is taken inside it.
   */
  private Object lock = new Object();

  public MessageWorker(NetspaceService m2Server) {
    super(m2Server, 5001, "MsgW");
  }

  /**
   * Answers a resendmessage request. An unknown conversation gets a fresh Conversation for the
   * peer. If the conversation is not ready the reply is a "notready" ack; otherwise the
   * conversation resends and builds the reply itself.
   */
  TransactionBase deliverMessage(String conversationIdent, String peerId, String messageIdent, String encryptedText, SecurityMode mode) {
    if (logger.isTraceEnabled()) {
      logger.trace(getDescription() + " on sendmessage from " + peerId);
    }
    TransactionBase reb;
    Conversation conversation = (Conversation) getConversations().get(conversationIdent);

    if (conversation == null) {
      Contact sc = new Contact(peerId);
      conversation = new Conversation(server, sc);
    }

    if (conversation.isReady()) {
      reb = conversation.resendMessages(peerId, messageIdent, encryptedText);

    } else {
      server.logError(getDescription() + " " + "converstation not ready");

      // The ack carries the conversation id, which the sender's onReceive uses as its key to find
      // the conversation again.
      reb = new ReplyMessage(new AckResult("notready", "conversation not ready", conversationIdent).toBytes());
    }

    return reb;


  }

  /**
   * Answers a havemessage offer. Unlike the other handlers, an unknown conversation always gets
   * "notready" after its handler is reset, and only a known, ready conversation goes on to
   * handleHaveMessage.
   */
  TransactionBase offerMessage(String conversationIdent, String peerId, String peerIdent, SecurityMode mode) {
    if (logger.isTraceEnabled()) {
      logger.trace(getDescription() + " on have message from " + peerId);
    }

    TransactionBase reb;
    Conversation conversation = (Conversation) getConversations().get(conversationIdent);
    if (conversation == null) {
      Contact sc = new Contact(peerId);
      conversation = new Conversation(server, sc);
      conversation.getHandler().reset();
      reb = new ReplyMessage(new AckResult("notready", "conversation is not ready.", conversationIdent).toBytes());

    } else if (conversation.isReady()) {
      reb = conversation.handleHaveMessage(peerId, peerIdent);

    } else {
      server.logError(getDescription() + " " + "converstation not ready");

      reb = new ReplyMessage(new AckResult("notready", "conversation not ready", conversationIdent).toBytes());
    }

    return reb;
  }

  /**
   * Answers a sendmessage request, with the body wrapped in a CacheItem that carries the security
   * mode. An unknown conversation makes the service call the peer and returns "notready". A known
   * but unready one returns "notready" with the item's identity, so the sender can match the ack
   * to its message.
   */
  TransactionBase storeMessage(String conversationIdent, String peerId, byte[] body, SecurityMode mode) {
    if (logger.isTraceEnabled()) {
      logger.trace(getDescription() + " on sendmessage from " + peerId);
    }
    TransactionBase reb;
    CacheItem item = new CacheItem(body, mode);

    Conversation conversation = (Conversation) getConversations().get(conversationIdent);
    if (conversation == null) {
      Contact sc = new Contact(peerId);
      server.callUser(sc);
      reb = new ReplyMessage(new AckResult("notready", "conversation is not ready.", conversationIdent).toBytes());
    } else if (conversation.isReady()) {
      reb = conversation.processMessage(peerId, item);

    } else {
      server.logError(getDescription() + " " + "converstation not ready");
      reb = new ReplyMessage(new AckResult("notready", "conversation not ready", conversationIdent, item.getIdentity(),
          "").toBytes());
    }
    return reb;
  }

  /**
   * Sends with the conversation's security mode. It returns "err:90:closed" when the worker is
   * closed and "err:99:fatal" when the conversation id is not in the service map.
   */
  public Envelope sendAction(String conversationIdent, String function, String peerId, byte[] data) {
    if (!isClosed()) {
      synchronized (lock) {
        if (!server.getConversationMap().containsKey(conversationIdent)) {
          logger.error(getDescription() + " unknown conversation " + conversationIdent);

          return new Envelope("err:99:fatal");
        } else {
          if (logger.isDebugEnabled()) {
            logger.debug(getDescription() + " sendAction: " + function + " " + peerId);
          }

          // Two items make the size-2 list that processRequest expects on the receiving side; the
          // first slot is read there only when the decrypted conversation id is empty.
          byte[] b = BinaryCodec.encode(null, data);
          Conversation api = (Conversation) getConversations().get(conversationIdent);
          return sendToPeer(api.getMode(), peerId, function, conversationIdent, b);
        }

      }
    } else {
      return new Envelope("err:90:closed");
    }
  }

  /**
   * Removes each cached item whose file key equals the identity of the item found under ident. It
   * removes them first from every member's urgent queue and outbox, then from the conversation and
   * the message log. The identity check skips the item itself, and nothing happens when ident is
   * not found.
   */
  public void removeBlob(Conversation conversation, String ident) {
    CacheItem item = conversation.getMessage(ident);

    if (item != null) {
      logger.info(conversation.getSelfId() + " REMOVE BLOB " + item.getIdentity());
      // Matches are collected first and removed after the loops, so no queue is changed while it
      // is being iterated.
      List<CacheItem> c = new ArrayList<CacheItem>();
      for (Member m : (Collection<Member>) conversation.getMembers().values()) {

        for (CacheItem mc : (Queue<CacheItem>) m.getUrgentQueue()) {
          if (mc.getFileKey() != null) {
            if (!mc.getIdentity().equals(item.getIdentity())) {
              if (mc.getFileKey().equals(item.getIdentity())) {
                c.add(mc);
              }

            }
          }
        }
        for (CacheItem mc : (Queue<CacheItem>) m.getOutbox()) {
          if (mc.getFileKey() != null) {
            if (!mc.getIdentity().equals(item.getIdentity())) {
              if (mc.getFileKey().equals(item.getIdentity())) {
                c.add(mc);
              }

            }
          }

        }

        for (CacheItem ci : c) {
          m.getOutbox().remove(ci);

        }
        for (CacheItem ci : c) {
          m.getUrgentQueue().remove(ci);

        }
        // Cleared for each member, so one member's matches are not removed from the next member's
        // queues; the list is then reused for the conversation's messages.
        c.clear();

      }

      for (CacheItem mc : (Collection<CacheItem>) conversation.getMessages()) {
        if (mc.getFileKey() != null) {
          if (!mc.getIdentity().equals(item.getIdentity())) {
            if (mc.getFileKey().equals(item.getIdentity())) {
              c.add(mc);
            }

          }
        }
      }
      // Each match is dropped from the conversation by identity and deleted from the persisted log
      // of this conversation.
      for (CacheItem ci : c) {
        conversation.removeMessageById(ci.getIdentity());
        this.server.getMessageLog().deleteMessage(conversation.getConversationId(), ci.getIdentity());
      }

    }
  }

  @Override
  protected boolean onReceive(String peerIdent, String function, byte[] ret) {
    boolean b = false;
    Conversation conversation;
    Member member;
    if (peerIdent.length() > 0) {

      if (ret == null) {

        b = false;
        logger.warn(getDescription() + " " + " no result message " + function + " from " + peerIdent);


      } else {

        AckResult res = new AckResult(ret);

        if (logger.isTraceEnabled()) {
          logger.trace(getDescription() + " reply " + function + " from " + peerIdent + " code " + res.status + " "
              + res.message + " conversation " + res.code + " msglist " + res.getPeerIdsText() + " missing "
              + res.getUserIdsText());
        }
        
        // When checkReply is false nothing else happens and false is returned.
        if (server.checkReply(peerIdent, function, res.status, res.message)){
          conversation = (Conversation) server.getConversationMap().get(res.code);

          if (conversation == null) {
            logger.warn(getDescription() + " onReply from :" + peerIdent + " no conversation available " + res.code);
            this.server.getStatusSink().onError(peerIdent+ " no conversation available " + res.code);
            b = false;
          } else {
  
            member = (Member) conversation.getMembers().get(peerIdent);
            if (member == null) {
              logger.warn(getDescription() + " onReply from :" + peerIdent + " not found in member list ");
              this.server.getStatusSink().onError(peerIdent+ " not found in member list");
              b = false;
            } else {
  
              // Any accepted reply from a member marks it ready and rolls back the pending call
              // for that member, before the status is looked at.
              member.setReady();
              this.server.getCallService().rollbackCall(member.getMemberId());
              // "wrongtoken" drops the conversation to Simple mode and tells the listener, the
              // peer, the call service and the status sink, then returns false.
              if (res.status.equals("wrongtoken")) {
  
                if (logger.isDebugEnabled()) {
  
                  logger.debug(getDescription() + " function: " + function + " " + res.status + " " + res.message
                      + " from " + peerIdent);
  
                }
  
                conversation.setMode(SecurityMode.Simple);
                if (conversation.getListener() != null) {
                  conversation.getListener().onModeChanged();
                }
                conversation.sendControl(peerIdent, "Your indentity is used by someone else, security is turned off");
                
                
                this.server.getCallService().sendReply(res.code, peerIdent, "wrong token");
                this.server.getStatusSink().onMessage(peerIdent, res.status, res.message);
                b = false;
  
              } else if (res.status.equals("nokey")) {
  
                if (logger.isDebugEnabled()) {
                  logger.debug(getDescription() + " function: " + function + " " + res.status + " " + res.message
                      + " from " + peerIdent);
  
                }
  
                conversation.sendControl(peerIdent, peerIdent + " can not encrypt, " + res.message);
                this.server.getStatusSink().onInfo( peerIdent + " can not encrypt, " + res.message);
                this.server.getStatusSink().onMessage(peerIdent, res.status, res.message);
                // Unlike the "wrongtoken" branch, this branch does not tell the listener of the
                // mode change.
                conversation.setMode(SecurityMode.Simple);
                b = false;
  
              } else if (res.status.equals("notready")) {
                conversation.sendControl(peerIdent, peerIdent + " not ready, " + res.message);
                Contact sc = conversation.getService().getContactManager().findEntry(peerIdent);
                if (sc != null) {
                  conversation.getService().callUser(sc);
                }
                b = false;
              } else if (function.equals("sendmessage")) {

                // Acks go to the member's sender before the status branches, so "reject" and
                // "resend" replies update it as well.
                if (member.getSender() != null) {
  
                  member.getSender().handleAcks(res);
                }
                // Each status checked here counts as handled; only a status other than ok, okmap,
                // exists, resend, ignore, reject or notaccepted gives false.
                if (res.status.equals("notaccepted")) {
  
                  logger.warn(getDescription() + " got NOT ACCEPTED from " + peerIdent);
                  this.server.getStatusSink().onInfo( peerIdent + " DO NOT ACCEPT");
                  conversation.sendControl(peerIdent, "NOT ACCEPT message, " + res.message);
                  member.removeAllMessages();
                  b = true;
  
                } else if (res.status.equals("reject")) {
                  logger.warn(getDescription() + " got REJECT from " + peerIdent);
                  this.server.getStatusSink().onInfo(peerIdent + " REJECT, " + res.message);
                  // "reject" and "resend" both ask the conversation for the messages that the
                  // reply lists as missing.
                  conversation.requestMissingMessages(member.getMemberId(), res);
                  b = true;
  
                } else if (res.status.equals("ignore")) {
                  logger.warn(getDescription() + " got IGNORE from " + peerIdent);
                  this.server.getStatusSink().onInfo(peerIdent + " IGNORE, " + res.message);
                  
                  b = true;
  
                } else if (res.status.equals("resend")) {
                  logger.debug(getDescription() + " got RESEND from " + peerIdent);
                  conversation.requestMissingMessages(member.getMemberId(), res);
                  b = true;

                } else if (res.status.equals("exists")) {
                  logger.debug(getDescription() + " got EXISTS from " + peerIdent + " msglist " + res.getPeerIdsText());
                  b = true;
  
                } else if (res.status.equals("ok")) {
                  logger.debug(getDescription() + " got OK from " + peerIdent);
                  b = true;
                } else if (!res.status.equals("okmap")) {

                  logger.warn(getDescription() + " sendmessage: wrong replycode from " + peerIdent + " replycode "
                      + res.status);

                  b = false;
                  
                } else {
                  logger.debug(getDescription() + " got OK MAP from " + peerIdent);
                  b = true;
                  
                }
              } else if (function.equals("resendmessage")) {

                // For resendmessage, "ok" and "nomessage" count as handled.
                if (res.status.equals("ok")) {

                  b = true;
                } else if (res.status.equals("nomessage")) {
                  logger.warn(getDescription() + " resendmessage: no message " + peerIdent + " replycode " + res.status);
                  b = true;

                } else {
                  b = false;
                  logger.warn(getDescription() + " resendmessage: wrong replycode from " + peerIdent + " replycode "
                      + res.status);
                  b = false;
                }

              } else if (function.equals("havemessage")) {

                // For havemessage, only "resend" and "notaccepted" count as handled.
                if (res.status.equals("resend")) {
                  if (logger.isDebugEnabled()) {
                    logger.debug(getDescription() + " havemessage: OK resend, from " + peerIdent);
                  }

                  conversation.requestMissingMessages(member.getMemberId(), res);
                  b = true;

                } else if (res.status.equals("notaccepted")) {
                  logger.warn(getDescription() + " havemessage: not accepted from " + peerIdent);
                  b = true;

                } else {
                  logger.warn(getDescription() + " havemessage: wrong replycode from " + peerIdent + " replycode "
                      + res.status);

                  b = false;
                }

              } else {
                // An unknown function is only logged, and false is returned.
                logger.warn(getDescription() + " " + " on reply, wrong function " + function + " from " + peerIdent);
  
              }
            }
          }
          
          
        } 
        

      }

    } else {
      b = false;
      logger.warn(getDescription() + " " + " on reply, no from " + function + " from " + peerIdent);
    }

    return b;
  }

  /**
   * Same as sendAction with the sendmessage function.
   */
  public Envelope sendMessage(String conversationIdent, String peerid, byte[] message) {

    return this.sendAction(conversationIdent, "sendmessage", peerid, message);
  }


  @Override
  public TransactionBase processRequest(String peerId, String function, byte[] data) {
    TransactionBase l;

    if (data != null) {
      ReplyMessage pm = server.getParser().decrypt(peerId, data);

      if (pm.failed) {
        l = pm;

      } else {

        try {

          List rec = BinaryCodec.decode(pm.getPayload());

          if (rec.size() == 2) {

            String conversationId = pm.getConversationId();
            // An empty conversation id from decryption falls back to the first list item, read as
            // a string; a non-empty one takes precedence.
            if (conversationId.equals("")) {
              conversationId = StringCodec.fromBytes((byte[]) rec.get(0));

            }
            if (function.equals("sendmessage")) {
              l = storeMessage(conversationId, peerId, (byte[]) rec.get(1), pm.getMode());
            } else if (function.equals("resendmessage")) {
              // The second item of a resendmessage is itself an encoded list, with the message
              // identity first and the encrypted text second.
              List m = BinaryCodec.decode((byte[]) rec.get(1));
              l = deliverMessage(conversationId, peerId, StringCodec.fromBytes((byte[]) m.get(0)),
                  StringCodec.fromBytes((byte[]) m.get(1)), pm.getMode());
            } else if (function.equals("havemessage")) {

              l = offerMessage(conversationId, peerId, StringCodec.fromBytes((byte[]) rec.get(1)), pm.getMode());

            } else {
              logger.warn(server.getPeerId() + " wrong function " + peerId + " function " + function);
              l = new ReplyMessage(new AckResult("err", "99:wrong function:" + function).toBytes());
            }
          } else {
            logger.warn(server.getPeerId() + " error in data from " + peerId + " function " + function);
            l = new ReplyMessage(new AckResult("err", "97:error in data").toBytes());
          }
        } catch (Exception ex) {
          logger.error(server.getPeerId() + " exception in data from " + peerId + " function " + function + " execption "
              + ex.getMessage());
          l = new ReplyMessage(new AckResult("err", "93:" + ex.getMessage()).toBytes());
        }

      }
    } else {
      l = new ReplyMessage(new AckResult("err", "98:no content").toBytes());

    }

    return l;
  }
}
