// Stand-in for the OPPO/HeyTap push SDK (com.heytap.msp.push), not served from Maven Central; push is not supported on this host, so nothing is registered or received.
package com.heytap.msp.push.callback;

/** Results of the push manager's calls. */
public interface ICallBackResultService {
    void onRegister(int code, String registerId);

    void onUnRegister(int code);

    void onSetPushTime(int code, String result);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);
}
