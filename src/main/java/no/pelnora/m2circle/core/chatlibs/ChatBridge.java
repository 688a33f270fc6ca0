package no.pelnora.m2circle.core.chatlibs;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.m2.netspace.EventListener;
import no.pelnora.m2.netspace.NetspaceListenerAdapter;
import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Contact;
import no.pelnora.m2circle.core.CallCallbacks;

public class ChatBridge extends NetspaceListenerAdapter {
	private CallCallbacks listener;
	NetspaceService connection;
	public ChatBridge(NetspaceService c, ChatManager manager) {
		register(manager);
		this.connection = c;
	}
	
	public static String escapeHtml(String s) {
	    StringBuffer sb = new StringBuffer(s.length());
	    int n = s.length();
	    boolean lastWasBlankChar = false;
	    for (int i = 0; i < n; i++) {
	      char c = s.charAt(i);
	      if (c == ' ') {
	        if (lastWasBlankChar) {
	          lastWasBlankChar = false;
	          sb.append("&nbsp;");
	        } else {
	          lastWasBlankChar = true;
	          sb.append(' ');
	        }
	      } else {
	        lastWasBlankChar = false;
	        
	        if (c == '"')
	          sb.append("&quot;");
	        else if (c == '&')
	          sb.append("&amp;");
	        else if (c == '<')
	          sb.append("&lt;");
	        else if (c == '>')
	          sb.append("&gt;");
	        else if (c == '\n')
	          sb.append("&lt;br/&gt;");
	        else {
	          int ci = 0xffff & c;
	          if (ci < 160 )
	            // below 160: appended unchanged
	            sb.append(c);
	          else {
	            // otherwise written as a numeric character reference
	            sb.append("&#");
	            sb.append(new Integer(ci).toString());
	            sb.append(';');
	          }
	        }
	      }
	    }
	    return sb.toString();
	  }

	@Override
	public void onInfo(String text) {
		if(connection != null) {
			ChatManager.getInstance().appendBuffer(connection.getPeerRegistry().getId(), "<p style='color: green;'><strong> Info:</strong>"+escapeHtml(text)+"</p>");
		}
		if(getListener() != null) {
			getListener().onSessionNotice(text);
		}
	}
	
	@Override
	public void onMessage(String sender, String msg, String sendto) {
	}
	
	@Override
	public void open(Conversation channel){
		if(getListener() != null)
			getListener().onSessionDrop(channel);
		super.open(channel);
	}
	
	@Override
	public void openWith(Conversation channel, String sender) {
		if(getListener() != null)
			getListener().onSessionUpdate(channel, sender);
	}
	
	@Override
	public void openWithTimeout(Conversation channel, String sender, int seconds) {
		if(getListener() != null)
			getListener().onSessionProgress(channel, sender, seconds);	
	}
	
	@Override
	public void attachMedia(Conversation channel, CacheItem file) {
		if(getListener() != null)
			getListener().onSessionMedia(channel, file);
	}

	@Override
	public void detailWith(Conversation channel, Certificate certificate, CacheItem item, String msg) {
		if(getListener() != null)
			getListener().onSessionDetail(channel, certificate, item, msg);
	}

	@Override
	public void onConnect(NetspaceService c) {
	}
	
	@Override
	public void onMember(Contact contact) {
		if(getListener() != null)
			getListener().onSessionMember(contact);
		super.onMember(contact);
	}
	
	@Override
	public void onCertificate(Certificate contact) {
		if(getListener() != null)
			getListener().onSessionMessage(contact);
		super.onCertificate(contact);
	}

	public void setListener(CallCallbacks listener) {
		this.listener = listener;
	}
	
	@Override
	public void flush() {
		if(getListener() != null)
		getListener().onSessionClear();
	}
	
	@Override
	public void onError(String text) {
		if(connection != null) {
			ChatManager.getInstance().appendBuffer(connection.getPeerRegistry().getId(), "<p style='color: red;'><strong> Error:</strong>"+escapeHtml(text)+"</p>");
		}
		if(getListener() != null) {
			getListener().onSessionEvent(text);
		}
		((ChatManager) getManager()).getCallbacks().reportError(text);
	}
	
	@Override
	public void reset() {
		if(getListener() != null)
		getListener().onSessionReset();
	}
	
	@Override
	public void idle() {
		if(getListener() != null)
		getListener().onSessionIdle();
		
	}
	@Override
	public void close(Conversation channel) {
		if(getListener() != null)
		getListener().onSessionClose(channel);
		super.close(channel);
	}
	@Override
	public void closeWith(Conversation channel, String member) {
		if(getListener() != null)
		getListener().onSessionRename(channel, member);
		
	}
	
	@Override
	public void detach(Conversation channel, CacheItem file) {
		if(getListener() != null)
		getListener().onSessionMute(channel, file);
	}
	
	@Override
	public void onServiceClosed(NetspaceService c) {
	}

	@Override
	public EventListener createListener() {
		return new ChatHandler(this);
	}

	@Override
	public void begin(Conversation channel) {
		if(getListener() != null)
			getListener().onSessionStart(channel);
	}

	@Override
	public void retryWith(Conversation channel, String member) {
		if(getListener() != null)
			getListener().onSessionPause(channel, member);
	}
	
	@Override
	public void onCircle(NetspaceService connection) {
		if(getListener() != null)
			getListener().onSessionCircle(connection);
	}

	@Override
	public void stop(Conversation channel) {
		if(getListener() != null)
			getListener().onSessionStop(channel);
	}

	@Override
	public void pauseWith(Conversation channel, String member) {
		if(getListener() != null)
			getListener().onSessionResume(channel, member);
	}
	
	@Override
	public void onLeave(NetspaceService connection) {
		if(getListener() != null)
			getListener().onSessionLeave(connection);
	}

	@Override
	public void onIgnored(Conversation channel) {
	}

	@Override
	public void saveWith(Conversation channel, String member) {
		if(getListener() != null)
			getListener().onSessionHold(channel, member);
	}

	@Override
	public void refresh() {
		if(getListener() != null)
			getListener().onSessionEnd();
	}

	@Override
	public void confirm(Conversation channel, String id) {
		if(getListener() != null)
			getListener().onSessionRetry(channel, id);
	}

	@Override
	public void acknowledge(Conversation channel, String i) {
		if(getListener() != null)
			getListener().onSessionTransfer(channel, i);
	}

	public CallCallbacks getListener() {
		return listener;
	}
}
