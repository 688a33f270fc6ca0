package no.pelnora.peer;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class StreamBase {
	
	/**
	 * Shared with ListenerTask through a static import.
	 */
	static final Logger LOG = LoggerFactory.getLogger(StreamBase.class);
	
	protected final long maxRetries = 3;
	
	SocketStream session = null;
	
	AtomicBoolean running = new AtomicBoolean();
	
	
	/**
	 * Called for each frame read from the stream.
	 * @param frame 
	 */
	public abstract void onFrame(Frame frame);

	/**
	 * Called when no frame was handled in a listener cycle.
	 */
	public abstract void onIdle();

	public StreamBase() {}
	


	/**
	 * Restarts the listener. If a listener was running, the old session is closed and this waits
	 * up to about one second, in 10 ms steps, before binding the new socket.
	 */
	public SocketStream start(SocketStream socket) {
		if (running.get()) {
			if (session != null) {
				// close stream, wait a second for disconnect
				this.session.close();
				for (int x = 0; x < 1000; x += 10) { if (!running.get()) { break; }
					try { Thread.sleep(10); } catch (InterruptedException e) {}
				}
			}
			running.set(false);
		}
			
		// Only one caller can switch running from false to true, so only one ListenerTask is
		// started. If scheduling fails, the flag is reset so a later start can try again.
		if (!running.getAndSet(true)) {
			session = socket;
			try {
				this.getSession().getManager().getExecutorFor("start stream listner port " + socket.getSocketId()).execute(new ListenerTask(this));
			} catch (Exception e) {
				e.printStackTrace();
				running.set(false);
			}
		}
		
		return getSession();
	}

	public SocketStream getSession() {
		return session;
	}
}
