/*
 * Ties one audio stream to a SocketStream and a SoundEngine under a channel id that both peers
 * share. StreamingService.registerChannel stores it and sets its service and session. open starts
 * the engine once, attaching a ChannelListener in speaker mode so incoming frames reach the
 * engine. close removes it from the service, unregisters it from the engine and closes the
 * connection. Atomic counters keep the send and receive byte totals and last times.
 */
package no.pelnora.m2.core.streaming;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import no.pelnora.m2.core.call.CallManager;
import no.pelnora.m2.core.streaming.sound.SoundEngine;
import no.pelnora.peer.SocketStream;
import no.pelnora.peer.StreamBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamChannel {
	/**
	 * Also used by ChannelListener.
	 */
	final static Logger log = LoggerFactory.getLogger(StreamChannel.class);

	private CallManager session;
    StreamingService service;
	private StreamBase receiver = null;
	/**
	 * Guards open so the start sequence runs once until close resets it.
	 */
	private AtomicBoolean opened = new AtomicBoolean();
	private ReentrantLock lock = new ReentrantLock();
	private AtomicBoolean active = new AtomicBoolean();
	private boolean speakerMode = false;
	private AtomicLong lastReceiveTime = new AtomicLong();
	private AtomicLong receivedBytes = new AtomicLong();
	private AtomicLong lastSendTime = new AtomicLong();
	private AtomicLong sentBytes = new AtomicLong();
	private SocketStream connection;
	private String channelId;
	SoundEngine audio;

	public StreamChannel(String channelId, SocketStream connection, SoundEngine audio,
	        boolean speakerMode) {
        this.connection = connection;
        this.channelId = channelId;
        this.speakerMode = speakerMode;
        this.audio = audio;
        // The engine is registered at construction, so audio must not be null here.
        this.audio.register(this);
        opened.set(false);
    }

    public StreamChannel(SocketStream connection, SoundEngine audio, boolean speakerMode) {
        // The id is the first 10 characters of a random UUID: 8 hex digits, a hyphen and one more
        // hex digit, for example "3f2a9c1e-7".
        this(UUID.randomUUID().toString().substring(0, 10), connection, audio,
                speakerMode);
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * Keeps a running byte total together with the wall-clock time of the last receive.
     */
    public void recordReceived(int bytes) {
        lastReceiveTime.set(System.currentTimeMillis());
        receivedBytes.addAndGet(bytes);
    }

	public void setReceiver(StreamBase receiver){
		this.receiver = receiver;
		// Starting the receiver on this channel's connection is what begins frame delivery to it.
		receiver.start(connection);
	}

    public void setSession(CallManager session) {
        this.session = session;
    }

    public void setService(StreamingService service) {
        this.service = service;
    }
    
    public void setAudio(SoundEngine audio) {
        this.audio = audio;
    }
    
    public void setActive(boolean active) {
        this.active.set(active);
    }

    public SocketStream getConnection() {
        return connection;
    }

    public void recordSent(int bytes) {
        lastSendTime.set(System.currentTimeMillis());
        sentBytes.addAndGet(bytes);
    }

    public SoundEngine getAudio() {
        return audio;
    }


    public boolean open() {
        // getAndSet lets only the first caller, when audio exists and the connection is open, run
        // the start block. Later calls just report true. If audio is missing or the connection is
        // closed, nothing starts and the current state is returned.
        if (audio != null && connection.isOpen() && !opened.getAndSet(true)) {
            lock.lock();
            try {
                log.info("open channel " + channelId + " ports " + connection.getSocketId() +
                        "/" + connection.getStreamNumber());
                if (speakerMode) {
                    setReceiver(new ChannelListener(this));
                }
                audio.start2();
            } finally {
                lock.unlock();
            }
        }
        return opened.get();
    }

    /**
     * Needs service to have been set, which registerChannel does. The connection is closed in
     * finally, so it is closed even if unregistering throws. Without audio nothing is done.
     */
    public void close() {
        if (audio != null){
	    lock.lock();
            try {
                opened.set(false);
                service.removeChannel(channelId);
                audio.unregister(this);
                if( log.isDebugEnabled() )
                	log.debug("close channel " + channelId + " ports " + connection.getSocketId() +
                        "/" + connection.getStreamNumber());
            } finally {
                connection.close();
                lock.unlock();
            }
        }
    }

    public boolean isOpened() {
        return opened.get();
    }

    public boolean isSpeakerMode() {
        return speakerMode;
    }

    public boolean isActive() {
        return active.get();
    }

    public CallManager getSession(){
        return session;
    }

}
