package no.pelnora.m2.core.directory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import no.pelnora.keystore.AuthMode;
import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Contact;
import no.pelnora.m2.core.ChatListener;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.call.Member;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Specifies a per application imported member directory, populated by identies
 * imported from certificates and contacts
 * 
 */
public class MemberDirectory {

	private static final Logger log = LoggerFactory
			.getLogger(MemberDirectory.class);

	/**
	 * Contacts keyed by jid.
	 */
	private ConcurrentHashMap entries = new ConcurrentHashMap();

	/**
	 * Certificates keyed by name; removeMember also tries the certificate token as a key.
	 */
	private ConcurrentHashMap members = new ConcurrentHashMap();

	private List pending = new ArrayList();
	
	MemberIndex store;
	
	NetspaceService client;

	/**
	 * Null until a search runs; while null, listAll falls back to all local entries.
	 */
	List searchResults;
	
	/**
	 * Reset by every local change to the entries, so the next remote search starts a fresh result
	 * set.
	 */
	String lastQuery = "";
	
	public MemberDirectory(NetspaceService client) {
		this.client = client;
		this.store = new MemberIndexImpl();
	}

	/**
	 * 
	 * This method makes no remote calls, it only reads the directory store.
	 * 
	 * @return Contacts from the last search result set, or all locally stored
	 *         entries if no search has been run.
	 */
	public List listAll() {
		if (searchResults == null) {
			return new ArrayList(entries.values());
		} else {
			return searchResults;
		}
	}

	public List searchEntries(String searchWork) {
		if (searchWork == null || searchWork.trim().length() == 0) {
			// A null or blank query matches every local entry.
			searchResults = new ArrayList(entries.values());
		} else {
			searchResults = new ArrayList();
			List<String> l = store.search(searchWork);
			for (String s : l) {
				// Index hits with no matching entry are skipped.
				if(entries.containsKey(s))
					searchResults.add((Contact) entries.get(s));
			}
		}

		return searchResults;
	}

	/**
	 * Runs a remote search and appends its results to the current result set.
	 * 
	 * @param searchString
	 * @param handler
	 * @param limit
	 * @param listener
	 * @return the entries found by the remote search
	 */
	public List runSearch(String searchString, long handler, int limit,
			ChatListener listener) {
		
		String ss = searchString == null ? "" : searchString;
		// Results are cleared for a first empty query with handler 0, and whenever the query
		// changes; otherwise new results are appended, as for further pages of the same query.
		if (lastQuery.equals("") && ss.equals("") && handler == 0L) {
			searchResults = new ArrayList();
		}
		else {
			if(lastQuery.equals(ss)==false) {
				lastQuery = ss;
				searchResults = new ArrayList();
			}
		}
		List entries = client.getSyncManager().search(ss, handler, limit, listener);
		if (entries != null && entries.size() > 0) {
			for (Object o : entries) {
				Contact entry = (Contact) o;
				searchResults.add(entry);
			}

			return entries;

		} else {
			return entries;
		}
	}

	/**
	 * Stores entry in persistant storage.
	 * 
	 * @param entry
	 */
	public Contact addEntry(Contact entry) {
	
		// A null entry is returned unchanged with no side effects.
		if(entry!=null) {
		lastQuery = "";
		// An existing entry with the same jid is kept and returned; unlike putEntry, nothing is
		// replaced or saved.
		if(entries.containsKey(entry.getJid())) {
			return (Contact) entries.get(entry.getJid());
		}
		entries.put(entry.getJid(), entry);
		store.add2(entry);
		getClient().getMessageLog().saveContact(entry);
		getClient().getStatusSink()
		.onMember(entry);
		}
		return entry;
	}

	/**
	 * @param c
	 *            the certificate to add to the directory
	 * @return the certificate if it could be added while keeping compliance to
	 *         policies, null if not.
	 */
	public Certificate addMember(Certificate c) {

		// A certificate named after this client's own id is never added.
		if (c.getName().equals(getClient().getPeerId())) {
			return null;
		}

		if (c.getName().length() > 0) {

			if (getMembers().containsKey(c.getName())) {
				Certificate older = (Certificate) getMembers().get(c.getName());
				// An existing member is changed only when update accepts the new certificate;
				// otherwise the call returns null.
				if (older.update(c) == true) {
					getClient().getMessageLog().saveCertificate(older);
					getClient().getStatusSink().onCertificate(older);
					return older;
				} else {
					if (log.isDebugEnabled()) {
						log.debug(getClient().getCircleName()
								+ " can not update certificate for " + c.getName());
					}

					return null;
				}
			} else {
				
				/*
				 * Making sure that private members do not stray into a ksytore.
				 */
				if(c.getKeyType()==AuthMode.keysPrivate) {
					getClient().logError("can not accept keyprivate member "+c.getName());
					if (log.isDebugEnabled()) {
						log.debug(getClient().getCircleName()
								+ " can not add private member to directory "
								+ c.getName());
					}
					return null;
				}
				getMembers().put(c.getName(), c);
				getClient().getMessageLog().saveCertificate(c);
				getClient().getStatusSink().onCertificate(c);
				if (log.isDebugEnabled()) {
					log.debug(getClient().getCircleName() + " add member to directory "
							+ c.getName());
				}
				return c;
			}
		} else {
			if (log.isDebugEnabled()) {
				log.debug(getClient().getCircleName()
						+ " client id on added certificate is empty, not stored");
			}
			return null;
		}
	}
	
