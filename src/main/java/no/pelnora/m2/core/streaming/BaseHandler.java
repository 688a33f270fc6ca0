/*
 * Base class giving each handler a protected reference to its StreamingService.
 */
package no.pelnora.m2.core.streaming;

public abstract class BaseHandler {
    protected StreamingService service;

    public BaseHandler(StreamingService service) {
        this.service = service;
    }

}
