/*
 * Labels a transport's last failure by exception type; NONE means none recorded.
 */
package no.pelnora.transport;

public enum ConnectionError {
	NONE,
	BindException,
	SocketException,
	UnknownHostException,
	IOException,
	Exception,
	ClosedByInterruptException,
	AsynchronousCloseException,
	ClosedChannelException
}
