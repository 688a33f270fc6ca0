/*
 * Wraps each socket message in a PingPacket stamped with the peer's name and passes it to the
 * owning KeepAliveTask, choosing the handler by packet type. Raw byte data is ignored.
 */
package no.pelnora.m2.core.keepalive;

import no.pelnora.util.BinaryCodec;
import no.pelnora.peer.ReceivedMessage;
import no.pelnora.peer.SocketListener;

class KeepAliveListener extends SocketListener
{
  /**
   * The task that gets every decoded packet; this listener keeps no other state.
   */
  final KeepAliveTask owner;

  KeepAliveListener(KeepAliveTask parent)
  {
  	this.owner=parent;
  }

  @Override
  public void onData(byte[] mes)
  {
   
  }

  // dispatches by packet type: 0 ping, 1 ping reply, 3 reply code, 2 message, 4 ack
  @Override
  public void onMessage(ReceivedMessage msg)
  {
    // Types other than 0 to 4 match no branch and are dropped without a log entry.
    PingPacket pack=new PingPacket(msg.getPeerName(),msg.getPayload());
    if (pack.getType()== 0)	
      {
      	if(KeepAliveTask.LOG.isDebugEnabled())
	        	KeepAliveTask.LOG.debug("got ping from " + pack.getSender());
		owner.onPing(pack);	
	    	// The count goes up after onPing returns, so the handler still sees the count from
	    	// before this ping.
	    	owner.pingCount++;
      }
    else if (pack.getType() == 1) {
    	if(KeepAliveTask.LOG.isDebugEnabled())
    		KeepAliveTask.LOG.debug("got ping reply from " + pack.getSender());
		owner.onPingReply();
      }
    else if(pack.getType()==3){
    	if(KeepAliveTask.LOG.isDebugEnabled())
    		KeepAliveTask.LOG.debug("got reply have message "+
    		BinaryCodec.unpackInt(pack.getData()) + pack.getSender());
    	  
    	// A type 3 packet holds a packed int in its data field; it is decoded once for the log and
    	// again for the handler.
    	owner.onReplyCode(BinaryCodec.unpackInt(pack.getData()));  
    	
    }
	else if(pack.getType()==2){
		if(KeepAliveTask.LOG.isDebugEnabled())
	    		KeepAliveTask.LOG.debug("message from "+pack.getSender()+
	    		" to "+pack.getRecipient() );
			owner.onMessage(pack);
		}
	else if(pack.getType()==4){
		if(KeepAliveTask.LOG.isDebugEnabled())
	    		KeepAliveTask.LOG.debug("ack from "+pack.getSender()+
	    		" to "+pack.getRecipient() );
			owner.onAck(pack);
		}
  
  }
  
}
