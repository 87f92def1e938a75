/*
 * Receives MiPush callbacks and relays them to the shared listener: pass-through message contents,
 * the first command argument as token after a successful register command, and an article id read
 * from a clicked notification's JSON content. Arrived notifications and other command results are
 * only logged.
 */
package com.galvenia.librarypush;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONObject;

/**
 * 消息接收处理
 */
public class XiaoMiPushReceiver extends PushMessageReceiver {
    private static final String TAG = "XiaoMiPushReceiver";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage mMessage) {
        /**
         * 1. 处理消息
         */
        String content = mMessage.getContent();
        Log.i(TAG, "onReceivePassThroughMessage: mMessage" + mMessage.getContent());
        // The listener is called directly, so it has to be set before messages arrive; initModule
        // sets it before registering.
        LibraryPushManager.pushListener.onMessage(content);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        String content = message.getContent();
        Log.i(TAG, "onNotificationMessageClicked: content" + content);
        // Empty or null content is skipped; otherwise content like {"article_id":42} yields
        // onClickNotification(42), while text that is not JSON or lacks an integer article_id
        // throws and is caught below, so the listener is not called.
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                int article_id = jsonObject.getInt("article_id");
                LibraryPushManager.pushListener.onClickNotification(article_id);
            } catch (Exception e) {
                /**
                 * 2. 对于一些消息或其他指定 不跳转文章页面
                 */
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage mMessage) {
        Log.i(TAG, "onNotificationMessageArrived: mMessage" + mMessage);

    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage commandMessage) {
        Log.i(TAG, "onCommandResult: mMessage" + commandMessage);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage commandMessage) {
        String command = commandMessage.getCommand();
        Log.i(TAG, "onReceiveRegisterResult: command:" + command);
        List<String> arguments = commandMessage.getCommandArguments();
        // The token is the first command argument, or null when the list is null or empty.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Result code 0 means success; any other code reports two empty strings, and commands
            // other than register are ignored.
            if (commandMessage.getResultCode() == 0L) {

                LibraryPushManager.pushListener.onRegisterSuccess(cmdArg1);
            } else {
                LibraryPushManager.pushListener.onRegisterFail("", "");
            }
        }
    }

}
