// Stand-in for the Huawei Mobile Services SDK (com.huawei.hms), not served from Maven Central; HMS is not installed on this host, so connecting fails and no token is given.
package com.huawei.hms.api;

/** Names an HMS API a client can ask for (e.g. HuaweiPush.PUSH_API). */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getApiName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
