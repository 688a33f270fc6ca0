/*
 * Base for peer workers that send encrypted requests to other peers and route the replies back.
 * The constructor stores the service, port and name and initialises the transaction worker on the
 * service's peer server. start() then listens on that port and stop() shuts it down. sendToPeer
 * packs data through the service's parser, opens a channel with the shared callback and turns the
 * send result into a status text on the returned Envelope. Replies reach the abstract onReceive
 * through a WorkerForwarder built around this worker.
 */
package no.pelnora.m2.core;

import java.util.Map;

import no.pelnora.peer.SendResult;
import no.pelnora.net.peer.status.SendStatus;
import no.pelnora.c.a.transaction.Channel;
import no.pelnora.p2p.peer.transaction.MessageCallback;
import no.pelnora.p2p.peer.transaction.TransactionWorker;
import no.pelnora.m2.core.call.SecurityMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ChatWorker extends TransactionWorker {

  private static final Logger logger = LoggerFactory.getLogger(ChatWorker.class);
  
  /**
   * Shared by every channel this worker opens; it hands each reply to this worker's onReceive.
   */
  MessageCallback callback = new WorkerForwarder(this);
  protected NetspaceService server;
  /**
   * Guards sendToPeer so that only one pack-and-send runs at a time for each worker.
   */
  private Object sendLock = new Object();
  protected int port;
  protected String workerName;

  /**
   * Fields and the transaction worker are set only when both the service and its peer server are
   * non-null; otherwise an error is logged and server stays null, which start() checks.
   */
  public ChatWorker(NetspaceService m2Server, int port, String name) {
    if (m2Server != null) {
      if (m2Server.getPeerServer() != null) {
        this.server = m2Server;
        this.port = port;
        this.workerName = name;
        this.init(m2Server.getPeerServer());
        if (logger.isTraceEnabled()) {
          logger.trace(getDescription() + " initiate ChatWorker " + workerName + ", port " + port);
        }
      } else {
        logger.error(getDescription() + " Peer server is null when initiate ChatWorker");
    
      }
    } else {
      logger.error(getDescription() + " Service is null when initiate ChatWorker");
    }
  }

  @Override
  public String getDescription() {
    return server.getPeerRegistry().getLabel();
    
  }
  /**
   * The parser's Envelope is returned as it is; its text is set only when it is verified, so an
   * unverified envelope comes back without any send attempt.
   */
  public Envelope sendToPeer(SecurityMode mode, String peerid, String function, String conversationId, byte[] data) {
    synchronized (sendLock) {

      if (logger.isTraceEnabled()) {
        logger.trace(getDescription() + " worker send to " + function + " " + peerid);
      }

      Envelope env = server.getParser().packMessage(mode, peerid, conversationId, data);

      if (env.verified) {
        Channel pm = openChannel(peerid, getServiceId(), callback);
        SendResult res = pm.sendRequest(function, env.data);

        if (res.isOk()) {
          if (logger.isTraceEnabled()) {
            logger.trace(getDescription() + " worker sendt to " + function + " " + peerid);
          }
          env.text = "ok";
        } else {
          if (res.getStatus() == SendStatus.service_not_connected) {
            env.text = "servicenotconnected";
          } else if (res.getStatus() == SendStatus.peer_not_found) {
            env.text = "notfound";
          } else if (res.getStatus() == SendStatus.peer_timeout) {
            env.text = "timeout";
          } else if ((pm == null) || (res.getStatus() == null)) {
            env.text = "err:sending:";
          } else {
            // Any other status becomes "err:", the status name, ":" and the error message, so a
            // status S with message M gives "err:S:M".
            env.text = "err:"+res.getStatus().toString()+":"+res.getErrorMessage();
          }

        }

      }

      return env;
    }

  }
  protected abstract boolean onReceive(String peerId, String function, byte[] data);

  /**
   * Conversations come from the service's map, keyed by conversation id.
   */
  protected Map getConversations() {
    return this.server.getConversationMap();
  }

  /**
   * No reply data is produced here; incoming requests are answered by processRequest in the
   * subclass.
   */
  @Override
  public byte[] handleRequest(String peerId, String function, byte[] data) {

    return null;
  }

  /**
   * Listens on the port given to the constructor, and only when the constructor kept a service.
   */
  public void start() {
    if (server != null) {
      listen(server.getPeerServer(), port);
      if (logger.isTraceEnabled()) {
        logger.info(getDescription() + " worker started " + this.workerName);
      }
    } else {

      logger.error(getDescription()+" service not existing for " + this.workerName);

    }

  }

  public void stop() {
    shutdown();
    if (logger.isTraceEnabled()) {
      logger.trace(getDescription()+" worker stopped " + this.workerName);
    }

  }

}
