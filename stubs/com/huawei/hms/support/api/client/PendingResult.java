// Stand-in for the Huawei Mobile Services SDK (com.huawei.hms), not served from Maven Central; HMS is not installed on this host, so connecting fails and no token is given.
package com.huawei.hms.support.api.client;

/** Result of an HMS call. Here every result is known at once, so await() does not block. */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
