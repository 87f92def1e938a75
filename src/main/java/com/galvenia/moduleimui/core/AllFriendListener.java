/*
 * Handles the result of the request for the full friend list. On success it records in shared
 * preferences that contacts are initialized, posts a DataReadyEvent, and connects the IM service
 * only when the room flag is already set. On any failure it schedules the same request again on
 * the main thread after five seconds.
 */
package com.galvenia.moduleimui.core;

import android.os.Handler;
import android.os.Looper;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.libraryeventbus.event.DataReadyEvent;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.sp.IMAppSpUtil;
import com.galvenia.moduleimui.utils.ContactsUtils;

/**
 * One instance is created per IMService and kept for the retry loop.
 */
class AllFriendListener implements ContactsUtils.IGetDatasListener {

    final IMService imService;

    AllFriendListener(IMService imService) {
        this.imService = imService;
    }

    @Override
    public void onSuccess() {
        Applog.systemOut("-----getAllFriendListener---onSuccess--");
        IMAppSpUtil.getInstanse().setInitContacts(true);
        DataReadyEvent.post(new DataReadyEvent());

        //联系人和群组都已初始化后连接
        if (IMAppSpUtil.getInstanse().getInitRoom()) {
            ModuleIMManager.connectService.connect();
        }
    }

    @Override
    public void onFail(int errorCode) {
        if (errorCode == 1) {
            Applog.systemOut("-----getAllFriendListener---retry--");
            // Error code 1 retries through the listener that IMService holds, not through this
            // instance.
            new Handler(Looper.getMainLooper()).postDelayed(() -> ContactsUtils.getAllFriendFromServer(imService.getAllFriendListener), 5 * 1000L);
        } else {
            // Any other code re-requests after the same 5-second delay with this same listener.
            Applog.systemOut("-----getAllFriendListener---onFail--");
            new Handler(Looper.getMainLooper()).postDelayed(() -> ContactsUtils.getAllFriendFromServer(this), 5 * 1000L);
        }
    }
}
