/*
 * Base for keep-alive handlers: it registers a KeepAliveListener on the peer connection, which
 * then calls the abstract on* methods as packets arrive. The started flag lets this registration
 * happen at most once.
 */
package no.pelnora.m2.core.keepalive;

import java.util.concurrent.atomic.AtomicBoolean;

import no.pelnora.peer.Client;
import no.pelnora.peer.PeerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class KeepAliveTask
{
	static final Logger LOG = LoggerFactory.getLogger(KeepAliveTask.class);
	protected Client task;
    protected int intervalMillis = 3000;
    protected int pingCount	=0;
    private AtomicBoolean started = new AtomicBoolean(false);
	protected PeerService connection;

        public KeepAliveTask(PeerService connection,int interval)
	{
	    this.connection=connection;
	    this.intervalMillis=interval;
	
	    // Runs inside the constructor; if the connection is not running yet, nothing is registered
	    // and start() has to be called again later.
	    start();
	}
        public abstract  void onReplyCode(int mes);
        public abstract  void onMessage(PingPacket mes);
	public abstract void onAck(PingPacket mes);
	public abstract void onPing(PingPacket mes);
	public Client getTask()
	{
		return task;
	}

	public boolean isStarted()
	{
		return this.started.get();
	}

	// registers the listener only once, and only while the connection runs
	public void start()
	{
		// The running check comes first, so a failed attempt leaves the flag false; getAndSet then
		// lets only one caller register, even when calls overlap.
		if ((connection.isRunning()) && (!this.started.getAndSet(true)))
		{       
		        task = connection.applyToChannel(intervalMillis, new KeepAliveListener(this));					        
		}
	}

	public abstract void onPingReply();

}
