/*
 * Interface for objects that can be asked to refresh themselves.
 */
package no.pelnora.m2circle.ui;

public interface Refreshable {
	
	public void refresh();

}
