/*
 * Does the same as the other HeyTap data-message service but extends the compatible base class:
 * base processing runs first, then the content goes to the listener when one is set.
 */
package com.galvenia.librarypush;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class PushMessageService extends CompatibleDataMessageCallbackService {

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
