// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), not served from Maven Central; there is no MiPush service on this host, so nothing is registered or received.
package com.xiaomi.mipush.sdk;

/** A push message; only its content is kept. */
public class MiPushMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + "}";
    }
}
