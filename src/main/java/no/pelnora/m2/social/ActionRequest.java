/*
 * Bundles an account action with a username and secret; the constructor replaces the LOGIN
 * default.
 */
package no.pelnora.m2.social;

public class ActionRequest {
	public ActionType action = ActionType.LOGIN;
	public String username = "";
	public String secret = "";
	
	public ActionRequest(ActionType action, String username, String secret) {
		this.action = action;
		this.username = username;
		this.secret = secret;
	}
	
}
