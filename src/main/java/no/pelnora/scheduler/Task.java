/*
 * Base for scheduled tasks: atomic flags track scheduled, cancel requested, cancelled and pending,
 * and a deadline decides when a runner ticks the task. A new task starts cancelled, so attachTo
 * resets the flags and hands it to a runner. tick fires onStart once, runs onExecute while active,
 * and fires onFinish at most once until the task is attached again, each finish guarded by
 * getAndSet on the cancelled flag. cancel on an attached task only records a request that a later
 * tick finishes, while remove finishes at once.
 */
package no.pelnora.scheduler;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Task {

  private static final Logger log = LoggerFactory.getLogger(Task.class);
  private static Random random = new Random();
  protected TaskRunner runner;
  protected int period = 0;
  protected AtomicLong deadline = new AtomicLong();
  protected AtomicBoolean scheduled = new AtomicBoolean();
  protected AtomicBoolean cancelled = new AtomicBoolean();
  protected AtomicBoolean cancelRequested = new AtomicBoolean();
  protected AtomicBoolean pending = new AtomicBoolean();
  private AtomicLong lastRunStart = new AtomicLong();
  protected long lastRun = 0;
  protected int executionCount = 0;
  /**
   * Random 64-bit id; the runner keys its task map on it.
   */
  private long taskId = random.nextLong();
  protected int priority = 0;

  public Task(final int priority, final int period) {
    this.period = period;
    this.priority = priority;
    // Starting cancelled marks the task as not yet attached, which makes attachTo reset its flags.
    cancelled.set(true);
    scheduled.set(false);
    // Minus one makes isDue true one millisecond early: period 100 created at 5000 gives deadline
    // 5099.
    deadline.set(System.currentTimeMillis() + period - 1);
    this.lastRun = System.currentTimeMillis();
  }

  public void setPriority(final int priority) {
    this.priority = priority;
  }

  public void setDeadline(final long delay) {
    deadline.set(System.currentTimeMillis() + delay);
  }

  public void attachTo(final TaskRunner runner) {
    // Only a cancelled task, new or finished, gets its flags reset; a live attached task keeps its
    // state and is just queued again.
    if (cancelled.get()) {
      cancelRequested.set(false);
      cancelled.set(false);
      pending.set(false);
      scheduled.set(false);
      deadline.set(System.currentTimeMillis() + period - 1);
    }
    if (runner != null) {
      this.runner = runner;
      this.runner.schedule(this);
    } else {
      // Without a runner, onStart is fired here directly, guarded so it fires only once.
      if (!scheduled.getAndSet(true)) {
        onStart();
      }
    }
  }

  public boolean isDue(final long now) {
    // Subtracting instead of comparing keeps the test correct across long overflow; now equal to
    // the deadline counts as due.
    return now - deadline.get() >= 0;
  }

  /**
   * scheduler pre-start event for this task.
   */
  public abstract void onStart();

  @SuppressWarnings("boxing")
  public void tick(final long now) {
    // Once more than ten runner timeouts have passed since lastRun the execution count is reset,
    // with a warning first if it went over 20; with timeout 1000 that window is 10000 ms.
    if (System.currentTimeMillis() - this.lastRun > getRunner().getTimeout() * 10) {
      if (this.executionCount > 20) {
        log.warn("" + getRunner().getName() + " taskid " + getId() + " to many executions " + this.executionCount);
      }
      this.executionCount = 0;
    }
    this.executionCount++;
    lastRunStart.set(System.currentTimeMillis());
    // Start fires before the cancel check, so a task cancelled before its first tick still gets
    // onStart and then onFinish.
    if (!scheduled.getAndSet(true)) {
      onStart();
    }
    // A pending cancel finishes the task before execution and clears scheduled, so isActive is
    // false and onExecute is skipped.
    if (cancelRequested.get() && !cancelled.getAndSet(true)) {
      onFinish();
      pending.set(false);
      scheduled.set(false);
    }
    if (isActive()) {
      deadline.set(this.period + now - 1);
      if (!cancelled.get()) {
        onExecute();
        // a negative period or a requested cancel finishes the task after this run
        if ((this.period < 0 || cancelRequested.get()) && !cancelled.getAndSet(true)) {
          // With the runner cleared a later remove will not unregister the task; scheduled stays
          // true, so the runner's sweep drops it as scheduled and cancelled.
          this.runner = null;
          onFinish();
          pending.set(false);
        }
      }
    }
    // Zero while no tick is in progress.
    lastRunStart.set(0);
  }

  /**
   * warning, test often for isAcive and skip the rest if needed.
   */
  public abstract void onExecute();

  /**
   * scheduler finish event for this task.
   */
  public abstract void onFinish();

  public TaskRunner getRunner() {
    return this.runner;
  }

  public long getId() {
    return this.taskId;
  }

  public void cancel() {
    // When attached, cancel only records the request and queues the task; onFinish then runs
    // during the task's next tick.
    if (!cancelled.get()) {
      if (runner != null) {
        cancelRequested.set(true);
        pending.set(true);
        runner.schedule(this);
      } else {
        remove();
      }
    }
  }

  public void remove() {
    if (runner != null) {
      runner.unregister(this);
    }
    if (!cancelled.getAndSet(true)) {
      onFinish();
    }
  }

  public boolean isScheduled() {
    return this.scheduled.get();
  }

  public boolean isCancelled() {
    return cancelled.get();
  }

  public boolean isActive() {
    return this.scheduled.get() && !cancelled.get();
  }

  /**
   * requeues the task on its runner, if attached to one.
   */
  public void requeue() {
    if (runner != null) {
      runner.schedule(this);
    }
  }

}
