package no.pelnora.peer;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SocketListener {

	static final Logger		LOG			= LoggerFactory.getLogger(SocketListener.class);

	Client connection	= null;

	AtomicBoolean			running	= new AtomicBoolean();

	public SocketListener() {
	}

	/**
	 * Called when a message is received
	 * 
	 * @param message
	 */
	public abstract void onMessage(ReceivedMessage message);

	/**
	 * called when a new data is received
	 * 
	 * @param data
	 */
	public abstract void onData(byte[] data);

	/**
	 * Restarts listening on the given client, closing any earlier one first.
	 */
	public Client start(Client connection) {

		if (this.running.get()) {
			// close the previous connection and wait up to a second for the reader loop to end
			if (this.connection != null) {
				this.connection.close();
				int i = 0;
				// Sleeps in 10 ms steps for up to 1000 ms in total, or until the old loop clears
				// the flag.
				while (i < 1000 && this.running.get()) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
					i += 10;
				}
			}
			this.running.set(false);
		}

		// Only one reader loop is started, even when several start calls race.
		if (!this.running.getAndSet(true)) {
			this.connection = connection;
			this.connection.getService().getExecutorFor("SocketListener").execute(new SocketListenerLoop(this));
		}

		return this.connection;
	}
}
