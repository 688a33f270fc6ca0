/*
 * Collects the packets of one chunk attempt on the receiving side and replies to the sender. The
 * window covers the id range of chunk chunkIndex, narrowed by the last packet id that each packet
 * carries. addPacket fills the map passed in. When the highest id arrives and there are gaps, it
 * sends at most one DataReply listing the missing ids. replyComplete sends a DataReply with no
 * missing ids once the chunk is whole. assemble joins the payloads in id order and clears the map.
 */
package no.pelnora.socket.buffer;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import no.pelnora.c.a.e.attribute.DataPacketAttribute;
import no.pelnora.c.a.e.attribute.DataReplyPacketAttribute;
import no.pelnora.c.a.e.message.Message2;
import no.pelnora.c.a.e.message.MessageType;
import no.pelnora.util.BinaryCodec;
import no.pelnora.peer.BufferSizes;
import no.pelnora.peer.Client;
import no.pelnora.stream.address.HostEndpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReceiveWindow {
	
private static final Logger LOG = LoggerFactory.getLogger(ReceiveWindow.class);
private Map packets; 
private AtomicInteger maxPacketId = new AtomicInteger(); 
private AtomicInteger minPacketId = new AtomicInteger();
private AtomicInteger lastPacketId = new AtomicInteger();
private AtomicBoolean resendPending = new AtomicBoolean();
private int chunkNo=0;
private int chunkIndex=0;
private int chunkTotal=0;
private AtomicBoolean complete = new AtomicBoolean();
private AtomicBoolean resendSent = new AtomicBoolean();

private AbstractTransfer connection; 
private HostEndpoint endpoint;
private Client session;
byte[] data = null;

public ReceiveWindow(Client client, AbstractTransfer connection,
		ConcurrentHashMap receivedMap, int chunkIndex, int chunkTotal, int packetsPerChunk, HostEndpoint endpoint, int chunkNo)
{
	this.packets = receivedMap;
	this.chunkIndex = chunkIndex;
	this.chunkTotal = chunkTotal;
	lastPacketId.set(0);
	// With chunkIndex 3 and 10 packets per chunk, the window holds ids 21 to 30.
	maxPacketId.set(chunkIndex*packetsPerChunk);
	minPacketId.set((chunkIndex-1)*packetsPerChunk+1);
	session = client;
	this.connection = connection;
	this.endpoint = endpoint;
	this.chunkNo = chunkNo;
	resendPending.set(false);
	complete.set(false);
	resendSent.set(false);
}

public Map getPackets(){
	return packets;
}
public boolean addPacket(DataPacketAttribute packet) {
	boolean result = true;
	
	// Rejects duplicates and ids outside the window.
	if (packets.containsKey(packet.getPacketId()) || packet.getPacketId()<minPacketId.get() || packet.getPacketId()>maxPacketId.get()){
		result = false;
	}else{
		packets.put(packet.getPacketId(), packet);
		lastPacketId.set(packet.getLastPacketId());
		// Lowers the upper bound for a short final chunk: a last id of 25 in window 21 to 30
		// shrinks it to 21 to 25, a size of 5.
		if(maxPacketId.get()>lastPacketId.get()) maxPacketId.set(lastPacketId.get()); 
		if(LOG.isTraceEnabled()){
			LOG.trace(connection.describe()+" "+getChunkIndex()+"/"+getChunkTotal()+" add packet "+packet.getPacketId());
		}
		
		// Gaps are checked only when the highest id arrives; if that packet never arrives, no
		// request is sent from here.
		if(packet.getPacketId()==maxPacketId.get()){
			if (packets.size() < getWindowSize()){
				resendPending.set(true);
				requestResend();
			}
		}
	}

	return result;
}

public boolean isFull() {
	// Also true once replyComplete has set complete, whatever the map holds.
	return complete.get() || (packets.size() == maxPacketId.get() - minPacketId.get() + 1);
}
public int getChunkIndex() {
	return chunkIndex;
}
public int getChunkTotal() {
	return chunkTotal;
}
public int getWindowSize(){
	return maxPacketId.get() - minPacketId.get() + 1;
}
public void reset() {
	
}

public void requestResend(){
	//good: all received could send next chunk 
	if(complete.get()){
		return;
	}
	if(resendPending.getAndSet(false)){
		// resendSent is never cleared in this class, so one window sends at most one request.
		if(resendSent.getAndSet(true)) return;
		DataReplyPacketAttribute nack = new DataReplyPacketAttribute();
		nack.setSenderId(session.getId());
		nack.setChunkIndex(chunkIndex);
		nack.setChunkTotal(chunkTotal);
		for(int i = minPacketId.get(); i<=maxPacketId.get(); i++){
			if (!packets.containsKey(i)){
				nack.addMissing(i); 
			}
		}
		if(nack.getMissing().length>0){
			Message2 msg = new Message2(MessageType.DataReply);
			msg.setTypeCode(chunkNo);
			msg.setConnection(endpoint);
			msg.addAttribute(nack);
			if(packets.size() < maxPacketId.get()-minPacketId.get()+1){
				// Integer percent of the configured chunk size: 3 missing out of 32 gives 9.
				int rate = (nack.getMissing().length*100)/BufferSizes.PACKETS_PER_CHUNK;
				if(LOG.isDebugEnabled()){
					LOG.debug(connection.describe()+" "+getChunkIndex() +"/"+ getChunkTotal() +" ask resending "+nack.getMissing().length +"/"+ (maxPacketId.get()-minPacketId.get()+1)+" packets. Lost rate: "+rate+" % msgid "+connection.getPriority());
				}
				session.getService().getConnection().send(msg); //sendNack
			}
		} 
	}					
}

public void replyComplete(){
	if(!complete.getAndSet(true)){
		Message2 msg = new Message2(MessageType.DataReply);
		msg.setTypeCode(chunkNo);
		msg.setConnection(endpoint);
		DataReplyPacketAttribute nack = new DataReplyPacketAttribute();
		nack.setSenderId(session.getId());
		nack.setChunkIndex(chunkIndex);
		nack.setChunkTotal(chunkTotal);
		msg.addAttribute(nack);
		session.getService().getConnection().send(msg); //sendAck

		// Sends a second copy of the same message, so the reply still arrives if one copy is lost.
		session.getService().getConnection().send(msg); //sendAckTwice
		if(LOG.isDebugEnabled()){
			LOG.debug(connection.describe()+" "+getChunkIndex()+"/"+ getChunkTotal() +" reply complete");
		}
	}
}

public byte[] assemble() {		
	// Built once and cached, and null until the window is full. The map is cleared after joining,
	// so later calls return the cached array.
	if(data==null && isFull()){
		List packetData = new LinkedList();
		List keys = new LinkedList(packets.keySet());
		Collections.sort(keys);
		for (Iterator iterator = keys.iterator(); iterator
				.hasNext();) {
			int key = (Integer) iterator.next();
		
			packetData.add(((DataPacketAttribute)packets.get(key)).getData());
		}			
		data = BinaryCodec.concat(packetData);
		packets.clear();
	}
	Thread.yield();
	return data;		
}

}
