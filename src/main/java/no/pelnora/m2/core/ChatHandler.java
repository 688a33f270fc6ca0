package no.pelnora.m2.core;

/**
 * Callbacks for the lifecycle of a message box.
 */
public interface ChatHandler {
    /**
     * Mesage box has been opened.
     */
    public void onOpen();

    /**
     * Message box failed to open
     */
    public void onFail(int fault ,String msg);

    /**
     * Mesage box has been closed.
     */
    public void onClose();

    public void onCleanup();


}
