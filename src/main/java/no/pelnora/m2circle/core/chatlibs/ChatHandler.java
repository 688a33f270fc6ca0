package no.pelnora.m2circle.core.chatlibs;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.call.ConversationInfo;
import no.pelnora.m2.core.call.Member;
import no.pelnora.m2.core.call.Participant;
import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.m2.core.cache.CachedFile;
import no.pelnora.m2.netspace.ConversationListener;
import no.pelnora.m2.netspace.NetspaceListenerAdapter;
import no.pelnora.m2circle.core.ChatCallbacks;
import no.pelnora.m2circle.ui.conv.items.BlobMessageItem;
import no.pelnora.m2circle.ui.conv.items.ConversationItem;
import no.pelnora.m2circle.ui.conv.items.TextMessageItem;

public class ChatHandler extends ConversationListener {
	String tag = ChatHandler.class.getName();
	private Queue pendingSends = new ConcurrentLinkedQueue();
	private Queue queuedIds = new ConcurrentLinkedQueue();
	private ReentrantLock historyLock = new ReentrantLock();
	private Map conversations = new LinkedHashMap();
	private int primaryCode;
	private int secondaryCode;
	public AtomicBoolean historyLoading = new AtomicBoolean();
	private ChatCallbacks listener2;
	public ChatHandler(NetspaceListenerAdapter adapter) {
		super(adapter);
	}
	
	private void putConversation(ConversationItem conv) {
		historyLock.lock();
		try {
			conversations.put(conv.convId, conv);
			if(getListener() != null) {
				getListener().onFeedUpdated(conv);
				if(!historyLoading.get() && !conv.sent && conv.pending)
					pendingSends.add(conv.convId);
			} else {
				if(!historyLoading.get()) {
			   		queuedIds.add(conv.convId);
			   		CacheItem item = peer.findMessage(conv.convId);
					if(item != null && item.getStorageMode() != 5)
						markRead();
					
				}
			}
		} finally {
			historyLock.unlock();
		}
	}
	
	// builds a nine digit random number
	private void generateCodes() {
		Random r = new Random();
		String code1 = "";
		code1+=r.nextInt(10);
		code1+=r.nextInt(10);
		code1+=r.nextInt(10);
		code1+=r.nextInt(10);
		code1+=r.nextInt(10);
		code1+=r.nextInt(10);
		code1+=r.nextInt(10);
		code1+=r.nextInt(10);
		code1+=r.nextInt(10);
		primaryCode = Integer.valueOf(code1);
	}

	@Override
	public void notifyMessage(String n) {
		super.notifyMessage(n);
		if(getListener() != null) {
			getListener().onError(n);
		}
	}
	
	@Override
	public void notifyProgress(String s, int progress) {
		super.notifyProgress(s, progress);
		if(getListener() != null) {
			getListener().onProgress(s, progress);
		}
	}
	
	@Override
	public void onReceive(String s, Participant v, String n, long time,
			boolean rgroup, boolean p, String senderId) {
		putConversation(new TextMessageItem(s, v, time, p, rgroup, senderId, n));
	}

	@Override
	public void onReceiveFile(String sessionKey, Participant v, byte[] salt,
			String name, long time, boolean rgroup, boolean p, String id, byte type) {
		if(type == 3) {
			String senderName = peer.getService().getDisplayName();
			BlobMessageItem blob = new BlobMessageItem(senderName, v, time, false, true, id, name, salt);
			if(blob != null) {
				putConversation(blob);
			}
		}
	}

	@Override
	public void onAlert(ConversationInfo info) {
	}
	
	@Override
	public void onAttachment(CachedFile file) {
		if(getListener() != null)
			this.getListener().onAttachment(file);
	}

	@Override
	public void onMessageReceived(Member m) {
		if(getListener() != null)
			getListener().onMessageReceived(m);
		refresh();
	}
	
