/*
 * Reports room action results; EXCEPTION marks failures without a server code.
 */
package com.galvenia.moduleim.room;

import com.galvenia.libraryeventbus.bean.MucRoom;

public interface IRoomActionCallback {
    int EXCEPTION = 1;
    void onActionSuccess(MucRoom mucRoom);
    void onActionFail(int errorCode);
}
