/*
 * Runs one client's peer-to-peer node: license checks, start and stop of the UDP channel, message
 * listener and task store, and the maps of peers, channels and sessions. Starting goes
 * startPeerService, then checkLicense, then startService, then startPeer. stopPeer tears the same
 * parts down, and reconnect either starts afresh or asks the ConnectionService to reconnect.
 * startPeer and stopPeer run under one ReentrantLock, and the running flag decides whether they
 * act, so repeated calls do nothing. Several fields are package-visible so LicenseListener can
 * read and change the namespace, the license count and the restart parameters.
 */
package no.pelnora.peer;

import java.io.FileNotFoundException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import no.pelnora.stream.address.HashKey;
import no.pelnora.stream.address.HostEndpoint;
import no.pelnora.stream.address.PeerIndex;
import no.pelnora.p2p.peer.callback.CallbackInit;
import no.pelnora.p2p.peer.callback.PeerCallback;
import no.pelnora.net.peer.status.SendStatus;
import no.pelnora.channel.ConnectionService;
import no.pelnora.channel.PeerConnection;
import no.pelnora.channel.UdpChannel;
import no.pelnora.net.peer.ChatService;
import no.pelnora.net.peer.Dispatcher;
import no.pelnora.p2p.peer.channel.handler.MessageHandler;
import no.pelnora.p2p.peer.channel.messaging.MessageListener;
import no.pelnora.scheduler.TaskContext;
import no.pelnora.socket.buffer.TransferStats;
import no.pelnora.p2p.peer.crypto.Cipher;
import no.pelnora.p2p.peer.license.LicenseClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Peer-to-peer service for one client: holds the connection, the known peers,
 * channels and sessions, and checks the license unless license checks are disabled.
 */
public class PeerService {
  final static Logger LOG = LoggerFactory.getLogger(PeerService.class);
  private static Random random = new Random();
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH.mm.ss.SSS");

  private  String version = "2.7.0";
  /**
   * Random id from 0 to Integer.MAX_VALUE-1, drawn once per instance.
   */
  private  int instanceId = random.nextInt(Integer.MAX_VALUE);
  /**
   * Transfer stats keyed by the host string alone, filled by getOrCreateLink.
   */
  private  Map<String,TransferStats> connectionsByKey = new ConcurrentHashMap<String,TransferStats>();
  private  ConnectionService stateMachine = new ConnectionService(this);
  private  ChatService dispatcher = new Dispatcher(this);
  private  ExecutorService executor = Executors.newCachedThreadPool();
  private  PeerIndex addressBook = new PeerIndex();
  /**
   * Last key received in license parameters, set through LicenseListener.onLicenseParams.
   */
  private  String pendingKey = "";
  /**
   * isMiddlemanUsed is true when either this constructor flag or middlemanForced is set.
   */
  private  boolean useMiddleman  = false;
  private  boolean middlemanForced  = false;
  private  Cipher cipher = new Cipher();
  private  MessageListener messageListener = null;
  private  Map<String,PeerConnection> peers = new ConcurrentHashMap<String,PeerConnection>();
  private  Map<String,PeerConnection> serverPeers = new ConcurrentHashMap<String,PeerConnection>();
  /**
   * Channels by id; ids 50001 to 64000 are handed out by getOrCreateChannel when it is asked for
   * id 0.
   */
  private  Map<Integer,Client> channels = new ConcurrentHashMap<Integer,Client>();
  /**
   * Sessions by socket id; createSession closes the previous holder of an id before storing the
   * new one.
   */
  Map<Integer,SocketStream> sessions = new ConcurrentHashMap<Integer,SocketStream>();

  /**
   * Set to true only inside startPeer, reset if that start throws, and cleared at the very end of
   * stopPeer.
   */
  private  AtomicBoolean running  = new AtomicBoolean();
  
