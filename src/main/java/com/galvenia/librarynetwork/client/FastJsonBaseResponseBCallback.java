/*
 * Base callback for the okhttp utility Callback that turns a response body into a
 * BaseResponseBeanB subclass and routes it to hooks. parseNetworkResponse reads the body, logs it
 * with the request, and parses the JSON into the type that the concrete subclass gives as its
 * generic argument. onResponse then chooses success, token renewal or error by code, and onError
 * passes transport failures to onNetworkError. On a token error it calls
 * networkService.getSipPassword; if that succeeds it calls onGetNewTokenSuccess and posts a
 * NewTokenEvent. Subclasses must implement onGetDataSuccess and may override the other hooks.
 */
package com.galvenia.librarynetwork.client;

import com.alibaba.fastjson.JSON;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.libraryeventbus.event.NewTokenEvent;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.SipLocalBean;
import com.galvenia.librarynetwork.bean.responsedata.BaseResponseBeanB;
import com.galvenia.librarynetwork.service.callback.DefaultBaseNetworkCallback;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public abstract class FastJsonBaseResponseBCallback<T extends BaseResponseBeanB> extends Callback<T> {


    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        // A response body can be read only once, so the text is kept in a local variable and used
        // for both logging and parsing.
        String string = response.body().string();
        Applog.systemOut("----parseNetworkResponse----" + response.request().toString());
        Applog.systemOut("----parseNetworkResponse---- " + string);
        LogFinalUtils.logForNormal(response.request().toString());
        LogFinalUtils.logForJson(string);

        // The type argument comes from the direct superclass of the runtime class, so a concrete
        // subclass must fix T. For example, an anonymous new
        // FastJsonBaseResponseBCallback<MyBean>(){...} yields MyBean. If the superclass is not
        // parameterized, the ParameterizedType cast throws ClassCastException.
        Type superclass = getClass().getGenericSuperclass();

        Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];

        T t = JSON.parseObject(string, (Class<T>) type);
        return t;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        Applog.systemOut("----onError------ " + e);
        Applog.info("----onError------ " + e);
        onNetworkError(e);
    }

    @Override
    public void onResponse(T response, int id) {
        // A null parsed result is reported as error -10, and no other branch runs.
        if (response == null) {
            onGetDataError(-10);
            return;
        }
        // code is checked first, so a response with code 200 succeeds whatever err_code holds;
        // err_code 5 is only checked when code is not 200.
        if (response.getCode() == BaseResponseBeanB.CODE_SUCCESS) {
            onGetDataSuccess(response);
        } else if (response.getErrCode() == BaseResponseBeanB.CODE_TOKEN_ERROR) {
            // The error hook fires before renewal starts. The caller therefore hears error 5 first
            // and may later also get onGetNewTokenSuccess, onNetworkError or onGetDataError from
            // the renewal.
            onGetDataError(BaseResponseBeanB.CODE_TOKEN_ERROR);
            Applog.info("-------Token已经过期，正在重新登录-------");
            Applog.systemOut("-------Token已经过期，正在重新登录-------");
            // The anonymous callback passes renewal outcomes to this object's hooks through
            // FastJsonBaseResponseBCallback.this; the original request is not sent again here.
            LibraryNetworkManager.networkService.getSipPassword(new DefaultBaseNetworkCallback<SipLocalBean>() {
                @Override
                public void onNetworkError(Exception e) {
                    super.onNetworkError(e);
                    FastJsonBaseResponseBCallback.this.onNetworkError(e);
                }

                @Override
                public void onResponseError(int errorCode) {
                    FastJsonBaseResponseBCallback.this.onGetDataError(errorCode);
                }

                @Override
                public void onResonseSuccess(SipLocalBean result) {
                    FastJsonBaseResponseBCallback.this.onGetNewTokenSuccess();
                    NewTokenEvent.post(new NewTokenEvent());
                }
            });

        } else{
            // Any other case calls onGetDataError with code (not err_code) and then
            // onGetDataErrorMsg with err_msg, in that order.
            onGetDataError(response.getCode());
            onGetDataErrorMsg(response.getErrMsg());
        }
    }

    public abstract void onGetDataSuccess(T result);

    /**
     * The default hooks are empty, so a subclass that overrides none of them silently drops errors
     * and renewal results.
     */
    public void onGetDataError(int errorCode) {
    }

    public void onGetDataErrorMsg(String errMsg) {
    }

    public void onGetNewTokenSuccess() {
    }

    public void onNetworkError(Exception e) {
    }

}
