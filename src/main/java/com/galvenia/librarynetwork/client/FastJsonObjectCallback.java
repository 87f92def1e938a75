/*
 * Generic callback that logs the request and body and then parses the JSON into the subclass's
 * type argument T, which can be any class rather than a response base. It has no success or
 * error-code dispatch: onResponse is left for subclasses to implement, and transport failures are
 * only logged.
 */
package com.galvenia.librarynetwork.client;

import com.alibaba.fastjson.JSON;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public abstract class FastJsonObjectCallback<T> extends Callback<T> {


    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        String string = response.body().string();
        Applog.systemOut("----parseNetworkResponse--request--" + response.request().toString());
        Applog.systemOut("----parseNetworkResponse---- " + string);
        LogFinalUtils.logForNormal(response.request().toString());
        LogFinalUtils.logForJson(string);

        // A direct subclass must fix T; for example, new FastJsonObjectCallback<Foo>(){...} parses
        // into Foo.
        Type superclass = getClass().getGenericSuperclass();

        Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];

        T t = JSON.parseObject(string, (Class<T>) type);
        return t;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Only logs the exception, with no hook or toast, so a subclass that must react to
        // failures has to override onError.
        LogFinalUtils.logForException(e);
    }

}
