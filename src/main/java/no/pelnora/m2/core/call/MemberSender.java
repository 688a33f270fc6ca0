/*
 * Sends one member's queued messages for a conversation and processes that member's
 * acknowledgements. send() checks that the member is reachable and either ready or due a ping. For
 * each non-empty queue whose sending flag it can claim, it submits one executor task: the outbox
 * runs in text mode, the retry queue in stream mode and the urgent queue in file mode. Each task
 * runs sendQueue, where stream tasks wait for text tasks, and file tasks wait for both, on two
 * monitors. The finally block of sendQueue clears the task's flag and wakes the next lower mode.
 * handleAcks removes pending-ack entries, then handleAck updates blob pages, delivery status and
 * listeners. An acknowledged blob map makes sendRestOfBlob forward the remaining chunks, and
 * stop() ends the loops through a shared flag.
 */
package no.pelnora.m2.core.call;

import java.util.Collection;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import no.pelnora.m2.core.Envelope;
import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.m2.core.cache.CachedFile;
import no.pelnora.m2.core.cache.PageEntry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemberSender
{
  private static final Logger logger = LoggerFactory.getLogger(MemberSender.class);
  /**
   * Each flag is true while a task drains the matching queue. send() claims it with getAndSet so
   * it submits no second task for that queue, and the finally block of sendQueue clears it. Stream
   * and file tasks also read these flags to decide whether to wait.
   */
  public AtomicBoolean textSending = new AtomicBoolean();
  public AtomicBoolean fileSending = new AtomicBoolean();
  public AtomicBoolean streamSending = new AtomicBoolean();
  /**
   * Monitor that a file-mode task waits on while a text or stream task runs. Whichever of those
   * finishes calls notify on it.
   */
  Object fileLock = new Object();
  /**
   * Monitor that a stream-mode task waits on while a text task runs. The text task notifies it
   * when it finishes.
   */
  Object streamLock = new Object();
  /**
   * stop() sets this flag, and every sendQueue loop checks it before each item. send() clears it
   * whenever it submits a task, so a later send() undoes a stop.
   */
  private AtomicBoolean stopped = new AtomicBoolean();
  Member member;
  Conversation client;

  public MemberSender(Conversation _client, Member _item)
  {
    member = _item;
    client = _client;
    textSending.set(false);
    fileSending.set(false);
    streamSending.set(false);
    // Registers this sender on the member so that member-side code can reach it.
    member.setSender(this);
  }

  /**
   * Handles one acknowledged id and ignores ids no longer in the conversation. An item with a file
   * key is a blob chunk: its page is marked loaded on the owning file, and once the file reports
   * all pages loaded the file is verified, committed, logged and reported delivered. A chunk whose
   * file is not shareable or is closed removes the blob and closes the file instead. An item with
   * no file key but an owner triggers sendRestOfBlob, and any other item is a plain message that
   * becomes verified and reported delivered.
   */
  private void handleAck(String msgid)
  {
    CacheItem ret = client.getMessage(msgid);
    if (ret != null)
    {
      member.prepareMessage(ret);
      // Every ack for this id raises the item's priority by one, including repeated acks.
      ret.priority++;
      if ((ret.getFileKey().length() > 0))
      {
        CacheItem cfile = client.getMessage(ret.getFileKey());
        // The chunk's file may already be gone; then nothing more happens for this ack, not even a
        // status update.
        if (cfile == null)
          return;
        if (cfile.getOwner().shareable && !cfile.getOwner().isClosed())
        {
          cfile.getOwner().markPageLoaded(ret.getPageNumber());
          if (logger.isDebugEnabled())
            logger.debug(client.getSelfId() + " blob ACK from " + member.getName() + " " + ret.getPageNumber() + " " + cfile.getOwner().getLoadedCount() + " " + cfile.getOwner().getPageCount());
          // Earlier chunk acks only record their page; the commit and delivery notices wait until
          // the owner counts every page as loaded.
          if (cfile.getOwner().isFullyLoaded() && !cfile.getOwner().isClosed())
          {
            cfile.setVerified(true);
            cfile.commit();
            if (logger.isDebugEnabled())
              logger.debug(client.getSelfId() + " blob chunk ACK complete " + ret.getPageNumber() + " " + cfile.getOwner().getLoadedCount() + " " + cfile.getOwner().getPageCount());
            client.getService().log("blob message " + cfile.getOwner().fileName + " confirmed send to " + member.getName());
            client.getService().getMessageLog().updateStatus(client.getConversationId(), cfile);
            if (client.getListener() != null)
            {
              client.getListener().notifyUpload(cfile.getIdentity());
              client.getListener().onDelivered(cfile);
            }
          }
          if (client.getListener() != null)
          {
            // Storage mode 0 reports upload progress under the file key, mode 1 raises an alert
            // carrying the owning file, and other modes notify nothing.
            if (ret.getStorageMode() == 0)
              client.getListener().notifyUpload(ret.getFileKey());
            else
              if (ret.getStorageMode() == 1)
                client.getListener().onAlert(cfile.getOwner());
          }
          // A chunk that has labels gets no status update of its own here.
          if (!ret.hasLabels())
            client.getService().getMessageLog().updateStatus(client.getConversationId(), ret.getIdentity());
        }
        else
        {
          // A file that is no longer shareable, or is already closed, is dropped from the worker
          // and closed rather than having its page recorded.
          client.getService().getWorker().removeBlob(client, cfile.getIdentity());
          cfile.getOwner().close();
        }
      }
      else
      {
        if (ret.getOwner() != null)
        {
          // blob map acknowledged, send the remaining chunks
          if (logger.isDebugEnabled())
            logger.debug(client.getSelfId() + " blobmap ACK from " + member.getName() + " " + msgid);
          sendRestOfBlob(ret);
        }
        else
        {
          // A plain message is verified on its first ack; the listener hears of it only if one is
          // set.
          ret.setVerified(true);
          if (client.getListener() != null)
          {
            client.getListener().notifyUpload(ret.getIdentity());
            client.getListener().onDelivered(ret);
          }
          if (logger.isDebugEnabled())
            logger.debug(client.getSelfId() + " message ACK from " + member.getName() + " " + msgid);
        }
        // Both the blob-map branch and the plain-message branch record the item's new status in
        // the message log.
        client.getService().getMessageLog().updateStatus(client.getConversationId(), ret);
      }
    }
  }

  /**
   * Starts sending, or reports why it cannot. When the member is reachable and either ready or due
   * a ping, it submits one task per non-empty queue whose flag was still false. Otherwise it
   * checks states in this order: already sending, not enabled, not seen, left, not ready, then any
   * other case. The first state that matches picks the message sent to the listener. The not
   * enabled and not seen cases call the member again with both flags true, and the not ready case
   * calls with both false.
   */
  public void send()
  {
    if (logger.isDebugEnabled())
      logger.debug(client.getSelfId() + " Member " + member.getName() + " start send ");
    if (member.isReachable() && (member.isReady() || client.getService().getTaskQueue().shouldPing(member)))
    {
      // getAndSet(true) tests and claims the flag in one step, so two concurrent send() calls
      // cannot both submit a TextSendTask. The task's finally block releases the flag.
      if (member.getOutbox().size() > 0 && !textSending.getAndSet(true))
      {
        stopped.set(false);
        client.getService().getExecutor().execute(new TextSendTask(this));
      }
      if (member.getRetryQueue().size() > 0 && !streamSending.getAndSet(true))
      {
        stopped.set(false);
        client.getService().getExecutor().execute(new StreamSendTask(this));
      }
      if (member.getUrgentQueue().size() > 0 && !fileSending.getAndSet(true))
      {
        stopped.set(false);
        client.getService().getExecutor().execute(new FileSendTask(this));
      }
    }
    else
      if (member.isSending())
      {
        if (logger.isDebugEnabled())
          logger.debug(client.getSelfId() + " Member " + member.getName() + " is rejected");
        if (client.getListener() != null)
          client.getListener().notifyCallEnd(member.getName() + " is rejected");
      }
      else
        if (!member.isEnabled())
        {
          if (logger.isDebugEnabled())
            logger.debug(client.getSelfId() + " Member " + member.getName() + " is not remote accepted you");
          if (client.getListener() != null)
            client.getListener().notifyCallEnd(member.getName() + " is not remote accepted you");
          client.getHandler().callMember(member, true, true);
        }
        else
          if (!member.isSeen())
          {
            if (logger.isDebugEnabled())
              logger.debug(client.getSelfId() + " Member " + member.getName() + " is not called");
            if (client.getListener() != null)
              client.getListener().notifyCallEnd(member.getName() + " is not called");
            client.getHandler().callMember(member, true, true);
          }
          else
            if (member.isLeft())
            {
              if (logger.isDebugEnabled())
                logger.debug(client.getSelfId() + " Member " + member.getName() + " is leaved");
              if (client.getListener() != null)
                client.getListener().notifyCallEnd(member.getName() + " is leaved");
            }
            else
              if (!member.isReady())
              {
                if (logger.isDebugEnabled())
                  logger.debug(client.getSelfId() + " Member " + member.getName() + " not online when sending");
                if (client.getListener() != null)
                  client.getListener().notifyCallEnd(member.getName() + " not online when sending");
                client.getHandler().callMember(member, false, false);
              }
              else
              {
                if (logger.isDebugEnabled())
                  logger.debug(client.getSelfId() + " Member " + member.getName() + " can not send messages");
                if (client.getListener() != null)
                  client.getListener().notifyCallEnd(member.getName() + " can not send messages");
              }
  }

  /**
   * Drains one queue from its head while the member stays reachable and either ready or due a
   * ping, and stop() has not been called. An item leaves the queue only when it is sent, dropped
   * because its message or blob is gone or not shareable, or taken by the offline path. A failed
   * direct send leaves the item at the head, so the next pass tries it again. If the offline path
   * refuses an item, the loop ends with that item still queued.
   */
  public void sendQueue(Queue messageQueue, SendMode type)
  {
    try
    {
      while (messageQueue.size() > 0 && member.isReachable() && (member.isReady() || client.getService().getTaskQueue().shouldPing(member)) && !stopped.get())
      {
        // The flag is checked again inside the monitor, so a notify sent after the first check
        // is not lost.
        if (type == SendMode.stream && textSending.get())
        {
          // Stream mode yields to text: it blocks on streamLock until the text task's finally
          // block calls notify.
          synchronized (streamLock)
          {
            if (textSending.get())
              streamLock.wait();
          }
        }
        // File mode yields to both other modes and blocks on fileLock until a text or stream task
        // finishes and notifies it.
        if (type == SendMode.file && (streamSending.get() || textSending.get()))
        {
          synchronized (fileLock)
          {
            if (streamSending.get() || textSending.get())
              fileLock.wait();
          }
        }
        // peek, not poll, so an item that cannot be sent yet stays queued for the next pass.
        CacheItem message = (CacheItem) messageQueue.peek();
        if (message == null)
        {
          if (logger.isDebugEnabled())
            logger.debug(client.getSelfId() + " NO MESSAGE FOUND, SHOULD NEVER HAPPENING " + member.getName());
        }
        else
        {
          if (client.getMessage(message.getIdentity()) == null)
          {
            /* message is deleted some way */
            messageQueue.poll();
            client.getService().getMessageLog().updateStatus(client.getConversationId(), member.getMemberId(), message.getIdentity(), message.getStorageMode(), false);
          }
          else
          {
            // An item with a file key is a blob chunk. Its blob must still exist and be shareable,
            // otherwise the chunk is dropped and message becomes null so nothing is sent for it.
            if (message != null && message.getFileKey().length() > 0)
            {
              CacheItem ret = client.getMessage(message.getFileKey());
              if (ret == null)
              {
                if (logger.isDebugEnabled())
                  logger.debug(client.getSelfId() + " BLOB not FOUND " + member.getName() + " " + message.getFileKey());
                messageQueue.poll();
                client.getService().getMessageLog().updateStatus(client.getConversationId(), member.getMemberId(), message.getIdentity(), message.getStorageMode(), false);
                message = null;
              }
              else
                if (!ret.getOwner().shareable)
                {
                  if (logger.isDebugEnabled())
                    logger.debug(client.getSelfId() + " BLOB not accepted " + member.getName() + " " + ret.getIdentity());
                  messageQueue.poll();
                  client.getService().getMessageLog().updateStatus(client.getConversationId(), member.getMemberId(), message.getIdentity(), message.getStorageMode(), false);
                  message = null;
                }
            }
            if (message == null)
            {
              if (logger.isDebugEnabled())
                logger.debug(client.getSelfId() + " message NOT exists " + member.getName());
            }
            else
              if (member.isReady())
              {
                // The pending entry goes in before the send so that an ack arriving during
                // sendMessage finds an entry to remove. If the send fails, the entry is removed
                // again.
                member.getPendingAcks().put(message.getIdentity(), new PendingSend(member));
                if (sendMessage(message))
                {
                  // The entry is looked up again because handleAcks may already have removed it;
                  // in that case no send time is recorded.
                  PendingSend pend = (PendingSend) member.getPendingAcks().get(message.getIdentity());
                  if (pend != null)
                  {
                    pend.sentAt.set(System.currentTimeMillis());
                  }
                  if (logger.isDebugEnabled())
                    logger.debug(client.getSelfId() + " message sent to " + member.getName() + " " + message.getIdentity());
                  message.touch();
                  // The item leaves the queue only after a confirmed send; its status is then
                  // updated for this member.
                  messageQueue.poll();
                  client.getService().getMessageLog().updateStatus(client.getConversationId(), member.getMemberId(), message.getIdentity(), message.getStorageMode(), false);
                }
                else
                {
                  if (logger.isDebugEnabled())
                    logger.debug(client.getSelfId() + " message NOT sent to " + member.getName() + " " + message.getIdentity());
                  member.getPendingAcks().remove(message.getIdentity());
                }
              }
              else
              {
                /* can not send it because connection lose */
                if (client.getService().getTaskQueue().sendOfflineMessage(client, member, message))
                {
                  // The offline path accepted the item, so it leaves the queue here. A refusal
                  // breaks out of the loop instead and keeps the item queued.
                  messageQueue.poll();
                }
                else
                  break;
              }
          }
        }
        // Each pass, including passes that sent nothing, lets the member resend whatever it has
        // timed out.
        member.resendTimedOut();
      }
    }
    catch (InterruptedException e)
    {
    }
    catch (Exception e)
    {
      // Any other failure is printed and ends the loop; the finally block still releases the flag.
      // An interrupt during a wait ends the loop without output.
      e.printStackTrace();
    }
    finally
    {
      // Clears this mode's flag and wakes one waiting task of a lower mode. Text wakes a stream
      // task if one is flagged, otherwise a file task. Stream wakes a file task, and file wakes
      // nobody. Without these notifies, a stream or file task blocked in wait would stay blocked.
      if (type == SendMode.text)
      {
        textSending.set(false);
        if (streamSending.get())
        {
          synchronized (streamLock)
          {
            streamLock.notify();
          }
        }
        else
          if (fileSending.get())
          {
            synchronized (fileLock)
            {
              fileLock.notify();
            }
          }
      }
      else
        if (type == SendMode.stream)
        {
          streamSending.set(false);
          if (fileSending.get())
          {
            synchronized (fileLock)
            {
              fileLock.notify();
            }
          }
        }
        else
          if (type == SendMode.file)
            fileSending.set(false);
      if (logger.isDebugEnabled())
        logger.debug(client.getSelfId() + " stopped sending sendQueue task " + member.getName());
    }
  }

  /**
   * Processes the ids in order. For each id the pending-ack entry is removed first, then handleAck
   * runs. An exception skips the remaining ids and is printed.
   */
  public void handleAcks(AckResult ackResult)
  {
    try
    {
      for (String id : (List<String>) ackResult.getPeers())
      {
        if (logger.isDebugEnabled())
          logger.debug(client.getSelfId() + " got ACK " + id);
        member.getPendingAcks().remove(id);
        handleAck(id);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Sends the item's lite byte form through the worker and maps the reply text. A reply of "ok"
   * marks the member ready, resets its failures and returns true. A reply of "notfound" clears
   * ready. Timeout, servicenotconnected and any other code are only logged. Every reply other than
   * "ok" returns false. The finally block syncs the member's messages whether the method returns
   * or throws.
   */
  boolean sendMessage(CacheItem message)
  {
    try
    {
      boolean sent = false;
      Envelope ret = client.getService().getWorker().sendMessage(client.getConversationId(), member.getMemberId(), message.toBytesLite());
      CacheItem message2 = client.getMessage(message.getIdentity());
      // The reply's cache mode is copied to the conversation's current copy of the item, if that
      // copy still exists.
      if (message2 != null)
        message2.setCacheMode(ret.mode);
      if (ret.text.equals("ok"))
      {
        if (logger.isDebugEnabled())
          logger.debug(client.getSelfId() + " message sent " + member.getName());
        member.setReady();
        member.resetFailures();
        client.getService().log("message sent to " + member.getName());
        return true;
      }
      else
        if (ret.text.equals("notfound"))
        {
          if (logger.isDebugEnabled())
            logger.debug(client.getSelfId() + " message not sent, user not found -> " + member.getName());
          member.clearReady();
        }
        else
        {
          if (ret.text.equals("timeout"))
          {
            if (logger.isDebugEnabled())
              logger.debug(client.getSelfId() + " message not sent, timeout " + member.getName());
            client.getService().log("message not send, timeout for -> " + member.getName());
          }
          else
            if (ret.text.equals("servicenotconnected"))
            {
              if (logger.isDebugEnabled())
                logger.debug(client.getSelfId() + " message not sent, service not connected " + member.getName());
              client.getService().log("message not sent, not connected -> " + member.getName());
            }
            else
            {
              if (logger.isDebugEnabled())
                logger.warn(client.getSelfId() + " message not sent, retcode " + ret.text + " " + member.getName());
              client.getService().log("send error: " + ret.text + " -> " + member.getName());
            }
        }
      return sent;
    }
    finally
    {
      client.syncMemberMessages(member);
    }
  }

  public void stop()
  {
    // Takes effect at each loop's next condition check, so an item being sent, or a task blocked
    // in wait, finishes first.
    stopped.set(true);
  }

  /**
   * Runs when a blob map is acknowledged. For an unverified item whose owning file is shareable,
   * it forwards every page listed for this member, addressing each page to its entry's name. A
   * non-shareable file is removed from the worker instead, and a null or already verified item
   * only logs a warning.
   */
  public void sendRestOfBlob(CacheItem cm)
  {
    if (cm != null && !cm.isVerified())
    {
      if (logger.isDebugEnabled())
        logger.debug(client.getSelfId() + " sending rest of blobmessage " + cm.getIdentity() + " for " + member.getMemberId());
      CachedFile cachedFile = cm.getOwner();
      if (cachedFile.shareable)
      {
        for (PageEntry ce : (Collection<PageEntry>) cachedFile.getPagesFor(member.getMemberId()).values())
        {
          if (logger.isTraceEnabled())
            logger.trace(client.getSelfId() + " sending blob message chunk to " + ce.name + " msgnum " + ce.page.getPageNumber());
          client.getSender().forward(ce.page, ce.name);
        }
      }
      else
      {
        logger.warn(client.getSelfId() + " can NOT SEND rest of blob, NOT ACCEPTED");
        client.getService().getWorker().removeBlob(client, cm.getIdentity());
      }
    }
    else
      logger.warn(client.getSelfId() + " can NOT SEND rest of blob");
  }
}
