package no.pelnora.stubs;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import no.pelnora.c.a.transaction.TransactionBase;
import no.pelnora.keystore.Contact;
import no.pelnora.m2.config.Config;
import no.pelnora.m2.social.DirectoryResponse;
import no.pelnora.p2p.peer.callback.PeerCallback;
import no.pelnora.peer.PeerService;
import no.pelnora.peer.core.transaction.TransactionService;
import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;

/**
 * Stands in for the directory peer "m2directory" of a circle (DirectoryClient, channel 777). It
 * keeps the accounts it is given or registers: verify, register (a new account gets a code, code
 * 14, and the code completes it), resetpwd (the same code step), changepwd, private, update,
 * delete and paging_search (terms split on "|", matches from offset `since`, at most `limit`). A code is not mailed: codeFor(id) hands it out. Its node joins the
 * circle's namespace behind the licence check (PeerService.startService).
 * Start: DirectoryPeer.start(circleId).
 */
public class DirectoryPeer extends TransactionService {
	public static final int CHANNEL = 777;
	final Map<String, byte[]> keys = new ConcurrentHashMap<String, byte[]>();
	final Map<String, byte[]> pending = new ConcurrentHashMap<String, byte[]>();
	final Map<String, byte[]> privateInfo = new ConcurrentHashMap<String, byte[]>();
	final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	final Random random = new Random();
	PeerService node;

	public static DirectoryPeer start(String circleId) throws Exception {
		DirectoryPeer directory = new DirectoryPeer();
		directory.node = startNode(circleId, "m2directory");
		directory.init(directory.node, CHANNEL);
		return directory;
	}

	/**
	 * A node of the circle's namespace, started behind the licence check.
	 */
	public static PeerService startNode(String namespace, String clientId) throws Exception {
		PeerService node = new PeerService(namespace, Config.appName, clientId, "", "", new PeerCallback() {
		});
		Method start = PeerService.class.getDeclaredMethod("startService", String.class, int.class, String.class);
		start.setAccessible(true);
		start.invoke(node, "127.0.0.1", 0, clientId);
		return node;
	}

	public void addAccount(String id, byte[] key) {
		keys.put(id, key);
	}

	public String codeFor(String id) {
		return codes.get(id);
	}

	public void stop() {
		close();
		node.stopPeer();
	}

	@Override
	public TransactionBase createTransaction(String from, String function, byte[] data) {
		return null;
	}

	@Override
	public byte[] handleRequest(String from, String method, byte[] data) {
		List<byte[]> p = BinaryCodec.unpack(data);
		DirectoryResponse r = new DirectoryResponse();
		if (method.equals("verify")) {
			r = check(text(p, 1), p.get(0));
		} else if (method.equals("register")) {
			String id = text(p, 1);
			if (text(p, 4).length() > 0) {
				r = complete(id, text(p, 4), pending.get(id), pending);
			} else if (keys.containsKey(id)) {
				r = new DirectoryResponse(5, id + " is registered");
			} else {
				pending.put(id, p.get(0));
				r = sendCode(id);
			}
		} else if (method.equals("resetpwd")) {
			String id = text(p, 0);
			if (!keys.containsKey(id)) {
				r = new DirectoryResponse(2, "unknown user " + id);
			} else if (text(p, 1).length() > 0) {
				r = complete(id, text(p, 1), p.get(2), null);
			} else {
				r = sendCode(id);
			}
		} else if (method.equals("changepwd")) {
			r = check(text(p, 1), p.get(0));
			if (r.isSuccess()) {
				keys.put(text(p, 1), p.get(2));
			}
		} else if (method.equals("delete")) {
			r = check(text(p, 1), p.get(0));
			if (r.isSuccess()) {
				keys.remove(text(p, 1));
			}
		} else if (method.equals("private") || method.equals("update")) {
			privateInfo.put(from, p.get(1));
		} else if (method.equals("paging_search")) {
			List<String> found = new ArrayList<String>();
			for (String id : new TreeSet<String>(keys.keySet())) {
				for (String term : text(p, 0).toLowerCase().split("\\|")) {
					if (term.length() > 0 && id.toLowerCase().contains(term) && !found.contains(id)) {
						found.add(id);
					}
				}
			}
			int first = (int) Math.min(BinaryCodec.toLong(p.get(1)), found.size());
			for (String id : found.subList(first, Math.min(found.size(), first + BinaryCodec.toInt(p.get(2))))) {
				r.getItems().add(new Contact(id));
			}
		} else {
			r = new DirectoryResponse(99, "unknown method " + method);
		}
		return r.toBytes();
	}

	DirectoryResponse check(String id, byte[] key) {
		if (!keys.containsKey(id)) {
			return new DirectoryResponse(2, "unknown user " + id);
		}
		return Arrays.equals(keys.get(id), key) ? new DirectoryResponse() : new DirectoryResponse(3, "wrong password for " + id);
	}

	DirectoryResponse sendCode(String id) {
		codes.put(id, String.valueOf(100000 + random.nextInt(900000)));
		return new DirectoryResponse(14, "a code is sent to " + id);
	}

	DirectoryResponse complete(String id, String code, byte[] key, Map<String, byte[]> from) {
		if (key == null || !code.equals(codes.get(id))) {
			return new DirectoryResponse(4, "wrong code for " + id);
		}
		codes.remove(id);
		if (from != null) {
			from.remove(id);
		}
		keys.put(id, key);
		return new DirectoryResponse();
	}

	static String text(List<byte[]> p, int i) {
		return p.size() > i && p.get(i) != null ? StringCodec.decode(p.get(i)) : "";
	}
}
