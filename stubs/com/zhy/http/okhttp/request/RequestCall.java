// Stand-in for the okhttputils library (com.zhy.http.okhttp), not served from Maven Central:
// a built request that can be run asynchronously with a Callback or synchronously.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private final int id;
    private Call call;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    public Request getRequest() {
        return request;
    }

    public int getId() {
        return id;
    }

    /** Creates the okhttp Call with the client currently held by OkHttpUtils. */
    public Call buildCall() {
        call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        return call;
    }

    public Call getCall() {
        return call;
    }

    public void execute(Callback<?> callback) {
        OkHttpUtils.getInstance().execute(this, callback);
    }

    public Response execute() throws IOException {
        return buildCall().execute();
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
