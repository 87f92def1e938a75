package com.galvenia.moduleim.utils;

import android.text.TextUtils;

import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.util.XmppStringUtils;

/**
 * String helpers for the JIDs on incoming stanzas: users (user@domain/resource) and room occupants
 * (roomId@muc.domain/nick).
 */
public class XmppStringUtil {

    /**
     * True for a well-formed JID that has a local part, e.g. "a@b.c" or "a@b.c/r"; false for a bare
     * domain such as "b.c", for null and for malformed strings.
     */
    public static boolean isJID(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return false;
        }
        Jid parsed = JidCreate.fromOrNull(jid);
        return parsed != null && parsed.hasLocalpart();
    }

    /**
     * The room's bare JID: "room@muc.d/nick" gives "room@muc.d".
     */
    public static String getRoomJID(String jid) {
        return XmppStringUtils.parseBareJid(jid);
    }

    /**
     * The occupant's nickname in the room, the resource: "room@muc.d/nick" gives "nick", "" when
     * there is none.
     */
    public static String getRoomUserNick(String jid) {
        return XmppStringUtils.parseResource(jid);
    }

    /**
     * The room id, the local part: "room@muc.d/nick" gives "room".
     */
    public static String getRoomJIDPrefix(String jid) {
        return XmppStringUtils.parseLocalpart(jid);
    }
}
