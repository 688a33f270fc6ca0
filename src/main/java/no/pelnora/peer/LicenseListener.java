/*
 * Receives license-client callbacks for one PeerService and turns them into actions on that
 * service. Progress notices only go to the debug log, and errors are forwarded to the service's
 * PeerCallback as LicenseEvent values with the current license. New license parameters set the
 * service's pending key, and license info can set the namespace and restart the peer.
 * PeerService.checkLicense passes one of these to verify only when licenseClient is set, so the
 * handlers can use it directly.
 */
package no.pelnora.peer;

import java.io.IOException;

import no.pelnora.p2p.peer.callback.LicenseEvent;
import no.pelnora.p2p.peer.license.LicenseCodes;
import no.pelnora.p2p.peer.license.LicenseInfo;
import no.pelnora.p2p.peer.license.LicenseObserver;
import no.pelnora.p2p.peer.license.LicenseParams;

class LicenseListener implements LicenseObserver {
  final PeerService service;
  
  LicenseListener( PeerService service  ) {
    this.service = service;
  }
  @Override
  public void onWaitingForKey() {
    if ( PeerService.LOG.isDebugEnabled() ) PeerService.LOG.debug("Wait for new key from server ...");
  }
  @Override
  public void onLicenseError(int status ) {
    PeerService.LOG.warn("license error: "+LicenseCodes.messageOf(status));
    // Status 98 is reported as LiceneExpired and every other status as LicenseError; both events
    // carry the license currently held by the service's license client.
    if ( 98 == status ) {
      service.callback.onLicenseEvent(LicenseEvent.LiceneExpired, service.licenseClient.getLicense());
    } else service.callback.onLicenseEvent(LicenseEvent.LicenseError, service.licenseClient.getLicense());
  }
  @Override
  public void onNewKey(LicenseParams msg) {
    if ( PeerService.LOG.isDebugEnabled() ) PeerService.LOG.debug("get new licence key from server");
  }
  @Override
  public void onLicenseValid(LicenseInfo exp) {      
    if ( PeerService.LOG.isDebugEnabled()) PeerService.LOG.debug("license is valid");
  }
  @Override
  public void onRequestLicense() {
    if ( PeerService.LOG.isDebugEnabled() ) PeerService.LOG.debug("Request/check for new license ...");
  }
  @Override
  public void onKeyError(int status) {
    PeerService.LOG.warn(LicenseCodes.messageOf(status));
    // Same split as onLicenseError but with key events: status 98 gives KeyExpired, anything else
    // gives keyError.
    if ( 98 == status ) {
      service.callback.onLicenseEvent(LicenseEvent.KeyExpired, service.licenseClient.getLicense());
    } else service.callback.onLicenseEvent(LicenseEvent.keyError, service.licenseClient.getLicense());
  }
  @Override
  public void onLicenseParams(LicenseParams params) {
    service.setPendingKey(params.getKey());
    PeerService.LOG.debug( "Ok license, with license parameters : "+params.getKey() );
  }
  @Override
  public void onLicenseInfo(LicenseInfo info) {
    // A namespace from the license is adopted only when the service was built with an empty one,
    // so a namespace given at construction is never replaced; the license client gets the new
    // namespace too.
    if (info.getNamespace() != null 
      && info.getNamespace().length() > 0
      && service.namespace.length() == 0) {
      service.namespace = info.getNamespace();
      service.licenseClient.setNamespace(service.namespace);
      PeerService.LOG.info("-----------------------------------------------------------");
      PeerService.LOG.info("Running with specific license namespace   : "+ service.namespace);
      PeerService.LOG.info("Server must be restarted...restarting");
      // A running peer is stopped and started again on the stored address, port and client id so
      // the new namespace takes effect; if startService throws, the peer is stopped once more.
      if ( service.isRunning() ) {
          service.stopPeer();
          try {
              service.startService (service.address, service.port, service.clientId);
          } catch (IOException e) {             
              PeerService.LOG.error("error restarting...server stoppped");
              service.stopPeer();
          }
      }
    }
    // The count is taken from every info message, whether or not the namespace changed;
    // startPeerService logs it after a passed check.
    service.licenseCount = info.getCount();
  }
}
