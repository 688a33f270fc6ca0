package no.pelnora.c.a.transaction;

import no.pelnora.scheduler.TaskContext;

/**
 * Owner of a response dispatcher; its context runs the dispatch tasks.
 */
public interface TransactionManager {
	public TaskContext getContext();
}
