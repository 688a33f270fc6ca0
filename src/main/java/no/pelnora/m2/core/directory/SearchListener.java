/*
 * Chat listener that is also told of the members found or that none were found.
 */
package no.pelnora.m2.core.directory;

import java.util.List;

import no.pelnora.m2.core.ChatListener;

public interface SearchListener extends ChatListener {
	void onMembersFound(List members);

	void onNoResults();

}
