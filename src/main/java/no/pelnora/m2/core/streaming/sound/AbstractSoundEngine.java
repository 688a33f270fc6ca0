/*
 * Shared core of the microphone and speaker engines. It keeps the registered channels, a bounded
 * queue of received audio packets, and the running flags that both worker threads poll. start2
 * opens whichever device the subclass supports and starts its worker. playPacket turns incoming
 * frames into packets, queues them and wakes the speaker worker through lock. flush clears
 * running, empties the queue, waits briefly for the worker and then closes each channel's
 * streaming.
 */
package no.pelnora.m2.core.streaming.sound;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.sound.sampled.AudioFormat;

import no.pelnora.m2.core.streaming.StreamChannel;
import no.pelnora.peer.Frame;
import no.pelnora.peer.SendResult;
import no.pelnora.p2p.peer.queue.BoundedPacketQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSoundEngine implements SoundEngine {

	static final Logger log = LoggerFactory
			.getLogger(AbstractSoundEngine.class);

	protected static SoundEngine microphoneInstance;

	protected static SoundEngine speakerInstance;

	protected AudioFormat format;
	
	/* Samples are 16-bit? */
	protected boolean sixteenBit;
	/* Samples are signed? */
	protected boolean signed;
	/* Samples are big endian? */
	protected boolean bigEndian;

	protected String mixerName = null;

	/**
	 * Defaults to 8000 Hz, 16-bit mono until setConfig replaces it.
	 */
	private AudioConfig config = new AudioConfig();

	protected AtomicBoolean running = new AtomicBoolean();
	protected AtomicBoolean workerRunning = new AtomicBoolean();
	protected AtomicBoolean paused = new AtomicBoolean();

	protected Map<String, StreamChannel> listeners = new ConcurrentHashMap<>();
	SendResult sender=new SendResult();
	
	protected AtomicLong packetCount=new AtomicLong();
	protected BoundedPacketQueue packetQueue=new BoundedPacketQueue(130);
	protected AudioPacket lastPacket=null;
	/**
	 * Monitor the speaker worker waits on for up to 10 ms; enqueue notifies it after each packet
	 * the queue accepts.
	 */
	protected Object lock=new Object();
	
	/**
	 * When the queue refuses a packet, every queued packet is cleared and the offer is retried, so
	 * the newest audio is kept and the backlog is lost.
	 */
	private void enqueue(AudioPacket p) {
		if (packetQueue.offer(p)) {
			synchronized (lock) {
				lock.notifyAll();				
			}
		}else{
			log.info("buffer full");
			packetQueue.clear();
			enqueue(p);
		}
	}

	public abstract int read(byte[] b, int off, int len);
	
	// ----SYSTEM ------START/STOP/FLUSH
	
	@Override
	public final void start2() {
		// getAndSet lets only the call that turns running from false to true start workers. Each
		// subclass returns false from one of the two open methods, so one thread starts per
		// engine.
		if (!running.getAndSet(true)) {
			if (openMicrophone()) {
				Thread t = new Thread(new MicrophoneWorker(this));
				t.start();
			}
			if (openSpeaker()) {
				Thread t1 = new Thread(new SpeakerWorker(this));
				t1.start();
			}
		}
	}

	@Override
	public final void register(StreamChannel c) {
		listeners.put(c.getChannelId(), c);
	}
	
	protected void sendMicData(StreamChannel c, int seq, byte[] sample) {
		if (sample.length>0) {
			sender=c.getConnection().send(sender, seq, sample);
			if(!sender.isOk()) {
				log.warn("can not send microphone recording buffers, "+sender.getErrorMessage());
			}
		}
	}

	@Override
	public void playPacket(StreamChannel c, Frame f) {
		// Frames are queued only while the channel is not active and its session has channels; in
		// every other case they are logged and dropped.
		if (!c.isActive()) {
			if(c.getSession().hasChannels()) {
				try {
					if (f!=null && f.getPayload()!=null && f.getPayload().length>1) {
						c.recordSent(f.getPayload().length);
						
						if (VoiceActivityDetector.getInstance().isEnabled()) {
							VoiceActivityDetector.getInstance().recordFrame();
							
							float l=VoiceActivityDetector.getInstance().computeRms(f.getPayload(), sixteenBit, signed, bigEndian);
							
							VoiceActivityDetector.getInstance().addLevel(l);
						}
						// The delay estimate grows with the queue length: 16 ms per frame with 3
						// queued packets gives 16*(3+10)=208 ms.
						AudioPacket p=new AudioPacket(f, lastPacket, VoiceActivityDetector.getInstance().estimateDelay(packetQueue.size()));
						// Set to 1 when the previous packet's sequence is below this packet's
						// sequence minus one, otherwise 0.
						int missing=lastPacket!=null && lastPacket.getSequence()<(p.getSequence()-1)?1:0;
						if (missing>0 && missing%10==0) {
							log.info("packets loss "+missing+" of "+p.getSequence());
						}
						
						int out=lastPacket!=null && lastPacket.getSequence()>p.getSequence()?1:0;
						if (out>0 && out%10==0) {
							log.info("packets sequence "+out+" of "+p.getSequence());
						}

						lastPacket=p;
						enqueue(p);
					}
					Thread.yield();
				} catch (Exception e) {
					log.warn("error sending to speaker "+e.getMessage());
					e.printStackTrace();
				}
			}else{
				log.warn("speaker not ready");
			}
		}else {
			log.warn("speaker muted");
		}
	}

	@Override
	public void setConfig(AudioConfig cfg) {
		config = cfg;
	}

	@Override
	public final void unregister(StreamChannel c) {
		listeners.remove(c.getChannelId());
		// Removing the last channel stops the engine, which runs flush.
		if (listeners.size() == 0)
			stop();
	}

	public abstract void write(byte [] b, int off, int len);
	
	@Override
	public final void stop() {
		flush();
	}

	public abstract boolean openMicrophone();
	
	public abstract void closeMicrophone();
	
	public abstract boolean openSpeaker();
	
	public abstract void closeSpeaker();

	public AudioConfig getConfig() {
		return config;
	}

	public final void flush() {
		// Only the call that clears running does the teardown; later calls do nothing.
		if (running.getAndSet(false)) {
			
			packetQueue.clear();
			packetQueue.release();
			
			// Checks workerRunning every 10 ms for at most ten rounds, about 100 ms, then closes
			// the streams whether or not the worker has ended.
			for(int i=0;i<100;i+=10) {
				if (!workerRunning.get()) break;
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {}
			}
			
			Collection<StreamChannel> l = listeners.values();
			for (StreamChannel streamChannel : l) {
				if (streamChannel!=null && streamChannel.getSession()!=null && streamChannel.getSession().getStreaming()!=null) {
					streamChannel.getSession().getStreaming().close();
				}
			}
		}
	}
	
	/**
	 * Frame size in bytes; SpeakerWorker derives its batch size from it.
	 */
	public int getFrameSize() {
		return 1280;
	}
}
