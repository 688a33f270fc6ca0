/*
 * Receives one incoming transfer packet by packet and rebuilds it. accept groups packets into
 * ReceiveWindow objects by window index and counts newly added packets. When the count reaches the
 * total a packet announces, it marks the transfer done, offers it to the pool and releases its
 * priority. Meanwhile the progress task calls checkPendingChunks, which asks incomplete windows to
 * resend and aborts after RECEIVE_TIMEOUT of silence. getBuffer then joins the assembled windows
 * in order, decodes them with the connection's codec, caches the result and clears the transfer.
 */
package no.pelnora.socket.buffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import no.pelnora.peer.BufferSizes;
import no.pelnora.peer.Client;
import no.pelnora.peer.SendResult;
import no.pelnora.channel.PeerConnection;
import no.pelnora.c.a.e.attribute.DataPacketAttribute;
import no.pelnora.c.a.e.message.Message2;
import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncomingTransfer extends AbstractTransfer {

    static final Logger logger = LoggerFactory.getLogger(IncomingTransfer.class);

    /**
     * Like the other maps, windows is a ConcurrentHashMap shared between accept and the
     * scheduled check.
     */
    private Map windows = new ConcurrentHashMap();
    /**
     * Holds only windows still awaiting packets; entries leave when a window fills or the transfer
     * completes, and checkPendingChunks walks only these.
     */
    private Map activeWindows = new ConcurrentHashMap();
    /**
     * Maps each chunk number to the packet map handed to every ReceiveWindow created for that
     * chunk, so windows with the same chunk number share storage.
     */
    private Map chunkData = new ConcurrentHashMap();
    /**
     * Set once by checkPendingChunks on inactivity; after that accept adds no packets and the
     * check stops.
     */
    private AtomicBoolean timedOut = new AtomicBoolean();
    private byte[] cachedBuffer = null;

    public IncomingTransfer(PeerConnection connection, SendResult listener,
            Client pool, int priority) {
        super("incoming", connection, listener, pool);
        this.pool = pool;
        this.connection = connection;
        this.size = pool.getSize();
        this.channel = connection.getChannel();
        setPriority(priority);
        this.done.set(false);
        this.timedOut.set(false);
        this.startTime.set(System.currentTimeMillis());
        this.receivedPackets.set(0);
        scheduleTask();
        this.lastActivity.set(System.currentTimeMillis());
    }

    @Override
    public void reset() {
        if (logger.isTraceEnabled()) {
            logger.trace(describe() + " clearing incoming socket buffer "
                    + getBufferSize());
        }
        // done is set first so concurrent accept calls take the late-packet branch and the
        // scheduled check returns false.
        this.done.set(true);
        this.windows.clear();
        this.activeWindows.clear();
        this.pool.release(this.priority);
    }

    public boolean accept(Message2 message, DataPacketAttribute chunk) {
        if (!this.done.get()) {
            this.lastActivity.set(System.currentTimeMillis());
            // The first packet for a window index creates its window; later packets for that index
            // reuse it.
            if (!this.windows.containsKey(chunk.getWindowIndex())) {
                if ((this.windows.size() == 0) && (logger.isDebugEnabled())) {
                    logger.debug(describe() + " NEW message, num packets "
                            + chunk.getTotalPackets());
                }
                if (logger.isTraceEnabled()) {
                    logger.trace(describe() + " new chunk " + chunk.getChunkNumber() + "/"
                            + chunk.getChunkCount());
                }
                if (!this.chunkData.containsKey(chunk.getChunkNumber()))
                    this.chunkData.put(chunk.getChunkNumber(),
                            new ConcurrentHashMap());
                ReceiveWindow window = new ReceiveWindow(this.pool, this,
                        (ConcurrentHashMap) this.chunkData.get(chunk.getChunkNumber()),
                        chunk.getChunkNumber(), chunk.getChunkCount(), chunk.getChunkSize(),
                        message.getConnection(), message.getHeaderInt());
                this.windows.put(chunk.getWindowIndex(), window);
                this.activeWindows.put(chunk.getWindowIndex(), window);
            }
            ReceiveWindow window = (ReceiveWindow) this.windows.get(chunk
                    .getWindowIndex());
            // A missing window or a timed-out transfer skips the packet, and the method returns
            // false.
            if ((window != null) && (!this.timedOut.get())) {
                boolean added = window.addPacket(chunk);
                // Only packets the window reports as newly added are counted, so duplicates do not
                // move the transfer toward completion.
                if (added)
                    this.receivedPackets.incrementAndGet();
                // getAndSet lets exactly one caller complete the transfer, so replyComplete, offer
                // and release run once even if two packets reach the total together. For example,
                // with a total of 8, the eighth distinct packet triggers completion.
                if (this.receivedPackets.get() >= chunk.getTotalPackets()) {
                    if (!this.done.getAndSet(true)) {
                        this.activeWindows.remove(Integer.valueOf(window.getChunkIndex()));
                        window.replyComplete();
                        this.pool.offer(this);
                        if (logger.isDebugEnabled()) {
                            logger.debug(describe() + " BUFFER offered, size "
                                    + getBufferSize());
                        }
                        this.pool.release(this.priority);
                    }
                } else if (window.isFull()) {
                    this.activeWindows.remove(Integer.valueOf(window.getChunkIndex()));
                    window.replyComplete();
                    if (logger.isTraceEnabled())
                        logger.trace(describe()
                                + " reply complete, packets left "
                                + (chunk.getTotalPackets() - this.receivedPackets.get()));
                }
                return true;
            }
        } else {
            // A packet arriving after the transfer is done still gets a reply. A throwaway window
            // with no packet storage is built only to send replyComplete, and the method returns
            // false.
            ReceiveWindow window = new ReceiveWindow(this.pool, this, null, chunk.getChunkNumber(),
                chunk.getChunkCount(), chunk.getChunkSize(), message.getConnection(), message.getHeaderInt());
            window.replyComplete();
        }
        return false;
    }

    @Override
    public boolean checkPendingChunks() {
        boolean accepted = false;
        // Returning false here makes ProgressTask remove itself: the transfer is done, timed out,
        // or has no window left to watch.
        if ((this.done.get()) || (this.timedOut.get())
                || (this.activeWindows.values().size() <= 0)){
            return accepted;
        }
        if (logger.isTraceEnabled()) {
            logger.trace(this.pool.getSize() + " " + this.priority
                + " check num chunks " + this.activeWindows.size());
        }
        // Iterates a copy so entries can be removed from activeWindows inside the loop.
        List activeWindows = new ArrayList(
                this.activeWindows.values());
        for (Iterator localIterator = activeWindows.iterator(); localIterator
                .hasNext();) {
            ReceiveWindow window = (ReceiveWindow) localIterator.next();
            if (this.done.get()){
                break;
            }
            // Inactivity is measured from the last accepted packet, and timedOut.getAndSet makes
            // the abort happen once. The window in hand is still handled below, and the loop exits
            // on the next iteration.
            if ((System.currentTimeMillis() - this.lastActivity.get() > BufferSizes.RECEIVE_TIMEOUT)
                    && (!this.done.get()) && (!this.timedOut.getAndSet(true))) {
                if (logger.isDebugEnabled()) {
                    int emptyChunks = 0;
                    for (Iterator chunkIter = this.windows.values().iterator(); chunkIter
                            .hasNext();) {
                        ReceiveWindow emptyWindow = (ReceiveWindow) chunkIter
                                .next();
                        if (!emptyWindow.isFull())
                            emptyChunks++;
                    }
                    logger.warn(this.pool.getSize() + " " + this.priority
                        + " abort socket buffer, not completed chunk after timeout receiving, num chunks "
                        + emptyChunks + " bytes " + getBufferSize());
                }
                this.done.set(true);
            }
            // An incomplete window is reset and asked to resend; a full one leaves the active set.
            if (!window.isFull()) {
                window.reset();
                window.requestResend();
            } else {
                this.activeWindows.remove(Integer
                        .valueOf(window.getChunkIndex()));
            }
        }

        return true;
    }

    /**
     * Sums the payload lengths of every packet stored across all windows; for example, two windows
     * holding 3 packets of 512 bytes in total give 1536.
     */
    public int getBufferSize() {
        List windows = new ArrayList(this.windows.values());
        int size = 0;
        for (Iterator localIterator = windows.iterator(); localIterator
                .hasNext();) {
            ReceiveWindow window = (ReceiveWindow) localIterator.next();
            for (Iterator packets = window.getPackets().values().iterator(); packets
                    .hasNext();) {
                DataPacketAttribute packet = (DataPacketAttribute) packets.next();
                size += packet.getData().length;
            }
        }
        return size;
    }

    public byte[] getBuffer() {
        // Only the first call builds the buffer; later calls return the cached array.
        if (this.cachedBuffer ==null) {
            try {
                List dataList = new LinkedList();
                List windows = new LinkedList(
                        this.windows.keySet());
                // Keys are sorted ascending so assembled parts are joined in window order; windows
                // whose assemble returns null are skipped.
                Collections.sort(windows);
                for (Iterator localIterator = windows.iterator(); localIterator
                        .hasNext();) {
                    int window = ((Integer) localIterator.next()).intValue();
                    if ((this.windows.containsKey(Integer.valueOf(window))) && 
                           (((ReceiveWindow) this.windows.get(Integer
                                  .valueOf(window))).assemble() != null)) {
                        dataList.add((((ReceiveWindow) this.windows.get(Integer
                                .valueOf(window))).assemble()));
                        Thread.yield();
                    }
                }
                this.cachedBuffer = (this.connection.getCodec()
                        .decode(BinaryCodec.concat(dataList)));
            } catch (Exception e) {
                logger.warn("error get socket buffer " + e.getMessage());
                return null;
            } finally {
                // reset runs on success and on failure alike, clearing the windows and releasing
                // the pool priority, so after this call the cache is the only copy of the data.
                reset();
            }
        } 
        return this.cachedBuffer;
    }

    @Override
    public String toString() {
        // Goes through getBuffer, so calling toString on an unread transfer builds the buffer and
        // clears the windows.
        return StringCodec.toText(getBuffer());
    }
}
