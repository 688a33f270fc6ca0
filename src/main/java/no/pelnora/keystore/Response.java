/*
 * Holds the list that Jackson maps from a JSON "result" field.
 */
package no.pelnora.keystore;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class Response {
	@JsonProperty("result")
	public List result;

	public List getResult() {
		return result;
	}
	
}
