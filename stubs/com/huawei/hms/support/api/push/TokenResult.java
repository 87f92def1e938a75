// Stand-in for the Huawei Mobile Services SDK (com.huawei.hms), not served from Maven Central; HMS is not installed on this host, so connecting fails and no token is given.
package com.huawei.hms.support.api.push;

/** Outcome of a push-token request; the token is null here. */
public class TokenResult {
    private final String token;

    public TokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
