/*
 * Declares what a transport offers: address setup, connect and disconnect, raw byte send and
 * receive, peer host and port, last error, and a wait-and-wake pair.
 */
package no.pelnora.transport;

import no.pelnora.stream.address.HostEndpoint;

public interface Transport {

    HostEndpoint getAddress();

    void setAddress(HostEndpoint address);

    public boolean send(byte[] data, HostEndpoint address);

    public abstract boolean connect();

    public abstract void disconnect();

    public byte[] receive();

    public String getHost();

    public int getPort();

    public String getEndpoint();

    public ConnectionError getState();

    public void wakeWaiters();

    public void awaitData();

}
