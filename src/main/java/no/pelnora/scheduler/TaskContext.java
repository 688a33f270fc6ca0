package no.pelnora.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A named thread pool with the task runner that ticks its tasks on it.
 */
public class TaskContext {

  private final String name;
  private ExecutorService executor;
  private TaskRunner scheduler;

  public TaskContext(String name) {
    this.name = name;
  }

  /** Starts once; a shared context started again keeps its pool and runner. */
  public synchronized void start() {
    if (executor == null) {
      executor = Executors.newCachedThreadPool();
      scheduler = new TaskRunner(executor, 0, name);
    }
  }

  public synchronized void stop() {
    if (executor != null) {
      scheduler.stop();
      executor.shutdownNow();
      executor = null;
    }
  }

  public ExecutorService getExecutor() {
    return executor;
  }

  public TaskRunner getScheduler() {
    return scheduler;
  }

  public TaskRunner getTasks() {
    return scheduler;
  }
}
