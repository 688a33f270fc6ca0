/*
 * Holds lower-cased query text for one index search and collects the matched jids in results.
 */
package no.pelnora.m2.core.directory;

import java.util.ArrayList;
import java.util.List;

public class SearchQuery {
	final MemberIndexImpl index;
	private String text = "";
	public List results;

	public SearchQuery(MemberIndexImpl index, String text) {
		this.index = index;
		results = new ArrayList();
		this.text = text.toLowerCase();
	}

	public String[] getTerms() {
		// Whitespace-only text gives a single empty term, and empty text gives none.
		return text.length() == 0? new String[0]:text.trim().split("\\s+");
	}
}
