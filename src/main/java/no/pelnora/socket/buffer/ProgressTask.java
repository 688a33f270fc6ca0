/*
 * Repeating scheduler task that drives one transfer: each run calls checkPendingChunks, and the
 * task removes itself once that returns false. Its start and finish hooks do nothing.
 */
package no.pelnora.socket.buffer;

import no.pelnora.scheduler.RepeatingTask;

class ProgressTask extends RepeatingTask {
    
    final AbstractTransfer transfer;

    public ProgressTask(AbstractTransfer context, int priority, int repeatRate) {
        super(priority, repeatRate);
        this.transfer = context;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onExecute() {
        // stop repeating once nothing is left to check
        boolean result = this.transfer.checkPendingChunks();
        if (!result)
            remove();
    }

    @Override
    public void onFinish() {
    }
}
