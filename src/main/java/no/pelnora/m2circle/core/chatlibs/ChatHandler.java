package no.pelnora.m2circle.core.chatlibs;

import android.graphics.BitmapFactory;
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
import no.pelnora.m2.core.call.SecurityMode;
import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.m2.core.cache.CachedFile;
import no.pelnora.m2.core.streaming.ResultCodes;
import no.pelnora.m2.netspace.ConversationListener;
import no.pelnora.m2.netspace.NetspaceListenerAdapter;
import no.pelnora.m2circle.core.ChatCallbacks;
import no.pelnora.m2circle.ui.conv.message.BlobMessageItem;
import no.pelnora.m2circle.ui.conv.message.ConversationItem;
import no.pelnora.m2circle.ui.conv.message.TextMessageItem;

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
			conversations.put(conv.content, conv);
			if(getListener() != null) {
				getListener().onFeedUpdated(conv);
				if(!historyLoading.get() && !conv.sent && conv.pending)
					pendingSends.add(conv.content);
			} else {
				if(!historyLoading.get()) {
			   		queuedIds.add(conv.content);
			   		CacheItem item = peer.findMessage(conv.content);
					if(item != null && item.getStorageMode() != 5)
						markRead();
					
				}
			}
		} finally {
			historyLock.unlock();
		}
	}
	
	// builds two nine digit random numbers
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
		String code2 = "";
		for (int i = 0; i < 9; i++) code2 += r.nextInt(10);
		secondaryCode = Integer.valueOf(code2);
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
	public void onReceive(String s, SecurityMode v, String n, long time,
			boolean rgroup, boolean p, String senderId) {
		putConversation(new TextMessageItem(s, v, time, p, rgroup, senderId, n));
	}

	@Override
	public void onReceiveFile(String senderName, SecurityMode v, byte[] salt,
			String name, long time, boolean rgroup, boolean p, String id, byte type) {
		if(type == 3) {
			BlobMessageItem blob = new BlobMessageItem(senderName, v, time, p, rgroup, id, name, salt);
			if(blob != null) {
				putConversation(blob);
			}
		}
	}

	@Override
	public void onAlert(ConversationInfo info) {
	}
	
	@Override
	public void onAlert(CachedFile file) {
		if(getListener() != null)
			this.getListener().onAttachment(file);
	}

	@Override
	public void onContactAdded(Member m) {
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
	public void onDelivered(CacheItem item) {
		if(getListener() != null) {
			getListener().onContactUpdate(item);
		}
	}

	@Override
	public void onContact(Member m) {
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
	public void onSent(CacheItem item) {
		try {
			CachedFile file =  item.getOwner();
			String f = file.directory+"/"+file.fileName;
			Log.i(tag, "send blobmap "+f);
			
			if(item.getStatus() == 3) {
				String senderName = peer.getService().getDisplayName();
				BlobMessageItem blob = new BlobMessageItem(senderName, item.getCacheMode(), item.getCreatedAt(), false, true, file.getKey(), f,item.getExtra());
				blob.setFilePath(f);
				blob.setThumbnail(BitmapFactory.decodeFile(f));
				putConversation(blob);
			}
		} catch (Exception e) {
			Log.e(tag, "error sending blob ",e);
		}
	}
	
	
	@Override
	public void onContactUpdated(Member m) {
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
				counter.set(0);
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
	public void onRead(CacheItem item) {
		try {
			CachedFile file = item.getOwner();
			Log.i(tag, "got blob "+file.directory+"/"+file.name);
			String senderName = peer.getService().getContactManager().displayNameOf(file.name);
			// a photo shows once it has arrived; any other file shows while it arrives, and once
			// arrived it is kept in the download folder like a photo
			if(item.getStatus() == 3 || file.isComplete()) {
				if (file.isComplete()) {
					BlobMessageItem blob = new BlobMessageItem(senderName, item.getCacheMode(), item.getCreatedAt(), false, false, file.getKey(), file.directory+"/"+file.fileName, item.getExtra());
					file.directory = ChatSettings.downloadDir;
					file.saveToFile();
					blob.setFilePath(file.directory+"/"+file.fileName);
					blob.setThumbnail(BitmapFactory.decodeFile(blob.getFilePath()));
					blob.setProgress(100);
					putConversation(blob);
					if(file.isClosed())
						peer.getService().getMessageLog().append(peer.getConversationId(), peer.getMessage(file.getKey()));
				}
				
			} else {
				BlobMessageItem blob = new BlobMessageItem(senderName, item.getCacheMode(), item.getCreatedAt(), false, false, file.getKey(), file.directory+"/"+file.fileName, file.extraData);
				putConversation(blob);
			}	
		} catch (Exception e) {
			Log.e(tag, "error recieving blob ",e);
		}
	}
	
	@Override
	public void onContactRemoved(Member m) {
		if(getListener() != null)
			getListener().onMessageDeleted(m);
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
			getListener().onMessageReceived((Member) peer.getMembers().get(status.getName()));
		}
		if(peer.getService().getStatusSink() != null)
			peer.getService().getStatusSink().attachMedia(peer, status);
		if(ChatManager.getInstance().getCallbacks() != null) {
			if(status.getFileKey().length() == 0) {
				ChatManager.getInstance().getCallbacks().onCallConnected(peer, status.getName());
			} else {
				CachedFile file = peer.getMessage(status.getFileKey()).getOwner();
				if(file.isFullyLoaded()) {
					ChatManager.getInstance().getCallbacks().onCallConnected(peer, status.getName());
				}
			}
		}
	}

	@Override
	public void refresh() {
		if(getListener() != null)
			getListener().onRefresh();
	}
	
	@Override
	public void notifyOffline(String n) {
		super.notifyOffline(n);
		if(getListener() != null) {
			getListener().onLeft(n);
		}
	}
	
	@Override
	public void onTyping(CacheItem status) {
		if(peer.getService().getStatusSink() != null)
			peer.getService().getStatusSink().detach(peer, status);
		if(ChatManager.getInstance().getCallbacks() != null)
			ChatManager.getInstance().getCallbacks().onCallMuted(peer, status.getName());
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
	public void notifyCall(String user) {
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
	public void notifyCallEnd(String alert) {
		ChatManager.getInstance().showNotice(alert);
		if(getListener() !=null) getListener().onNotice(alert);
	}

	@Override
	public void onProgress(CacheItem item) {
		if(item.getStatus() == 4) {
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
	public void notifyUpload(String convId) {
		historyLock.lock();
		try {
		pendingSends.remove(convId);
		CacheItem saved = peer.getMessage(convId);
		if(saved != null && conversations.containsKey(convId)) {
			ConversationItem item = (ConversationItem) conversations.get(convId);
			item.message = saved.getCacheMode();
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

	// Voice call events go to the manager's call hooks, which ChatManager hands to the app.
	@Override
	public void onCalling(String peerId) {
		getManager().onPeerAck(peer, peerId);
	}

	@Override
	public void onCallRequest(String peerId) {
		getManager().onPeerMessage(peer, peerId);
	}

	@Override
	public void onCallRequestEnd(String peerId) {
		getManager().onPeerStatus(peer, peerId);
	}

	@Override
	public void onTalking(String peerId) {
		getManager().onPeerTyping(peer, peerId);
	}

	@Override
	public void onCallFailed(String peerId, int code) {
		getManager().onPeerProgress(peer, peerId, code);
	}

	@Override
	public void onCallFailed(String peerId) {
		onCallFailed(peerId, ResultCodes.errorResult);
	}

	@Override
	public void onCallEnded(String peerId) {
		getManager().onPeerLeft(peer, peerId);
	}

	@Override
	public void onRequestFailed(String peerId) {
		getManager().onPeerState(peer, peerId);
	}

	public void refreshListener() {

		if(getListener() !=null) getListener().onStop2();
	}	
	
}
