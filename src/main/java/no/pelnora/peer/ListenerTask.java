/*
 * ListenerTask polls the session of one StreamBase in a loop, reading with readBuffer(1000). Each
 * frame it gets goes to onFrame, and onIdle is called otherwise. It stops when the session closes
 * or its manager stops.
 */
package no.pelnora.peer;

import static no.pelnora.peer.StreamBase.LOG;

class ListenerTask implements Runnable {
	
	final StreamBase base;
	
	ListenerTask(StreamBase base) {
		this.base = base;
	}
	
	@Override
	public void run() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Stream listener started on port " + String.valueOf(base.session.getSocketId()));
		}
		
		while (base.getSession().isOpen() && base.getSession().getManager().isRunning()) {
			
			try {
			
				Frame frame = base.getSession().readBuffer(1000);
					
				// A frame is handed on only while the base's running flag is still set. After the
				// flag is cleared, reads fall through to onIdle.
				if (frame != null && base.running.get() && base.session.getManager().isRunning()) {
					if (LOG.isTraceEnabled()) {
						LOG.trace("got data from socket " + String.valueOf(base.session.getSocketId()) + " seq " + String.valueOf(frame.getSeq()));
					}
					base.onFrame(frame);
				} else {
					base.onIdle();
				}
					
			} catch (Exception e) {
				// Any exception is logged and the loop keeps running, so one bad read does not end
				// the listener.
				LOG.warn("Stream listener error got data " + e.getMessage() );
				e.printStackTrace();
			}

		}
		
		// Clearing the flag lets StreamBase.start, which polls it after closing an old session, go
		// on and start a new listener.
		base.running.set(false);
		if (LOG.isDebugEnabled())
			LOG.debug("Stream listener STOPPED on port " + String.valueOf(base.session.getSocketId()) );
	}
}
