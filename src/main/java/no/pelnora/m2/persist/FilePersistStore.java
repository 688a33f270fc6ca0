package no.pelnora.m2.persist;

import java.io.File;
import java.util.List;
import java.util.Map;

import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Contact;
import no.pelnora.keystore.Profile2;
import no.pelnora.m2.config.Config;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.call.Member;
import no.pelnora.m2.core.call.SecurityMode;
import no.pelnora.util.BinaryCodec;
import no.pelnora.util.FileUtil;
import no.pelnora.util.StringCodec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps a circle under storage/&lt;circle id&gt;: the profile in info.dat, and per user its
 * contacts, certificates and conversations, each conversation a folder with its record, members
 * and messages.
 */
public class FilePersistStore implements PersistStore {
	private static final Logger log = LoggerFactory.getLogger(FilePersistStore.class);
	private final NetspaceService service;
	private String status = "";

	public FilePersistStore(NetspaceService service) {
		this.service = service;
	}

	public static String getStorageDir() {
		return Config.dataDir + "/storage";
	}

	String circleDir() {
		return getStorageDir() + "/" + service.getPeerRegistry().getId();
	}

	String userDir() {
		return circleDir() + "/" + service.getPeerId();
	}

	String conversationDir(String conversationId) {
		return userDir() + "/conversations/" + conversationId;
	}

	private static byte[] read(String path) {
		try {
			return new File(path).exists() ? FileUtil.readFile(path) : null;
		} catch (Exception e) {
			log.warn("can not read " + path + " " + e.getMessage());
			return null;
		}
	}

	@Override
	public void start() {
		FileUtil.makeDirs(circleDir());
		save();
	}

	/**
	 * The circle is removed: its folder goes, so it is not loaded again.
	 */
	@Override
	public void stop() {
		FileUtil.delete(circleDir());
	}

	@Override
	public void initialize() {
		FileUtil.makeDirs(userDir() + "/conversations");
	}

	/**
	 * Reads back the contacts, certificates and conversations of the current user.
	 */
	@Override
	public void load() {
		for (File f : FileUtil.listFiles(userDir() + "/contacts")) {
			byte[] data = read(f.getPath());
			if (data != null) {
				service.getContactManager().addEntry(new Contact(data));
			}
		}
		for (File f : FileUtil.listFiles(userDir() + "/certificates")) {
			byte[] data = read(f.getPath());
			if (data != null) {
				service.getContactManager().addMember(new Certificate(data));
			}
		}
		for (File dir : FileUtil.listDirectories(userDir() + "/conversations")) {
			byte[] data = read(dir.getPath() + "/info");
			if (data == null || service.getConversationMap().containsKey(dir.getName())) {
				continue;
			}
			List<byte[]> l = BinaryCodec.split(data);
			Conversation conversation = new Conversation(service, StringCodec.decode(l.get(0)), dir.getName(),
					BinaryCodec.toLong(l.get(1)), BinaryCodec.toInt(l.get(2)) == 1, BinaryCodec.toInt(l.get(3)) == 1,
					SecurityMode.valueOf(StringCodec.decode(l.get(4))));
			for (File f : FileUtil.listFiles(dir.getPath() + "/members")) {
				byte[] member = read(f.getPath());
				if (member != null) {
					new Member(conversation, member);
				}
			}
			for (File f : FileUtil.listFiles(dir.getPath() + "/messages")) {
				byte[] message = read(f.getPath());
				if (message != null) {
					conversation.importMessage(message);
				}
			}
		}
	}

	@Override
	public void reload() {
		save();
	}

	@Override
	public void clear() {
		FileUtil.delete(userDir());
	}

	@Override
	public void sync() {
		save();
	}

	/**
	 * Writes the circle profile, with its current settings, to info.dat.
	 */
	@Override
	public void save() {
		if (service.getPeerRegistry() != null) {
			FileUtil.write(circleDir() + "/info.dat", service.getPeerRegistry().toBytes(), false);
		}
	}

	@Override
	public void flush() {
		save();
	}

	@Override
	public void refresh() {
		save();
	}

