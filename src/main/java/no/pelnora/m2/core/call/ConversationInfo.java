package no.pelnora.m2.core.call;

import java.util.Collection;
import java.util.List;

import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;

/**
 * Holds reference to basic information for identifying a conversation. Used for
 * adding conversation to the conversation list
 *
 */
public class ConversationInfo {

    private String title = "";
    private String convId = "";
    private String userIds = "";
    private boolean group = false;
    private String guestIds = "";
    private boolean hasMembers = true;
    private boolean notify = true;
    private ConvKind kind = ConvKind.normal;
    private SecurityMode mode = SecurityMode.Simple;

    /**
     * Default constructor
     */
    public ConversationInfo() {
    }

    /**
     * Constructor based on data fetched from conversation object
     *
     * @param conv
     *            the conversation
     */
    public ConversationInfo(final Conversation conv) {
        // A null conversation leaves every field at its default value.
        if (conv != null) {
            title = "";
            group = conv.hasMultipleMembers();
            // For a group the id is the joined client ids; otherwise it is the service display
            // name.
            convId = group ? conv.getClientIds() : conv.getService()
                    .getDisplayName();
            hasMembers = conv.getMembers().countActive() > 0;
            notify = conv.hasPendingSend();
            mode = conv.getMode();

            userIds = "";
            // Members who have left are skipped in userIds, yet unregistered ones are still added
            // to guestIds; both lists are joined with ";".
            for (final Member m : (Collection<Member>) conv.getMembers().values()) {
                if (!m.isLeft()) {
                    userIds += (userIds.length() == 0 ? "" : ";")
                            + m.getMemberId();
                }
                if (!m.isEnabled()) {
                    guestIds += (guestIds.length() == 0 ? "" : ";")
                            + m.getMemberId();
                }
            }
        }
    }

    /**
     * Constructor based on byte data
     *
     * @param data
     *            the data
     */
    public ConversationInfo(final byte[] data) {
        if (data != null && data.length > 0) {
            final List l = BinaryCodec.split(data);
            title = StringCodec.decode((byte[]) l.get(0));
            convId = StringCodec.decode((byte[]) l.get(1));
            userIds = StringCodec.decode((byte[]) l.get(2));
            group = BinaryCodec.toInt((byte[]) l.get(3)) == 1;
            // Older data with fewer fields keeps the defaults, so index 4 onward is optional while
            // 0 to 3 are required.
            hasMembers = l.size() > 4 ? BinaryCodec.toInt((byte[]) l.get(4)) == 1
                    : hasMembers;
            notify = l.size() > 5 ? BinaryCodec.toInt((byte[]) l.get(5)) == 1
                    : notify;
            guestIds = l.size() > 6 ? StringCodec.decode((byte[]) l.get(6))
                    : "";
            mode = l.size() > 7 ? SecurityMode.valueOf(StringCodec.decode((byte[]) l.get(7)))
                    : SecurityMode.Simple;
        }
    }

    /**
     * Returns the guid for the conversation
     *
     * @return the conversation guid
     */
    public String getConvId() {
        return convId;
    }

    /**
     * Returns the flag for group conversation
     *
     * @return true if group conversation, false otherwise
     */
    public boolean isGroup() {
        return group;
    }

    /**
     * Returns a list of user ids
     *
     * @return the list of user ids
     */
    public String[] getUserIds() {
        // Splits on ";" or "," and trims spaces; "a; b,c" gives three ids. Empty text gives an
        // empty array.
        return userIds.length() == 0 ? new String[] {} : userIds
                .split("\\s*[;,]\\s*");
    }

    /**
     * Returns a byte array representation
     *
     * @return the byte array
     */
    public byte[] toBytes() {
        // The field order here must match the indexes the byte constructor reads.
        return BinaryCodec
                .join(StringCodec.encode(title),
                        StringCodec.encode(convId),
                        StringCodec.encode(userIds),
                        BinaryCodec.fromInt(group ? 1 : 0),
                        BinaryCodec.fromInt(hasMembers ? 1 : 0),
                        BinaryCodec.fromInt(notify ? 1 : 0),
                        StringCodec.encode(guestIds),
                        StringCodec.encode(mode.toString()));
    }

}
