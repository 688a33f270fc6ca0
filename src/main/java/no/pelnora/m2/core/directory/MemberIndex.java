/*
 * Contract for adding, searching and removing indexed contacts by jid.
 */
package no.pelnora.m2.core.directory;

import java.util.List;

import no.pelnora.keystore.Contact;

public interface MemberIndex {
	public int add2(Contact m);

	public List search(String text);

	public int remove(String jid);
}
