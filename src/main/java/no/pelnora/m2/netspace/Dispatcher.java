package no.pelnora.m2.netspace;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Contact;

/**
 * Contract for routing conversations, cache items and certificates through the netspace; the shown
 * code gives each method only its signature, so the rules live with each implementation.
 */
public interface Dispatcher {

	public abstract NetspaceManager getManager();

	public abstract void onInfo(String key);

	public abstract void onMessage(String key, String id, String type);

	public abstract void open(Conversation call);

	public abstract void openWith(Conversation call, String entry);

	public abstract void openWithTimeout(Conversation call, String entry,
			int timeout);

	public abstract void attachMedia(Conversation call, CacheItem item);

	public abstract void detailWith(Conversation call, Certificate certificate,
			CacheItem msg2, String circleFileName);

	public abstract void onConnect(NetspaceService peer);

	public abstract void onMember(Contact cert2);

	public abstract void onCertificate(Certificate certificate);

	public abstract void flush();

	public abstract void onError(String id);

	public abstract void close(Conversation call);

	public abstract void closeWith(Conversation call, String entry);

	public abstract void detach(Conversation call, CacheItem item);

	public abstract void onServiceClosed(NetspaceService peer);

	public abstract EventListener createListener();

	public abstract void onCircle(NetspaceService peer);

	public abstract void begin(Conversation call);

	public abstract void retryWith(Conversation call, String entry);

	public abstract void idle();

	public abstract void onLeave(NetspaceService netspaceService);

	public abstract void stop(Conversation call);

	public abstract void pauseWith(Conversation call, String entry);

	public abstract void reset();

	public abstract void onIgnored(Conversation call);

	public abstract void saveWith(Conversation call, String entry);

	public abstract void refresh();

	public abstract void confirm(Conversation call, String entry);

	public abstract void acknowledge(Conversation call, String entry);

}
