/*
 * Runs one reconnect. It first waits until 5 seconds have passed since the previous reconnect;
 * with 2000 ms elapsed it sleeps 3001 ms. Then, under the service lock, it disconnects, connects,
 * disconnects again if connect failed, and stamps the time. The reconnecting flag is cleared last,
 * after unlocking.
 */
package no.pelnora.channel;

class ReconnectTask implements Runnable{

	final ConnectionService service;
	ReconnectTask(ConnectionService service){
		this.service=service;
	}
	@Override
	public void run() {
		// keep at least 5 seconds between reconnects
		long elapsed=System.currentTimeMillis()-service.lastReconnect.get();
		if(elapsed<5000){
			try {
				Thread.sleep(5000-elapsed+1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		service.lock();		
		try {			
			if(ConnectionService.LOG.isDebugEnabled()){
	    		ConnectionService.LOG.debug(service.session.getClientId()+" START re-connect service");
	    	}
			
			service.disconnect();
			if(!service.connect()){
				service.disconnect();
			}
			service.lastReconnect.set(System.currentTimeMillis());
							
		} finally{
			service.unlock();
			if(ConnectionService.LOG.isDebugEnabled()){
				ConnectionService.LOG.debug(service.session.getClientId()+" re-connect service DONE ");
    		}
			service.reconnecting.set(false);
		}
		
	}	
	
}
