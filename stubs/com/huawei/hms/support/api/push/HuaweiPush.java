// Stand-in for the Huawei Mobile Services SDK (com.huawei.hms), not served from Maven Central; HMS is not installed on this host, so connecting fails and no token is given.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

/** The HMS push API. */
public final class HuaweiPush {
    public static final Api PUSH_API = new Api("HuaweiPush.API");

    private HuaweiPush() {
    }

    /** Push calls made through a client. */
    public static final class HuaweiPushApi {
        private HuaweiPushApi() {
        }

        /** Asks HMS for a push token; with no HMS here the result carries a null token. */
        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<>(new TokenResult(null));
        }
    }
}