	/**
	 * Search remote directory service
	 * @param query remote service query
	 * @param handler paging handle passed to the remote search
	 * @param limit result limit passed to the remote search
	 * @param listener SearchListener which will receive results
	 */
	public void searchRemoteAsync(String query, long handler, int limit,
			SearchListener listener) {
		// Runs on the "searchRemoteMembers" executor; results reach the listener from that thread.
		client.getExecutor()
				.execute(
						new RemoteSearchTask(this, listener, query, handler,
								limit));
	}
	
	/**
	 * Query local directory
	 * @param query query matched against the local index
	 * @param listener searchlistener which will receive results on callback
	 */
	public void searchLocalAsync(String query, SearchListener listener) {
		client.getExecutor()
				.execute(new LocalSearchTask(this, listener, query));
	}



	/**
	 * Populate members record with certificates
	 * 
	 * @param certs
	 *            map whose values are the certificates
	 */
	public void addMembers(Map certs) {
		// Fills the map only; unlike addMember, nothing is saved, synced or checked for private
		// keys.
		for (Object o : certs.values()) {
			Certificate entry = (Certificate) o;
			getMembers().put(entry.getName(), entry);
		}
	}

	public NetspaceService getClient() {
		return client;
	}

	/**
	 * @return Contact object matching jid in MemberDirectory or in the last
	 *         search results, null if none.
	 */
	public Contact findEntry(String jid) {
		Contact match = (Contact) entries.get(jid);
		
		// Searched results are used only when the jid is not a local entry.
		if (match == null && searchResults!=null) {
			for (Object o : searchResults) {
				Contact c = (Contact) o;
				if (c.getJid().equals(jid)) {
					return c;
				}
			}
		} else {
			return match;
		}
		return null;
	}
	
	/**
	 * Adds entry to directory
	 * @param c to be added entry.
	 * @return the stored entry.
	 */
	public Contact putEntry(Contact c) {
		
		if(c!=null) {
		lastQuery = "";
		entries.put(c.getJid(), c);
		store.add2(c);
		getClient().getMessageLog().saveContact(c);
		getClient().getStatusSink()
		.onMember(c);
		}
		return c;
	}

	/**
	 * Stores every contact of the map in the directory
	 * 
	 * @param entries
	 *            map whose values are the contacts
	 */
	public void putEntries(Map entries) {
		for (Object o : entries.values()) {
			Contact entry = (Contact) o;
			putEntry(entry);
		}
	}

	/**
	 * @return the entries
	 */
	public Map getEntries() {
		return entries;
	}


	/**
	 * Remove contact from member store and persistent storage.
	 * 
	 * @param entry the Contact record to be removed from records.
	 */
	public Contact removeEntry(Contact entry) {
		
		if(entry==null) {
			return entry;
		}
		
		lastQuery="";
		entries.remove(entry.getJid());
		store.remove(entry.getJid());
		getClient().getMessageLog()
				.deleteContact(entry);
		getClient().getStatusSink().onMember(entry);

		return entry;
	}

	/**
	 * @return finds and returns the certificate having the supplied name
	 */
	public Certificate findMember(String name) {
		return (Certificate) getMembers().get(name);
	}

	/**
	 * @return the certificate map
	 */
	public Map getMembers() {
		return members;
	}

	/**
	 * Remove certificate for name
	 * 
	 * @param name
	 *            name of certificate to remove, either target id or token
	 */
	public void removeMember(String name) {
		Certificate cx = findMember(name);
		if (cx != null) {
			// The certificate is removed under its token if that key is present, otherwise under
			// its name.
			if (getMembers().containsKey(cx.getToken())) {
				getMembers().remove(cx.getToken());
			} else {
				getMembers().remove(cx.getName());
			}
			getClient().getMessageLog().deleteCertificate(cx);
		}
	}

	/**
	 * @return a list of all certificates
	 */
	public List listMembers() {
		return new ArrayList(getMembers().values());
	}

	/**
	 * @param jid the target user id to look for
	 * @return true if entry for target id is already present, false if not
	 */
	public boolean containsEntry(String jid) {
		return jid != null ? entries.containsKey(jid) : false;
	}


	/**
	 * @return the entry display name for jid, or jid if not found
	 */
	public String displayNameOf(String jid) {
		Contact contact = findEntry(jid);
		// An empty display name falls back to the jid.
		return contact != null && !contact.getDisplayName().equals("") ? contact
				.getDisplayName() : jid;
	}

	/**
	 * @return the contacts queued by loadPending
	 */
	public List getPending() {

		return pending;
	}

	/**
	 * Stores each pending contact together with a conversation and a member
	 * for it.
	 */
	public void publishGroups() {
		for (Object o :   this.getPending()) {
			
			Contact entry = (Contact) o;
			client.getMessageLog()
			.saveContact(entry);
			
			Conversation c = client
					.findConversation(entry.getJid());
			if (c == null) {
				c = new Conversation(
						client, entry);
			}
			// A member is created only for a non-empty jid not yet in the conversation; the
			// conversation is saved either way.
			if (entry.getJid().length() > 0
					&& !c.getMembers().containsKey(
							entry.getJid())) {
				// The Member constructor is expected to register itself in the conversation; the
				// lookup below reads it back.
				new Member(c,
						entry.getJid());
				Member m = (Member) c
						.getMembers().get(entry.getJid());
				if (m != null) {
					m.setDisplayName(entry
							.getDisplayName());
					client
							.getMessageLog()
							.saveMember(c.getConversationId(), m);
				}
			}
			client.getMessageLog().saveConversation(c);
		}

	}

	/**
	 * Queues all entries as pending
	 */
	public void loadPending() {
		// Entries are appended without clearing, so calling this twice queues each entry twice.
		for (Object o : this.getEntries().values()) {
			Contact entry = (Contact) o;
			getPending().add(entry);
		}
	}
}
