package no.pelnora.net.peer.status;

/**
 * Outcome of a send or connect attempt; ok is the only success.
 */
public enum SendStatus {
    ok,
    no_peerid,
    peer_is_me,
    peer_service_stopped,
    peer_not_found,
    peer_timeout,
    service_not_running,
    service_not_connected,
    send_no_session,
    send_timeout,
    session_timeout,
    sending_error,
    socket_closed,
    data_exceed_size,
    channel_io,
    no_session_encryption
}
