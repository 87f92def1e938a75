/*
 * Parses and dispatches responses the same way as the B variant, but for BaseResponseBean and
 * keyed on resultCode: 1 is success, 1030101 and 1030102 get special handling, and anything else
 * is an error. parseNetworkResponse logs the body and parses it into the subclass's generic type,
 * and onResponse routes the result to hooks. A transport failure shows a short network-error
 * toast, logs the URL and reaches onNetworkError. A null result or code 1030101 posts an
 * ExceptionLogoutEvent. Code 1030102 calls getSipPassword instead, and when that succeeds it calls
 * onGetNewTokenSuccess and posts a NewTokenEvent.
 */
package com.galvenia.librarynetwork.client;

import com.alibaba.fastjson.JSON;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.libraryeventbus.event.ExceptionLogoutEvent;
import com.galvenia.libraryeventbus.event.NewTokenEvent;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.R;
import com.galvenia.librarynetwork.bean.SipLocalBean;
import com.galvenia.librarynetwork.bean.responsedata.BaseResponseBean;
import com.galvenia.librarynetwork.service.callback.DefaultBaseNetworkCallback;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;

public abstract class FastJsonBaseResponseCallback<T extends BaseResponseBean> extends Callback<T> {
    /**
     * Prefix used in the onError log lines.
     */
    private static String TAG = "FastJsonBaseResponseCallback";

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        // The body can be read only once, so this single string feeds both the logs and the
        // parser.
        String string = response.body().string();
        Applog.systemOut("----parseNetworkResponse----" + response.request().toString());
        Applog.systemOut("----parseNetworkResponse---- " + string);
        LogFinalUtils.logForNormal(response.request().toString());
        LogFinalUtils.logForJson(string);

        // T is taken from the concrete subclass's generic superclass; a subclass that is not
        // parameterized makes the cast below fail.
        Type superclass = getClass().getGenericSuperclass();

        Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];

        T t = JSON.parseObject(string, (Class<T>) type);
        return t;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // The toast is shown for every transport failure, before the logging and before
        // onNetworkError, whatever the subclass does.
        ToastUtils.showShortToast(R.string.network_error);
        HttpUrl url = call.request().url();
        Applog.systemOut(TAG + " url:" + url + "----onError------ " + e);
        Applog.info(TAG + " url:" + url + "----onError------ " + e);
        onNetworkError(e);
    }

    @Override
    public void onResponse(T response, int id) {
        // A null parsed result counts as error -10 and also posts an ExceptionLogoutEvent keyed
        // key_login_error, the same event that code 1030101 posts.
        if (response == null) {
            onGetDataError(-10);
            ExceptionLogoutEvent.post(new ExceptionLogoutEvent("key_login_error"));
            return;
        }
        // resultCode 1 is checked first. For example, 1030102 falls through to the renewal branch,
        // and 42 reaches the final else.
        if (response.getResultCode() == 1) {
            onGetDataSuccess(response);
        } else if (response.getResultCode() == 1030101) {
            // reported with the same code as an expired token
            onGetDataError(1030102);
            // Unlike 1030102, no renewal is tried here; the logout event is posted after the hook
            // runs.
            ExceptionLogoutEvent.post(new ExceptionLogoutEvent("key_login_error"));
        } else if (response.getResultCode() == 1030102) {
            // The hook hears 1030102 before renewal starts, and the renewal results arrive later
            // through the anonymous callback.
            onGetDataError(1030102);
            Applog.info("-------Token已经过期，正在重新登录-------");
            Applog.systemOut("-------Token已经过期，正在重新登录-------");
            // Renewal outcomes are passed to this object's hooks through
            // FastJsonBaseResponseCallback.this; the original request is not sent again here.
            LibraryNetworkManager.networkService.getSipPassword(new DefaultBaseNetworkCallback<SipLocalBean>() {
                @Override
                public void onNetworkError(Exception e) {
                    super.onNetworkError(e);
                    FastJsonBaseResponseCallback.this.onNetworkError(e);
                }

                @Override
                public void onResponseError(int errorCode) {
                    FastJsonBaseResponseCallback.this.onGetDataError(errorCode);
                }

                @Override
                public void onResonseSuccess(SipLocalBean result) {
                    FastJsonBaseResponseCallback.this.onGetNewTokenSuccess();
                    NewTokenEvent.post(new NewTokenEvent());
                }
            });

        } else {
            // Any other code calls onGetDataError with resultCode first, then onGetDataErrorMsg
            // with resultMsg.
            onGetDataError(response.getResultCode());
            onGetDataErrorMsg(response.getResultMsg());
        }
    }

    public abstract void onGetDataSuccess(T result);

    /**
     * Default hooks do nothing; a subclass overrides only the ones it needs.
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
