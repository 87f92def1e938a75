/*
 * Callbacks for one-to-one chat messages; ChatMamManager delivers archived types 1 to 15 through
 * onMamMessage.
 */
package com.galvenia.moduleim.message;

import com.galvenia.moduleim.bean.MMessage;

public interface ISingleMessageReceiveListener {
    void onMessage(MMessage mMessage);

    void onSyncMessage(MMessage mMessage);

    void onMamMessage(MMessage mMessage);
}
