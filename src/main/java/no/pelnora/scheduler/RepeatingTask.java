/*
 * Periodic task whose tick runs the body first and only then fires start and finish, so the tick
 * that starts a task does not execute it.
 */
package no.pelnora.scheduler;

/**
 * base class for implementing a periodic timer task.
 * 
 */
public abstract class RepeatingTask extends Task {

  public RepeatingTask(final int priority, final int periodInMS) {
    super(priority, periodInMS);
  }

  /*
   * (non-Javadoc)
   * 
   * @see no.pelnora.scheduler.Task#tick(long)
   */
  @Override
  public void tick(final long now) {
    if (this.isActive() && !this.cancelRequested.get()) {
      // With now 5000 and period 100 the next deadline is 5099.
      this.deadline.set(this.period + now - 1);
      this.onExecute();
      if (this.period < 0 && !this.cancelled.getAndSet(true)) {
        this.onFinish();
      }
    }
    if (!this.scheduled.getAndSet(true)) {
      this.onStart();
    }
    if (this.cancelRequested.get() && !this.cancelled.getAndSet(true)) {
      this.onFinish();
    }
  }

}
