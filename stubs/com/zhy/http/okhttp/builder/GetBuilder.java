// Stand-in for the okhttputils library (com.zhy.http.okhttp), not served from Maven Central:
// GET request builder; params are appended to the url query.
package com.zhy.http.okhttp.builder;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    protected Map<String, String> params;

    public GetBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public GetBuilder addParams(String key, String val) {
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    protected Request buildRequest() {
        String finalUrl = url;
        if (params != null && !params.isEmpty()) {
            HttpUrl parsed = HttpUrl.parse(url);
            if (parsed == null) {
                // With params set, a url HttpUrl can't parse throws here; okhttputils appends
                // params through Android's Uri builder, which doesn't reject it.
                throw new IllegalArgumentException("unexpected url: " + url);
            }
            HttpUrl.Builder ub = parsed.newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null) {
                    ub.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            finalUrl = ub.build().toString();
        }
        return baseRequest(finalUrl).get().build();
    }
}
