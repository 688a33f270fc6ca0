/*
 * Holds a TaskContext owner; its run method does nothing.
 */
package no.pelnora.scheduler;

class ReferenceRunnable implements Runnable {

  final TaskContext owner;

  ReferenceRunnable(final TaskContext owner) {
    this.owner = owner;
  }

  @Override
  public void run() {

  }
}
