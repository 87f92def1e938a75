/*
 * Handles the two buttons of the version tips dialog. Either button stores the current time as the
 * version check date. The right button also opens the update activity, resolved by class name at
 * runtime, and passes it the update list as Gson JSON under the AUTO_UPDATE_LIST key.
 */
package com.galvenia.mjt.view.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommonui.dialog.SimpleDialogClickListener;
import com.galvenia.moduleuser.sp.ModuleUserAppSpUtils;

import java.util.List;

class WzwUpdateDialogListener extends SimpleDialogClickListener {
    final WzwUpdateCallback callback;
    final List updateList;

    WzwUpdateDialogListener(WzwUpdateCallback callback, List list) {
        this.callback = callback;
        this.updateList = list;
    }

    @Override
    public void onLeftButtonClick(Dialog dialog) {
        super.onLeftButtonClick(dialog);
        ModuleUserAppSpUtils.getInstanse().setVersionCheckDate(System.currentTimeMillis());
    }

    @Override
    public void onRightButtonClick(Dialog dialog) {
        super.onRightButtonClick(dialog);
        ModuleUserAppSpUtils.getInstanse().setVersionCheckDate(System.currentTimeMillis());
        try {
            // The class is loaded by name. If it is absent, the exception is caught, its stack
            // trace is printed and no screen opens, although the check date was already saved.
            Class clazz = Class.forName("com.galvenia.market.category.appupdate.AppUpdateActivity");
            Intent intent = new Intent(callback.activity, clazz);
            Bundle bundle = new Bundle();
            String json = new Gson().toJson(updateList);
            Applog.systemOut(MainActivity.TAG + " checkWZWUpdate json:" + json);
            Applog.info(MainActivity.TAG + " checkWZWUpdate json:" + json);
            bundle.putString("AUTO_UPDATE_LIST", json);
            intent.putExtras(bundle);
            callback.activity.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
