/*
 * Drives the speaker-request protocol for a Conversation on both ends. The caller's requestSpeaker
 * opens and registers a microphone channel, then sends the request and maps the reply or send
 * status to a result code and listener callbacks. handleSpeakerRequest on the callee builds a
 * SpeakerResponse, which decides whether to accept. Termination follows the same split:
 * sendTerminate on one side and handleTerminate with TerminateResponse on the other. Both sides
 * share the conversation dispatcher's state (muted flag, pending timeout and confirm, microphone
 * and speaker channel maps) and the service's channel map.
 */
package no.pelnora.m2.core.streaming;

import java.util.Collection;

import no.pelnora.m2.core.call.CallManager;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.streaming.sound.AudioConfig;
import no.pelnora.m2.core.streaming.sound.MicrophoneEngine;
import no.pelnora.m2.core.streaming.sound.SoundEngine;
import no.pelnora.m2.core.streaming.sound.SpeakerEngine;
import no.pelnora.peer.SendResult;
import no.pelnora.peer.SocketStream;
import no.pelnora.c.a.transaction.TransactionBase;
import no.pelnora.net.peer.status.SendStatus;
import no.pelnora.util.StringCodec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpeakerRequestHandler extends BaseHandler {
    /**
     * Also used for logging by SpeakerResponse.
     */
    final static Logger log = LoggerFactory.getLogger(SpeakerRequestHandler.class);

    public SpeakerRequestHandler(StreamingService service) {
        super(service);
    }

    /**
     * The local-muted flag guards this method. Once set, later calls return at once until endCall
     * or a failure path clears it, so channels are opened and "Talking" is reported once per talk
     * phase.
     */
    final void notifyTalking(Conversation dst, final String sourcePeerId) {
        if( dst.getDispatcher().isLocalMuted() )
            return;
        dst.getDispatcher().setLocalMuted(true);
        for (final String channelId : (Collection<String>) dst.getDispatcher().getMicrophoneChannels().values()) {
            // Channel ids with no entry in the service map are skipped, such as channels already
            // closed and removed.
            StreamChannel channel = (StreamChannel) service.getChannels().get(channelId);
            if (channel != null) {
                channel.open();
            }
        }
        for (final String channelId : (Collection<String>) dst.getDispatcher().getSpeakerChannels().values()) {
            StreamChannel channel = (StreamChannel) service.getChannels().get(channelId);
            if (channel != null) {
                channel.open();
            }
        }
        // Records the talk start with System.nanoTime, a monotonic clock, rather than wall-clock
        // time.
        dst.getDispatcher().setStartTime(System.nanoTime());
        dst.getListener().onTalking(sourcePeerId);
        dst.sendControl(sourcePeerId, "Talking");
    }

    /**
     * Returns successResult, unavailableResult, busyResult or errorResult. Any reply code other
     * than success, unavailable or busy, such as notAcceptedResult, becomes errorResult.
     */
    public int requestSpeaker(Conversation dst, final String destinationPeerId, ControlMessage request) {
        int result;
        // A pending answer timeout means a request is already outstanding. Nothing is sent, and no
        // conversation state is changed.
        if( dst.getDispatcher().isTimeoutPending() ) {
            log.debug("request skipped because it is already sent");
            result = ResultCodes.errorResult;
        } else {
            AudioConfig audio = new AudioConfig(request.payload);
            // The allocated port travels in the request as localPort. The callee moves it into
            // remotePort and opens its own stream toward it.
            request.localPort = service.allocatePort();
            // The remote stream number starts at 0. It is replaced by the peer's port through
            // recordReceivedBytes once a reply arrives.
            SocketStream connection = service.getEndpoint().openStream(destinationPeerId, request.localPort, 0);
            final StreamChannel requestChannel = new StreamChannel(connection, createAudio(audio), false);
            final StreamChannel channelConnected = service.registerChannel(dst.getDispatcher(), requestChannel);
            // The id sent to the peer is taken from the channel kept in the service map.
            // registerChannel can return an earlier instance with the same id.
            request.channelId = channelConnected.getChannelId();
            if (log.isDebugEnabled()) {
                log.debug(service.getServiceName() + " " + " channel registered :" +
                        channelConnected.getChannelId() + "; microphone activated. Listen on local port " +
                        request.localPort);
            }
            // An empty speaker map marks the first leg of a call. When a speaker is already
            // connected, the request is a follow-up, and onCalling is not fired.
            if( dst.getDispatcher().getSpeakerChannels().size()==0 ) {  // start notifying here only when speaker is not connected
                dst.getListener().onCalling(destinationPeerId);
            }
            // A 10-second timeout and one retry are set on the service itself just before this
            // send.
            service.setTimeout(10000);
            service.setRetryCount(1);
            SendResult sendResult = service.sendControlMessage(destinationPeerId, service.speakerRequestType, request.toBytes());
            if (service.isAcknowledged(sendResult)) {
                if( dst.getDispatcher().getSpeakerChannels().size()==0 ) { // speaker not yet connected
                    if (log.isDebugEnabled()) {
                        log.debug(service.getServiceName() + " " + " request speaker sent to " +
                                destinationPeerId + " on channel " + request.channelId + " ports " +
                                request.localPort + "/" + request.remotePort);
                    }
                    // The callee echoes our own channelId. Its localPort is the port it allocated
                    // for the stream.
                    ControlMessage response = new ControlMessage(sendResult.getPayload());
                    if (response.resultCode == ResultCodes.successResult) {
                        // Points our channel's stream at the callee's allocated port.
                        service.recordReceivedBytes(response.channelId, response.localPort);
                        // With a timeoutMillis of 30000, for example, the text reads "Waiting for
                        // answer within 30 seconds".
                        dst.sendControl(destinationPeerId, "Waiting for answer within " + CallManager.timeoutMillis / 1000 + " seconds");
                        dst.getDispatcher().timeout(destinationPeerId);
                        result = ResultCodes.successResult;
                    } else if (response.resultCode == ResultCodes.unavailableResult) {
                        // Each rejection path unmutes, informs the conversation and the listener,
                        // and releases the call.
                        dst.getDispatcher().setLocalMuted(false);
                            dst.sendControl(destinationPeerId, "Other side's speaker is not available");
                        dst.getListener().onCallFailed(destinationPeerId, response.resultCode);
                        releaseCall(dst);
                        result = ResultCodes.unavailableResult;
                    } else if (response.resultCode == ResultCodes.busyResult) {
                        dst.getDispatcher().setLocalMuted(false);
                        dst.sendControl(destinationPeerId, "User is being busy for another call");
                        dst.getListener().onCallFailed(destinationPeerId, response.resultCode);
                        releaseCall(dst);
                        result = ResultCodes.busyResult;
                    } else {
                        dst.getDispatcher().setLocalMuted(false);
                        dst.sendControl(destinationPeerId, "error in calling");
                        dst.getListener().onCallFailed(destinationPeerId, response.resultCode);
                        releaseCall(dst);
                        result = ResultCodes.errorResult;
                    }
                } else {
                	// A speaker channel already exists, so this leg goes straight to the talking
                	// phase without waiting for an answer.
                	dst.getListener().onRequestSent(destinationPeerId);
                    ControlMessage response = new ControlMessage(sendResult.getPayload());
                    service.recordReceivedBytes(response.channelId, response.localPort);
                    notifyTalking(dst, destinationPeerId);
                    result = ResultCodes.successResult;
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug(service.getServiceName() + " " + " can not send speaker request to " + destinationPeerId);
                }
                // The send status selects the text shown to the user. Both session and encryption
                // failures give the same message.
                if( sendResult.getStatus()==SendStatus.send_no_session || sendResult.getStatus()==SendStatus.no_session_encryption ) {
                    dst.sendControl(destinationPeerId, "User is unreachable because missing encryption. Please try again.");
                } else if( sendResult.getStatus()==SendStatus.session_timeout ) {
                    dst.sendControl(destinationPeerId, "User is unreachable because request timeouts. Please try again.");
                } else if( sendResult.getStatus()==SendStatus.peer_not_found ) {
                    dst.sendControl(destinationPeerId, "User disconnected");
                } else {
                    dst.sendControl(destinationPeerId, "Request failed due to error " + sendResult.getStatus() + ": " + sendResult.getErrorMessage());
                }
                // The call is released whether or not a speaker was connected. onCallFailed fires
                // only on a first-leg failure, but onRequestFailed always fires.
                dst.getDispatcher().setLocalMuted(false);
                if( dst.getDispatcher().getSpeakerChannels().size()==0 ) { // speaker not yet connected
                    dst.getListener().onCallFailed(destinationPeerId, ResultCodes.errorResult);
                }
                releaseCall(dst);
                dst.getListener().onRequestFailed(destinationPeerId);
                result = ResultCodes.errorResult;
            }
        }
        return result;
    }

    public SoundEngine createAudio(AudioConfig format) {
        // Engine for the microphone (sending) side. createAudioSink gives the speaker side.
        return MicrophoneEngine.getInstance(format);
    }

    /**
     * Removes all speakers before the dispatcher ends the call.
     */
    public void releaseCall(Conversation dst) {
        dst.getDispatcher().removeAllSpeakers();
        dst.getDispatcher().endCall();
    }

    /**
     * disconnectReason must be non-null, because equals is called on it. For example, "hangup"
     * gives "Call ended, reason: hangup", and "" gives "Call ended".
     */
    public void endCall( Conversation dst, String destinationPeerId, String disconnectReason ) {
        // Unmuting here lets notifyTalking run again for a later call.
        dst.getDispatcher().setLocalMuted(false);
        dst.sendControl(destinationPeerId, "Call ended" + (disconnectReason.equals("") ? "" : ", reason: "
                + disconnectReason));
        releaseCall(dst);
        dst.getListener().onCallEnded(destinationPeerId);
    }

    /**
     * The accept or decline decision happens inside the SpeakerResponse constructor. If it throws,
     * the reply becomes an errorResult NoOpResponse carrying the exception message, and the
     * pending confirm is cleared.
     */
    public TransactionBase handleSpeakerRequest(Conversation destinationSession, final String sourcePeerId, final
    ControlMessage request) {
        TransactionBase response;
        try {
            if (log.isDebugEnabled()) {
                log.debug(service.getServiceName() + " " + " received request for speaker from " +
                        sourcePeerId + " on channel " + request.channelId + " ports " + request.localPort + "/" +
                        request.remotePort);
            }
            response = new SpeakerResponse(this, request, destinationSession, sourcePeerId);
        } catch (Exception e) {
            destinationSession.getDispatcher().setConfirmPending(false);
            e.printStackTrace();
            log.error(service.getServiceName() + " " + " unexpected error " + e.getMessage());
            request.resultCode = ResultCodes.errorResult;
            // Reply convention: the sender's port moves to remotePort, and localPort 0 means no
            // port was allocated here.
            request.remotePort = request.localPort;
            request.localPort = 0;
            request.payload = StringCodec.encode(e.getMessage());
            response = new NoOpResponse(request.toBytes());
        }
        return response;
    }

    public SoundEngine createAudioSink(AudioConfig config) {
        return SpeakerEngine.getInstance(config);
    }

    /**
     * The call is ended locally whether or not the terminate message is acknowledged. Only the
     * listener callback and the returned code differ.
     */
    public int sendTerminate(Conversation conv, final String destinationPeerId, ControlMessage request) {
        int result;
        if( log.isDebugEnabled() )
            log.debug(service.getServiceName() + " " + "Send terminate");
        SendResult terminateResult = service.sendControlMessage(destinationPeerId, service.terminateRequestType,
                request.toBytes());
        if (service.isAcknowledged(terminateResult)) {
            if( log.isDebugEnabled() )
                log.debug(service.getServiceName() + " " + " request terminate speaker sent to " +
                        destinationPeerId + " on channel " + request.channelId + " ports " +
                        request.localPort + "/" + request.remotePort);
            endCall(conv, destinationPeerId, "");
            conv.getListener().onRequestSent(destinationPeerId);
            result = ResultCodes.successResult;
        } else {
            if( log.isDebugEnabled() )
                log.debug(service.getServiceName() + " " + " request terminate speaker sent failed " );
            endCall(conv, destinationPeerId, "");
            conv.getListener().onRequestFailed(destinationPeerId);
            result = ResultCodes.errorResult;
        }
        return result;
    }

    /**
     * The call ends while TerminateResponse is being constructed, before any execute step.
     */
    public TransactionBase handleTerminate(Conversation destinationSession, final String sourcePeerId, final 
            ControlMessage request) {
        return new TerminateResponse( this, destinationSession, sourcePeerId, request );
    }

}
