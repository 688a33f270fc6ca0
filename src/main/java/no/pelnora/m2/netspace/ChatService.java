/*
 * Supplies the chat peer service's identity: the prefix is the StringCodec encoding of a PeerIndex
 * digest over Config.username followed by Config.appName, and the application name is
 * Config.appName itself.
 */
package no.pelnora.m2.netspace;

import no.pelnora.m2.config.Config;
import no.pelnora.peer.PeerServiceRegistry;
import no.pelnora.stream.address.PeerIndex;
import no.pelnora.util.StringCodec;

class ChatService extends PeerServiceRegistry {
    final NetspaceManager manager;

    ChatService(NetspaceManager container) {
        manager = container;
    }

    @Override
    public String getPrefix() {
        return StringCodec.encode(PeerIndex.digestOf(Config.username + Config.appName));
    }

    @Override
    public String getApplication() {
        return Config.appName;
    }
}
