package no.pelnora.p2p.peer.channel.handler;

import no.pelnora.c.a.e.attribute.AttributeType;
import no.pelnora.c.a.e.attribute.DataPacketAttribute;
import no.pelnora.c.a.e.attribute.DataReplyPacketAttribute;
import no.pelnora.c.a.e.attribute.PeerUsernameAttribute;
import no.pelnora.c.a.e.attribute.RawDataAttribute;
import no.pelnora.c.a.e.message.Message2;
import no.pelnora.c.a.e.message.MessageType;
import no.pelnora.channel.PeerConnection;
import no.pelnora.peer.Client;
import no.pelnora.peer.PeerService;
import no.pelnora.peer.SocketStream;
import no.pelnora.stream.address.HashKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands each incoming message to the part of the service it is for: the keep-alive session, a peer
 * session, a message channel (by channel id) or a stream (by socket id).
 */
public class MessageHandler {

    static final Logger LOG = LoggerFactory.getLogger(MessageHandler.class);

    private final PeerService service;

    public MessageHandler(PeerService service) {
        this.service = service;
    }

    public void handle(Message2 m) {
        if (service.getDispatcher().handle(m)) return;
        MessageType type = m.getType();
        if (type == MessageType.PeerResponse) {
            PeerUsernameAttribute name = (PeerUsernameAttribute) m.getAttribute(AttributeType.PeerUsername);
            PeerConnection peer = name == null ? null : service.getPeers().get(name.getUsername());
            if (peer != null) peer.onPeerResponse(m);
        } else if (type == MessageType.PingPeer || type == MessageType.PingPeerResponse) {
            PeerUsernameAttribute name = (PeerUsernameAttribute) m.getAttribute(AttributeType.PeerUsername);
            if (name == null) return;
            HashKey id = service.getAddressBook().hashFor(name.getUsername());
            PeerConnection peer = service.getPeers().get(id.hex);
            // no new sessions while the service connects or disconnects
            if (peer == null && type == MessageType.PingPeer && !id.sameAs(service.getLocalPeer())
                    && !service.getStateMachine().isBusy()) {
                peer = new PeerConnection(service, id, name.getUsername());
                service.getPeers().put(id.hex, peer);
            }
            if (peer != null) peer.onPing(m);
        } else {
            PeerConnection peer = findPeer(m);
            if (peer == null) {
                if (LOG.isDebugEnabled()) LOG.debug(service.getClientId() + " " + type + " from unknown " + m.getConnection().getEndpoint());
            } else if (type == MessageType.PingClose) {
                peer.onClose();
            } else if (type == MessageType.nudge) {
                peer.onText(m);
            } else if (type == MessageType.Data) {
                Client channel = service.getChannel(((DataPacketAttribute) m.getAttribute(AttributeType.DataPacket)).getMessageId());
                if (channel != null) channel.accept(peer, m);
            } else if (type == MessageType.DataReply) {
                Client channel = service.getChannel(((DataReplyPacketAttribute) m.getAttribute(AttributeType.DataReplyPacket)).getSenderId());
                if (channel != null) channel.acceptReply(m);
            } else if (type == MessageType.StreamData) {
                RawDataAttribute data = (RawDataAttribute) m.getAttribute(AttributeType.RawData);
                SocketStream session = service.getSessions().get(data.getFlags());
                if (session != null) session.receive(peer, data.getFlags(), data);
            }
        }
    }

    /** The session whose peer sent the message. */
    private PeerConnection findPeer(Message2 m) {
        String from = m.getConnection().getEndpoint();
        for (PeerConnection peer : service.getPeers().values()) {
            if (peer.getRemote().getEndpoint().equals(from)) return peer;
        }
        return null;
    }
}
