/*
 * Accessors that a component needs from the running service: its peer id, configuration, registry
 * profile, call service, message log and peer server.
 */
package no.pelnora.m2.core;

import no.pelnora.keystore.Profile2;
import no.pelnora.m2.core.call2.CallService;
import no.pelnora.m2.netspace.NetspaceManager;
import no.pelnora.m2.persist.PersistStore;
import no.pelnora.peer.PeerService;

public interface ServerContext {
  public String getPeerId();
  void setPeerId(String id);
  public NetspaceManager getConfig();
  public Profile2 getPeerRegistry();
  public CallService getCallService();
  public PersistStore getMessageLog();
  PeerService getPeerServer();

}
