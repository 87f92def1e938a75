package com.galvenia.modulesip.pjsip.sip.api;

/**
 * Reading of SIP contacts as the stack gives them: "Name" &lt;sip:user@domain;params&gt;,
 * &lt;sip:user@domain&gt;, sip:user@domain or a bare number.
 */
public class SipUri {

    private SipUri() {
    }

    /**
     * The parts of a contact. userName is never null: "" when the contact is empty.
     */
    public static class ParsedSipContactInfos {
        public String userName = "";
        public String domain = "";
    }

    /**
     * Splits a contact into user and domain. The scheme (sip:, sips:, tel:), the display name, the
     * angle brackets and any ;parameters or ?headers are dropped; text without '@' is all user
     * part, so a bare number comes back as its own user name.
     */
    public static ParsedSipContactInfos parseSipContact(String sipContact) {
        ParsedSipContactInfos infos = new ParsedSipContactInfos();
        if (sipContact == null) {
            return infos;
        }
        String uri = sipContact.trim();
        int open = uri.indexOf('<');
        if (open >= 0) {
            int close = uri.indexOf('>', open);
            uri = close > open ? uri.substring(open + 1, close) : uri.substring(open + 1);
        }
        uri = uri.trim();
        String lower = uri.toLowerCase();
        for (String scheme : new String[]{"sips:", "sip:", "tel:"}) {
            if (lower.startsWith(scheme)) {
                uri = uri.substring(scheme.length());
                break;
            }
        }
        int at = uri.lastIndexOf('@');
        if (at >= 0) {
            infos.userName = uri.substring(0, at);
            infos.domain = cutParams(uri.substring(at + 1));
        } else {
            infos.userName = cutParams(uri);
        }
        return infos;
    }

    /**
     * The contact reduced to sip:user@domain (sip:user without a domain).
     */
    public static String getCanonicalSipContact(String sipContact) {
        ParsedSipContactInfos infos = parseSipContact(sipContact);
        if (infos.domain.isEmpty()) {
            return "sip:" + infos.userName;
        }
        return "sip:" + infos.userName + "@" + infos.domain;
    }

    private static String cutParams(String part) {
        int end = part.length();
        int semicolon = part.indexOf(';');
        if (semicolon >= 0) {
            end = semicolon;
        }
        int question = part.indexOf('?');
        if (question >= 0 && question < end) {
            end = question;
        }
        return part.substring(0, end).trim();
    }
}
