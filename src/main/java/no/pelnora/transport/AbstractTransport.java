/*
 * Holds the state shared by transports: the local endpoint, the last recorded error, a cache of
 * resolved socket addresses, and a monitor that lets one thread wait up to 15 seconds in awaitData
 * until another calls wakeWaiters.
 */
package no.pelnora.transport;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;

import no.pelnora.stream.address.HostEndpoint;
import no.pelnora.channel.UdpChannel;

public abstract class AbstractTransport implements Transport {

    HostEndpoint address = null;
    private Map addressCache = new HashMap();
    ConnectionError state = ConnectionError.NONE;
    private Object lock = new Object();
    UdpChannel listener;

    public AbstractTransport(UdpChannel listener) {
        this.listener = listener;
    }

    // returns connection address
    public HostEndpoint getAddress() {
        return address;
    }

    public void setAddress(HostEndpoint address) {
        this.address = address;
    }

    /**
     * Builds one InetSocketAddress per endpoint string and keeps it, so repeated sends to the same
     * host and port reuse the resolved address.
     */
    protected SocketAddress toSocketAddress(HostEndpoint address) {
        if (!addressCache.containsKey(address.getEndpoint()))
            addressCache.put(address.getEndpoint(), new InetSocketAddress(
                    address.getHost(), address.getPort()));

        return (SocketAddress) addressCache.get(address.getEndpoint());
    }

    public ConnectionError getState() {
        return state;
    }

    public void wakeWaiters() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void awaitData() {
        synchronized (lock) {
            try {
                // Returns on notify or after the timeout; an interrupt also ends the wait and is
                // not rethrown.
                lock.wait(15000); // 15 second
            } catch (InterruptedException ex) {
            }
        }
    }
}
