/*
 * Tracks one conversation's voice call: which microphone and speaker channel ids are open, the
 * answer given to an incoming call, and the mute state. Outgoing calls, incoming-call
 * confirmation, timeouts and termination run as tasks on the peer server's executors. Those tasks
 * poll this object's channel maps and action. Atomic flags mark each kind of task as in flight, so
 * repeat requests are ignored until the flag is cleared. The action and channel changes go through
 * one lock, while the size checks that tasks poll read the concurrent maps directly.
 * requestSpeaker does the device checks and asks the streamer for a speaker channel for each
 * member.
 */
package no.pelnora.m2.core.call;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import no.pelnora.m2.core.streaming.EchoTestWriter;
import no.pelnora.m2.core.streaming.StreamChannel;
import no.pelnora.m2.core.streaming.StreamingService;
import no.pelnora.m2.core.streaming.sound.AudioConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallManager {
	private static final Logger logger = LoggerFactory.getLogger(CallManager.class);
	final Conversation conversation;
	private AtomicBoolean muted = new AtomicBoolean(false);
	private AtomicBoolean localMuted = new AtomicBoolean(false);
	/**
	 * Static, so it is shared by every manager. ConfirmCallTask waits up to this many milliseconds
	 * for an answer, in 100 ms steps (30000 gives at most 300 polls), and TimeoutTask waits 2000
	 * ms longer.
	 */
	public static int timeoutMillis = 30000;
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Set through getAndSet in requestCall and cleared by RequestSpeakerTask after it runs, or by
	 * requestCall itself when it refuses the call.
	 */
	AtomicBoolean outgoingCallPending = new AtomicBoolean();
	/**
	 * Set through getAndSet in requestTerminate and cleared by TerminateMicroTask, or at once when
	 * there are no channels to end.
	 */
	AtomicBoolean terminatePending = new AtomicBoolean();
	/**
	 * Each channel id is stored as both key and value, so values() yields the ids and a duplicate
	 * add overwrites.
	 */
	Map microphoneChannels = new ConcurrentHashMap();
	Map speakerChannels = new ConcurrentHashMap();
	private AtomicBoolean confirmPending = new AtomicBoolean(false);
	private AtomicBoolean timeoutPending = new AtomicBoolean(false);
	/**
	 * Built on first use by getStreaming and reused afterwards.
	 */
	EchoTestWriter streaming = null;

	private CallAction action = CallAction.NoAction;
	/**
	 * Zero means unset; getStartTime then reports the current nanoTime instead.
	 */
	private long startTime = 0L;
	private int channelCount = 0;
	private int missedCount = 0;

	public CallManager(Conversation conversation) {
		this.conversation = conversation;
		this.muted.set(false);
		this.localMuted.set(false);
	}

	/**
	 * Returns false at once unless allOthersAbsent holds. It checks the microphone and the speaker
	 * against one shared AudioConfig. If both pass, it requests a speaker channel named after each
	 * member id plus StreamingService.suffix and returns true, even when the member list is empty.
	 * If a check fails, it sends a control message to its own peer id and returns false. Any
	 * exception is sent as a control message with an empty target, and the method returns false.
	 */
	final boolean requestSpeaker() {
		try {
			if (!(this.conversation.allOthersAbsent())) {
				return false;
			}
			logger.info(new StringBuilder(String.valueOf(getConversation().getService().getPeerId())).append(" request speaker").toString());

			AudioConfig audio = new AudioConfig();
			
			boolean micOk = checkMicrophone(audio);

			boolean spkOk = checkSpeaker(audio);

			if (spkOk && micOk) {
				List list = getConversation().getMemberList();
				if (list.size() > 0) {
					Iterator iterator = list.iterator();
					while (iterator.hasNext()) {
						Member member = (Member) iterator.next();
						getConversation().getService().getStreamer().requestSpeaker(
								getConversation(), new StringBuilder(
										String.valueOf(member.getMemberId())).append(StreamingService.suffix)
										.toString(), audio);
					}
					return true;
				}
				return true;
			}
			// If both checks fail, the text becomes " no microphone no speaker ready". If only the
			// speaker fails, it becomes " no speaker ready".
			String micNote = micOk ? "" : " no microphone";
			String note = new StringBuilder(String.valueOf(micNote)).append(spkOk ? "" : " no speaker").toString();
			getConversation().sendControl(getConversation().getService().getPeerId(), new StringBuilder(String.valueOf(note)).append(" ready").toString());

			logger.info(new StringBuilder(String.valueOf(getConversation().getService().getPeerId())).append(" ").append(
					note).append(" ready").toString());
			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			getConversation().sendControl("", new StringBuilder("request speaker error: ").append(ex.getMessage())
					.toString());
		}
		return false;
	}

	public Map getMicrophoneChannels() {
		return this.microphoneChannels;
	}

	public void setChannelCount(int count) {
		this.channelCount = count;
	}

	public void setStartTime(long time) {
		this.startTime = time;
	}

	/**
	 * The lock keeps this add in order with removeChannel, which changes both maps and closes the
	 * streamer channel as one step.
	 */
	public void addChannel(String channelId, boolean speaker) {
		try {
			this.lock.lock();
			if (speaker)
				this.speakerChannels.put(channelId, channelId);
			else
				this.microphoneChannels.put(channelId, channelId);
		} finally {
			this.lock.unlock();
		}
	}

	public void setAction(CallAction action) {
		try {
			this.lock.lock();
			this.action = action;
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Asks the streamer to end the speaker for every member, passing the argument through
	 * unchanged. Callers pass channel ids and also reason texts such as "clean up". Errors go out
	 * as a control message with an empty target. Returns false on every path.
	 */
	public boolean terminateMicrophone(String channelId) {
		try {
			List list = getConversation().getMemberList();
			if (list.size() > 0) {
				Iterator iterator = list.iterator();
				while (iterator.hasNext()) {
					Member member = (Member) iterator.next();
					getConversation().getService().getStreamer().terminateSpeaker(getConversation(),
							member.getMemberId(), channelId);
				}
			}
			logger.info(new StringBuilder(String.valueOf(getConversation().getService().getPeerId())).append(
					" terminate call").toString());

		} catch (Exception ex) {
			getConversation().sendControl("",
					new StringBuilder("terminate microphone error: ").append(ex.getMessage()).toString());
		}
		return false;
	}

	public boolean checkMicrophone(AudioConfig audio) {
		return getConversation().getService().getStreamer().getSpeakerHandler().createAudio(audio).hasMicrophone();
	}

	/**
	 * getAndSet lets only one caller through while a request is pending; the others get false with
	 * no effect. When the check passes, it can notify the listener and then queue
	 * RequestSpeakerTask. It returns true before the speaker request has run.
	 */
	public boolean requestCall(boolean notify) {
		if (!this.outgoingCallPending.getAndSet(true)) {
			if (this.conversation.allOthersAbsent()) {
				logger.info(new StringBuilder(String.valueOf(getConversation().getClientIds())).append(
						" outgoing call").toString());

				if (notify) {
					this.conversation.getListener().onOutgoingCall("");
				}
				getConversation().getService().getPeerServer().getExecutorFor("request speaker")
						.execute(new RequestSpeakerTask(this));
				return true;
			}

			logger.info(new StringBuilder(String.valueOf(getConversation().getClientIds())).append(
					" busy in another call, possibly error").toString());
			getConversation().sendControl("", "busy doing request");
			// Clears the flag here because no task was queued that would clear it.
			this.outgoingCallPending.set(false);
		}

		return false;
	}

	public Map getSpeakerChannels() {
		return this.speakerChannels;
	}

	/**
	 * The else branch belongs to the inner size check. With no channels open, the flag is simply
	 * released. Otherwise TerminateMicroTask releases it after terminateMicrophone finishes.
	 */
	public void requestTerminate(String channelId) {
		if (!this.terminatePending.getAndSet(true))
			if ((getMicrophoneChannels().size() <= 0) && (getSpeakerChannels().size() <= 0))
				this.terminatePending.set(false);
			else {
				if (logger.isDebugEnabled())
					logger.debug(new StringBuilder(String.valueOf(getConversation().getClientIds())).append(
							" requestTerminateMicro").toString());

				getConversation().getService().getPeerServer().getExecutorFor("requestTerminate").execute(new TerminateMicroTask(this, channelId));
			}
	}

	/**
	 * The stored flag is passed as the active state of every microphone and speaker channel that
	 * the streamer still holds. Ids the streamer no longer has are skipped.
	 */
	public void setMuted(boolean flag) {
		this.muted.set(flag);

		Iterator iterator = getMicrophoneChannels().values().iterator();
		while (iterator.hasNext()) {
			String channelId = (String) iterator.next();
			StreamChannel channel = (StreamChannel) getConversation().getService().getStreamer().getChannels()
					.get(channelId);
			if (channel != null) {
				channel.setActive(this.muted.get());
			}

		}

		iterator = getSpeakerChannels().values().iterator();
		while (iterator.hasNext()) {
			String channelId = (String) iterator.next();
			StreamChannel channel = (StreamChannel) getConversation().getService().getStreamer().getChannels()
					.get(channelId);
			if (channel != null)
				channel.setActive(this.muted.get());
		}
	}

	/**
	 * Builds an audio sink from the config and reports whether that sink is capturing.
	 */
	public boolean checkSpeaker(AudioConfig audio) {
		return getConversation().getService().getStreamer().getSpeakerHandler().createAudioSink(audio).isCapturing();
	}

	/**
	 * Walks a copy of the ids, because removeChannel deletes from the same map during the loop.
	 */
	public void removeAllSpeakers() {
		Iterator iterator = new ArrayList(getSpeakerChannels().values()).iterator();
		while (iterator.hasNext()) {
			String channelId = (String) iterator.next();
			removeChannel(channelId);
		}
	}

	/**
	 * Removes the id from both maps, whichever one holds it, and closes it in the streamer, all
	 * under the lock.
	 */
	public void removeChannel(String channelId) {
		try {
			this.lock.lock();

			this.speakerChannels.remove(channelId);
			this.microphoneChannels.remove(channelId);
			getConversation().getService().getStreamer().closeChannel(channelId);

			if (logger.isDebugEnabled())
				logger.debug(new StringBuilder("remove channel ").append(channelId).toString());
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Passes the negated flag to setMuted. For example, setLocalMuted(true) calls setMuted(false),
	 * so every known channel is set inactive.
	 */
	public void setLocalMuted(boolean localMuted) {
		setMuted(!localMuted);
		this.localMuted.set(localMuted);
	}

	/**
	 * Clearing timeoutPending also stops a running TimeoutTask at its next poll. Only microphone
	 * channels are removed here; speaker channels stay until removeAllSpeakers runs.
	 */
	public void endCall() {
		setTimeoutPending(false);
		setConfirmPending(false);
		Iterator iterator = new ArrayList(getMicrophoneChannels().values()).iterator();
		while (iterator.hasNext()) {
			String channelId = (String) iterator.next();
			removeChannel(channelId);
		}
	}

	/**
	 * Starts a confirmation only when none is pending and no microphone channel is open. Resetting
	 * the action to NoAction first stops an answer left over from an earlier call from ending the
	 * new wait at once. The pending flag stays set after the task ends, until endCall clears it.
	 */
	public void confirmCall(String conversationId) {
		if ((!(isConfirmPending())) && (getMicrophoneChannels().size() == 0)) {
			setAction(CallAction.NoAction);
			setConfirmPending(true);
			getConversation().getService().getPeerServer().getExecutorFor("confirm call")
					.execute(new ConfirmCallTask(this, conversationId));
		}
	}

	public void setConfirmPending(boolean pending) {
		this.confirmPending.set(pending);
	}

	/**
	 * Queues at most one TimeoutTask while the flag is set. The task keeps polling until the flag
	 * is cleared or its wait runs out.
	 */
	public void timeout(String conversationId) {
		if (!(isTimeoutPending())) {
			setTimeoutPending(true);

			getConversation().getService().getPeerServer().getExecutorFor("timeout for otherside")
					.execute(new TimeoutTask(this, conversationId));
		}
	}

	public void setTimeoutPending(boolean pending) {
		this.timeoutPending.set(pending);
	}

	public boolean isMuted() {
		return this.muted.get();
	}

	public boolean isLocalMuted() {
		return this.localMuted.get();
	}

	public boolean isConfirmPending() {
		return this.confirmPending.get();
	}

	public boolean isTimeoutPending() {
		return this.timeoutPending.get();
	}
	
	/**
	 * On first use it needs at least one member. It pairs the own id with the first member in the
	 * members map's value order.
	 */
	public EchoTestWriter getStreaming() {
		if (this.streaming != null) {
			return this.streaming;
		}
		Member member = ((Member[]) getConversation().getMembers().values().toArray(
				new Member[getConversation().getMembers().size()]))[0];
		this.streaming = new EchoTestWriter(getConversation().getSelfId(),
				member.getMemberId());
		return this.streaming;
	}

	public CallAction getAction() {
		try {
			this.lock.lock();
			return this.action;
		} finally {
			this.lock.unlock();
		}
	}

	public boolean hasChannels() {
		return ((this.microphoneChannels.size() > 0) || (this.speakerChannels.size() > 0));
	}

	public Conversation getConversation() {
		return this.conversation;
	}

	/**
	 * Until a start time is set, each call returns a new nanoTime value.
	 */
	public long getStartTime() {
		return ((this.startTime == 0L) ? System.nanoTime() : this.startTime);
	}

	public int getChannelCount() {
		return this.channelCount;
	}

	/** Channels that carry a member's voice to us: it rings here, or we are in the call. */
	public Collection getCallMembers() {
		return this.speakerChannels.values();
	}

	/** Channels that carry our voice to members. */
	public Collection getConnectedMembers() {
		return this.microphoneChannels.values();
	}

	public Collection getActiveCalls() {
		return this.speakerChannels.values();
	}

	public Collection getHeldCalls() {
		return this.microphoneChannels.values();
	}

	/**
	 * True only when both directions have at least one channel.
	 */
	public boolean isOnCall() {
		return this.speakerChannels.size() > 0 && this.microphoneChannels.size() > 0;
	}

	public int getMissedCount() {
		return this.missedCount;
	}

	public void setMissedCount(int count) {
		this.missedCount = count;
	}
}
