/*
 * Holds a reply's status, message and code, plus optional user ids, peer ids and extra text, and
 * converts them to and from a joined list of encoded strings. toBytes always writes all six fields
 * in a fixed order, and the byte constructor reads them back by position. Any trailing fields that
 * are missing stay empty strings.
 */
package no.pelnora.m2.core.call;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;

public class AckResult {

    public String message = "";

    public String status = "";

    public String code = "";

    private String peerIdsText = "";

    private String userIdsText = "";

    private String extra = "";

    public AckResult(final String status, final String message,
            final String code, final String extra) {
        this(status, message, code);
        this.extra = extra;
    }

    public AckResult(final String status, final String message,
            final String code, final String userIds, final String peerIds) {
        this(status, message);
        this.code = code;
        peerIdsText = peerIds;
        userIdsText = userIds;
    }

    public AckResult(final String status, final String message,
            final String code) {
        this(status, message);
        this.code = code;
    }

    public AckResult(final String status, final String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * Parsing needs at least four parts; null data or three or fewer parts leave every field
     * empty. Example: four parts fill status, message, code and user ids, while peer ids and extra
     * stay empty.
     */
    public AckResult(final byte[] data) {
        if (data != null) {

            final List l = BinaryCodec.split(data);
            if (l.size() > 3) {

                status = StringCodec.decode((byte[]) l.get(0));
                message = StringCodec.decode((byte[]) l.get(1));
                code = StringCodec.decode((byte[]) l.get(2));
                userIdsText = l.size() > 3 ? StringCodec.decode((byte[]) l.get(3))
                        : "";
                peerIdsText = l.size() > 4 ? StringCodec.decode((byte[]) l.get(4))
                        : "";
                extra = l.size() > 5 ? StringCodec.decode((byte[]) l.get(5))
                        : "";
            }
        }
    }

    /**
     * Splits on semicolons or commas with any surrounding spaces, so "a, b;c" gives [a, b, c]. An
     * empty text gives one empty entry, which remove("") drops, so the list is empty; remove drops
     * only the first empty entry.
     */
    public List getUsers() {
        final List l = new LinkedList();
        Collections.addAll(l, userIdsText.split("\\s*[;,]\\s*"));
        l.remove("");
        return l;
    }

    /**
     * Uses the same splitting rule as getUsers, applied to the peer id text.
     */
    public List getPeers() {
        final List l = new LinkedList();
        Collections.addAll(l, peerIdsText.split("\\s*[;,]\\s*"));
        l.remove("");
        return l;
    }

    public byte[] toBytes() {
        return BinaryCodec
                .join(StringCodec.encode(status),
                        StringCodec.encode(message),
                        StringCodec.encode(code),
                        StringCodec.encode(userIdsText),
                        StringCodec.encode(peerIdsText),
                        StringCodec.encode(extra));
    }

    public String getPeerIdsText() {
        return peerIdsText;
    }

    public String getUserIdsText() {
        return userIdsText;
    }

    public String getExtra() {
        return extra;
    }

}