  String clientId;
  String address = "";
  int port = 0;
  /**
   * Held by startPeer and stopPeer; reconnect reads a held lock as a start or stop in progress.
   */
  private  ReentrantLock lock    = new ReentrantLock();
  private  TaskContext localStore;
  private  UdpChannel connection;
  private  String statusMessage = "";
  int licenseCount       = 0;
  /**
   * Time of the last successful verify, 0 until then, so the first checkLicense call always calls
   * verify.
   */
  private  long lastLicenseCheck = 0;
  private  boolean encrypted        = BufferSizes.LICENSE_DISABLED_DEFAULT;
  private  boolean reconnecting = false;
  private  String  licenseKey;
  private  String  secret;
  String  namespace; 
  private  String  application;
  private  String  deviceId;
  PeerCallback callback;
  LicenseClient licenseClient;
  TaskContext externalStore;
  private MessageHandler messageHandler;
  
  /**
   * Stores the settings, derives deviceId and starts a LicenseClient unless checks are disabled;
   * clientId, address and port stay unset until startService accepts a start.
   */
  public PeerService( String namespace, 
                      String application, 
                      String id, 
                      String licenseKey, 
                      String secret,         
                      PeerCallback callback ) {   
    this.port    = 0;
    this.secret  = secret;
    this.licenseKey = licenseKey;
    this.namespace = namespace;
    this.application = application; 
    // deviceId is the hex of a digest of the hex of a digest of id, so it depends only on id.
    this.deviceId = PeerIndex.toHex(PeerIndex.digestOf(PeerIndex.toHex(PeerIndex.digestOf(id))));
    this.callback = callback;
    CallbackInit.init();
    running.set(false);
    // With checks disabled licenseClient stays null; checkLicense, notifyLicense, setStatusMessage
    // and stopPeer all test for that before using it.
    if ( !BufferSizes.LICENSE_DISABLED ) {
      this.licenseClient = new LicenseClient( application, 
                                              namespace, 
                                              BufferSizes.LICENSE_HOST, 
                                              BufferSizes.LICENSE_PORT, 
                                              licenseKey, null );
      this.licenseClient.licenseName = BufferSizes.LICENSE_NAME;
      this.licenseClient.disabled = BufferSizes.LICENSE_DISABLED;
      this.licenseClient.start();      
    } else {
      LOG.info("running with no license check");
    }
    this.messageHandler = new MessageHandler(this);     
  }
    
  /**
   * Same as above, also setting whether a middleman is used
   */
  public PeerService( String namespace, 
                      String application,
                      String id, 
                      String licenseKey, 
                      String secret, 
                      boolean useMiddleman,
                      PeerCallback callback ) {
    this(namespace, application, id, licenseKey, secret, callback );
    // Assigned after the main constructor has finished, so useMiddleman is still false while that
    // constructor builds the MessageHandler.
    this.useMiddleman = useMiddleman;
  }
  
  /**
   * Last gate before startPeer: an empty namespace is refused, then the address book init decides
   * whether this namespace, application, client id and keys may run. Only then are client id,
   * address and port stored, and LicenseListener reuses them for a restart.
   */
  final void startService( String address, int port, String clientId ) throws FileNotFoundException {
    if ( namespace.length() == 0 ) {
      callback.error(clientId+" Not permitted to start service with blank namespace, add -namespace <namespace> to command line");
      LOG.error(clientId+" Not permitted to start service with blank namespace, add -namespace <namespace> to command line");      
    } else if ( getAddressBook().init(namespace, application, clientId, licenseKey, secret) ) {
      this.clientId      = clientId;
      this.address       = address;
      this.port          = port;
      startPeer();
    } else {
      callback.error(clientId+" Not permitted to start service with this application "+application+ " or namespace "+namespace);
      LOG.error(clientId+" Not permitted to start service with this application "+application+ " or namespace "+namespace);
    }
  }
  
  /**
   * Matching sessions are collected first and closed afterwards, and the put comes after the
   * closes, so the map ends up holding the new session under that socket id.
   */
  private void replaceSession(SocketStream session) {
    List<SocketStream> removed = new ArrayList<SocketStream>();
    for ( SocketStream existing : getSessions().values() ) {
      if ( existing.getSocketId() == session.getSocketId() ) {
        removed.add(existing);
      }
    }
    for ( SocketStream existing : removed ) existing.close();
    getSessions().put(session.getSocketId(), session);
  }

  public Map<String, PeerConnection> getPeers() {
    return peers;
  }

