/*
 * A repeating scheduled task that moves queued messages to the members of one conversation.
 * forward() stores an item, enqueues it for one named member or for every member with an id, and
 * registers this task with the scheduler. Each run lets every member resend timed-out items and
 * triggers sending for members that are due. While acks are pending, each run also sets a 2000
 * deadline. After two minutes with nothing queued, due or awaiting acks, the task cancels itself,
 * and onFinish forces every member to resend.
 */
package no.pelnora.m2.core.call;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.pelnora.scheduler.RepeatingTask;
import no.pelnora.m2.core.cache.CacheItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageSender extends RepeatingTask
{
  private static final Logger logger = LoggerFactory.getLogger(MessageSender.class);
  /**
   * Serialises forward() calls, so storing an item and enqueueing it for members never interleave
   * between callers.
   */
  private Object lock = new Object();
  public Map queues = new HashMap();
  /**
   * Time in milliseconds of the last send activity. Zero means no activity has been recorded since
   * the task last cancelled itself.
   */
  long lastSendTime = 0;
  private Conversation client;

  public MessageSender(Conversation _client)
  {
    super(0, 1000);
    client = _client;
  }

  public void register()
  {
    client.getService().getScheduler().add(this);
  }

  /**
   * Skips a recipient with an empty member id without any log output.
   */
  void enqueue(CacheItem mw, Member recipient)
  {
    if (recipient.getMemberId().length() > 0)
    {
      if (logger.isDebugEnabled())
        logger.debug(client.getSelfId() + " message added to queue " + recipient.getMemberId() + " id " + mw.getIdentity());
      recipient.enqueue(mw);
    }
  }

  public boolean forward(CacheItem cm, String recipientId)
  {
    synchronized (lock)
    {
      int cou = 0;
      client.getHandler().callUncalled();
      client.storeIncoming(cm);
      // A null or empty id broadcasts to every member that has an id. A member with an empty id is
      // removed from the members map under the empty key.
      if (recipientId == null || recipientId.length() <= 0)
      {
        for (Member recipient : (List<Member>) client.getMemberList())
        {
          if (recipient != null && recipient.getMemberId().length() > 0)
          {
            recipient.enqueue(cm);
            cou++;
          }
          else
            if (recipient != null && recipient.getMemberId().length() == 0)
              client.getMembers().remove(recipient.getMemberId());
        }
      }
      else
      {
        Member recipient = (Member) client.getMembers().get(recipientId);
        if (recipient != null)
        {
          recipient.enqueue(cm);
          cou = 1;
        }
      }
      // Returns true when at least one member received the item. Pinned items are forwarded
      // without an onForward notice.
      if (cou > 0)
      {
        if (!cm.isPinned())
          if (client.getListener() != null)
            client.getListener().onForward(cm);
        if (logger.isDebugEnabled())
          logger.debug(client.getSelfId() + " forward: message send");
        register();
        return true;
      }
      Thread.yield();
      return false;
    }
  }

  public boolean hasPending()
  {
    int pend = 0;
    for (Member li : (Collection<Member>) client.getMembers().values())
    {
      pend += li.countQueued();
    }
    return pend > 0;
  }

  @Override
  public void onStart()
  {
    if (logger.isDebugEnabled())
      logger.debug(client.getSelfId() + " message sender started");
  }

  @Override
  public void onExecute()
  {
    // empty stays true only if no member was due, counted as active, or awaiting acks in this run.
    boolean empty = true;
    for (Member recipient : (Collection<Member>) client.getMembers().values())
    {
      recipient.resendTimedOut();
      if (recipient.countQueued() > 0)
      {
        if (recipient.isDue())
        {
          if (logger.isDebugEnabled())
            logger.debug(client.getSelfId() + " execute send " + client.getClientIds());
          if (lastSendTime == 0)
            lastSendTime = System.currentTimeMillis();
          recipient.trySend();
          recipient.markSend();
          lastSendTime = System.currentTimeMillis();
          empty = false;
        }
        else
        {
          // if no failures with this user
          if (!recipient.isFailed())
          {
            lastSendTime = System.currentTimeMillis();
            empty = false;
          }
        }
      }
      if (recipient.hasPendingAcks())
      {
        if (logger.isDebugEnabled())
          logger.debug(client.getSelfId() + " waiting ack " + client.getClientIds());
        // Pending acks keep the task alive and set its deadline to 2000.
        setDeadline(2000L);
        empty = false;
      }
    }
    // stop the task after two idle minutes
    if (empty && System.currentTimeMillis() - lastSendTime > 120000L)
    {
      // For example, with the last activity at time t, a run at t + 120001 ms that finds nothing
      // queued or awaiting acks cancels the task. lastSendTime then returns to 0.
      cancel();
      lastSendTime = 0;
    }
  }

  @Override
  public void onFinish()
  {
    for (Member recipient : (Collection<Member>) client.getMembers().values())
    {
      // Runs for every member when the task finishes, whether it cancelled itself or shutdown()
      // was called.
      recipient.forceResend();
    }
    if (logger.isDebugEnabled())
      logger.debug(client.getSelfId() + " sending tread stopped");
  }

  public void shutdown()
  {
    cancel();
  }
}
