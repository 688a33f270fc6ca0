/*
 * Speaker-streaming service endpoint. The outgoing calls requestSpeaker and terminateSpeaker build
 * a ControlMessage whose peerId field carries the conversation id, check that the peer can be
 * found, and hand off to the SpeakerRequestHandler. Incoming transactions are decoded in
 * onTransaction, matched to a Conversation by that id, and routed by action name to acceptRequest
 * or acceptTerminate. Each returns a transaction whose payload is the reply. The channel map is
 * shared with the handler and with each StreamChannel, and ports come from a static counter.
 */
package no.pelnora.m2.core.streaming;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.call.CallManager;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.streaming.sound.AudioConfig;
import no.pelnora.peer.SendResult;
import no.pelnora.net.peer.service.ServiceBase;
import no.pelnora.c.a.transaction.TransactionBase;
import no.pelnora.util.StringCodec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamingService extends ServiceBase {
    private final static Logger log = LoggerFactory.getLogger(StreamingService.class);

	/**
	 * Appended to the peer id when the peer service is started in ensureConnected.
	 */
	public static String suffix = "";
	public static int bufferSize = 256;
	
	/**
	 * Static, so it is shared by every instance. The first allocated port is 20001.
	 */
	private static int portCounter = 20000;

	private SpeakerRequestHandler speakerHandler;

    /**
     * These action strings are matched in onTransaction to pick the request or terminate path.
     */
    public final String speakerRequestType = "speaker_request";
    public final String abortType = "abort";
    public final String terminateRequestType = "terminate_request";

	/**
	 * Keyed by channel id, with StreamChannel values.
	 */
	private Map channels = new ConcurrentHashMap();
	NetspaceService core;

	public StreamingService(NetspaceService core) {
		this.core = core;
		// The handler comes from a factory on the core's config that receives this service.
		setSpeakerHandler(core.getConfig().createStreamHandler(this));
	}

	private int sendSpeakerRequest(Conversation chat, String destinationPeerId, ControlMessage request) {
        int result = ResultCodes.errorResult;
        // An unknown peer never reaches the handler. The call is released and the listener told
        // right here.
        if (core.getPeerServer().findPeer(destinationPeerId).isOk()) {
            if (request.commandType == CommandCodes.speakerCommand) {
                log.debug(getEndpoint().getLocalId() + " send request speaker to "
                        + destinationPeerId);
                // The status text is handed to core.setPeerId.
                core.setPeerId("Speaker request sent to " + destinationPeerId);
                result = getSpeakerHandler().requestSpeaker(chat, destinationPeerId, request);
            } else {
                log.error(getEndpoint().getLocalId() + " send to " + destinationPeerId
                        + " wrong command");
                core.setPeerId("send to " + destinationPeerId + " wrong command " + String.valueOf(request.commandType));
                result = ResultCodes.errorResult;
            }
        } else {
            log.warn(getEndpoint().getLocalId() + " send to " + destinationPeerId
                    + " not found");
            core.setPeerId("send to " + destinationPeerId + " not found");
            chat.sendControl(destinationPeerId, "User disconnected");
            getSpeakerHandler().releaseCall(chat);
            chat.getListener().onRequestFailed(destinationPeerId);
            result = ResultCodes.errorResult;
        }
        return result;
    }

    private int sendTerminateRequest(Conversation chat, String destinationPeerId,
                                     ControlMessage request) {
        int result = ResultCodes.errorResult;
        if (core.getPeerServer().findPeer(destinationPeerId).isOk()) {
            // terminateSpeaker always builds speakerCommand, so it always passes this check.
            if (request.commandType == CommandCodes.speakerCommand) {
                if( log.isDebugEnabled() )
                    log.debug(getEndpoint().getLocalId() + " send terminate speaker to "
                        + destinationPeerId);
                result = getSpeakerHandler().sendTerminate(chat, destinationPeerId, request);
            } else {
                log.error(getEndpoint().getLocalId() + " send to " + destinationPeerId
                        + " wrong command");
                core.setPeerId("send to " + destinationPeerId + " wrong command " + String.valueOf(request.commandType));
                result = ResultCodes.errorResult;
            }
        } else {
            log.warn(getEndpoint().getLocalId() + " send to " + destinationPeerId
                    + " not found");
            core.setPeerId("send to " + destinationPeerId + " not found");
            // The call is ended locally even when the peer cannot be found.
            getSpeakerHandler().endCall(chat, destinationPeerId, "");
            result = ResultCodes.errorResult;
        }
        return result;
    }

    public int terminateSpeaker(Conversation dst, String destinationId, String data) {
        // data becomes the payload, and the receiving TerminateResponse shows it as the disconnect
        // reason.
        ControlMessage request = new ControlMessage(dst.getConversationId(), StringCodec.encode(data), CommandCodes.speakerCommand);
        return sendTerminateRequest(dst, destinationId, request);
    }

    public int requestSpeaker(Conversation chat, String destinationPeerId, AudioConfig audioConf) {
        ControlMessage request = new ControlMessage(chat.getConversationId(), audioConf.toBytes(),
                CommandCodes.speakerCommand);
        return sendSpeakerRequest(chat, destinationPeerId, request);
    }

    /**
     * Only a known conversation with a speaker command is handled. Anything else gets a
     * notAcceptedResult reply with swapped ports and no payload.
     */
    TransactionBase acceptRequest(Conversation src, String sourcePeerId, ControlMessage request) {
		if (src != null) {
			// A conversation still waiting for sync is marked offline before the request is
			// handled.
			if (src.isSyncPending())
				src.setOnline(false);
			if (request.commandType == CommandCodes.speakerCommand) {
				return getSpeakerHandler().handleSpeakerRequest(src, sourcePeerId, request);
			}
		}
        request.resultCode = ResultCodes.notAcceptedResult;
        request.remotePort = request.localPort;
        request.localPort = 0;
        request.payload = null;
        log.warn( getEndpoint().getLocalId() + " request from " + sourcePeerId + " not accepted");
        return new NoOpResponse(request.toBytes());
    }

	public SendResult sendControlMessage(String destinationId, String type,
			byte[] data) {
		// The message is sent over the connection to destinationId, and the send outcome is
		// returned for isAcknowledged and the reply payload.
		return getConnection(destinationId, getLocalAddress()).send(type, data);
	}

    /**
     * The first channel stored under an id is kept. Service, session and the passed channel's
     * audio are then set on the stored one. For example, registering a second channel with an
     * existing id keeps the old object but gives it the new engine. The stored instance is
     * returned.
     */
    public StreamChannel registerChannel(CallManager session, StreamChannel channel) {
        if( !channels.containsKey(channel.getChannelId()) )
            channels.put(channel.getChannelId(), channel);
        ((StreamChannel) channels.get(channel.getChannelId())).setService(this);
        ((StreamChannel) channels.get(channel.getChannelId())).setSession(session);
        ((StreamChannel) channels.get(channel.getChannelId())).setAudio(channel.getAudio());
        // The session also records the id and whether it is a speaker or microphone channel.
        session.addChannel(channel.getChannelId(), channel.isSpeakerMode());
        return (StreamChannel) channels.get(channel.getChannelId());
    }

    public void removeChannel(String channelId) {
        channels.remove(channelId);
    }

    /**
     * Unknown ids are ignored. The port becomes the channel connection's stream number.
     */
    public void recordReceivedBytes(String channelId, int port) {
        if( channels.containsKey(channelId) ) {
            ((StreamChannel) channels.get(channelId)).getConnection().setStreamNumber(port);
        }
    }

    public void setSpeakerHandler(SpeakerRequestHandler speakerHandler) {
        this.speakerHandler = speakerHandler;
    }

    public boolean isAcknowledged(SendResult result) {
        return result.isOk();
    }

	/**
	 * speakerCommand ends the call through a TerminateResponse. terminateMediaCommand is answered
	 * with an empty NoOpResponse. Any other command gets wrongCommandResult, with remotePort
	 * copied from localPort.
	 */
	TransactionBase acceptTerminate(Conversation src, String sourcePeerId, ControlMessage request) {
        TransactionBase result;
        if (request.commandType == CommandCodes.speakerCommand) {
            if( log.isDebugEnabled() )
                log.debug( getEndpoint().getLocalId() + " got terminate speaker from " + sourcePeerId);
            result = getSpeakerHandler().handleTerminate(src, sourcePeerId, request);
        } else if (request.commandType == CommandCodes.terminateMediaCommand) {
            if( log.isDebugEnabled() )
                log.debug( getEndpoint().getLocalId() + " got terminate media from " + sourcePeerId);
            result = new NoOpResponse();
        } else {
            log.warn( getEndpoint().getLocalId() + " got terminate from " + sourcePeerId + " wrong command");
            request.resultCode = ResultCodes.wrongCommandResult;
            request.remotePort = request.localPort;
            request.payload = null;
            result = new NoOpResponse(request.toBytes());
        }
        return result;
    }

	public NetspaceService getCore(){
		return core;
	}
	
	public void closeChannel(String channelId){
		// Unknown ids are ignored. close itself removes the entry from the map.
		if (channels.containsKey(channelId))
			((StreamChannel) channels.get(channelId)).close();
	}

    /**
     * Plain messages are not handled. All streaming traffic arrives through onTransaction.
     */
    @Override
    public byte[] onMessage(String method, String action, byte[] data) {
        return null;
    }

	public void ensureConnected() {
		// The peer service is started only when the session is not ready. Afterwards the core's
		// peer id is replaced with the local peer's hex id.
		if (!core.getSession().isReady()) {
			core.getSession().startPeerService(
					core.getAlias(),						
					core.getPort(),
					core.getPeerId() + suffix);
			core.setPeerId(core.getSession().getLocalPeer().hex);
		}
		start(core.getSession(), 6000, 15000);
	}
	
	public int allocatePort(){
		return ++portCounter;
	}
	
    @Override
    public TransactionBase onTransaction(String method, String action, byte[] data) {
            ControlMessage m = new ControlMessage(data);
            Conversation ss = (Conversation)this.getCore().getConversationMap().get(m.peerId);
    	    return action.equals(speakerRequestType) ? acceptRequest(ss, method, m) :
                    (action.equals(terminateRequestType) ? acceptTerminate(ss, method, m) : null);
        
    }

	public Map getChannels() {
		return channels;
	}

	@Override
	public void stop() {
		// The channels are copied first because each close removes its entry from the map.
		ArrayList chs = new ArrayList( channels.values() );
		for( Iterator i = chs.iterator(); i.hasNext(); ) {
			StreamChannel channel = (StreamChannel)i.next();
			channel.close();
		}
		super.stop();
	}
	
	public SpeakerRequestHandler getSpeakerHandler() {
		return speakerHandler;
	}


}
