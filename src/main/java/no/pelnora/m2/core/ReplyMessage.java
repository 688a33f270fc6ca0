/*
 * Synchronous transaction that carries reply bytes together with the security mode and the
 * conversation id found while decrypting. execute does nothing and cancel only logs a warning, so
 * the object serves as the reply returned to the peer layer.
 */
package no.pelnora.m2.core;

import no.pelnora.c.a.transaction.DefaultSyncTransaction;
import no.pelnora.m2.core.call.SecurityMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReplyMessage extends DefaultSyncTransaction {
  private static final Logger logger = LoggerFactory.getLogger(ReplyMessage.class);
  /**
   * Defaults to Simple; conversationId stays null when the one-argument constructor is used.
   */
  private SecurityMode mode = SecurityMode.Simple;
  private String conversationId;
  
  public ReplyMessage(byte[] data) {
    super(data);
  }
  
  public ReplyMessage(byte[] data, boolean valid, SecurityMode mode, String conversationId) {
    super(data, !valid);
    this.mode = mode;
    this.conversationId = conversationId;
  }
  /**
   * @return the conversationId
   */
  public String getConversationId() {
    return conversationId;
  }

  /**
   * @return the mode
   */
  public SecurityMode getMode() {
    return mode;
  }

  @Override
  public void execute() {

  }

  @Override
  public void cancel() {
    logger.warn("trans rollback");
  }
}
