// Stand-in for the okhttputils library (com.zhy.http.okhttp), not served from Maven Central:
// common part of the request builders (url, tag, headers, id).
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected int id;

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T id(int id) {
        this.id = id;
        return self();
    }

    public T url(String url) {
        this.url = url;
        return self();
    }

    public T tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return self();
    }

    public T addHeader(String key, String val) {
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return self();
    }

    /** Builds the okhttp request (url, tag, headers); subclasses set the method and body. */
    protected Request.Builder baseRequest(String finalUrl) {
        Request.Builder builder = new Request.Builder().url(finalUrl).tag(tag);
        if (headers != null && !headers.isEmpty()) {
            Headers.Builder hb = new Headers.Builder();
            for (Map.Entry<String, String> e : headers.entrySet()) {
                // Entries with a null key or value are skipped in this stub; okhttputils adds
                // every entry to Headers.Builder, which throws on null.
                if (e.getKey() != null && e.getValue() != null) {
                    hb.add(e.getKey(), e.getValue());
                }
            }
            builder.headers(hb.build());
        }
        return builder;
    }

    protected abstract Request buildRequest();

    public RequestCall build() {
        return new RequestCall(buildRequest(), id);
    }
}
