package no.pelnora.m2.netspace;

import no.pelnora.m2.core.call.Conversation;
import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Contact;

/**
 * Dispatcher that forwards open, close, contact and certificate events to the manager. register
 * must be called before any of these, or getPacket returns null and they throw
 * NullPointerException.
 */
public abstract class NetspaceListenerAdapter implements Dispatcher {
    NetspaceManager manager;

    @Override
    public NetspaceManager getPacket() {
        return manager;
    }

    public void register(NetspaceManager m) {
        manager = m;
    }

    @Override
    public void open(Conversation c) {
        getPacket().onPeerPing(c);
    }

    @Override
    public void openWith(Conversation c, String s) {


    }

    @Override
    public void openWithTimeout(Conversation c, String s, int i) {


    }

    @Override
    public void dispatch(Contact p) {
        getPacket().onContact(p);
    }

    @Override
    public void dispatch(Certificate e) {
        getPacket().onEvent(e);
    }


    @Override
    public void flush() {


    }

    @Override
    public void close(Conversation c) {
        // close reports the peer through onPeerAdded.
        getPacket().onPeerAdded(c);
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
