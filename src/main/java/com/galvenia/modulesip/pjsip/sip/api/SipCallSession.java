package com.galvenia.modulesip.pjsip.sip.api;

/**
 * What the app knows of one SIP call. The call state is the pjsip invite state (0 NULL, 1 CALLING,
 * 2 INCOMING, 3 EARLY, 4 CONNECTING, 5 CONFIRMED, 6 DISCONNECTED) plus the app's own -2 (shown
 * but not dialed yet), 7 (hung up here) and 8 (dial failed, waiting for the network). The media
 * status is pjsua's (0 none, 1 active, 2 local hold, 3 remote hold).
 */
public class SipCallSession {

    private int callId = -1;
    private int callState = 0;
    private boolean incoming;
    private String remoteContact;
    private int lastStatusCode;
    private String lastStatusComment;
    private int lastReasonCode;
    private int mediaStatus = 0;
    private int confPort = -1;
    private long callStart;

    public SipCallSession() {
    }

    /**
     * A copy: listeners get their own object, so later changes to the stack's session don't show
     * through.
     */
    public SipCallSession(SipCallSession session) {
        callId = session.callId;
        callState = session.callState;
        incoming = session.incoming;
        remoteContact = session.remoteContact;
        lastStatusCode = session.lastStatusCode;
        lastStatusComment = session.lastStatusComment;
        lastReasonCode = session.lastReasonCode;
        mediaStatus = session.mediaStatus;
        confPort = session.confPort;
        callStart = session.callStart;
    }

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public int getCallState() {
        return callState;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    /**
     * The peer as the stack names it ("Name" &lt;sip:user@domain&gt;), or the bare number while the
     * call is not dialed yet.
     */
    public String getRemoteContact() {
        return remoteContact;
    }

    public void setRemoteContact(String remoteContact) {
        this.remoteContact = remoteContact;
    }

    /**
     * A conference call: the server invites with a "conference_..." user (e.g.
     * conference_inviter:8001) in the remote contact.
     */
    public boolean isMultiCall() {
        return remoteContact != null && remoteContact.contains("conference_");
    }

    /**
     * Whether the call is still up in the stack: dialing, ringing, connecting or confirmed.
     */
    public boolean isActive() {
        return callState >= 1 && callState <= 5;
    }

    public int getLastStatusCode() {
        return lastStatusCode;
    }

    public void setLastStatusCode(int lastStatusCode) {
        this.lastStatusCode = lastStatusCode;
    }

    public String getLastStatusComment() {
        return lastStatusComment;
    }

    public void setLastStatusComment(String lastStatusComment) {
        this.lastStatusComment = lastStatusComment;
    }

    /**
     * The Q.850 cause the server gave (a key of SipReasonCode.sipTips), 0 when none was given.
     */
    public int getLastReasonCode() {
        return lastReasonCode;
    }

    public void setLastReasonCode(int lastReasonCode) {
        this.lastReasonCode = lastReasonCode;
    }

    public int getMediaStatus() {
        return mediaStatus;
    }

    public void setMediaStatus(int mediaStatus) {
        this.mediaStatus = mediaStatus;
    }

    /**
     * The call's slot in the conference bridge, -1 while it has none.
     */
    public int getConfPort() {
        return confPort;
    }

    public void setConfPort(int confPort) {
        this.confPort = confPort;
    }

    /**
     * When the call was connected (DateUtil.getRealTime milliseconds), 0 if it never was.
     */
    public long getCallStart() {
        return callStart;
    }

    public void setCallStart(long callStart) {
        this.callStart = callStart;
    }

    /**
     * The call is over: disconnected, with no media and no conference slot.
     */
    public void applyDisconnect() {
        callState = 6;
        mediaStatus = 0;
        confPort = -1;
    }

    @Override
    public String toString() {
        return "SipCallSession{callId=" + callId + ", callState=" + callState + ", incoming=" + incoming
                + ", remoteContact=" + remoteContact + ", lastStatusCode=" + lastStatusCode
                + ", lastStatusComment=" + lastStatusComment + ", lastReasonCode=" + lastReasonCode
                + ", mediaStatus=" + mediaStatus + ", confPort=" + confPort + ", callStart=" + callStart + "}";
    }
}
