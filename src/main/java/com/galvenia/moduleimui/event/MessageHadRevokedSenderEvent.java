/*
 * Event that describes a revoked message on the sending side: packet id, domain, friend id, group
 * flag and, optionally, the revoked content. The two constructors take the same first four
 * parameters, and only the five-argument form sets the content. The post method forwards the event
 * to EventBusUtil.post.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class MessageHadRevokedSenderEvent {

    private String ibcDomain;
    private String friendId;
    private String packetId;
    /**
     * Remains null when the four-argument constructor is used, so anything that calls
     * getRevokedContent must handle null.
     */
    private String revokedContent;//this is used to show the content way
    private boolean isGroup;

    /**
     * The packet id comes first even though the fields are assigned domain first; each assignment
     * is independent, so their order does not matter.
     */
    public MessageHadRevokedSenderEvent(String packetId, String ibcDomain,String friendId,boolean isGroup) {
        this.ibcDomain = ibcDomain;
        this.friendId = friendId;
        this.packetId = packetId;
        this.isGroup = isGroup;
    }

    /**
     * The same as the four-argument constructor, with the content string appended as the last
     * parameter.
     */
    public MessageHadRevokedSenderEvent(String packetId,String ibcDomain,String friendId ,boolean isGroup, String revokedContent) {
        this.ibcDomain = ibcDomain;
        this.friendId = friendId;
        this.packetId = packetId;
        this.isGroup = isGroup;
        this.revokedContent = revokedContent;
    }

    public static void post(MessageHadRevokedSenderEvent messageHadRevokedSenderEvent) {
        EventBusUtil.post(messageHadRevokedSenderEvent);
    }

    public String getIbcDomain() {
        return ibcDomain;
    }

    public String getFriendId() {
        return friendId;
    }

    public String getPacketId() {
        return packetId;
    }

    public String getRevokedContent() {
        return revokedContent;
    }

    public boolean isGroup() {
        return isGroup;
    }
}
