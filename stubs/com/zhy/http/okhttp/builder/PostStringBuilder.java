// Stand-in for the okhttputils library (com.zhy.http.okhttp), not served from Maven Central:
// POST with a string body (default media type text/plain).
package com.zhy.http.okhttp.builder;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private String content;
    private MediaType mediaType;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    protected Request buildRequest() {
        MediaType type = mediaType != null ? mediaType : MEDIA_TYPE_PLAIN;
        RequestBody body = RequestBody.create(type, content != null ? content : "");
        return baseRequest(url).post(body).build();
    }
}