	public void setListener(ChatCallbacks listener2) {
		this.listener2 = listener2;
	}

	@Override
	public void notifyDelete(String n) {
		super.notifyDelete(n);
		if(getListener() != null) {
			getListener().onWarning(n);
		}
	}
	
	@Override
	public void onBlobSaved(CacheItem item) {
		if(getListener() != null) {
			getListener().onContactUpdate(item);
		}
	}

	@Override
	public void onMessageFailed(Member m) {
		if(getListener() != null)
			getListener().onMessageFailed(m);
		refresh();
	}

	@Override
	public void onConversationChanged(Conversation c) {
		if(getListener() != null) {
			getListener().onCallStateChanged(c);
		}
	}
	
	@Override
	public void notifyAction(String s) {
		super.notifyAction(s);
		if(getListener() != null) {
			getListener().onNickChanged(s);
		}
	}
	
	@Override
	public void onBlobSent(CacheItem item) {
		try {
			CachedFile file =  item.getFile();
			String f = file.directory+"/"+file.name;
			Log.i(tag, "send blobmap "+f);
			
			if(item.getStatus() == 3) {
				String senderName = peer.getService().getDisplayName();
				BlobMessageItem blob = new BlobMessageItem(senderName, item.getOwner(), item.getData(), false, true, file.getIdentity(), f,item.getExtra());
				blob.setKey(f);
				putConversation(blob);
			}
		} catch (Exception e) {
			Log.e(tag, "error sending blob ",e);
		}
	}
	
	
	@Override
	public void onMessageRead(Member m) {
		if(getListener() != null)
			getListener().onMessageRead(m);
		refresh();
	}
	
	@Override
	public void replayHistory() {
		if(!historyLoading.getAndSet(true)){
			Log.i(tag,"load history");
			historyLock.lock();
			try {
				conversations.clear();
				messageCount.set(0);
				queuedIds.clear();
				super.replayHistory();
				if(getListener() != null) getListener().onStart();
			} finally {
				historyLock.unlock();
				historyLoading.set(false);
				refresh();
			}
		}
	}

	@Override
	public void notifyTyping(String n) {
		super.notifyTyping(n);
		if(getListener() != null) {
			getListener().onTyping(n);
		}
	}
	
	@Override
	public void onBlobReceived(CacheItem item) {
		try {
			CachedFile file = item.getFile();
			Log.i(tag, "got blob "+file.directory+"/"+file.name);
			String senderName = peer.getService().getContactManager().getContactName(item.getFile().fileSalt);
			if(item.getStatus() == 3) {
				if (file.isComplete()) {
					BlobMessageItem blob = new BlobMessageItem(senderName, item.getOwner(), item.getData(), false, false, file.getIdentity(), file.directory+"/"+file.name, item.getExtra());
					file.directory = ChatSettings.downloadDir;
					blob.setKey(file.directory+"/"+file.name);
					blob.setProgress(100);
					putConversation(blob);
					if(file.isClosed())
						peer.getService().getMessageLog().append(peer.getConversationId(), peer.getMessage(file.getIdentity()));
				}
				
			} else {
				BlobMessageItem blob = new BlobMessageItem(senderName, item.getOwner(), item.getData(), false, false, file.getIdentity(), file.directory+"/"+file.name, file.shareable);
				putConversation(blob);
			}	
		} catch (Exception e) {
			Log.e(tag, "error recieving blob ",e);
		}
	}
	
	@Override
	public void onMessageDeleted(Member m) {
		if(getListener() != null)
			getListener().onMessageDeleted(m);
		getManager().onChannelAdded(peer);
	}
	
	@Override
	public void reload() {
		this.replayHistory();
	}

	@Override
	public void notifyOnline(String n) {
		super.notifyOnline(n);
		if(getListener() != null) {
			getListener().onJoined(n);
		}
	}
	
