/*
 * Receives the key-change broadcast and, when its event extra marks a deletion, starts the main UI
 * activity in a new task with a boolean extra saying a key was deleted.
 */
package com.galvenia.mjt.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 用来监听密钥修改 */
public class KeyChangeBroadcast extends BroadcastReceiver {
    private static final String ACTION = "com.galvenia.mjt.keychange";
    private static final String KEY_EVENT = "key_event";
    private static final int EVENT_ADD = 0x65;
    private static final int EVENT_DELETE = 0x64;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents whose action is not ACTION return here.
        if (!intent.getAction().equals(ACTION)) return;
        // A missing extra reads as 0, which matches neither event code, so such a broadcast does
        // nothing.
        if (intent.getIntExtra(KEY_EVENT, 0) == EVENT_DELETE) {
            Intent mainIntent = new Intent("com.galvenia.mjt.mainui");
            mainIntent.putExtra("key_key_delete", true);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        }
    }
}
