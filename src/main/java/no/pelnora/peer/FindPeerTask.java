/*
 * Runs one peer lookup off the sending thread, records its completion time only if find returns
 * normally, and clears the stream's finding flag in every case.
 */
package no.pelnora.peer;

class FindPeerTask implements Runnable {

	final SocketStream			stream;

	private final SendResult	socket;

	FindPeerTask(SocketStream socketStream, SendResult socket) {
		this.stream = socketStream;
		this.socket = socket;
	}

	@Override
	public void run() {
		try {
			this.socket.getPeer().find();
			this.stream.lastFindTime.set(System.currentTimeMillis());
		} finally {
			this.stream.findingPeer.set(false);
		}
	}
}
