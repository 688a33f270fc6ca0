package no.pelnora.m2.social;

/**
 * Outcome of a social call such as sending invitations.
 */
public interface ResultCallback {
	public void onSuccess(String result);

	public void onFailure(String result);
}
