/*
 * Event that describes a revoked message on the receiving side: packet id, domain, friend id and
 * group flag. All four values are set once in the constructor and only read afterwards, and post
 * forwards the event to EventBusUtil.post.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class MessageHadRevokedReceiverEvent {

    private String packetId;
    private String ibcDomain;
    private String friendId;
    private boolean isGroup;

    /**
     * The order is packet id, domain, friend id; all three are Strings, so swapped arguments still
     * compile.
     */
    public MessageHadRevokedReceiverEvent(String packetId, String ibcDomain, String friendId,boolean isGroup) {
        this.packetId = packetId;
        this.ibcDomain = ibcDomain;
        this.friendId = friendId;
        this.isGroup = isGroup;
    }

    public static void post(MessageHadRevokedReceiverEvent messageHadRevokedReceiverEvent) {
        EventBusUtil.post(messageHadRevokedReceiverEvent);
    }

    public String getPacketId() {
        return packetId;
    }

    public String getIbcDomain() {
        return ibcDomain;
    }

    public String getFriendId() {
        return friendId;
    }

    public boolean isGroup() {
        return isGroup;
    }
}
