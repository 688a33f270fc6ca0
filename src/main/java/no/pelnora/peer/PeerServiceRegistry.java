/*
 * Keeps one PeerService per uid for a subclass that supplies the application name and id prefix.
 * Every service shares one global TaskContext, and reconnect, disconnect, flush and stop are
 * applied to each registered service.
 */
package no.pelnora.peer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import no.pelnora.p2p.peer.callback.PeerCallback;
import no.pelnora.scheduler.TaskContext;

public abstract class PeerServiceRegistry {
  private Map<String,PeerService> services = new ConcurrentHashMap<String,PeerService>();
  private TaskContext globalStore = new TaskContext("global");
  public abstract String getPrefix();
  public abstract String getApplication();
  
  public PeerService getOrCreatePeerService(String uid, String secret, boolean useServer, PeerCallback callback) {
    if ( !getServices().containsKey(uid) ) {
      // Arguments map uid to namespace, prefix plus uid to id, secret to licenseKey, an empty
      // string to secret and useServer to useMiddleman. A later call with the same uid returns the
      // first service and does not use the new secret or callback.
      PeerService service = new PeerService(uid, getApplication(), getPrefix()+uid, secret, "", useServer, callback);
      service.setExternalStore(globalStore);
      getServices().put(uid, service);
    }
    return getServices().get(uid);
  }
  
  public TaskContext getGlobalStore(){
    return globalStore;
  }
  
  public void stopAll() {
    // Each service is stopped first, which leaves the shared store running because it is external
    // to them; the store itself is stopped last.
    for ( PeerService service : getServices().values() ) {
      service.getCallback().debug("stop peerserver "+service.getNamespace()+":"+service.getClientId());
      service.stopPeer();
    }
    getServices().clear();
    globalStore.stop();
  }

  public Map<String,PeerService> getServices(){
    return this.services;
  }

  
  public void reconnectAll() {
    for ( PeerService ec : getServices().values() ) {
      ec.getStateMachine().reconnect();
    }
  }
  
  public void disconnectAll() {
    for ( PeerService ec : getServices().values() ) {
      ec.getStateMachine().disconnect();
    }
  }
  
  public void flushAll() {
    for ( PeerService ec : getServices().values() ) {
      ec.flushDispatcher();
    }
  }
}
