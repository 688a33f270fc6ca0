/*
 * Gives read access to a directory call's outcome: success flag, numeric code, message, returned
 * credentials and result items.
 */
package no.pelnora.m2.social;

import java.util.List;

import no.pelnora.keystore.Credentials;

public interface Response {
	
	public boolean isSuccess();

	public int getCode();

	public String getMessage();
	
	public Credentials getPrivateInfo();
	
	public List getItems();
}
