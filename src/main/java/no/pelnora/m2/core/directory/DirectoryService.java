/*
 * Abstract directory front end that picks a backend from the credential provider and wraps backend
 * calls for logon, registration, password reset, search, key upload, deletion and password change.
 * Each public method that calls openDirectory releases it with init in a finally block. Most
 * operations first check isOnline and whether the stored credentials are enabled, and treat a
 * failed check as a local-only success. Results go back through ChatHandler or ChatListener
 * callbacks plus a boolean, with progress text written through setPeerId. storePrivateKey is
 * serialized on a private lock and is also queued in the background after logon through
 * DirectoryUpdateTask.
 */
package no.pelnora.m2.core.directory;

import java.util.List;

import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Credentials;
import no.pelnora.keystore.Provider;
import no.pelnora.m2.core.ChatHandler;
import no.pelnora.m2.core.ChatListener;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.ServerContext;
import no.pelnora.m2.social.ActionRequest;
import no.pelnora.m2.social.ActionType;
import no.pelnora.m2.social.Address;
import no.pelnora.m2.social.AddressCache;
import no.pelnora.m2.social.AddressType;
import no.pelnora.m2.social.DirectoryBackend;
import no.pelnora.m2.social.DirectoryClient;
import no.pelnora.m2.social.DummyDirectory;
import no.pelnora.m2.social.Response;
import no.pelnora.m2.social.ResultCallback;
import no.pelnora.m2.social.TwitterConnector;
import no.pelnora.m2.social.WhydahConnector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DirectoryService implements DirectoryBackend {
	private static final Logger logger = LoggerFactory.getLogger(DirectoryService.class);
	private ServerContext app;
	private Object lock = new Object();
	/**
	 * Cache used by blank-term searches: its packed entries go with the request and the returned
	 * items are merged back into it.
	 */
	SearchCache memberCache = new SearchCache();

	public DirectoryService() {
	}

	public DirectoryService(ServerContext app) {
		this.app = app;
	}

	/**
	 * The registry provider selects the subclass: organization, twitter and whydah get their
	 * connectors, and any other value gets DummyDirectory; each one is named m2directory.
	 */
	public static DirectoryService create(NetspaceService app) {
		DirectoryService dirClient;
		if (app.getPeerRegistry().getProvider() == Provider.organization)
			dirClient = new DirectoryClient(app);
		else if (app.getPeerRegistry().getProvider() == Provider.twitter) {
			dirClient = new TwitterConnector(app);
		} else if (app.getPeerRegistry().getProvider() == Provider.whydah) {
			dirClient = new WhydahConnector(app);
		} else
			dirClient = new DummyDirectory(app);
		dirClient.setDirectoryName("m2directory");
		return dirClient;
	}

	/**
	 * Handles LOGIN; when offline or with disabled credentials it returns true without contacting
	 * the directory, and a null verify response returns false without calling the handler.
	 */
	private boolean loginAndVerify(ChatHandler handler) {
		boolean res = false;
		if (isOnline() && app.getPeerRegistry().getCredentials().isEnabled()) {
			app.setPeerId("login and verify " + getIdentity());
			Response response = verify(getIdentity(),
					getKeyBytes());
			if (response != null) {
				// Private info is given the local key bytes and saved to file before success is
				// checked, so it is stored even when verification fails.
				if (response.getPrivateInfo() != null) {
					response.getPrivateInfo().setPassword(getKeyBytes());
					app.getPeerRegistry().updateCredentials(
							response.getPrivateInfo());
					app.getPeerRegistry().getCredentials().saveToFile();
					app.setPeerId("update private key from directory");
				}
				// On success the service is enabled, and pending calls and the message log are
				// flushed before the handler is opened.
				if (response.isSuccess()) {
					enableService();
					app.setPeerId(app.getPeerRegistry().getPeerId()
							+ " identity " + getIdentity()
							+ " is ok, verified exists in directory");
					app.getCallService().commitAll();
					app.getMessageLog().flush();
					if (handler != null) {
						handler.onOpen();
					}
					res = true;
				} else {
					if (handler != null) {
						handler.onFail(response.getCode(),
								response.getMessage());
					}
				}
			}
		} else res = true;
		return res;
	}

	/**
	 * Shared outcome handling for registration and password reset, which expects a non-null
	 * response.
	 */
	private boolean handleVerifyResult(ChatHandler handler, Response response) {
		boolean res = false;
		if (response.isSuccess()) {
			enableService();
			app.setPeerId(app.getPeerRegistry().getPeerId() + " identity "
					+ getIdentity()
					+ " is ok, verified exists in directory");
			app.getCallService().commitAll();
			app.getMessageLog().flush();
			if (handler != null) {
				handler.onOpen();
			}
			res = true;
		} else {
			// Code 14 closes the handler instead of failing it; any other failure passes its code
			// and message to onFail.
			if (response.getCode() == 14) {
				if (handler != null) {
					handler.onClose();
				}
			} else if (handler != null) {
				handler.onFail(response.getCode(),
						response.getMessage());
			}
		}
		return res;
	}

	private  boolean accept(Credentials credentials) {
		return true;
	}

	/**
	 * With an empty username, the identity's cached address decides what is registered; a
	 * non-empty username is sent as a verification code with the action secret.
	 */
	private boolean registerIdentity(ChatHandler handler, ActionRequest action) {
		boolean res = false;

		if (isOnline() && app.getPeerRegistry().getCredentials().isEnabled()) {
			Response response = null;
			String code = action.username;
			Address address;
			if (code == null || code.equals("")) {
				address = AddressCache.load(getIdentity());
				if (address != null) {
					// An email address sends its label as both email fields, and a phone number
					// sends code and address joined by a comma, for example 47 and 12345678 give
					// "47,12345678".
					if (address.getType() == AddressType.EmailAddress) {
						response = register(getIdentity(),
								getKeyBytes(), "",
								address.getLabel(), "", address.getLabel());
					} else if (address.getType() == AddressType.PhoneNumber) {
						response = register(getIdentity(),
								getKeyBytes(), address.getCode() + ","
										+ address.getAddress(), "", "", action.secret);
					}
				} else {
					logger.warn(getIdentity()
							+ " fail, can't find identity in local storage");
					if (handler != null) {
						handler.onFail(99,
								getIdentity()
								+ " fail, can't find identity in local storage");
					}
					// With no cached address the method fails with code 99 before any directory
					// call.
					return false;

				}
			} else {
				logger.debug(getIdentity() + " send verification code");
				response = register(getIdentity(),
						getKeyBytes(), "", "", code, action.secret);
			}
			res = handleVerifyResult(handler, response);
		} else res = true;
		return res;
	}

	private boolean handleResetPassword(ChatHandler handler, ActionRequest action) {
		boolean res = false;
		if (isOnline() && app.getPeerRegistry().getCredentials().isEnabled()) {
			Response response;
			String code = action.username;
			// A non-empty username is sent as the reset code with the current key bytes; otherwise
			// an empty code and null key are sent.
			if (code != null && !code.equals("")) {

				response = resetPassword(getIdentity(), code,
						getKeyBytes());
			} else {
				response = resetPassword(getIdentity(), "",
						(byte[]) null);
			}
			res = handleVerifyResult(handler, response);
		} else res = true;
		return res;
	}

	/**
	 * Runs storePrivateKey on the peer server's executor instead of the caller's thread, and only
	 * when online with enabled credentials.
	 */
	private void scheduleDirectoryUpdate() {
		if (isOnline() && app.getPeerRegistry().getCredentials().isEnabled()) {
			app.getPeerServer().getExecutor().execute(new DirectoryUpdateTask(this));
		}
	}

	/**
	 * Entry built from the current credentials, used for profile updates on directories that are
	 * not public.
	 */
	private Certificate getDirectoryConfig() {
		Credentials c = app.getPeerRegistry().getCredentials();
		return c.toEntry();
	}

	/**
	 * Returns null after notifying the listener when the directory can't be opened or the search
	 * fails.
	 */
	public List search(String terms, long since, int limit, ChatListener listener) {
		List members = null;
		try {
			if (openDirectory()) {
				boolean cacheOnly = false;
				// Null or whitespace-only terms make this a cache-only search.
				if (terms == null || terms.trim().equals("")) {
					cacheOnly = true;
				}
				Response result = pagingSearch(terms, cacheOnly ? memberCache.packEntries(since):null, since, limit);
				if (result.isSuccess()) {
					if (listener != null)
						listener.onConnected();

					if (logger.isDebugEnabled())
						logger.debug("Searched directory for keywords "
								+ terms + ", members returned "
								+ String.valueOf(result.getItems().size()));
					app.setPeerId(app.getPeerRegistry().getPeerId()
							+ " search directory, "
							+ terms
							+ ", returned "
							+ String.valueOf(result.getItems().size()));
					// Cache-only results are merged into memberCache and returned from it; keyword
					// results are returned directly, unmerged.
					if (cacheOnly) {
						return memberCache.mergeAndStore(since, result.getItems());
					} else {
						return result.getItems();
					}
				} else {
					if (listener != null) {
						listener.onFailed(result.getCode(), result.getMessage());
					}
					app.setPeerId(app.getPeerRegistry().getPeerId()
							+ " directory search error: "
							+ result.getMessage());
				}
			} else {
				if (listener != null)

					listener.onFailed(
							99,
							"Our server is temporarily down for maintainance at this moment. Please try again later.");
			}
		} finally {
			init();
		}
		return members;
	}

	public ServerContext getContext() {
		return app;
	}

	/**
	 * Stops at the first address that throws, and success is reported only if every
	 * authenticate returned true.
	 */
	public void sendInvitations(String addresses, String message, ResultCallback callback) {
		// Splits on commas or semicolons with any surrounding whitespace, so "a , b;c" gives three
		// addresses.
		String[] aList = addresses.split("\\s*[;,]\\s*");
		boolean ok = true;
		for (String a : aList) {
			try {
				// authenticate is evaluated before the &&, so every address is still tried after
				// one returns false.
				ok = authenticate(a, message) && ok;
			} catch (Exception e) {
				e.printStackTrace();
				callback.onFailure("Can not send invitation to user " + a
						+ ", error:" + e.getMessage());
				ok = false;
				return;
			}
		}
		if (ok)
			callback.onSuccess("invitation was being sent successfully");
		else
			callback.onFailure("Can not send invitation to some users");
	}

	/**
	 * Logs on to the directory according to the requested action (login,
	 * register or password reset).
	 * 
	 * @param listener
	 * @param action
	 */
	public boolean logon(ChatHandler listener, ActionRequest action) {
		boolean res = false;
		// When isConnectable is false, the else branch enables the service locally, calls onOpen
		// and returns true.
		if (isConnectable()) {
			// A null action defaults to LOGIN with no username or secret.
			if (action == null)
				action = new ActionRequest(ActionType.LOGIN, null, null);
			if (!app.getPeerRegistry().getCredentials().isEnabled()) {
				if (accept(app.getPeerRegistry().getCredentials())) {
					res = true;
				} else {
					if (listener !=null)
						listener.onFail(10,
							"User id exists in public directory");
				}
			} else {
				// An already enabled service opens at once and refreshes its directory copy in the
				// background.
				if (isEnabled()) {
					if (listener != null)
						listener.onOpen();

					scheduleDirectoryUpdate();
					res = true;
				} else {
					try {
						if (openDirectory()) {
							// A remote directory dispatches on the action; a directory that is
							// neither remote nor local opens directly, and a local one fails.
							if (isRemote()) {
								logger.info(getIdentity()
										+ " verify to directory");
								app.setPeerId(app.getPeerRegistry()
										.getPeerId()
										+ " verify my identity "
										+ getIdentity()
										+ " in directory");
								if (action.action == ActionType.LOGIN) {
									res = loginAndVerify(listener);
								} else if (action.action == ActionType.REGISTER) {
									res = registerIdentity(listener, action);
								} else if (action.action == ActionType.RESETPASSWORD) {
									res = handleResetPassword(listener, action);
								} else {
									if (listener != null)
										listener.onFail(
											99,
											"Logon failed: wrong command");
								}
							} else if (!isLocal()) {
								if (listener != null)
									listener.onOpen();
								// The finally block still runs init and queues the directory
								// update before this return takes effect.
								return true;
							} else {
								if (listener != null)
									listener.onFail(
											99,
											"Logon failed");
								res = false;
							}
						} else {
							if (action.action == ActionType.LOGIN) {
							// Only a listener-less LOGIN enables the service while the directory
							// is closed; other logons get code 99.
							if (app.getPeerRegistry().getCredentials() != null && listener == null) { // starting peer fails, but allow it
								enableService();
								res = true;
							} else {
								app.setPeerId(app.getPeerRegistry().getPeerId()
										+ " directory is not running");
								if (listener != null)

									listener.onFail(
											99,
										"Our server is temporarily down for maintainance at this moment. Please try again later.");
							}} else if (listener != null) {
								listener.onFail(
										99,
										"Our server is temporarily down for maintainance at this moment. Please try again later.");
							}

						}
					} catch (Exception e) {
						// Any exception becomes onFail code 99 with the exception message, and res
						// stays false.
						e.printStackTrace();
						if (listener != null)
							listener.onFail(99,
									"Fatal error occurred. Please restart the application and try again. Error :" + e.getMessage());
					} finally {
						// Runs on every path of this branch, including the early return and
						// exceptions, so the directory is released and a key upload is queued each
						// time.
						init();
						scheduleDirectoryUpdate();
					}
				}
			}
		} else {
			if (listener != null)
				listener.onOpen();
			enableService();
			res = true;
		}
		return res;
	}

	/**
	 * Local files are saved on every path, but only a successful upload followed by a successful
	 * save returns true; offline or disabled credentials save locally and report connected.
	 */
	public boolean storePrivateKey(ChatListener listener) {
		boolean res = false;
		if (isOnline() && app.getPeerRegistry().getCredentials().isEnabled()) {
			// Serializes concurrent uploads, including those queued by scheduleDirectoryUpdate.
			synchronized (lock) {
				try {
					if (openDirectory()) {
						app.getPeerRegistry().getCredentials()
								.setLastUpdate(System.currentTimeMillis());
						// Public directories get a token-only copy with an empty password plus the
						// key bytes; others get the certificate entry.
						Credentials copy = new Credentials(app.getPeerRegistry().getCredentials().getToken());
						copy.setPassword(new byte[0]);
						Response response;
						if (isPublicDirectory()) {
							response = updatePrivateInfo(copy,
									getKeyBytes());
						} else {
							response = updateProfile(
									getDirectoryConfig(),
									getKeyBytes());
						}
						if (response.isSuccess()) {
							if (listener != null) {
								listener.onConnected();
							}
							app.setPeerId(app.getPeerRegistry().getPeerId()
									+ " private key for identity "
									+ getIdentity() + " stored to directory");									
							res = persistIdentity();
						} else {
							if (listener != null) {
								listener.onFailed(
										response.getCode(),
										response.getMessage());
							}
							logger.debug(getIdentity()
									+ " error member update to directory "
									+ response.getMessage());
							app.setPeerId(app.getPeerRegistry().getPeerId()
									+ " can not update private key for "
									+ getIdentity() + " to directory "
									+ response.getMessage());
							persistIdentity();
						}
					} else {
						if (listener != null) {
							listener.onFailed(
									99,
									"Our server is temporarily down for maintainance at this moment. Please try again later.");
						}
						app.setPeerId(app.getPeerRegistry().getPeerId()
								+ " identity " + getIdentity()
								+ " can not be stored to directory");
						persistIdentity();
					}
				} finally {
					init();
				}
			}
		} else {
			if (listener != null)
				listener.onConnected();
			res = persistIdentity();
		}
		return res;
	}

	/**
	 * Returns true without calling the listener when offline or with disabled credentials;
	 * otherwise it returns true only after the backend deletes the entry with the old password.
	 */
	public boolean deleteFromDirectory(byte[] oldPassword,
			ChatListener listener) {
		boolean res = true;
		if (isOnline() && app.getPeerRegistry().getCredentials().isEnabled()) {
		try {
			if (openDirectory()) {
				Response result = deleteEntry(getIdentity(),
						oldPassword);
				if (result.isSuccess()) {
					if (listener != null) {
						listener.onConnected();
					}
				} else {
					if (listener != null) {
						listener.onFailed(result.getCode(), result.getMessage());
					}
					if (logger.isDebugEnabled())
						logger.debug(getIdentity()
								+ " delete directory error"
								+ result.getMessage());
					app.setPeerId(app.getPeerRegistry().getPeerId()
							+ " delete in directory error "
							+ result.getMessage());
					return false;
				}
			} else {
				if (listener != null) {
					listener.onFailed(99,
							"Our server is temporarily down for maintainance at this moment. Please try again later.");					
				}
				return false;
			}
		} finally {
			init();
		}
		}
		return res;
	}

	/**
	 * Offline or with disabled credentials, it reports connected and returns true without changing
	 * anything remotely.
	 */
	public boolean changePassword(byte[] oldPassword, byte[] newPassword,
			ChatListener listener) {
		boolean res = true;
		if (isOnline() && app.getPeerRegistry().getCredentials().isEnabled()) {
		try {
			if (openDirectory()) {
				Response result = changePassword(getIdentity(),
						oldPassword, newPassword);
				if (result.isSuccess()) {
					if (listener != null)

						listener.onConnected();

					app.setPeerId(app.getPeerRegistry().getPeerId()
							+ " change directory password");
				} else {
					if (listener != null) {
						listener.onFailed(result.getCode(), result.getMessage());
					}
					logger.debug(app.getPeerId()
							+ " change password in directory "
							+ result.getMessage());
					app.setPeerId(app.getPeerRegistry().getPeerId()
							+ " change password in directory "
							+ result.getMessage());
					return false;
				}
			} else {
				if (listener != null) {
					listener.onFailed(99,
							"Our server is temporarily down for maintainance at this moment. Please try again later.");
				}
				return false;
			}
		} finally {
			init();
		}
		} else {
			if (listener != null)
				listener.onConnected();
		}
		return res;
	}

	/**
	 * Online status is the backend's isRemote flag.
	 */
	public boolean isOnline() {
		return isRemote();
	}

	public boolean isPublicDirectory() {
		return app.getPeerRegistry().getCredentials().isPublic();
	}

	/**
	 * An empty principal falls back to the credentials' jid.
	 */
	public String getIdentity() {
		String principal = app.getPeerRegistry().getCredentials().getPrincipal();
		return principal.length() > 0 ? principal : app.getPeerRegistry().getCredentials().getJid();
	}

	/**
	 * The stored credential password, sent as the key with verify, register and update calls.
	 */
	public byte[] getKeyBytes() {
		return app.getPeerRegistry().getCredentials().getPassword();
	}

	/**
	 * Commits calls and flushes the message log when they are present, then saves the credentials;
	 * it returns true only if there were credentials to save, and exceptions reach the caller.
	 */
	public boolean persistIdentity() {
		try {
			boolean res = false;
			if (app.getCallService() != null) {
				app.getCallService().commitAll();
			}
			if (app.getMessageLog() != null) {
				app.getMessageLog().flush();
			}
			if (app.getPeerRegistry().getCredentials() != null) {
				app.getPeerRegistry().getCredentials().saveToFile();
				res = true;
			}
			return res;
		} catch (Exception e) {
			throw e;
		}
	}

}
