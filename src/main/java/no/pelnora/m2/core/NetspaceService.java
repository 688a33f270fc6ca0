/*
 * Runs one circle's messaging service. The constructor binds the circle profile to a peer server,
 * start claims the circle through the environment and passes the rest of start-up to
 * CircleStartTask, and stopService tears the parts down in a fixed order. Incoming "call" and
 * "leave" requests come through onIncomingCall, are decrypted by the MessageCodec and go to the
 * CallHandler or to the matching Conversation. Outgoing requests go through sendMessage, and their
 * replies reach ResultListener. Conversations sit in a concurrent map keyed by conversation id,
 * and the atomic started, stopping and stopped flags decide whether start and stop calls take
 * effect.
 */
package no.pelnora.m2.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import no.pelnora.m2.social.ActionRequest;
import no.pelnora.m2.config.Config;
import no.pelnora.m2.core.message.MessageCodec;
import no.pelnora.m2.core.call.AckResult;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.call.ConversationInfo;
import no.pelnora.m2.core.call.SecurityMode;
import no.pelnora.m2.core.call2.CallHandler;
import no.pelnora.m2.core.call2.CallPayload;
import no.pelnora.m2.core.call2.CallService;
import no.pelnora.m2.core.directory.DirectoryService;
import no.pelnora.m2.core.directory.MemberDirectory;
import no.pelnora.m2.core.streaming.StreamingService;
import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Contact;
import no.pelnora.keystore.Credentials;
import no.pelnora.keystore.Profile2;
import no.pelnora.keystore.Provider;
import no.pelnora.m2.persist.FilePersistStore;
import no.pelnora.m2.persist.PersistStore;
import no.pelnora.m2.netspace.Dispatcher;
import no.pelnora.m2.netspace.NetspaceManager;
import no.pelnora.m2.transport.model.Packet;
import no.pelnora.m2.transport.task.LockRefreshTask;
import no.pelnora.m2.transport.task.ServiceWatchTask;
import no.pelnora.peer.PeerService;
import no.pelnora.peer.SendResult;
import no.pelnora.scheduler.TaskContext;
import no.pelnora.scheduler.TaskRunner;
import no.pelnora.net.peer.service.AbstractService;
import no.pelnora.c.a.transaction.Channel;
import no.pelnora.c.a.transaction.TransactionBase;
import no.pelnora.net.peer.service.TransactionListener;
import no.pelnora.net.peer.status.SendStatus;
import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetspaceService extends AbstractService implements ServerContext {
	
	static final Logger LOG = LoggerFactory.getLogger(NetspaceService.class);
	ChatHandler startCallback;
	StreamingService streamer;
	private PeerService session;
	OfflineManager taskQueue;
	MessageWorker worker;
	ServiceWatchTask connection;	
	private MessageCodec codec = new MessageCodec(this);
	Profile2 circleInfo = null;
	private String alias = "";
	private String alternateAlias = ""; 
	private int defaultPort = 0;
	private int port = 0;
	private int basePort = 0;
	private int alternatePort = 0;
	/**
	 * Set to true when the environment refuses to deactivate the circle, and read back as
	 * isStopFailed; start does nothing while it is true.
	 */
	AtomicBoolean stopped = new AtomicBoolean();
	/**
	 * Claimed with getAndSet in start so that only one caller proceeds; it is put back to false
	 * when the circle cannot be activated.
	 */
	AtomicBoolean started = new AtomicBoolean();
	AtomicBoolean running = new AtomicBoolean();
	/**
	 * Guards stopService against a second caller entering teardown while one is already running;
	 * it is cleared at the end of each stopService call.
	 */
	private AtomicBoolean stopping = new AtomicBoolean();
	Dispatcher eventSink = null;	
	TransactionListener replyListener = new ResultListener(this);	
	private String statusLine = "";
	private Conversation activeConversation = null;
	protected AtomicInteger callCounter = new AtomicInteger(0);
	private final NetspaceManager environment;
	/**
	 * Keyed by conversation id; registerConversation, unregisterConversation and stopService
	 * change it, and the lookups iterate over copies of its values.
	 */
	private ConcurrentHashMap conversations;
	private MemberDirectory contactManager;
	private CallHandler dispatcher;
	private FilePersistStore eventBus;
	private DirectoryService syncManager;
	LockRefreshTask sessionMonitor;
	private ExecutorService executor;


	public NetspaceService(NetspaceManager environment) {
		this.environment = environment;
		conversations = new ConcurrentHashMap();
		contactManager = new MemberDirectory(this);
		dispatcher = new CallHandler(this);
		stopped.set(false);
		started.set(false);
		stopping.set(false);
		eventBus = new FilePersistStore(this);	
	}

	/**
	 * Without a circle profile that has a non-empty circle id, only the first constructor's work
	 * is done, and eventSink, peer server, session and syncManager stay null.
	 */
	public NetspaceService(NetspaceManager environment, Profile2 circleInfo,
			String alias, int basePort) {
		
		this(environment);
		if (circleInfo != null && circleInfo.getCircleId().length() > 0) {
			this.circleInfo = circleInfo;
			this.basePort = basePort;
			this.defaultPort = basePort + 1; 
			this.alias = alias;
			// circleInfo must be set before this point, because getPeerId and getPeerRegistry read
			// it.
			this.eventSink = environment.createListener(this);							
			
		    // fetch the same id for the same user on the same network 
		    if (getPeerId().length() == 0) {
				Credentials credentials = this.getMessageLog().getConfig().getCredentials();
				if (credentials != null) {
				   this.getPeerRegistry().setSettings(credentials);				
				} 
			}
			
			// The peer server has to exist before bindSession, which copies it into session.
			ensurePeerServer();			
			bindSession();
			this.syncManager = DirectoryService.create(this);
			sessionMonitor = new LockRefreshTask(this, Config.appName);
		}
	}

	/**
	 * Creates the peer server only once, with an EventListener on Config.DEFAULT_PORT. A circle in
	 * Config.knownGuids gets Config.appGuid as its status message, and any other circle gets the
	 * server token if one is set. A non-empty access key is passed on as the pending key.
	 */
	private void ensurePeerServer() {
		if (this.getPeerServer() == null) {
			this.peerServer = environment.getSettings().getOrCreatePeerService(this.circleInfo.getCircleId(), Config.PEER_SERVER, Config.PEER_SETTINGS,
					environment.wrapConnection(new EventListener(this,Config.DEFAULT_PORT)));
			if (Config.knownGuids.contains(circleInfo.getCircleId())) {
				getPeerServer().setStatusMessage(Config.appGuid);
			} else if (Config.serverToken.length() > 0) {
				getPeerServer().setStatusMessage(Config.serverToken);
			}
			if (this.circleInfo.getAccessKey().length()>0) {
				this.getPeerServer().setPendingKey(this.circleInfo.getAccessKey());
			}
		}
	}

	private void bindSession() {
		if (getPeerServer() != null) {
			this.session = getPeerServer();
		}
	}	

	/**
	 * Sends the close notifications only when stopService succeeds, but it cancels the watch task
	 * in every case; the result is true unless the stop failed.
	 */
	public boolean closeService() {		
		LOG.info(getPeerId() + " closing service ");
		if (stopService()) {
			this.eventSink.onServiceClosed(this);
			environment.onCircleClosed(this);
		}
		if (connection != null) {
			connection.cancel();
			connection = null;
		}
		return !stopped.get();
	}

	public void loadContacts() {		
		// Twitter-backed profiles skip loading. Otherwise certificates and circle certificates
		// become directory members, and stored contact ids become plain entries.
		if (this.getPeerRegistry() == null || this.getPeerRegistry().getProvider() == Provider.twitter) {
			return;
		}

		for (Certificate certificate: (List<Certificate>) this.getPeerRegistry().getCertificates()) {
			this.getContactManager().addMember(certificate);
		}
		for (Certificate certificate: (List<Certificate>) this.getPeerRegistry().getCircleCertificates()) {
			this.getContactManager().addMember(certificate);
		}

		for (String contactId:
			(Set<String>) this.getPeerRegistry().getContactIds()) {
			this.getContactManager().addEntry(new Contact(contactId));
		}		
	}

	/**
	 * Resets every conversation's handler and ends the call only for those that still have open
	 * channels.
	 */
	public void refreshConversations() {
		for (Conversation conversation: (Collection<Conversation>) this.conversations.values()) {
			conversation.getHandler().reset();
			if (conversation.getDispatcher().hasChannels()) {
				conversation.getDispatcher().endCall();
			}
		}
	}

	/**
	 * Marks the profile offline, reloads the log and saves the identity before closing. An
	 * exception at any step is printed, and the steps after it are skipped.
	 */
	public void restart() {
		try {
			this.getPeerRegistry().setOnline(false);
			this.getMessageLog().reload();
			this.getSyncManager().persistIdentity();
			this.closeService();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Conversation getActiveConversation() {
		return activeConversation;
	}
	
	public int getCallCount() {		
		return this.callCounter.get();
	}	
		

	public void incrementCallCount() {
		this.callCounter.incrementAndGet();		
	}

	public boolean isMonitoring() {
		return sessionMonitor != null && sessionMonitor.isLockedByOthers();		
	}

	/**
	 * restart runs first, so the service is closed before the log and credentials are wiped and
	 * the empty log is reloaded.
	 */
	public void reset() {
		this.restart();
		this.getMessageLog().clear();
		this.getPeerRegistry().getCredentials().clear();
		this.getPeerRegistry().setSettings((Credentials) null);
		this.getMessageLog().reload();
	}

	public boolean isReady() {
		return (this.getPeerRegistry().isLoggedIn() && this.getPeerRegistry().getCredentials() != null);
	}

	@Override
	public String getPeerId() {
		return (this.getPeerRegistry().getPeerId());
	}


	// sort maps
	public LinkedHashMap getVisibleConversations(boolean favorite) {
		LinkedHashMap map = new LinkedHashMap();
		TreeMap treeMap = sortConversations(getConversationMap(), true);
		for (Object key: treeMap.keySet()) {
			Conversation conversation = (Conversation)treeMap.get(key);					
			if (!conversation.isHidden() && (!favorite || (favorite && conversation.isFavorite()))) {
				map.put(conversation.getConversationId(), conversation);			
			}
		}
		return map;
	}
	
	/**
	 * Builds each key as lastActivity, plus the current time for favorites, plus a counter
	 * starting at 2, and negates it when descending. Example: a favorite with activity 100 at time
	 * 1000 gets 1102, so -1102, and a plain one with activity 500 gets 503, so -503. The ascending
	 * TreeMap then puts the favorite first. The counter separates entries whose activity values
	 * are equal.
	 */
	TreeMap sortConversations(Map map, boolean descending) {
		TreeMap treeMap = new TreeMap();				
        int i = 1;
        for (Conversation conversation: (Collection<Conversation>) map.values()) {
        	long sortKey = (conversation.isFavorite()) ? System.currentTimeMillis() : 0;       	
        	sortKey += conversation.getLastActivity();
        	treeMap.put((sortKey+(++i))*((descending) ? -1 : 1), conversation);
        }		
		return treeMap;
	}

	/**
	 * Answers with error 96 when the conversation id is unknown and error 97 when the conversation
	 * is not ready; otherwise the conversation handles the leave and returns the reply.
	 */
	TransactionBase onLeave(String conversationId, String fromId,
	 String clientId, SecurityMode secureMode) {
		TransactionBase result = null;
		if (!this.getConversationMap().containsKey(conversationId)) {
			this.log("got leave for an unknow conversation from " + fromId);
			result = new ReplyMessage(new AckResult("err", "96:Unknown converstation",
					conversationId).toBytes());

			return result;
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug(this.getPeerId() + " onLeave, from: " + fromId
					+ " client id leaving: " + clientId + " conv id " + conversationId);
		}		

		Conversation conversation = (Conversation)conversations.get(conversationId);
		if (conversation != null && conversation.isReady()) {
			result = conversation.requestLeave(fromId, clientId);
		}
		else {
			log("converstation not ready");
			result =  new ReplyMessage(new AckResult("err", "97:converstation not ready", conversationId).toBytes());
		}
		return result;
		
	}

	/**
	 * Reuses the open conversation with this contact if there is one. Showing it in the log
	 * happens only for a newly created conversation or for one that was hidden and is now
	 * unhidden.
	 */
	public Conversation openConversation(Contact contact) {
		boolean newConv = false;
		this.getContactManager().addEntry(contact);
		 
		Conversation conversation = this.findConversation(contact.getId());
		if (conversation == null) {    		
			conversation = new Conversation(this, contact);
			newConv = true;
		}
		
		if (conversation.isHidden()) {
			conversation.setHidden(false);
			newConv = true;
		}
		
		// A refused member is only logged, and the conversation is still returned.
		if (!conversation.addMembers(contact.getJid())) {
			logError("can not call this user " + contact.getId());
		}
		
		if (newConv) {
			this.getMessageLog().showConversation(conversation);
		}
		
		return conversation;
	}

	/**
	 * The envelope is sent only when packing verified it; an unverified envelope is returned as
	 * packed. A successful send sets its text to "ok". Known failures map to short codes, and both
	 * no-session and not-connected map to "servicenotconnected". Any other status replaces the
	 * envelope with "err:<status>:<message>".
	 */
	public Envelope sendMessage(SecurityMode mode, String
			sessionId, String peerId, String function, byte[] payload) {
		Envelope envelope = getParser().packMessage(mode, sessionId,
				function, payload);
		if (envelope.verified) {
			// The channel is opened under the session id, and its replies go to replyListener (the
			// ResultListener).
			Channel channel = this.openChannel(sessionId, this.getLocalId(), this.replyListener);
			SendResult result = channel.sendRequest(peerId, envelope.data);
			if (result.isOk()) {
				if (LOG.isTraceEnabled()) {
					LOG.trace(this.getPeerId() + " worker sendt to " + peerId + " " + sessionId);
				}
				envelope.text = "ok";
			} else if (result.getStatus() == SendStatus.send_no_session) {
				envelope.text = "servicenotconnected";
			} else if (result.getStatus() == SendStatus.service_not_connected) {
				envelope.text = "servicenotconnected";
			} else if (result.getStatus() == SendStatus.peer_not_found) {
				envelope.text = "notfound";
			} else if (result.getStatus() == SendStatus.no_session_encryption) {
				envelope.text = "noencryption";
			} else if (result.getStatus() == SendStatus.peer_timeout) {
				envelope.text = "timeout";
			} else if (channel != null && result.getStatus() != null) {
				envelope = new Envelope("err:" + result.getStatus().toString() + ":" + result.getErrorMessage());
			} else {
				envelope = new Envelope("err:sending:");
			}
		}
		return envelope;
	}

	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public void setPeerId(String message) {
		log(message);
	}

	/**
	 * Sends the message to the environment prefixed with the circle name, and to the event sink.
	 * eventSink is null when the service was built without a valid profile.
	 */
	@Override
	public synchronized void log(String message) {
		environment.onStatus(this.getPeerRegistry().getName() + "->" + message);
		eventSink.onInfo("->" + message);
	}
	
	public void sendPacket(Packet packet) {		
		environment.addChannel(packet);
		
	}

	/**
	 * Stops first. The start proceeds only when isStopFailed is false, meaning the stop did not fail
	 * to release the lock.
	 */
	public void startService(Credentials credentials, ChatHandler callback, ActionRequest request) {
		this.startCallback = callback;
		this.stopService();
		if (!this.isStopFailed()) {
			this.getPeerRegistry().setSettings(credentials);			
			this.getMessageLog().reload();
			this.start(callback, request);
		}
	}

	/**
	 * Like startService but with no callback; it starts only when autoStart is set.
	 */
	public void joinCircle(Credentials credentials, boolean autoStart) {		
		this.stopService();
		if (!this.isStopFailed()) {
			this.getPeerRegistry().setSettings(credentials);
			this.getMessageLog().reload();
			if (autoStart) {
				this.start(null, null);
			}
		}
	}

	/**
	 * Any code other than "nothandled" or "err" counts as success; those two are logged at warn
	 * and error level and return false.
	 */
	public boolean checkReply(String from, String function, String code,
			String message) {
		boolean success = false;
		if (LOG.isDebugEnabled()) {
			LOG.debug("check reply " + function + " " + code + " " + message);
		}
		if (code.equals("nothandled")) {
			LOG.warn(this.getPeerId() + " function: " + function + " "
					+ code + " " + message + " from " + from);
			this.log(this.getPeerId() + " NOTHANDLED error " + from + " "
					+ message);
		} else if (code.equals("err")) {
			LOG.error(this.getPeerId() + " function: " + function + " "
					+ code + " " + message + " from " + from);
			this.log(this.getPeerId() + " " + message + " > from " + from);
		} else {
			success = true;
		}
		return success;
	}

	/**
	 * Returns false and leaves the map unchanged when the id is already registered, so the first
	 * conversation with an id stays.
	 */
	public boolean registerConversation(Conversation conversation) {
		boolean result = false;
		if (!this.getConversationMap().containsKey(conversation.getConversationId())) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(new StringBuilder(String.valueOf(getPeerId())).append(" register conversation ").append(conversation.getConversationId()).toString());
			}
			this.getConversationMap().put(conversation.getConversationId(), conversation);
			this.getMessageLog().addConversation(conversation);			
			result = true;
		}
		return result;
	}

	/**
	 * Returns true only after start-up has been handed to CircleStartTask. Every other path
	 * returns false and calls the callback's onCleanup. The peer server and a non-empty peer id
	 * are checked first. The started flag then lets only one caller through, and the environment
	 * must activate the circle with no other instance holding its lock.
	 */
	public boolean start(ChatHandler callback, ActionRequest request) {

		if (!this.stopped.get()) {

			if (this.getPeerServer() == null) { 
				LOG.error(this.getPeerId() + " can not start chat service without a peer server defined");
				logError("can not start without a peer server defined");
			} else if (this.getPeerId().length() == 0) {
				LOG.error("empty userid");
				this.log("no idenitity on start up");
			} else if (!this.stopping.get() && !this.started.getAndSet(true)) {

				if (this.environment.activateCircle(this) && (!this.isMonitoring())) {

					// Worker, streamer, directory and offline queue are rebuilt on each start, so
					// no part stopped by an earlier stopService is reused.
					this.worker = new MessageWorker(this);
					this.streamer = new StreamingService(this);
					this.contactManager = new MemberDirectory(this);
					this.taskQueue = new OfflineManager(this);
					this.getPeerServer().getExecutor()
							.execute
							(new CircleStartTask(this, callback, request));
					return true;

				}

				// Tells apart a lock held by another application from a refusal by the
				// environment, but both paths reset the flags and report code 16.
				if (this.isMonitoring()) {
					LOG.warn(this.getPeerId() + " another instance is running "
							+ this.getPeerRegistry().getName());
					logError("Can not start service, the circle " + this.getPeerRegistry().getName()
							+ " is being used in another application ");
				} else {
					LOG.warn(this.getPeerId() + " another instance is running "
							+ this.getPeerRegistry().getName());
					logError("Can not start service, another instance is running for " +
							this.getPeerRegistry().getName());
				}

				this.stopped.set(false);
				this.started.set(false);
				if (callback != null) {
					callback.onFail(16,
							"Service cannot be started because this identity is running somewhere else");
				}
			}
		}

		if (callback != null) {
			callback.onCleanup();
		}

		return false;
	}

	@Override
	public NetspaceManager getConfig() {
		return this.environment;
	}

	public void setAlternatePort(int alternativePort) {
		this.alternatePort = alternativePort;
	}

	public void setAlternateAlias(String alias) {
		this.alternateAlias = alias;
	}

	/**
	 * Removes the conversation from both the map and the message log; an unknown id is only logged
	 * at debug level.
	 */
	public void unregisterConversation(Conversation conversation) {
		if (this.getConversationMap().containsKey(conversation.getConversationId())) {
			this.getConversationMap().remove(conversation.getConversationId());
			this.getMessageLog().removeConversation(conversation.getConversationId());
			if (LOG.isDebugEnabled()) {
				LOG.debug(getPeerId() + " un register conversation " + conversation.getConversationId());
			}
		} else {
			LOG.debug(getPeerId() + " un-register conversation not exists " + conversation);
		}

	}

	/**
	 * Calling oneself is refused. A null contact or an empty id falls to the error branch.
	 */
	public void callUser(Contact contact) {		
		if (contact != null && !contact.getId().equals("") && !contact.getId().equals(this.getPeerId())) {			
			eventSink.open(openConversation(contact));
		} else if (contact != null && contact.getId().equals(this.getPeerId())) {
			LOG.warn("cant call your self");
		} else {
			LOG.error("on call, client information is null");
		}
	}
	
	@Override
	public byte[] handleRequest(String sessionId, String fromId, byte[] payload) {
		return null;
	}

	/**
	 * Scans a snapshot of the map, skipping closed conversations, and returns the first one that
	 * has the peer as a member. An empty peer id always yields null.
	 */
	public Conversation findConversation(String peerId) {
		Conversation result = null;
		ArrayList<Conversation> conv = new ArrayList<Conversation>(conversations.values());
		for (Conversation conversation: conv) {	
			if (conversation.isClosed()) {
				continue;
			}
			if (peerId.length() > 0 && conversation.getMembers().containsKey(peerId)) {
				result = conversation;
				break;
			}
		}
		return result;
	}	
	
	@Override
	public Profile2 getPeerRegistry() {
		return this.circleInfo;
	}

	public void setActiveConversation(Conversation conversation) {		
		conversation.getHandler().callActive();
		this.activeConversation = conversation;
		getTaskQueue().sendPingIfReady();
	}			
	
	/**
	 * Deletes every conversation that has the contact as a member, including closed ones, then
	 * drops the contact both as an entry and as a member.
	 */
	public void removeUserConversations(Contact contact) {
		List list = this.getConversationsWithUser(contact.getId());
		for (Conversation conversation: (List<Conversation>)list) {
			conversation.delete();
		}
		this.getContactManager().removeEntry(contact);
		this.getContactManager().removeMember(contact.getJid());		 		
	}

	/**
	 * Decodes the decrypted payload as a list. For "call", index 1 holds the conversation info,
	 * index 2 an optional non-empty call payload, and index 3 a mode whose value 1 becomes the
	 * boolean passed to startCall. For "leave", index 1 holds the leaving client id. A failed
	 * decryption envelope is returned as the reply itself. Other errors reply 99 for an unknown
	 * function, 98 for no payload, and 90 for any exception.
	 */
	@Override
	public TransactionBase onIncomingCall(String fromId, 
			String function, byte[] payload) {
		
		TransactionBase response = null;
		try {
			if (LOG.isDebugEnabled()) {
				LOG.debug(this.getPeerId() + " on incoming function " + function
						+ " from " + fromId);
			}
			if (payload != null) {
				ReplyMessage envelope = codec.decrypt(fromId,
						payload); 
				if (!envelope.failed) {
					List list = BinaryCodec.decodeList(envelope.getPayload());
					String conversationId = envelope.getConversationId();
					if (function.equals("call")) {
						ConversationInfo profile = new ConversationInfo(
								list.size() > 1 ? (byte[]) list.get(1) : null);
						CallPayload spec = null;
						if (list.size() > 2 && list.get(2) != null && ((byte[])list.get(2)).length > 0) {
							spec = new CallPayload((byte[])list.get(2));
						}
						
						int mode = 0;
						if (list.size() > 3) {
							mode = BinaryCodec.decodeInt((byte[])list.get(3));
						}
						response = getCallService().startCall(fromId, conversationId, profile,
								spec, mode == 1, envelope.getMode(), list);
					} else if (function.equals("leave")) {
						String clientId = StringCodec.decodeString((byte[]) list.get(1));
						response = onLeave(conversationId, fromId, clientId,
								envelope.getMode());                               
					} else {
						response = new ReplyMessage(new AckResult("err",
								"99:wrong function: " + function, "", "", "").toBytes());
					}
				} else  {
					response = envelope; 
				}
			} else {
				response = new ReplyMessage(new AckResult("err",
						"98:no content", "", "", "").toBytes());
			}
		} catch (Exception e) {
			LOG.warn(this.getPeerId()
					+ " wrong incoming data on incomming call " + e.getMessage());
			response = new ReplyMessage(new AckResult("err",
					"90:wrong data:" + e.getMessage(), "", "", "").toBytes());
		}			
		
		return response;
		
	}
	
	@Override
	public CallService getCallService() {
		return dispatcher;
	}

	public Conversation getConversation(String id) {
		return getConversationMap().containsKey(id) ?
				(Conversation)getConversationMap().get(id) : null;
	}
	
	/**
	 * Creates a cached thread pool on first use. stopService shuts it down and clears the field,
	 * so the next call after a stop builds a new pool.
	 */
	public ExecutorService getExecutor() {
		if (this.executor == null) {
			this.executor = Executors.newCachedThreadPool();
			Thread.yield();
		}		
		return executor;
	}

	@Override
	public PersistStore getMessageLog() {
		return eventBus;
	}
	
	public synchronized void logError(String message) {
		environment.onStatus(this.getPeerRegistry().getName() + " error: " + message);
		eventSink.onError(message);
	}

	/**
	 * Like sendMessage without a payload: the channel is opened under the peer id, and the receive
	 * result is mapped to "ok", "servicenotconnected", "notfound" or an "err:" text.
	 */
	public Envelope sendCall(String peerId) {
		Channel channel = this.openChannel(peerId, this.getLocalId(), this.replyListener);
		SendResult result = channel.receive();
		if (result.isOk()) {			
			return new Envelope("ok");
		} else if (result.getStatus() == SendStatus.service_not_connected) {
			return new Envelope("servicenotconnected");
		} else if (result.getStatus() == SendStatus.peer_not_found) {
			return new Envelope("notfound");
		} else if (channel != null && result.getStatus() != null) {
			return new Envelope("err:" + result.getStatus().toString() + ":" + result.getErrorMessage());
		} else {
			return new Envelope("err:sending:");
		}
	}
	
	/**
	 * Unlike findConversation, closed conversations are included and every match is collected.
	 */
	public List getConversationsWithUser(String peerId) {
		List list = new ArrayList();
		ArrayList<Conversation> conv = new ArrayList<Conversation>(conversations.values());
		for (Conversation conversation: conv) {			
			if (conversation.getMembers().containsKey(peerId)) {
				list.add(conversation);
			}
		}
		return list;
	}

	public MessageCodec getParser() {
		return this.codec;
	}

	/**
	 * Joins entries with a single space: "a" then "b" gives "a b".
	 */
	public void appendStatus(String message) {
		this.getMessageLog().addStatus(message);
		statusLine += (statusLine.length() > 0 ? " " : "") + message;
	}

	public StreamingService getStreamer() {
		return this.streamer;
	}

	/**
	 * replaceAll treats the message as a regular expression, and the spaces that joined it to its
	 * neighbours stay in the line.
	 */
	public void removeStatus(String message) {
		statusLine = statusLine.replaceAll(message, "");
		this.getMessageLog().setStatus(statusLine);
	}
	
	public PeerService getSession() {
		return session;
	}

	public OfflineManager getTaskQueue() {
		return taskQueue;
	}

	public String getCircleName() {
		return getPeerRegistry().getName();
	}

	/**
	 * Falls back to the peer id when there are no credentials or the display name is empty.
	 */
	public String getDisplayName() {
		return (this.getPeerRegistry().getCredentials() == null || this.getPeerRegistry().getCredentials().getDisplayName().equals("")) ?
				this.getPeerId() : this.getPeerRegistry().getCredentials().getDisplayName();
	}

	public Map<String, Conversation> getConversationMap() {
		return conversations;
	}

	public MemberDirectory getContactManager() {
		return contactManager;
	}

	public String getAlias() {
		return this.alternateAlias.length() == 0 ? alias : alternateAlias;
	}

	/**
	 * A port of 0 means unset, so the default of basePort + 1 is used; basePort 5000 gives 5001.
	 */
	public int getPort() {
		return this.port == 0 ? defaultPort : port;
	}

	public int getBasePort() {
		return alternatePort == 0 ? basePort : alternatePort;		
	}

	public MessageWorker getWorker() {
		return worker;
	}

	public boolean isStarting() {
		return started.get();
	}

	/**
	 * True while the circle runs: set when CircleStartTask has done every start step, cleared on
	 * stop.
	 */
	@Override
	public boolean isRunning() {
		return running.get();
	}

	/**
	 * Starts the global task context on each call before returning its scheduler.
	 */
	public TaskRunner getScheduler() {
		TaskContext context = environment.getSettings().getGlobalStore();
		context.start();
		return context.getScheduler();
	}
	
	public boolean isStopFailed() {
		return stopped.get();
	}

	@Override
	public boolean isServerConnected() {	
		return this.getPeerServer() != null && this.getPeerServer().isReady();
	}
	
	public Dispatcher getStatusSink() {
		return eventSink;
	}
	
	public DirectoryService getSyncManager() {
		return syncManager;
	}

	/**
	 * Starts only with a logged-in profile that has credentials; the start's own result is
	 * returned.
	 */
	public boolean connectIfReady() {

		// no connect when no login
		if (this.getPeerRegistry().isLoggedIn()) {
			if (this.getPeerRegistry().getCredentials() != null) {
				return this.start(null, null);
			}
		}

		return false;
	}
	
	/**
	 * Teardown runs only while started is false and no other stop is in progress. If the
	 * environment releases the circle, conversations are disposed, then components stop, then
	 * channels, peer server and executor close, and the map is cleared. If it refuses, stopped
	 * becomes true, which start and isStopFailed read. Returns true unless that refusal happened.
	 */
	public boolean stopService() {				
		if (!this.started.get() && !(stopping.getAndSet(true))) {
			LOG.info(this.getPeerId() + " netspace service stopping, circle: "
					+ this.getPeerRegistry().getName());
					
			if (this.environment.deactivateCircle(this)) {
				ArrayList<Conversation> conv = new ArrayList<Conversation>(conversations.values());
				for (Conversation conversation: conv) {
					conversation.dispose();
				}
				if (this.syncManager != null) {
					this.syncManager.closeDirectory();
				}
				
				if (this.worker != null) {
					this.worker.stop();
				}
				if (this.streamer != null) {
					this.streamer.stop();
				}
				if (this.taskQueue != null) {
					this.taskQueue.stop();
				}
				if (this.sessionMonitor != null) {
					this.sessionMonitor.cancel();
				}
				if (eventSink != null) {
					eventSink.onLeave(this);
				}
				this.closeChannels();
				if (this.peerServer != null) {
					this.getPeerServer().stopPeer();
				}
				if (this.executor != null) {
					this.executor.shutdownNow();
				}
				this.executor = null;
				LOG.info(this.getPeerId()
						+ " Netspace service stopped "
						+ this.getPeerRegistry().getName());
				this.log("Service is stopped for " + this.getPeerRegistry().getName());
				conversations.clear();
				running.set(false);
				stopped.set(false);
			} else {
				this.log("Can not stop " + this.getPeerRegistry().getName());
				stopped.set(true);
			}
		}
		stopping.set(false);
		return !stopped.get();
	}

}
