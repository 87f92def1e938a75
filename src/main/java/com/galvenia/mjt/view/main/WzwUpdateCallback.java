/*
 * Receives the result of an update check: when updates exist it shows a cancelable version tips
 * dialog with the app name and content text, and passes the update list to a
 * WzwUpdateDialogListener that reaches the activity back through this callback. A failed check or
 * a check with no update is only logged.
 */
package com.galvenia.mjt.view.main;

import com.galvenia.librarycommon.functionservice.IUpdateAppInterface;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.moduleuserui.versioncheck.VersionCheckTipsDialog;

import java.util.List;

class WzwUpdateCallback implements IUpdateAppInterface {

    /**
     * Read by WzwUpdateDialogListener, which needs this activity to start the update screen.
     */
    final MainActivity activity;

    WzwUpdateCallback(MainActivity activity) {
        this.activity =activity;
    }

    @Override
    public void onSuccess(List<Object> list, String appName, String content) {
        Applog.systemOut(MainActivity.TAG + " checkWZWUpdate onSuccess appName:" + appName);
        Applog.info(MainActivity.TAG + " checkWZWUpdate onSuccess appName:" + appName);
        new VersionCheckTipsDialog.Build(activity)
                .setVersionName(appName)
                .setCancelable(true)
                .setContent(content)
                .setDialogClickListener(new WzwUpdateDialogListener(this, list))
                .build()
                .show();
    }

    @Override
    public void onFailed(String error) {
        Applog.systemOut(MainActivity.TAG + " checkWZWUpdate onFailed:");
        Applog.info(MainActivity.TAG + " checkWZWUpdate onFailed:");
    }

    @Override
    public void onNoUpdate() {
        Applog.systemOut(MainActivity.TAG + " checkWZWUpdate onNoUpdate");
        Applog.info(MainActivity.TAG + " checkWZWUpdate onNoUpdate");
    }


}