  /**
   *  returns user status reply to user 
   */
  public String getStatusMessage() {
    return this.statusMessage;
  }
  
  /**
   *  check if the license is still valid, return false if not
   */
  public boolean checkLicense() {
    boolean modStatus  = true;
    // Verifies at most once an hour (60*60*1000 = 3,600,000 ms): if the last success was 30
    // minutes ago, true is returned without calling verify. A failed verify leaves
    // lastLicenseCheck unchanged, so the next call tries again; disabled checks or a missing
    // client always give true.
    if ( !BufferSizes.LICENSE_DISABLED && licenseClient != null) {
      if ( System.currentTimeMillis() - lastLicenseCheck > 60*60*1000 ) {          
        modStatus = licenseClient.verify( namespace, application, new LicenseListener(this));
        if ( modStatus ) { 
          lastLicenseCheck = System.currentTimeMillis();
        }
      } else modStatus = true;
    } else modStatus = true;
    return modStatus;
  }
  
  public HashKey getLocalPeer() {
    return getAddressBook().hashFor(getClientId());
  }
  
  public boolean isEncrypted() {
    return this.encrypted;
  }
  
  public boolean  isReconnecting() {
    return reconnecting; 
  }
    
  public int getInstanceId() {
    return instanceId;
  }
  
  /**
   * Returns the one shared pool whatever name is passed, creating a new one when stopPeer has set
   * it to null.
   */
  public ExecutorService getExecutorFor(String instanceId) {
    if ( executor == null ) executor = Executors.newCachedThreadPool();    
    return executor;
  }

  public Client applyToChannel(int partyId, SocketListener callback) {
    Client contact = getOrCreateChannel(partyId);
    return callback.start(contact);
  }
  
  /**
   * Keyed by host only, so endpoints on the same host with different ports share the stats object
   * built for the first endpoint seen.
   */
  public TransferStats getOrCreateLink(HostEndpoint endPoint) {
    if ( !connectionsByKey.containsKey(endPoint.getHost())){
      connectionsByKey.put(endPoint.getHost(), new TransferStats(endPoint));
    } 
    return connectionsByKey.get(endPoint.getHost());
    
  }

  public SendResult connectToPeer(String peerClientId, boolean isAfterInit) {
    return connectToPeer( new SendResult(), peerClientId, isAfterInit );
  }

  /**
   * Refuses a connection to itself by comparing the hashes of both client ids, and drops any peer
   * entry stored under that hash; any other id goes to openPeer, whose result is returned.
   */
  public SendResult connectToPeer(SendResult result, String peerClientId, boolean isAfterInit) {
    HashKey newPeerId = this.getAddressBook().hashFor(peerClientId);
    if ( !newPeerId.sameAs( this.getAddressBook().hashFor(this.getClientId()) ) ) {
      result = openPeer(result, newPeerId, peerClientId, isAfterInit);
    } else {
      result.setStatus(SendStatus.peer_is_me);
      result.setErrorMessage("can't connect to self "+peerClientId);
      this.getPeers().remove(newPeerId.hex);
      if ( LOG.isDebugEnabled() ) LOG.warn(result.getErrorMessage());
    }
    return result;
  }
  
