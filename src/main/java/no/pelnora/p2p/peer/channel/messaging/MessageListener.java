package no.pelnora.p2p.peer.channel.messaging;

import no.pelnora.c.a.e.message.Message2;
import no.pelnora.peer.PeerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The inbound loop of a peer service: takes each message the channel received and hands it to the
 * message handler, until stopped or the service stops.
 */
public class MessageListener implements Runnable {

    static final Logger LOG = LoggerFactory.getLogger(MessageListener.class);

    private final PeerService service;
    private volatile boolean stopped = false;

    public MessageListener(PeerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        while (!stopped && service.isRunning()) {
            try {
                Message2 m = service.getConnection().receive();
                if (m != null && !stopped) service.getMessageHandler().handle(m);
            } catch (Exception e) {
                LOG.warn(service.getClientId() + " message not handled " + e.getMessage(), e);
            }
        }
    }

    public void stop() {
        stopped = true;
        if (service.getConnection() != null) service.getConnection().getProtocolHandler().wakeWaiters();
    }
}
