package no.pelnora.stubs;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import no.pelnora.m2.config.Config;
import no.pelnora.m2.core.keepalive.PingPacket;
import no.pelnora.peer.Client;
import no.pelnora.peer.PeerService;
import no.pelnora.peer.ReceivedMessage;
import no.pelnora.peer.SocketListener;
import no.pelnora.util.BinaryCodec;

/**
 * Stands in for the offline store peer "m2offline" (Config.offlineName; OfflineManager, channel
 * 5500). It keeps the messages (PingPacket type 2) and acks (type 4) sent for a member who is away,
 * under the member's hash, and hands them over when that member pings (type 0), then answers with
 * a ping reply (type 1) and the number handed over (type 3). Its node joins the circle's namespace
 * behind the licence check. Start: OfflineStore.start(circleId).
 */
public class OfflineStore extends SocketListener {
	public static final int CHANNEL = 5500;
	final Map<String, List<byte[]>> held = new ConcurrentHashMap<String, List<byte[]>>();
	PeerService node;
	Client channel;

	public static OfflineStore start(String circleId) throws Exception {
		OfflineStore store = new OfflineStore();
		store.node = DirectoryPeer.startNode(circleId, Config.offlineName);
		store.channel = store.node.applyToChannel(CHANNEL, store);
		return store;
	}

	/** The packets held for a member. */
	public int heldFor(String peerId) {
		List<byte[]> l = held.get(node.getAddressBook().hashFor(peerId).hex);
		return l == null ? 0 : l.size();
	}

	public void stop() {
		node.stopPeer();
	}

	void keep(String hash, byte[] packet) {
		if (!held.containsKey(hash)) {
			held.put(hash, new CopyOnWriteArrayList<byte[]>());
		}
		held.get(hash).add(packet);
	}

	@Override
	public void onData(byte[] data) {
	}

	@Override
	public void onMessage(ReceivedMessage message) {
		String from = message.getPeerName();
		PingPacket packet = new PingPacket(from, message.getPayload());
		if (packet.getType() == 2 || packet.getType() == 4) {
			keep(packet.getRecipient(), message.getPayload());
		} else if (packet.getType() == 0) {
			String hash = node.getAddressBook().hashFor(from).hex;
			List<byte[]> l = held.remove(hash);
			int count = 0;
			if (l != null) {
				for (byte[] b : l) {
					if (channel.sendPacket(from, b).isOk()) {
						count++;
					} else {
						keep(hash, b);
					}
				}
			}
			channel.sendPacket(from, new PingPacket((short) 1).toBytes());
			channel.sendPacket(from, new PingPacket((short) 3, "", new byte[0], BinaryCodec.fromInt(count)).toBytes());
		}
	}
}
