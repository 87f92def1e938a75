package com.galvenia.modulesip.pjsip.sip.api;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * How the SIP module reads the contacts the stack hands it.
 */
public class SipUriTest {

    @Test
    public void userNameIsThePartBeforeTheDomainWhateverSurroundsIt() {
        assertEquals("13800000000", SipUri.parseSipContact("\"Alice\" <sip:13800000000@ibc.example;transport=tcp>").userName);
        assertEquals("13800000000", SipUri.parseSipContact("sips:13800000000@10.0.0.1:11533").userName);
        // a number not dialed yet is its own user name
        assertEquals("13800000000", SipUri.parseSipContact("13800000000").userName);
        // a conference invite keeps the inviter after the colon for the call screen to take
        assertEquals("conference_inviter:8001", SipUri.parseSipContact("<sip:conference_inviter:8001@ibc.example>").userName);
        assertEquals("", SipUri.parseSipContact(null).userName);
    }

    @Test
    public void canonicalContactDropsNameAndParameters() {
        assertEquals("sip:13800000000@ibc.example", SipUri.getCanonicalSipContact("\"Alice\" <sip:13800000000@ibc.example;ob>"));
        assertEquals("sip:13800000000", SipUri.getCanonicalSipContact("13800000000"));
    }
}
