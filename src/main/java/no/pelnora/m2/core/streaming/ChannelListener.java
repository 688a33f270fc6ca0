/*
 * Receives frames on a speaker-mode channel and passes fresh ones to that channel's sound engine.
 * An idle callback only writes a debug log.
 */
package no.pelnora.m2.core.streaming;

import no.pelnora.peer.Frame;
import no.pelnora.peer.StreamBase;

class ChannelListener extends StreamBase {
	final StreamChannel channel;
    ChannelListener( StreamChannel channel ) {
    	this.channel = channel;
    }
    
    @Override
    public void onIdle() {
    	if(StreamChannel.log.isDebugEnabled())
    		StreamChannel.log.debug( channel.service.getServiceName() + " got NO data" );
    }
    
	@Override
	public void onFrame(Frame frame) {
		if(StreamChannel.log.isTraceEnabled())
			StreamChannel.log.trace( channel.service.getServiceName() + " got data " + frame.getPayload().length );
		// A frame is played only when the channel has an audio engine and the frame's timestamp is
		// less than 25 ms behind the current wall clock. For example, a frame stamped 30 ms ago is
		// dropped.
		if ( channel.audio!=null && (System.currentTimeMillis()-frame.getTimestamp())<25 )
			channel.audio.playPacket( channel, frame );
	}
}
