/*
 * Answers an incoming speaker request. The constructor decides right away whether to accept: it
 * checks that no other party is present, that the microphone suits the requested audio, and that
 * the speaker engine is capturing. It then writes the reply into the transaction payload. execute
 * opens and registers the speaker channel when accepted, then either confirms an incoming call or
 * moves to talking. cancel only clears the dispatcher's pending-timeout flag.
 */
package no.pelnora.m2.core.streaming;

import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.streaming.sound.AudioConfig;
import no.pelnora.peer.SocketStream;
import no.pelnora.c.a.transaction.TransactionBase;

class SpeakerResponse extends TransactionBase {
    final SpeakerRequestHandler handler;
    private final ControlMessage request;
    private final Conversation peerSession;
    private final String sender;

    /**
     * Stays 0 unless the request is accepted.
     */
    int localPort = 0;
    boolean accepted = false;
    AudioConfig audio;

    SpeakerResponse(SpeakerRequestHandler handler, ControlMessage request,
            Conversation peerSession, String sender) {
    	this.handler = handler;
        this.request = request;
        this.peerSession = peerSession;
        this.sender = sender;
        audio = new AudioConfig(request.payload);
        // check the call is not already running
        if( peerSession.allOthersAbsent() && peerSession.getDispatcher().checkMicrophone(audio) ) {
        	// Declines with unavailableResult when the speaker engine is null or not capturing. No
        	// port is allocated in that case.
        	if (handler.createAudioSink(audio) == null || !handler.createAudioSink(audio).isCapturing()) {
            	SpeakerRequestHandler.log.warn(handler.service.getServiceName() + " " + " speaker is not active, terminated");
                request.resultCode = ResultCodes.unavailableResult;
                request.remotePort = request.localPort;
                request.localPort = 0;
                accepted = false;
            }
            else {
                // The port is allocated in the constructor, so the reply sent before execute
                // already carries it.
                localPort = handler.service.allocatePort();
                request.resultCode = ResultCodes.successResult;
                request.remotePort = request.localPort;
                request.localPort = localPort;
                accepted = true;
            }
        }
        else {
         	// Either another party being present or a failed microphone check is answered as
         	// busyResult.
         	SpeakerRequestHandler.log.warn(handler.service.getServiceName() + " " + " call is busy, terminated");
            request.resultCode = ResultCodes.busyResult;
            request.remotePort = request.localPort;
            request.localPort = 0;
            accepted = false;
        }
        // The reply reuses the request, so peerId, channelId, extra and timestamp go back
        // unchanged.
        setPayload(request.toBytes());
    }

    @Override
    public void execute() {
    	SpeakerRequestHandler.log.info(handler.service.getServiceName() + " " + " speaker channel registered. " +
                "listen on local port " + localPort);
        if (accepted) {
            // request.remotePort now holds the caller's port, because the constructor swapped it.
            SocketStream connection = handler.service.getEndpoint().openStream(sender, localPort, request.remotePort);
            // Reuses the caller's channelId so both ends know the stream by one id. speakerMode
            // true makes open attach a ChannelListener.
            handler.service.registerChannel(peerSession.getDispatcher(), new StreamChannel(request.channelId,
                    connection, handler.createAudioSink(audio), true));
            // With no confirm pending and no microphone channel yet, this is a new incoming call
            // that must be confirmed. Otherwise the local side already has a microphone leg, and
            // talking starts at once.
            if( !peerSession.getDispatcher().isConfirmPending() && peerSession.getDispatcher().getMicrophoneChannels().size()==0 ) {
	            if( peerSession.getDispatcher().checkMicrophone(audio) ) {
	            	peerSession.getDispatcher().confirmCall(sender);
	            } else {
	            	peerSession.getDispatcher().terminateMicrophone("no microphone available");
	            }
            } else {
            	handler.notifyTalking(peerSession, sender);
            }
        } else {
            // A declined request clears the pending timeout so a new request is not skipped.
            peerSession.getDispatcher().setTimeoutPending(false);
        }
    }

    @Override
    public void cancel() {
    	SpeakerRequestHandler.log.warn(handler.service.getServiceName() + " " + " rollback request from " +
                sender + " on channel " + request.channelId + " ports " + request.localPort + "/" +
                request.remotePort);
        peerSession.getDispatcher().setTimeoutPending(false);
    }

}
