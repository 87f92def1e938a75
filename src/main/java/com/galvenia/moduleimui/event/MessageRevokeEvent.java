/*
 * Event that requests or reports the revocation of a message, identified by packet id, domain and
 * friend id, plus a group flag. The values are fixed at construction, and post sends the event
 * through EventBusUtil.post.
 */
package com.galvenia.moduleimui.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class MessageRevokeEvent {

    private String packetId;
    private String domain;
    private String friendId;
    private boolean isGroup;

    public MessageRevokeEvent(String packetId, String domain, String friendId, boolean isGroup) {
        this.packetId = packetId;
        this.domain = domain;
        this.friendId = friendId;
        this.isGroup = isGroup;
    }

    public static void post(MessageRevokeEvent messageRevokeEvent) {
        EventBusUtil.post(messageRevokeEvent);
    }

    public String getPacketId() {
        return packetId;
    }

    public String getDomain() {
        return domain;
    }

    public String getFriendId() {
        return friendId;
    }

    public boolean isGroup() {
        return isGroup;
    }
}
