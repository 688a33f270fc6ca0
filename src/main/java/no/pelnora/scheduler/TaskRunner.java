/*
 * Runs tasks on one executor job: schedule queues a task and, if the loop is not running, submits
 * this runner to the executor. Each pass drains the queue ticking live tasks, then under the mutex
 * sweeps the task map, dropping tasks that are scheduled and cancelled and queueing due ones,
 * drains again and waits on the monitor up to one timeout. The loop stops itself once map and
 * queue are empty and nothing has run for two timeouts; schedule wakes the wait through the
 * monitor and restarts the loop when stopped.
 */
package no.pelnora.scheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskRunner implements Runnable {

  private static final Logger log = LoggerFactory.getLogger(TaskRunner.class);
  /**
   * Base resolution in ms: the loop waits up to this long per pass, stops after two idle timeouts,
   * and tasks reset their count after ten.
   */
  private long timeout = 1000;
  private AtomicLong lastActive = new AtomicLong();
  private long executionCount = 0;
  private long startCount = 0;
  private AtomicLong lastReport = new AtomicLong();
  private String name = "";
  private AtomicBoolean running = new AtomicBoolean();
  /**
   * Used only so schedule can wake the loop's timed wait.
   */
  private Object monitor = new Object();
  /** task ids mapped to their tasks. */
  @SuppressWarnings("rawtypes")
  private Map tasks = new ConcurrentHashMap();
  private Queue queue = new LinkedBlockingQueue();
  /**
   * Guards queue additions and map removals against the sweep, and makes the running check in
   * schedule atomic with the final queue clear in run.
   */
  ReentrantLock mutex = new ReentrantLock();

  ExecutorService executor;

  public TaskRunner(final ExecutorService executor, final int schedulerTimeout, final String name) {
    super();
    // Zero or negative timeouts keep the default 1000 ms.
    if (schedulerTimeout > 0) {
      this.timeout = schedulerTimeout;
    }
    this.executor = executor;
    this.name = name;
    running.set(false);
  }

  /**
   * returns the base task resolution in milliseconds
   * 
   * @return
   */
  public long getTimeout() {
    return this.timeout;
  }

  /**
   * register a task and schedule it on this runner.
   * 
   * @param task
   */
  public void add(final Task task) {
    // Put in the map first, because the loop finds due tasks only by sweeping the map.
    tasks.put(task.getId(), task);
    task.attachTo(this);
  }

  public String getName() {
    return name;
  }

  public void unregister(final Task task) {
    mutex.lock();
    try {
      tasks.remove(task.getId());
    } finally {
      mutex.unlock();
      Thread.yield();
    }
  }

  /**
   * stops the running thread
   */
  public void stop() {
    running.set(false);
  }

  /**
   * reschedules a timer to be run immediately. make sure the task is registered. Calling methods on a timer that is not part of runner will
   * cause unpredictable results.
   * 
   * @param task
   */
  public void schedule(final Task task) {
    if (task != null) {
      mutex.lock();
      try {
      queue.add(task);
      // getAndSet lets one caller start the loop; if the executor throws, the flag is cleared so a
      // later schedule tries again.
      if (!this.running.getAndSet(true)) {
        this.executionCount = 0;
        this.startCount = 0;
        try {
          this.executor.execute(this);
          // Setting lastActive on start gives the new loop a full two-timeout grace before an idle
          // stop.
          lastActive.set(System.currentTimeMillis());
          lastReport.set(System.currentTimeMillis());
          if (log.isDebugEnabled()) {
            log.debug("start " + this.name);
          }
        } catch (final Exception ex) {
          ex.printStackTrace();
          this.running.set(false);
        }
      }
      } finally {
        mutex.unlock();
      }
      // Notified after unlocking, so a loop waiting on the monitor wakes and drains the new task
      // at once.
      synchronized (monitor) {
        monitor.notify();
      }
    }
  }

  @Override
  public void run() {
    final List list = new ArrayList();
    while (running.get()) {
      // One timestamp per pass, so every task ticked in this pass sees the same now.
      final long t = System.currentTimeMillis();
      this.startCount++;
      // The first drain handles tasks queued by schedule since the last pass.
      while (this.queue.size() > 0) {
        lastActive.set(System.currentTimeMillis());
        final Task task = (Task) this.queue.poll();
        if (task != null && !task.isCancelled()) {
          task.tick(t);
          this.executionCount++;
        }
      }
      mutex.lock();
      try {
        // ConcurrentHashMap iteration tolerates puts from add, which does not take the mutex.
        for (final Task task : (Collection<Task>) tasks.values()) {
          if (task.isScheduled() && task.isCancelled()) {
            list.add(task.getId());
          } else if (task.isDue(t)) {
            this.queue.add(task);
          }
        }
        // Ids are collected during iteration and removed afterwards.
        if (list.size() > 0) {
          for (final Object id : list) {
            tasks.remove(id);
          }
          list.clear();
        }
        // Example: timeout 1000, empty map and queue, last activity 2500 ms ago stops the loop; at
        // 1500 ms it keeps going.
        if (tasks.size() == 0 && this.queue.size() == 0 && System.currentTimeMillis() - lastActive.get() > this.timeout * 2) {
          if (log.isDebugEnabled()) {
            log.debug("stop " + this.name + " last " + (System.currentTimeMillis() - lastActive.get()) + " executions "
                            + this.executionCount + " starts " + this.startCount);
          }
          running.set(false);
          break;
        }
      } finally {
        mutex.unlock();
        Thread.yield();
      }
      if (running.get()) {
        // The second drain ticks the tasks the sweep just found due, with the same pass timestamp.
        while (this.queue.size() > 0) {
          lastActive.set(System.currentTimeMillis());
          final Task task = (Task) this.queue.poll();
          if (task != null && !task.isCancelled()) {
            task.tick(t);
            this.executionCount++;
          }
        }
        synchronized (monitor) {
          try {
            // Waits only if under one timeout has elapsed this pass and nothing is queued; after a
            // 300 ms pass with timeout 1000 the wait is still up to the full 1000 ms.
            if (t - System.currentTimeMillis() + this.timeout > 0 && this.queue.size() == 0) {
              monitor.wait(this.timeout);
            }
          } catch (final InterruptedException ignored) {
          }
        }
        // Debug report at most once every 10 seconds.
        if (System.currentTimeMillis() - lastReport.get() > 10000) {
          if (log.isDebugEnabled()) {
            log.debug("running " + this.name + " last " + (System.currentTimeMillis() - lastActive.get()) + " tasks "
                            + this.tasks.size() + " executions " + this.executionCount + " starts " + this.startCount);
          }
          lastReport.set(System.currentTimeMillis());
        }
      }
      Thread.yield();
    }
    // Tasks left in the queue after a stop are dropped, unless a schedule has started the runner again.
    mutex.lock();
    try {
      if (!running.get()) {
        queue.clear();
      }
    } finally {
      mutex.unlock();
    }
  }

}
