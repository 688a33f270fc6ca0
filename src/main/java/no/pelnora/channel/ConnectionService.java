/*
 * Serializes connecting, disconnecting and reconnecting one peer session behind a single reentrant
 * lock. connect and disconnect each hold the lock for their whole run. reconnect hands a
 * ReconnectTask to the session's "reconnect" executor, and that task holds the same lock around a
 * disconnect and then a connect; reentrancy lets those nested calls proceed on the task's thread.
 * The reconnecting flag marks a task that is queued or running. lastReconnect records when the
 * last task ended. awaitUnlock lets other callers wait until none of this is in progress.
 */
package no.pelnora.channel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import no.pelnora.peer.BufferSizes;
import no.pelnora.peer.PeerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionService{
	static final Logger LOG = LoggerFactory.getLogger(ConnectionService.class);
	private ReentrantLock lock =new ReentrantLock();
	/**
	 * Set while a ReconnectTask is queued or running, so isBusy reports true even before the task
	 * takes the lock.
	 */
	AtomicBoolean reconnecting=new AtomicBoolean(); 
	AtomicLong lastReconnect=new AtomicLong(0);
	PeerService session;
	
	public void lock(){
		lock.lock();
	}
	
	public void unlock(){
		lock.unlock();
	}
	
	public boolean isBusy(){
		return lock.isLocked()||reconnecting.get();
	}
	/**
	 * Waits up to 10 seconds for a running connect, disconnect or reconnect.
	 * @return false only if interrupted while still busy
	 */
	public boolean awaitUnlock(){
		if(isBusy()){
			if(LOG.isDebugEnabled()){
	    		LOG.debug(session.getClientId()+" is locked for communicate");
	    	}
			try {
				long deadline=System.nanoTime()+TimeUnit.SECONDS.toNanos(10);
				// A queued reconnect may not have taken the lock yet, so wait for it to start or end.
				while(reconnecting.get()&&!lock.isLocked()&&System.nanoTime()<deadline){
					Thread.sleep(25);
				}
				// Uses the time left on the same deadline, so the spin above and this wait
				// together stay within 10 seconds. Getting the lock only shows that nobody else
				// holds it, and finally gives it back at once.
				if(lock.tryLock(deadline-System.nanoTime(), TimeUnit.NANOSECONDS)){
					return true;
				}
			} catch (InterruptedException e) {
				return isBusy()?false:true;
			}finally{
				if(lock.isHeldByCurrentThread()){
					lock.unlock();
				}
			}
		}
		// Also reached when tryLock times out, so a caller that is still busy after 10 seconds
		// gets true.
		return true;
		
	}
	
	public ConnectionService(PeerService session) {
		super();
		this.session = session;
	}
	public void reconnect(){
		if(session.isRunning()){
			// getAndSet lets only one caller queue a task; later calls return at once until the
			// task clears the flag.
			if(!reconnecting.getAndSet(true)){
				session.getExecutorFor("reconnect").execute(new ReconnectTask(this));
				int wait=0;
				// Sleeps 25 ms at a time, four times at most, waiting for the task to take the
				// lock. The task may first sleep up to 5 seconds, so this can end before the task
				// starts.
				while(wait<100&&!lock.isLocked()){
					try {
						Thread.sleep(25);
						wait+=25;
					} catch (InterruptedException e) {
						
					}			
				}
			}	
		}
			
	}
	public boolean connect(){
		boolean result=false;
		if(session.isRunning()){
			try {
				lock();
				if(LOG.isDebugEnabled())
					LOG.debug(session.getClientId()+" START connect service");
				session.setMiddlemanForced(false);
				session.getConnection().startChannel();
				if (session.getConnection().isConnected()){
					session.getDispatcher().startConnect();
					int i=0;
					// i counts elapsed milliseconds in steps of 100, so a limit of 1000 allows
					// checks until i reaches 1100.
					while(i<=BufferSizes.CONNECT_TIMEOUT&&!session.getDispatcher().isConnected()){
						try {
							Thread.sleep(100);
							i+=100;
						} catch (InterruptedException e) {}
					}
					
					// Rejection is checked first, and only a rejected connect is torn down;
					// disconnect re-enters the lock this thread already holds.
					if(!session.getDispatcher().isConnected()){
						if(session.getDispatcher().isRejected()){
							session.getCallback().onInfo(session.getClientId()+" Connect rejected");
							session.getCallback().onError("Connect rejected");
							LOG.warn(session.getClientId()+" Connect rejected");
							disconnect();
						}else if(i>BufferSizes.CONNECT_TIMEOUT){
							session.getCallback().onInfo(session.getClientId()+" Long wait for connect");
							session.getCallback().onError("Long wait for connect");
							LOG.warn(session.getClientId()+" Long wait for connect");
						}else{
							session.getCallback().onInfo(session.getClientId()+" can not connect service");
							session.getCallback().onError("Can not connect service");
							LOG.warn(session.getClientId()+" Can not connect service");
						}
						
						
						return result;
					}	
					else{
						session.getCallback().onInfo("Connected"+((session.getConnectionInfo()!=null)?(" local address "+session.getConnectionInfo().getEndpoint()):""));
			    		if(LOG.isDebugEnabled()){
			    			LOG.debug(session.getClientId()+" Connected"+((session.getConnectionInfo()!=null)?(" Local address "+session.getConnectionInfo().getEndpoint()):""));
			    		}		
					}	
					return true;
				}else{
					LOG.warn(session.getClientId()+"No network when connect");
				}
				
			} catch (Exception ex) {
		    	LOG.error(session.getClientId()+" connectService "+ex.getMessage());
		    	ex.printStackTrace();
		    } finally{
		    	unlock();
		    }
			
		}
		
				
		// Also false when the session is not running, the channel reports no network, or any step
		// threw.
		return result;
	}
		
	public void disconnect(){
		if(session.isRunning()){
			try {
				lock();
				
				if(LOG.isDebugEnabled())
					LOG.debug(session.getClientId()+" START disconnect ");
	    		
	    		//close peers
	    		if(session.getPeers().size()>0){
		    		// Closes copies of the peer values, so closing a peer cannot disturb iteration
		    		// over the live map.
		    		List<PeerConnection> toClose=new ArrayList<>(session.getPeers().values());
	    			for (PeerConnection channel:toClose){
		    			channel.close("server stopped");		    			
		    		}
					int i=0;					
					// Waits up to 3 seconds, in 100 ms steps, for the peer map to empty, then
					// carries on either way.
					while(i<3000&&session.getPeers().size()>0){
						try {
							Thread.sleep(100);	
							i+=100;
						} catch (InterruptedException e) {}
					}
					if(LOG.isDebugEnabled())					
						LOG.debug(session.getClientId()+" all peers closed");
	    		}
	    		// The null checks let disconnect run before anything was started, and the
	    		// disconnected callbacks below still fire in that case.
	    		if(session.getDispatcher()!=null)
	    			session.getDispatcher().stop();
	    		if(session.getConnection()!=null)
	    			session.getConnection().closeChannel();
	    		
	    	    if(LOG.isDebugEnabled())
	    		LOG.debug(session.getClientId()+" Disconnected "+((session.getConnectionInfo()!=null)?("local address "+session.getConnectionInfo().getEndpoint()):""));
	    	    session.getCallback().onDisconnected("Disconnected "+((session.getConnectionInfo()!=null)?("local address "+session.getConnectionInfo().getEndpoint()):""));
	    	    session.getCallback().onInfo(session.getClientId()+" Disconnected "+((session.getConnectionInfo()!=null)?("local address "+session.getConnectionInfo().getEndpoint()):""));
			} catch (Exception ex) {
	    		LOG.error(session.getClientId()+" disConnectService "+ex.getMessage());		    	
		    	ex.printStackTrace();
		    }finally{
		    	unlock();
		    }
		}
		
		
	}
}
