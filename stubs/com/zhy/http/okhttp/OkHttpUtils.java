// Stand-in for the okhttputils library (com.zhy.http.okhttp), not served from Maven Central:
// small request builders over okhttp3; callbacks are delivered on the Android main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFileBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    private static volatile OkHttpUtils mInstance;

    // Read on every request (never cached), because app code replaces it by reflection.
    private OkHttpClient mOkHttpClient;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public OkHttpUtils(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient != null ? okHttpClient : new OkHttpClient();
    }

    public static OkHttpUtils initClient(OkHttpClient okHttpClient) {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils(okHttpClient);
                }
            }
        }
        return mInstance;
    }

    public static OkHttpUtils getInstance() {
        return initClient(null);
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static PostFileBuilder postFile() {
        return new PostFileBuilder();
    }

    /** Runs the call asynchronously; every callback method is invoked on the main thread. */
    public void execute(final RequestCall requestCall, Callback<?> callback) {
        @SuppressWarnings("unchecked")
        final Callback<Object> cb = callback != null ? (Callback<Object>) callback : (Callback<Object>) Callback.CALLBACK_DEFAULT;
        final int id = requestCall.getId();
        final Request request = requestCall.getRequest();
        runOnMain(() -> cb.onBefore(request, id));
        requestCall.buildCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResult(call, e, cb, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        sendFailResult(call, new IOException("Canceled!"), cb, id);
                        return;
                    }
                    if (!cb.validateReponse(response, id)) {
                        sendFailResult(call, new IOException("request failed , reponse's code is : " + response.code()), cb, id);
                        return;
                    }
                    Object result = cb.parseNetworkResponse(response, id);
                    sendSuccessResult(result, cb, id);
                } catch (Exception e) {
                    sendFailResult(call, e, cb, id);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private void sendFailResult(final Call call, final Exception e, final Callback<Object> cb, final int id) {
        runOnMain(() -> {
            cb.onError(call, e, id);
            cb.onAfter(id);
        });
    }

    private void sendSuccessResult(final Object result, final Callback<Object> cb, final int id) {
        runOnMain(() -> {
            cb.onResponse(result, id);
            cb.onAfter(id);
        });
    }

    /** Posts the runnable to the main thread (runs it directly if already there). */
    public void runOnMain(Runnable runnable) {
        // Runs the runnable at once when already on the main thread, whereas the library's
        // main-thread executor always posts to the handler. Here a callback can therefore run
        // before the caller's next statement.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /** Cancels every queued or running call whose request tag equals the given tag. */
    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        OkHttpClient client = mOkHttpClient;
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
