/*
 * Starts a multi-person call from the chat screen. A click asks for the RECORD_AUDIO permission
 * through RxPermissions. If granted, the activity joins the call. If denied, a dialog listing the
 * denied permissions is shown.
 */
package com.galvenia.moduleimui.view.message.chat;

import android.view.View;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.PermissionsUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;

class MultiCallClickListener implements View.OnClickListener {
  final ChatActivity chatActivity;
  
  MultiCallClickListener(ChatActivity paramChatActivity) {
    this.chatActivity = paramChatActivity;
  }
  
  public void onClick(View paramView) {
    Applog.systemOut("------v_multicall_simple--onClick--");
    PermissionsUtils.checkPermission(new RxPermissions(this.chatActivity), granted -> this.chatActivity.joinMultiCall(), null, denied -> PermissionsUtils.showDialog(this.chatActivity, denied), new String[] { "android.permission.RECORD_AUDIO" });
  }
}
