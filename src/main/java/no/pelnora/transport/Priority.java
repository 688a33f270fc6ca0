package no.pelnora.transport;

/**
 * The classes support three types of queue priorities
 */
public enum Priority {
	high,
	medium,
	low
}
