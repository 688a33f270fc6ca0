/*
 * Sends directory operations to a remote peer over the peer network. Each account method packs its
 * arguments with BinaryCodec, passes a method name and payload to sendRequest, and wraps the
 * returned bytes in a DirectoryResponse. openDirectory must run first: it opens a DirectorySession
 * and keeps it only if the peer named by setDirectoryName is found, and closeDirectory drops it.
 * sendRequest, openDirectory and closeDirectory share lock2, so one request runs at a time, and
 * local failures come back as encoded DirectoryResponse bytes with negative codes, so callers
 * parse every result the same way.
 */
package no.pelnora.m2.social;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.directory.DirectoryService;
import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Credentials;
import no.pelnora.peer.SendResult;
import no.pelnora.scheduler.Task;
import no.pelnora.c.a.transaction.TransactionBase;
import no.pelnora.peer.core.transaction.TransactionService;
import no.pelnora.peer.core.transaction.TransactionSession;
import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;

public class DirectoryClient extends DirectoryService {
	private static final Logger log = LoggerFactory.getLogger(DirectoryClient.class);
	/**
	 * Null while the directory is closed; set by openDirectory and cleared by closeDirectory or a
	 * failed peer lookup.
	 */
	private TransactionService session;
	private boolean testMode = false;
	/**
	 * Peer name used both for findPeer in openDirectory and for openSession in
	 * scheduleDirectoryUpdate.
	 */
	String directoryName = "";
	/**
	 * Reused for every request until the current session reports it invalid; closing and reopening
	 * the directory do not clear it.
	 */
	private TransactionSession cachedService = null;
	/**
	 * Guards session and cachedService in sendRequest, openDirectory and closeDirectory.
	 */
	private ReentrantLock lock2 = new ReentrantLock();
	/**
	 * Millisecond timestamp written at the start of each openDirectory call.
	 */
	private AtomicLong lastActivity = new AtomicLong();
	Task directoryInfo = null;

	public DirectoryClient(NetspaceService sc) {
		super(sc);
		sc.getPeerServer();
		cachedService = null;
	}

	@Override
	public Response resetPassword(String localUserCode, String secret, byte[] privateData) {
		// Payload order is user code, secret, privateData; BinaryCodec.pack yields a positional
		// list, so reordering changes which field is which.
		byte[] params = BinaryCodec.pack(StringCodec.encode(localUserCode), StringCodec.encode(secret),
			privateData);
		return new DirectoryResponse(sendRequest("resetpwd", params));
	}

	@Override
	public Response verify(String localUserCode, byte[] publicData) {
		// Unlike most calls here, the data blob comes first and the user code second.
		byte[] params = BinaryCodec.pack(publicData, StringCodec.encode(localUserCode));
		return new DirectoryResponse(sendRequest("verify", params));
	}
	
	@Override
    public Response pagingSearch(String query, byte[] privateData, long currentTime, int maxResultSize) {
		// currentTime goes as a long and maxResultSize as an int, with privateData last.
		byte[] params = BinaryCodec
				.pack(StringCodec.encode(query),
				   BinaryCodec.fromLong(currentTime),
				   BinaryCodec.fromInt(maxResultSize),
				   privateData);
		return new DirectoryResponse(sendRequest("paging_search", params));
   	}

	@Override
	public Response register(String localUserCode, byte[] privateData, String publicQuestion1,
		String publicAnswer1, String publicQuestion2, String publicAnswer2) {
		// Order is privateData, user code, then the four strings exactly as passed.
		byte[] params = BinaryCodec.pack(privateData, StringCodec.encode(localUserCode),
			StringCodec.encode(publicQuestion1), StringCodec.encode(publicAnswer1),
			StringCodec.encode(publicQuestion2), StringCodec.encode(publicAnswer2));
		return new DirectoryResponse(sendRequest("register", params));
	}

	@Override
	public Response changePassword(String localUserCode, byte[] privateBlob, byte[] newSecretPwd) {
		byte[] params = BinaryCodec.pack(privateBlob, StringCodec.encode(localUserCode), newSecretPwd);
		return new DirectoryResponse(sendRequest("changepwd", params));
	}

	@Override
	public Response updatePrivateInfo(Credentials credentials, byte[] privateData) {
		// privateData leads, followed by the serialized credentials.
		byte[] params = BinaryCodec.pack(privateData, credentials.toBytes());
		return new DirectoryResponse(sendRequest("private", params));
	}

	@Override
	public Response updateProfile(Certificate profile, byte[] privateData) {
		byte[] params = BinaryCodec.pack(privateData, profile.serialize());
		return new DirectoryResponse(sendRequest("update", params));
	}

	@Override
	public Response deleteEntry(String localUserCode, byte[] privateData) {
		byte[] params = BinaryCodec.pack(privateData, StringCodec.encode(localUserCode));
		return new DirectoryResponse(sendRequest("delete", params));
	}

	@Override
	public boolean setDirectoryName(String directoryName) {
		// The name takes effect at the next openDirectory or session open; false is returned
		// whatever the name.
		this.directoryName = directoryName;
		return false;
	}

	@Override
	public boolean authenticate(String localUserCode, String password) {
		// Always false; no password is checked here.
		return false;
	}

