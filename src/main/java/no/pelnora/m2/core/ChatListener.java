package no.pelnora.m2.core;

/**
 * Callbacks reporting whether a chat connection came up.
 */
public interface ChatListener {

    /**
     * Mesage box has been opened.
     */
    public void onConnected();

    /**
     * Message box failed to open
     */
    public void onFailed(int errcode, String errmsg);


}
