// Stand-in for the OPPO/HeyTap push SDK (com.heytap.msp.push), not served from Maven Central; push is not supported on this host, so nothing is registered or received.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

/** Service that receives pass-through messages on older push versions. Here no message ever arrives. */
public class CompatibleDataMessageCallbackService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called with each message; the base does nothing with it. */
    public void processMessage(Context context, DataMessage message) {
    }
}