  /**
   * Checks run in order: an empty hash gives no_peerid, a stopped service gives
   * peer_service_stopped, and otherwise a live PeerConnection is found or made for the hash.
   */
  public SendResult openPeer(SendResult result, HashKey peerId, String clientId, boolean isAfterInit) {
    if ( peerId.hex.length() == 0 ) {
      result.setStatus(SendStatus.no_peerid);
      result.setErrorMessage("no peerClientId provided");
      LOG.warn(getClientId()+" open peer: "+result.getErrorMessage());      
    } else if ( !isRunning() ) {
      result.setStatus(SendStatus.peer_service_stopped);
      result.setErrorMessage("server is stopped");
      LOG.warn(getClientId()+" open peer: "+result.getErrorMessage());   
    } else {
      // Each pass creates a connection when the hash has none and returns it bound to clientId
      // when alive; a dead one is killed and dropped, so the next pass builds a fresh one. The
      // loop only falls through when the hash equals this node's own.
      while ( !peerId.sameAs( this.getAddressBook().hashFor(this.getClientId())) ) {
        if ( !this.getPeers().containsKey(peerId.hex) ) {
          if ( LOG.isDebugEnabled() ) LOG.debug(getClientId()+" open new peer "+clientId+" peerid "+peerId.hex+" "+this.getPeers().size());
          this.getPeers().put(peerId.hex, new PeerConnection( this, peerId, clientId ) );
        }
        PeerConnection conn = this.getPeers().get(peerId.hex);
        if ( conn.isAlive() ) {
          conn.bind(clientId);
          result.setPeer(conn);
          result.reset();
          return result;
        } else {
          conn.kill("kill on openpeer because not running");
          this.getPeers().remove(peerId.hex);
        }
      }
      // Reached only when peerId is this node's own hash.
      result.setStatus(  SendStatus.peer_is_me );
      result.setErrorMessage( "can't connect to self "+clientId );
      this.getPeers().remove(peerId.hex);
      if ( LOG.isDebugEnabled() ) LOG.warn(result.getErrorMessage());
    } 
    return result;
  }

  public SocketStream createSession(String clientId, int partyId, int messageId) {
    SocketStream newSession = new SocketStream(this, clientId, partyId, messageId);
    replaceSession(newSession);
    return newSession;
  }

  /**
   * Public start entry. When already running it only reports this; otherwise it needs non-empty
   * client and device ids, then a passed license check, before startService runs. Failures go to
   * both the log and the callback instead of being thrown.
   */
  public void startPeerService( String address, int port, String clientId ) {
    
    if ( !running.get() ) {
      LOG.info("Peer server start ---------------------------------------------------------------- ");
      // The settings dump is written at info level but only when debug logging is enabled.
      if ( LOG.isDebugEnabled() ) {
        LOG.info("Version     : "+version);
        LOG.info("namespace   : "+namespace);
        LOG.info("application : "+application);
        LOG.info("Client id   : "+clientId);
        LOG.info("Deviceid    : "+deviceId);
        LOG.info("Address     : "+address);
        LOG.info("Port        : "+String.valueOf(port));
        LOG.info("Encryption  : "+String.valueOf(cipher.isEnabled()));
        LOG.info("UseMiddleman: "+String.valueOf(useMiddleman));        
      }
  
      if ( !clientId.equals("") && !deviceId.equals("") ) {
        callback.info( clientId+" start service" );
        try {
          // lets the UnknownHostException handler below compile
          if ( false ) throw (UnknownHostException) null;
          // With license checks disabled this passes without any contact to the license server.
          if ( this.checkLicense() ) { 
            if ( !BufferSizes.LICENSE_DISABLED ) LOG.info("License     : "+licenseCount);
            startService(address, port, clientId);       
          } else {
            callback.info( clientId+" service not started, no license availiable" );
            callback.warn( clientId+" service not started, no license availiable" );
          }
        } catch ( UnknownHostException exp ) {
          LOG.error(clientId+" Error start service, address resolve "+address+" "+exp.getMessage());
          callback.error( clientId+" Error start service, address resolve "+address+" "+exp.getMessage() );
        } catch ( Exception exp ) {
          LOG.error(clientId+" Error start peer service "+exp.getMessage());
          callback.error( clientId+" Error start peer service "+exp.getMessage() );
          exp.printStackTrace();
        }
      } else {
        LOG.error(clientId+" can't start service, clientid or deviceid is empty");
        callback.error( clientId+" can't start service, clientid or deviceid is empty" );        
      }
    } else {
      LOG.info(clientId+" no startup, service is running");
      callback.info(clientId+" no startup, service is running");
    }
  }
  
  public void notifyLicense( String id, String status ) {
    if ( licenseClient != null ) {
      licenseClient.send(id, status);
    }
  }
  
  public void removeChannel(Client channel){
    channels.remove(channel.getId());
  }
  
  public void setExternalStore(TaskContext store) {
    this.externalStore =store;
  }
  
  public void removeSession(SocketStream session) {
    sessions.remove(session.getSocketId());
  }
  
  public void setMiddlemanForced(boolean middlemanForced) {
    this.middlemanForced = middlemanForced;
  }

