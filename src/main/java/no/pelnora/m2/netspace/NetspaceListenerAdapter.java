/*
 * Forwards dispatcher events to the manager: open becomes onPeerPing and close becomes
 * onPeerAdded, while member and certificate events go to onContact and onEvent. flush and every
 * status-sink method that takes an event string do nothing here.
 */
package no.pelnora.m2.netspace;

import no.pelnora.m2.core.call.Conversation;
import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Contact;

/**
 * Dispatcher that forwards open, close, contact and certificate events to the manager. register
 * must be called before any of these, or getManager returns null and they throw
 * NullPointerException.
 */
public abstract class NetspaceListenerAdapter implements Dispatcher {
    /**
     * Package-visible; register is the only method here that sets it.
     */
    NetspaceManager manager;

    @Override
    public NetspaceManager getManager() {
        return manager;
    }

    public void register(NetspaceManager m) {
        manager = m;
    }

    @Override
    public void open(Conversation c) {
        getManager().onPeerPing(c);
    }

    @Override
    public void openWith(Conversation c, String s) {


    }

    @Override
    public void openWithTimeout(Conversation c, String s, int i) {


    }

    @Override
    public void onMember(Contact p) {
        getManager().onContact(p);
    }

    @Override
    public void onCertificate(Certificate e) {
        getManager().onEvent(e);
    }


    @Override
    public void flush() {


    }

    @Override
    public void close(Conversation c) {
        getManager().onPeerAdded(c);
    }

    @Override
    public void closeWith(Conversation p, String event) {


    }

    @Override
    public void retryWith(Conversation p, String event) {


    }


    @Override
    public void pauseWith(Conversation p, String event) {


    }

    @Override
    public void saveWith(Conversation p, String event) {


    }

    @Override
    public void confirm(Conversation p, String event) {


    }

    @Override
    public void acknowledge(Conversation p, String event) {


    }
}
