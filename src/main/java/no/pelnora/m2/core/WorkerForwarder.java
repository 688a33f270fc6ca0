/*
 * Adapts the peer layer's message callback to a ChatWorker, passing each message to onReceive and
 * ignoring the source and the result.
 */
package no.pelnora.m2.core;

import no.pelnora.p2p.peer.transaction.MessageCallback;

class WorkerForwarder implements MessageCallback{
  final ChatWorker worker;
  WorkerForwarder(ChatWorker w){
    this.worker = w;
  }
  @Override
  public void forwardMessage(String source, String peerId, String function, byte[] data) {
    worker.onReceive(peerId, function, data);
  }
}