  /**
   * An id that was never created counts as inactive.
   */
  public boolean isChannelActive(int id) {
    return channels.containsKey(id) ? !channels.get(id).isClosed() : false;
  }
  
  public Client getChannel(int id) {
    return channels.get(id);
  }

  public ConnectionService getStateMachine() {
    return stateMachine;
  }

  public void setPendingKey(String pendingKey) {
    this.pendingKey = pendingKey;
  }

  /**
   * Sends only when a peer entry already exists for the id's hash and a UDP channel exists;
   * otherwise nothing is sent and nothing is reported.
   */
  public void sendToPeer( String message, String clientId ) {
    HashKey peerId = getAddressBook().hashFor(clientId);
    PeerConnection peer = this.getPeers().get(peerId.hex);
    if ( peer != null && this.connection != null ) {
      peer.send(message);
      if ( LOG.isDebugEnabled() ) LOG.debug(message+" "+clientId);    
    } 
  }
  
  /**
   * Id 0 asks for a free id: the scan goes from 64000 down to 50001 and takes the first unused
   * one, so with 64000 and 63999 taken it picks 63998. If all 14,000 ids are taken, id stays 0 and
   * channel 0 is created or returned.
   */
  public Client getOrCreateChannel(int id) {
    if ( id == 0 ) {
      int start = 64000;
      while (  start > 50000  ) {
        if ( !channels.containsKey(start) ) {
          id = start;
          break;
        }
        start--;
      }
    }
    if ( !channels.containsKey(id) ) {
      channels.put(id, new Client( id, this, 2 ) );
    } 
    return channels.get(id);
  }

  public ChatService getDispatcher() {
    return dispatcher;
  }

  /**
   * An ok result whose peer is not connected becomes peer_not_found and that peer is killed;
   * results that are not ok pass through unchanged.
   */
  public SendResult findPeer(String clientId) {
  SendResult status = connectToPeer(clientId,false);
    if ( status.getStatus() == SendStatus.ok ) {
      if ( status.getPeer().isConnected() ) {
        status.setStatus(SendStatus.ok);
      } else {
        status.setStatus(SendStatus.peer_not_found);
        if ( status.getPeer() != null ) status.getPeer().kill( "not found in find user" ); 
      }
    }
    return status;
  }


  public ExecutorService getExecutor(){
    if ( this.executor == null ) executor = Executors.newCachedThreadPool();
    return this.executor;
  }

  /**
   * The message is stored, sent as the license client's key and refreshed only when a license
   * client exists; with checks disabled getStatusMessage keeps returning an empty string.
   */
  public void setStatusMessage(String msg) {
    if ( this.licenseClient != null ) {
      this.statusMessage = msg;
      this.licenseClient.setKey(msg);
      this.licenseClient.refresh();
    }
  }


  public TaskContext getLocalStore() {
    return localStore;
  }

  public PeerIndex getAddressBook() {
    return addressBook;
  }

  public String getNamespace() {
    return namespace;
  } 

  public HostEndpoint getConnectionInfo() {
    // Before startPeer has created the channel, a new empty HostEndpoint is returned.
    return this.connection != null ? this.connection.getLocalAddress() : new HostEndpoint();
  }

  public boolean isMiddlemanUsed(){
    return this.useMiddleman || this.middlemanForced;
  }

  public UdpChannel getConnection() {
    return connection;
  }

  public MessageHandler getMessageHandler() {
    return this.messageHandler;
  }

  public String getDeviceId() {
    return deviceId;
  }


  public PeerCallback getCallback() {
    return this.callback;
  }

  public String getClientId() {
    return clientId;
  }


  public Cipher getCipher() {
    return cipher;
  }


  public MessageListener getMessageListener() {
    return messageListener;
  } 

  public Map<String, PeerConnection> getServerPeers() {
    return serverPeers;
  }
  
  public Map<Integer,Client> getChannels() {
     return  this.channels;
  }
  
  public Map<Integer,SocketStream> getSessions() {
    return sessions;
  }


  public void onConnected() {
    this.callback.warn( "Peer service connected with address: "+getConnectionInfo().getEndpoint()+" for " + this.getClientId());
  }


