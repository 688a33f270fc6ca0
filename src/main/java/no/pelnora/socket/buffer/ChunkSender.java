/*
 * Sends one chunk of data packets over UDP and tracks the reply to it. Packets sit in a map keyed
 * by packet id, and send emits them in id order. handleNack either finishes the chunk or shrinks
 * the map to the ids the receiver reports missing. shouldResend and checkTimeout tell the caller
 * when to send again or give up. A resend uses a new sender from nextAttempt, which holds copies
 * of the remaining packets and an attempt number one higher. Each outcome is reported to the
 * shared TransferStats.
 */
package no.pelnora.socket.buffer;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import no.pelnora.c.a.e.attribute.DataPacketAttribute;
import no.pelnora.c.a.e.attribute.DataReplyPacketAttribute;
import no.pelnora.c.a.e.message.Message2;
import no.pelnora.c.a.e.message.MessageType;
import no.pelnora.channel.UdpChannel;
import no.pelnora.peer.BufferSizes;
import no.pelnora.peer.Client;
import no.pelnora.stream.address.HostEndpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChunkSender {

private static final Logger LOG = LoggerFactory.getLogger(ChunkSender.class);
/**
 * Keyed by packet id; handleNack may swap in a smaller map.
 */
private Map packets=new ConcurrentHashMap();	
private int firstPacketId=0;
/**
 * Attempt number: 0 for the first send, raised by one by each nextAttempt.
 */
private int chunkNo=0;
private int chunkIndex=0;


private int packetsPerChunk=0;
private AtomicLong sendTime=new AtomicLong();
/**
 * Time the latest packet was handed to the channel; shouldResend measures idle time from here.
 */
private AtomicLong ackTime=new AtomicLong();
/**
 * Start time for checkTimeout. While it stays 0, which lasts until setStartTime is called, the
 * abort check is off.
 */
private AtomicLong expireTime=new AtomicLong();
private AtomicBoolean resendRequested=new AtomicBoolean();
private AtomicBoolean finished=new AtomicBoolean();
private AtomicBoolean sent=new AtomicBoolean();
/**
 * Set while a reply is handled and left set once the chunk completes, which stops both timer
 * checks.
 */
private AtomicBoolean waitingResend=new AtomicBoolean();
/**
 * Adds up across every send call on this instance.
 */
private int bytesSent=0;


private UdpChannel receiveWindow;
private ChunkedSender connection;
private TransferStats stats; 
private Client session;

public ChunkSender(Client client, ChunkedSender connection) {
	super();
	this.session = client;
	this.receiveWindow = client.getService().getConnection();	
	this.connection = connection;
	sendTime.set(0);
	ackTime.set(0);
	sent.set(false);
	waitingResend.set(false);
	finished.set(false);
	resendRequested.set(false);
	packetsPerChunk=BufferSizes.PACKETS_PER_CHUNK;
	
	this.stats=connection.getConnection2();
}

public ChunkSender(Client client, ChunkedSender connection, int chunkNo,int packetsPerChunk,boolean finished) {
	this(client, connection);
	this.chunkNo = chunkNo;
	this.packetsPerChunk = packetsPerChunk;
	this.finished.set(finished);

}

public int getChunkNo() {
	return chunkNo;
}

public void setStartTime(long start){
	this.expireTime.set(start);
}


public boolean send(int typeCode,HostEndpoint receiver){
	try{
		stats.recordFlag(getChunkNo() > 0);
		stats.getSnapshot().begin();
		stats.getMonitor().update();
		sendTime.set(System.currentTimeMillis());
		if(LOG.isDebugEnabled()){
			LOG.debug("Send chunk "+getChunkIndex() +"/"+ getChunkNo() +" size "+getPackets().size());
		}		
		int packetCount=0;
		for (Iterator iterator = getPackets().iterator(); iterator.hasNext();) {
			DataPacketAttribute packet = (DataPacketAttribute) iterator.next();
			Message2 msg = new Message2(MessageType.Data);
			msg.setTypeCode(typeCode);
			msg.addAttribute(packet);
			msg.setConnection(receiver);
			// A chunk finished meanwhile stops the loop but still counts as sent.
			if(finished.get()) break;
			else if(!receiveWindow.sendData(msg)){
				return false;
			}
			else{
				packetCount++;
				ackTime.set(System.currentTimeMillis());
				stats.recordBytes(msg.toBytes().length, getChunkNo() > 0);
				bytesSent+=msg.toBytes().length;
				// Pacing runs between packets but not after the last one: with 3 packets it runs
				// after the first and the second.
				if(getPacketCount()>packetCount){
					stats.getSnapshot().pace();
				}
			}			
		}
		sent.set(true);		
		return true;
		
	}finally{
		stats.getMonitor().addSentBytes(bytesSent);
		stats.getSnapshot().end();
		stats.getMonitor().update();
	}
	
}

public boolean checkTimeout(long timeout, int maxResend){
	boolean result=false;
	
	if(sent.get()&&!waitingResend.get()&&!finished.get()&&expireTime.get()>0){
		long time=System.currentTimeMillis()-expireTime.get();
		// With a timeout of 2000 and a start 2500 ms ago, the chunk is aborted.
		if(time>timeout){
			if(LOG.isDebugEnabled()){
				LOG.debug(connection.describe() +" chunk " + chunkIndex +"/"+ getChunkNo() + " abort, timeout "+timeout + " abort time "+time);
			}
			// finished is read again, so a chunk completed meanwhile is neither recorded as failed
			// nor aborted.
			if(!finished.get())
				stats.getMonitor().recordChunk(sendTime.get(), ackTime.get(), bytesSent,0,false);
			if(!finished.get()){
				result=true;
				
			}
		}else if(getChunkNo()>maxResend){
			if(LOG.isDebugEnabled()){
				LOG.debug(connection.describe()+" chunk " + chunkIndex +"/"+ getChunkNo() + " abort, sent to many times "+timeout+" ");
			}
			if(!finished.get())
				stats.getMonitor().recordChunk(sendTime.get(), ackTime.get(), bytesSent,0,false);
			if(!finished.get()){
				result=true;
				
			}
		}
			
	}
	
	return result;
}

public boolean addPacket(DataPacketAttribute packet){
	boolean result=false;
	if(packet.getPacketId()>0&&!packets.containsKey(packet.getPacketId())){
		if(firstPacketId==0) firstPacketId=packet.getPacketId();		
		// Each added packet recomputes the index from its own id, and the last packet added wins.
		// With 32 per chunk, id 32 gives 1 and id 33 gives 2.
		chunkIndex=(packet.getPacketId()-1)/packetsPerChunk+1;
		
		packet.setChunkIndex(chunkIndex);
		packet.setChunkNo(chunkNo);
		packet.setPacketsPerChunk(packetsPerChunk);
		
		packets.put(packet.getPacketId(), packet);
		result=true;
	}
	return result;
}

public boolean handleNack(Message2 ack,DataReplyPacketAttribute nack){
	boolean result=true;
	waitingResend.set(true);
	if(!finished.get()){
		if(nack.isComplete()){
			stats.recordLatency(ackTime.get());
			// getAndSet ensures the packets are cleared only once.
			if(!finished.getAndSet(true))
				packets.clear();
			if(LOG.isDebugEnabled()){
				LOG.debug("complete chunk " + getChunkIndex() + "/"+ getChunkNo() + " size "+getPackets().size());
			}	
			stats.getMonitor().recordChunk(sendTime.get(), ackTime.get(), bytesSent,bytesSent,true);
		}else{
		
			// remove received packages
			Map rest = new ConcurrentHashMap();
			// Keeps only missing ids that are still held. If ids 1 to 4 are held and 2, 4 and 9
			// are reported missing, 2 and 4 remain and 9 is logged.
			int[] miseidList = nack.getMissing();
			int rcvSize=0;
			for(int i = 0; i < miseidList.length; i++){
				Integer key = miseidList[i];
				if (packets.containsKey(key)){
					DataPacketAttribute packet = (DataPacketAttribute)packets.get(key);
					rest.put(packet.getPacketId(), packet);
					rcvSize+=packet.getPayload().length;
				}else{
					LOG.warn(connection.describe()+" chunk " + getChunkIndex() + "/"+ getChunkNo() + " Resend, packet no exists "+key);	
				}
			}
						
			// An empty result leaves the old map in place rather than emptying it.
			if (rest.size()>0){
				packets = rest;				
			}
			stats.getMonitor().recordChunk(sendTime.get(), ackTime.get(), bytesSent, bytesSent-rcvSize,true);
			resendRequested.set(true);
			waitingResend.set(false);
			if(LOG.isDebugEnabled()){
				LOG.debug("not complete chunk " + getChunkIndex() + "/"+ getChunkNo() + " rest size "+getPackets().size());
			}	
		}
		stats.getMonitor().update();
	}else{
		// A reply for a finished chunk returns false and leaves waitingResend set.
		result=false;
	}
	return result;
}

public boolean shouldResend(long doResend){

	boolean result=false;
	// An explicit resend request is used up here, once.
	if(resendRequested.getAndSet(false)){
		if(!finished.get())
			result=true;
	}
	else if(sent.get()&&!waitingResend.get()&&!finished.get()){
		long time=System.currentTimeMillis()-ackTime.get();
		// With doResend 500 and the last packet sent 700 ms ago, a resend is due.
		if(time>doResend){
			if(LOG.isDebugEnabled()){
				LOG.debug(connection.describe() +" chunk " + chunkIndex +"/"+ getChunkNo() + " doResend, timeout "+doResend + " doResend time "+time);
			}
			if(!finished.get())
				stats.getMonitor().recordChunk(sendTime.get(), ackTime.get(), bytesSent,0,false);
			if(!finished.get()){
				result=true;
				
			}
		}
	}
	return result;
	
	
}

public int getMessageId(){
	// Index 2 with attempt 3 gives 513. The pair stays distinct only while chunkNo is below 255;
	// index 1 with attempt 255 gives 510, the same as index 2 with attempt 0.
	return chunkIndex*255+chunkNo;
}


public int getPacketCount(){
	return packets.size();
}

public List getPackets(){
	// Returns a new list sorted by id; changing it does not touch the map.
	List res = new LinkedList();
	List keys = new LinkedList(packets.keySet());
	Collections.sort(keys);
	for (Iterator iterator = keys.iterator(); iterator
			.hasNext();) {
		int key = (Integer) iterator.next();
		res.add(packets.get(key));
	}
	return res;
}

public boolean isFinished(){
	return finished.get();
}

public int getChunkIndex(){
	return chunkIndex;
}

public ChunkSender nextAttempt(){
	
	// The new sender starts with zero times and zero bytes, so its abort check stays off until
	// setStartTime.
	ChunkSender next =new ChunkSender(session,connection,chunkNo+1,packetsPerChunk, finished.get());
	
	Collection cloned = packets.values();
	for (Iterator iterator = cloned.iterator(); iterator
			.hasNext();) {
		DataPacketAttribute packet = (DataPacketAttribute) iterator.next();
		// addPacket stamps each copy with the new attempt number.
		next.addPacket(packet.copy());
	}
	if(LOG.isTraceEnabled()){
		LOG.trace("clone packet "+next.getPackets().size());
	}
	return next;
}
}
