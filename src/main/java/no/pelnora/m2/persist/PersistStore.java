package no.pelnora.m2.persist;

import java.util.Map;

import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Contact;
import no.pelnora.keystore.Profile2;
import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.call.Member;

/**
 * Stored state of one circle: its profile, conversations with members and messages, contacts,
 * certificates and status line.
 */
public interface PersistStore {
	public void start();

	public void stop();

	public void load();

	public void initialize();

	public void reload();

	public void clear();

	public void sync();

	public void save();

	public void flush();

	public void refresh();

	public Profile2 getConfig();

	public void addConversation(Conversation conversation);

	public void showConversation(Conversation conversation);

	public void saveConversation(Conversation conversation);

	public void closeConversation(Conversation conversation);

	public void removeConversation(String conversationId);

	public void removeConversation(Conversation conversation);

	public void deleteConversation(String conversationId);

	public void saveMessage(String conversationId, CacheItem item);

	public void append(String conversationId, CacheItem item);

	public void saveMessages(String conversationId, Map messages);

	public void deleteMessage(String conversationId, String id);

	public void saveMember(String conversationId, Member member);

	public void save(String conversationId, Member member);

	public void addLeaveEvent(String conversationId, Member member);

	public void addStatus(String status);

	public void setStatus(String status);

	public void saveContact(Contact contact);

	public void deleteContact(Contact contact);

	public void saveCertificate(Certificate certificate);

	public void deleteCertificate(Certificate certificate);

	public void updateStatus(String conversationId, CacheItem item);

	public void updateStatus(String conversationId, String id);

	public void updateStatus(String conversationId, String memberId, String id, byte mode, boolean queued);
}
