// Stand-in for the okhttputils library (com.zhy.http.okhttp), not served from Maven Central:
// POST with a file as the raw body (default media type application/octet-stream).
package com.zhy.http.okhttp.builder;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFileBuilder extends OkHttpRequestBuilder<PostFileBuilder> {
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    private File file;
    private MediaType mediaType;

    public PostFileBuilder file(File file) {
        this.file = file;
        return this;
    }

    public PostFileBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    protected Request buildRequest() {
        if (file == null) {
            throw new IllegalArgumentException("the file can not be null !");
        }
        MediaType type = mediaType != null ? mediaType : MEDIA_TYPE_STREAM;
        return baseRequest(url).post(RequestBody.create(type, file)).build();
    }
}
