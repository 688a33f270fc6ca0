/*
 * A transaction with empty execute and cancel steps that only carries a reply payload.
 */
package no.pelnora.m2.core.streaming;

import no.pelnora.c.a.transaction.TransactionBase;

class NoOpResponse extends TransactionBase {
    public NoOpResponse() {
    }
 
    public NoOpResponse(byte[] payload) {
        super(payload);
    }

    @Override
    public void execute() {
    }

    @Override
    public void cancel() {
    }
}
