package no.pelnora.m2.transport.task;

import java.util.concurrent.atomic.AtomicBoolean;

import no.pelnora.scheduler.Task;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.call.Conversation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceWatchTask extends  Task {
	private static final Logger log = LoggerFactory.getLogger(ServiceWatchTask.class);
	
	/**
	 * Ten minutes: the initial interval handed to the scheduler.
	 */
	private static int recallIntervalMs = 10*60*1000;
	/**
	 * One minute: the interval used once the first run has armed it.
	 */
	private static int watchIntervalMs = 60*1000;
	private AtomicBoolean started = new AtomicBoolean();
	private NetspaceService session;
	
	public ServiceWatchTask(NetspaceService session)
	{
		super(0, recallIntervalMs);
		this.session = session;
	}
	
	public void register()
	{
		session.getScheduler().add(this);		
	}

	public void checkRecalls()
	{
		if(log.isTraceEnabled())
		log.trace(session.getPeerId()+" "+session.getCircleName()+" check recall");

		for (Conversation convo : session.getConversationMap().values())
		{
			if (convo.getHandler()!=null)
				convo.getHandler().recallForRemoteAccept();
		}
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onExecute() {
		// The first execution only shortens the deadline and arms the flag; real work starts from
		// the second run.
		if(started.get()){
			
			log.info(session.getPeerId()+" "+session.getCircleName()+" RUN SERVICE WATCH");
			
			try {
				// Connect only when not stopped, not already started, the registry is ready with a
				// server address, and no monitoring is in progress.
				if(!session.isRunning() && !session.isStarting() && session.getPeerRegistry().isReady() && 
						session.getPeerRegistry().getServerAddress() != null && !session.isMonitoring())
				{
					log.info(session.getPeerId()+" "+session.getCircleName()+" try start netspace service ");
					session.connectIfReady();
				}
				else if (session.isRunning() && !session.isServerConnected())
				{
					session.getPeerServer().reconnect();
				}

				// Recalls and resends run only while stopped yet connected to the server context.
				if (session.isRunning() && session.isServerConnected())
				{
					checkRecalls();					
					resendMessages();					
				}
				// Runs on every armed pass regardless of connection state.
				checkTimeouts();
				session.getStatusSink().refresh();
				
			} catch (Exception e) {
				// Exceptions are logged and swallowed so the task keeps its schedule.
				log.error("error in serviceWatch "+e.getMessage());
				e.printStackTrace();
			}
		}
		else
		{
			// first run only arms the shorter watch interval
			setDeadline(watchIntervalMs);
			started.set(true);
		}
	}

	@Override
	public void onFinish() {
		
	}

	public void resendMessages()
	{
		if(log.isDebugEnabled())
		log.debug(session.getPeerId()+" "+session.getCircleName()+" resend messages ");

		for (Conversation conv : session.getConversationMap().values()) {
			if (conv.getSender().hasPending())
				conv.getSender().register();
		}		
	}

	public void checkTimeouts() {
		if(log.isDebugEnabled())
		log.debug(session.getPeerId()+" "+session.getCircleName()+" check timeout messages");

		// Both branches call deleteTimedOut, so every conversation is purged whether or not it is
		// the active one.
		for (Conversation conv : session.getConversationMap().values()) {
			if (session.getActiveConversation()!=null 
					&& (!session.getActiveConversation().getConversationId().equals(conv.getConversationId()))) {
				conv.deleteTimedOut();
				continue;
			}
			conv.deleteTimedOut();
		}
	}
	
	public void resume()
	{
		cancel();
	}
	
}
