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

	public abstract Record getPacket();

	public abstract void removeEntry(String key);

	public abstract void addEntry(String key, String id, String type);

	public abstract void open(Conversation call);

	public abstract void openWith(Conversation call, String entry);

	public abstract void openWithTimeout(Conversation call, String entry,
			int timeout);

	public abstract void attach(Conversation call, CacheItem item);

	public abstract void transfer(Conversation call, Certificate certificate,
			CacheItem msg2, String circleFileName);

	public abstract void handle(NetspaceService peer);

	public abstract void register(Contact cert2);

	public abstract void dispatch(Certificate certificate);

	public abstract void flush();

	public abstract void remove(String id);

	public abstract void close(Conversation call);

	public abstract void closeWith(Conversation call, String entry);

	public abstract void detach(Conversation call, CacheItem item);

	public abstract void release(NetspaceService peer);

	public abstract EventListener getQueue();

	public abstract void cancel(NetspaceService peer);

	public abstract void retry(Conversation call);

	public abstract void retryWith(Conversation call, String entry);

	public abstract void start();

	public abstract void stop(NetspaceService netspaceService);

	public abstract void pause(Conversation call);

	public abstract void pauseWith(Conversation call, String entry);

	public abstract void reset();

	public abstract void save(Conversation call);

	public abstract void saveWith(Conversation call, String entry);

	public abstract void clear();

	public abstract void confirm(Conversation call, String entry);

	public abstract void acknowledge(Conversation call, String entry);

}