	@Override
	public void onReceipt(CacheItem status) {
		if(getListener() != null) {
			getListener().onMessageReceived(status.getSender());
		}
		if(peer.getService().getStatusSink() != null)
			peer.getService().getStatusSink().onStatusChange(peer, status);
		if(ChatManager.getInstance().getCallbacks() != null) {
			if(status.getFileKey().length() == 0) {
				ChatManager.getInstance().getCallbacks().onCallConnected(peer, status.getSender());
			} else {
				CachedFile file = peer.getMessage(status.getFileKey()).getFile();
				if(file.isFullyLoaded()) {
					ChatManager.getInstance().getCallbacks().onCallConnected(peer, status.getSender());
				}
			}
		}
	}

	@Override
	public void refresh() {
		if(getListener() != null)
			getListener().onRefresh();
		getManager().onChannelAdded(peer);
	}
	
	@Override
	public void notifyOffline(String n) {
		super.notifyOffline(n);
		if(getListener() != null) {
			getListener().onJoined(n);
		}
	}
	
	@Override
	public void onTypingEvent(CacheItem status) {
		if(peer.getService().getStatusSink() != null)
			peer.getService().getStatusSink().onStatusRemove(peer, status);
		if(ChatManager.getInstance().getCallbacks() != null)
			ChatManager.getInstance().getCallbacks().onCallMuted(peer, status.getSender());
	}
	
	@Override
	public void clear() {
		
	}

	@Override
	public void notifyGroup(String n) {
		super.notifyGroup(n);
		if(getListener() != null) {
			getListener().onLeft(n);
		}
	}

	@Override
	public void onGroup(CacheItem status) {
	}

	public List getConversationList() {
		historyLock.lock();
		try {
			return new ArrayList(conversations.values());
		} finally {
			historyLock.unlock();
		}
	}
	@Override
	public void removeUser(String user) {
		ChatManager.getInstance().removeContact(user);
		if(getListener()  !=null) getListener().onUserRemoved(user);
	}

	@Override
	public void onCall(CacheItem item) {
	}
	
	public ChatCallbacks getListener() {
		return listener2;
	}

	@Override
	public void userNotice(String alert) {
		ChatManager.getInstance().showNotice(alert);
		if(getListener() !=null) getListener().onNotice(alert);
	}

	@Override
	public void onUpdate(CacheItem item) {
		if(item.getState() == 4) {
			historyLock.lock();
			try {
				ConversationItem conversationItem = (ConversationItem) conversations.get(item.getFileKey());
				if(conversationItem!= null && getListener() !=null) {
					getListener().onFeedUpdated(conversationItem);
				}
			} finally {
				historyLock.unlock();
			}
		}
	}
	
	public int getPrimaryCode() {
		if(primaryCode == 0) generateCodes();
		return primaryCode;
	}

	@Override
	public void resetSendingStatus(String convId) {
		historyLock.lock();
		try {
		pendingSends.remove(convId);
		CacheItem saved = peer.getMessage(convId);
		if(saved != null && conversations.containsKey(convId)) {
			ConversationItem item = (ConversationItem) conversations.get(convId);
			item.info = saved.getOwner();
			item.sent = true;
			if(getListener() !=null) getListener().onMessageSent(convId);
		}
		} catch(Exception e) {
			if(getListener() !=null) getListener().onUserRemoved("resetSendingStatus "+e.getMessage());
		} finally {
			historyLock.unlock();
		}
		
	}

	@Override
	public void onUpload(CacheItem item) {
	}
	
	public int getSecondaryCode() {
		if(secondaryCode == 0) generateCodes();
		return secondaryCode;
	}
	
	public ConversationItem getConversation(String convId) {
		historyLock.lock();
		try {
		return (ConversationItem) conversations.get(convId);
		} finally {
			historyLock.unlock();
		}
	}

	public void refreshListener() {

		if(getListener() !=null) getListener().onStop2();
	}	
	
}