  public boolean isRunning() {
    return this.running.get();
  }

  public boolean isReady() {
    // Ready needs the running flag, a healthy UDP channel and an active dispatcher; reconnect uses
    // this to decide whether to reconnect.
    return this.running.get() 
           && this.getDispatcher() != null 
           && this.getConnection().isHealthy() 
           && this.getDispatcher().isActive();
  }

  public void flushDispatcher() {
    this.getDispatcher().flush();    
  }

  /**
   *  start the peer-to-peerm server using this address:port and client id
   */
  public void startPeer() {
    // Under the lock, getAndSet(true) lets only the first caller build the store, channel and
    // listener; a RuntimeException resets running so a later call can retry, and is then rethrown.
    lock.lock();
    try {
      if ( !running.getAndSet(true) ) {
        try {
        // An external store, as set by PeerServiceRegistry, is reused; otherwise a private one is
        // named after the current local endpoint, which on a first start comes from an empty
        // HostEndpoint because no channel exists yet.
        if ( this.externalStore != null ) {
          this.localStore = this.externalStore;
        } else {
          this.localStore = new TaskContext(this.getConnectionInfo().getEndpoint());
        }
        this.localStore.start();
        this.connection = new UdpChannel( 
          this,  
          this.address, 
          this.port, 
          200,
          50,
          BufferSizes.WINDOW_SIZE
        );
  
        // The listener runs on the shared pool; a failed connect is only reported, and the service
        // stays marked as running.
        this.messageListener = new MessageListener(this);
        getExecutorFor("messagelistner").execute(this.messageListener);
        if ( !this.getStateMachine().connect() ) {
          this.callback.warn(this.getClientId()+" peer service not connected");
        } else {
          this.callback.debug(this.getClientId()+" peerservice connected");
        }
        } catch ( RuntimeException exp ) {
          running.set(false);
          throw exp;
        }
      }
    } finally {
      lock.unlock();
    }
  }
  
  public void stopPeer() {
    // Tears down under the same lock: license client, state machine, server peers, UDP channel and
    // listener, then channels and sessions. Channels and sessions are closed from copies of the
    // map values so that closing can change the maps without affecting the loop, and the maps are
    // cleared afterwards.
    lock.lock();
    try {
      if ( running.get() ) {
        LOG.debug("Stopping peerservice "+getConnectionInfo().getEndpoint());
        if ( LOG.isDebugEnabled() ) LOG.debug("Stopping PeerService "+getConnectionInfo().getEndpoint());
        if ( licenseClient != null ) licenseClient.stop();
        
        stateMachine.disconnect();
        
        this.getServerPeers().clear();
        this.getConnection().closeChannel();
        this.getMessageListener().stop();
        for ( Client lnk : new ArrayList<Client>(getChannels().values()) ) lnk.close();
        getChannels().clear();
        
        for ( SocketStream s : new ArrayList<SocketStream>(getSessions().values())) s.close();
        this.getSessions().clear();
        
        // Only a store this service created is stopped; an external store is left running for its
        // owner.
        if ( this.externalStore == null && this.localStore != null ) {
          this.localStore.stop();
          this.localStore = null;
        }
        // The executor is nulled after shutdown, so getExecutor and getExecutorFor build a new
        // pool on the next start.
        this.executor.shutdown();
        this.executor = null;
        LOG.info(this.getClientId()+" stopped peerservice "+getConnectionInfo().getEndpoint());
        callback.info(clientId+" stopped service");
        // running is cleared last, so isRunning stays true until the whole teardown is done.
        running.set(false);
      }
    } finally {
      lock.unlock();
    }
  }

  /**
   * When stopped it starts afresh; when running but not ready it asks the state machine to
   * reconnect, unless the lock is held by any thread, which means a start or stop is under way.
   */
  public void reconnect() { 
    if ( isRunning() ) {
      if (!isReady() && !lock.isLocked()) {
        callback.debug(this.getClientId()+" run reconnect" );
        this.getStateMachine().reconnect();
      } else callback.debug("reConnect: service locked for ordinary startup");
    } else startPeer();
  }
}
