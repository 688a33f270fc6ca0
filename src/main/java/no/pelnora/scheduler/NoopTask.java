package no.pelnora.scheduler;

/**
 * noop task, wont process onStart or onFinish
 */
public abstract class NoopTask extends Task {

  /**
   * The period is in milliseconds; a negative value makes the task run once.
   */
  public NoopTask(final int priority, final int periodInMS) {
    super(priority, periodInMS);
  }

  /*
   * (non-Javadoc)
   * 
   * @see no.pelnora.scheduler.Task#onStart()
   */
  @Override
  public final void onStart() {

  }

  /*
   * (non-Javadoc)
   * 
   * @see no.pelnora.scheduler.Task#onFinish()
   */
  @Override
  public final void onFinish() {

  }

}