	/**
	 * Runs one request under lock2. With a session, it takes the cached session from
	 * scheduleDirectoryUpdate, sends method and payload, and returns the peer's bytes. Every local
	 * failure is returned as DirectoryResponse bytes instead, so the caller's DirectoryResponse
	 * constructor always gets a blob in the same format.
	 */
	byte[] sendRequest(String method, byte[] payload) {
		lock2.lock();
		try {
			TransactionBase tx;
			if (testMode) {
				if (log.isDebugEnabled()) {
					log.debug(session.getPeerService().getClientId() + " test get " + method);
				}
				tx = session.createTransaction(session.getPeerService().getClientId(), method, payload);
				tx.execute();
				return tx.getPayload();
			} else if (session != null) {
				if (log.isDebugEnabled()) {
					log.debug(session.getPeerService().getClientId() + " send directory, function: " + method);
				}
				if (scheduleDirectoryUpdate() != null) {
					SendResult result =  scheduleDirectoryUpdate().send(method, payload);
					// A null payload means the send failed; the error text goes into a code -3
					// response, e.g. method verify with error timeout gives message "function:
					// verify err: timeout".
					if (result.getPayload() != null) {
						if (log.isDebugEnabled()) {
							log.debug(session.getPeerService().getClientId() + " got directory result, function: " + method);
						}
						return result.getPayload();
					}
					return new DirectoryResponse(-3, "function: " + method + " err: "+ result.getErrorMessage()).toBytes();
				} else {
					// Code -2: a session exists but no directory session could be obtained.
					log.warn(session.getPeerService().getClientId() + " Can not find session, function: " + method);
					return new DirectoryResponse(-2, " Can not find session, function: " + method).toBytes();
				}
			} else {
				// Code -9: openDirectory has not succeeded or the directory was closed. The error
				// constructor marks it unsuccessful, toBytes writes 0 for success, and the caller
				// decodes success false with code -9.
				log.warn("directory is closed when sending function " + method + " err ");
				return new DirectoryResponse(-9, "directory is closed, function: " + method).toBytes();
			} 
		} finally {
			lock2.unlock();
		}
	}

	@Override
	public boolean openDirectory() {
		// Set before taking the lock, so it records the attempt even when the call then waits or
		// fails.
		lastActivity.set(System.currentTimeMillis());
		boolean ret = false;
		try {
			lock2.lock();
			// An existing session counts as open while its channel is, without checking that the
			// directory peer is still found.
			if (session != null && !session.isClosed()) {
				return true;
			}

			// Without a peer server nothing is opened and the result is false.
			if (getContext().getPeerServer() == null) {
				log.error("peer service is null when try to open directory");
				return ret;
			}

			// The new session is stored before the lookup, so it replaces any closed one left in
			// the field.
			session = new DirectorySession(this, getContext().getPeerServer(), 777);
			if (!session.isClosed()) {
				if (getContext().getPeerServer().findPeer(directoryName).isOk()) {
					if (log.isDebugEnabled()) {
						log.debug(session.getPeerService().getClientId() + " directory service " + directoryName + " is found");
					}
					// Only a found directory peer returns true; otherwise the new session is
					// closed and cleared, so the next call tries again.
					return true;
				} else {
					log.warn(session.getPeerService().getClientId() + " directory service " + directoryName + " NOT found, ");
					session.close();
					session = null;
				}
			} else {
				// A session that comes up closed stays in the field; the next call replaces it,
				// since the early return needs an open channel.
				log.warn(getContext().getPeerServer().getClientId() + " directory service " + directoryName + " socket not open ");
			}
		} finally {
			lock2.unlock();
		}
		// ret is never set to true; every success returns from inside the try.
		return ret;
	}

	@Override
	public boolean isConnectable() {
		return true;
	}

	@Override
	public boolean isRemote() {
		return true;
	}

	@Override
	public void init() {
	}

	@Override
	public void closeDirectory() {
		lock2.lock();
		try {
			// Does nothing when already closed; cachedService is kept, and the next sendRequest
			// asks the new session whether it is still valid.
			if (session != null) {
				if (log.isDebugEnabled()) {
					log.debug(getContext().getPeerServer().getClientId() + " close directory connection");
				}
				session.close();
				session = null;
			}
		} finally {
			lock2.unlock();
		}
	}

	@Override
	public boolean isLocal() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		// False when the peer registry holds no directory settings; otherwise the settings' own
		// flag.
		return (this.getContext().getPeerRegistry().getDirectorySettings() != null && this
			.getContext().getPeerRegistry().getDirectorySettings().isEnabled());
	}

	@Override
	public String getServiceName() {
		return "m2Directory";
	}

	@Override
	public void disableService() {
		// Clears the stored flag, saves it and refreshes the message log; a failure in any step is
		// printed and the remaining steps are skipped.
		if (this.getContext().getPeerRegistry().getDirectorySettings() != null) {
			try {
				this.getContext().getPeerRegistry().getDirectorySettings().setEnabled(false);
				this.getContext().getPeerRegistry().getDirectorySettings().save();
				this.getContext().getMessageLog().refresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void enableService() {
		// Mirrors disableService with true, but any exception is ignored without output.
		if (this.getContext().getPeerRegistry().getDirectorySettings() != null) {
			try {
				this.getContext().getPeerRegistry().getDirectorySettings().setEnabled(true);
				this.getContext().getPeerRegistry().getDirectorySettings().save();
				this.getContext().getMessageLog().refresh();
			} catch (Exception e) {

			}
		}
	}

	// returns the cached directory session, opening a new one when it is missing or no longer valid
	TransactionSession scheduleDirectoryUpdate() {
		// Expects session to be non-null, which sendRequest ensures by calling this only in that
		// branch. A null cache opens a new session to directoryName with the session's config; an
		// existing one is kept while session.isSessionValid accepts it.
		if (cachedService == null || !session.isSessionValid(cachedService)) {
			cachedService = (TransactionSession) session.openSession(directoryName, session.getSessionConfig());
		}
		return cachedService;
	}
}
