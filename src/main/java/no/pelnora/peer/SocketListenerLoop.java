/*
 * Reader loop for a SocketListener: while the client is open and its service runs, it waits up to
 * 1000 ms for a message and passes each non-null payload to onData, then onMessage.
 */
package no.pelnora.peer;

class SocketListenerLoop implements Runnable {

	final SocketListener	listener;

	SocketListenerLoop(SocketListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {

		while (this.listener.connection.isOpen() && this.listener.connection.getService().isRunning()) {

			try {
				ReceivedMessage lastMessage = this.listener.connection.readMessage(1000);
				if (lastMessage != null) {
					if (this.listener.LOG.isTraceEnabled()) {
						this.listener.LOG.trace("got data from socket " + this.listener.connection.getSocketId());
					}

					byte[] data = lastMessage.getPayload();

					if (data != null) {
						this.listener.onData(data);
						this.listener.onMessage(lastMessage);
					}
				}
			} catch (Exception e) {
				// Any exception is logged and the loop goes on to the next read.
				this.listener.LOG.warn("error socket listener " + e.getMessage());
				e.printStackTrace();
			}

		}

		// Clearing running lets SocketListener.start stop waiting and start a new loop.
		this.listener.running.set(false);

	}
}
