// Stand-in for the OPPO/HeyTap push SDK (com.heytap.msp.push), not served from Maven Central; push is not supported on this host, so nothing is registered or received.
package com.heytap.msp.push.mode;

/** A pass-through message delivered to DataMessageCallbackService. */
public class DataMessage {
    private String content;

    public DataMessage() {
    }

    public DataMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
