/*
 * Base for scheduler tasks started through start. That method attaches the task to the peer node's
 * scheduler, adds it to the node's task list, and stores the job, payload, listener and the
 * caller's priority.
 */
package no.pelnora.peer;

import no.pelnora.channel.PeerConnection;
import no.pelnora.scheduler.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSession extends Task {
  private static final Logger logger = LoggerFactory.getLogger(Task.class);

  private PeerConnection context;
  private SendResult job;
  private int priority2;
  private byte[] payload;
  private Client listener;

  public void start(Client listener, SendResult job, int priority, byte[] payload) {

    attachTo(job.getPeer().getNode().getServices().getScheduler());

    this.context = job.getPeer();
    // The inherited priority takes the node's value, while the priority argument is kept only in
    // priority2.
    this.priority = context.getNode().getPriority();
    context.getNode().getServices().getTasks().add(this);

    this.job = job;
    this.payload = payload;
    priority2 = priority;
    this.listener = listener;

  }

  protected AbstractSession() {
    super(0, 0);
  }

}
