/*
 * Receives data messages from the HeyTap push service, lets the base class process each one first,
 * then hands its content string to the shared listener if one has been registered.
 */
package com.galvenia.librarypush;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

public class AppPushMessageService extends DataMessageCallbackService {
    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);
        Log.i("OppPush", "processMessage");
        String content = dataMessage.getContent();
        if (LibraryPushManager.pushListener != null) {
            LibraryPushManager.pushListener.onMessage(content);
        }
    }
}