	/**
	 * The profile as stored in info.dat, or the loaded one when nothing is stored yet.
	 */
	@Override
	public Profile2 getConfig() {
		byte[] data = read(circleDir() + "/info.dat");
		return data != null ? new Profile2(data) : service.getPeerRegistry();
	}

	@Override
	public void addConversation(Conversation conversation) {
		saveConversation(conversation);
	}

	@Override
	public void showConversation(Conversation conversation) {
		saveConversation(conversation);
	}

	@Override
	public void saveConversation(Conversation conversation) {
		FileUtil.write(conversationDir(conversation.getConversationId()) + "/info", BinaryCodec.pack(
				StringCodec.encode(conversation.getClientIds()), BinaryCodec.fromLong(conversation.getLastActivity()),
				BinaryCodec.fromInt(conversation.getPersistent() ? 1 : 0), BinaryCodec.fromInt(conversation.isClosed() ? 1 : 0),
				StringCodec.encode(conversation.getMode().name())), false);
		for (Object m : conversation.getMembers().values()) {
			saveMember(conversation.getConversationId(), (Member) m);
		}
	}

	@Override
	public void closeConversation(Conversation conversation) {
		saveConversation(conversation);
	}

	/**
	 * The conversation leaves memory only; its files stay until it is deleted.
	 */
	@Override
	public void removeConversation(String conversationId) {
	}

	@Override
	public void removeConversation(Conversation conversation) {
	}

	@Override
	public void deleteConversation(String conversationId) {
		FileUtil.delete(conversationDir(conversationId));
	}

	@Override
	public void saveMessage(String conversationId, CacheItem item) {
		if (item != null) {
			FileUtil.write(conversationDir(conversationId) + "/messages/" + item.getIdentity(), item.toBytes(), false);
		}
	}

	@Override
	public void append(String conversationId, CacheItem item) {
		saveMessage(conversationId, item);
	}

	/**
	 * Writes the messages not stored yet.
	 */
	@Override
	public void saveMessages(String conversationId, Map messages) {
		for (Object item : messages.values()) {
			if (!FileUtil.exists(conversationDir(conversationId) + "/messages/" + ((CacheItem) item).getIdentity())) {
				saveMessage(conversationId, (CacheItem) item);
			}
		}
	}

	@Override
	public void deleteMessage(String conversationId, String id) {
		FileUtil.delete(conversationDir(conversationId) + "/messages/" + id);
	}

	@Override
	public void saveMember(String conversationId, Member member) {
		FileUtil.write(conversationDir(conversationId) + "/members/" + member.getMemberId(), member.encode(), false);
	}

	@Override
	public void save(String conversationId, Member member) {
		saveMember(conversationId, member);
	}

	@Override
	public void addLeaveEvent(String conversationId, Member member) {
		saveMember(conversationId, member);
	}

	@Override
	public void addStatus(String status) {
		this.status += (this.status.length() > 0 ? " " : "") + status;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public void saveContact(Contact contact) {
		FileUtil.write(userDir() + "/contacts/" + contact.getJid(), contact.toBytes(), false);
	}

	@Override
	public void deleteContact(Contact contact) {
		FileUtil.delete(userDir() + "/contacts/" + contact.getJid());
	}

	@Override
	public void saveCertificate(Certificate certificate) {
		FileUtil.write(userDir() + "/certificates/" + certificate.getName(), certificate.serialize(), false);
	}

	@Override
	public void deleteCertificate(Certificate certificate) {
		FileUtil.delete(userDir() + "/certificates/" + certificate.getName());
	}

	@Override
	public void updateStatus(String conversationId, CacheItem item) {
		saveMessage(conversationId, item);
	}

	/**
	 * Stores the delivered state of a message held in memory.
	 */
	@Override
	public void updateStatus(String conversationId, String id) {
		Conversation conversation = service.getConversation(conversationId);
		if (conversation != null) {
			saveMessage(conversationId, conversation.getMessage(id));
		}
	}

	/**
	 * Queued messages are kept in the member queues; the stored message is left as it is.
	 */
	@Override
	public void updateStatus(String conversationId, String memberId, String id, byte mode, boolean queued) {
	}
}
