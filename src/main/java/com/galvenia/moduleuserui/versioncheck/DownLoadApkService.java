/*
 * Started-only service that downloads the APK named by the "url" extra into the app's external
 * files directory, falling back to internal storage, as mjtapp.apk. Outcomes go out as
 * DownLoadApkEvent: 2 with the progress, 1 on failure, 0 with the file when its signing key
 * matches this app's, and 3 otherwise, after which the file is deleted. It registers on the event
 * bus in onCreate, unregisters in onDestroy, and cancels the request by tag when a
 * DownApkCancelEvent arrives.
 */
package com.galvenia.moduleuserui.versioncheck;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.AppKeyInfoUtil;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.event.DownApkCancelEvent;
import com.galvenia.libraryeventbus.event.DownLoadApkEvent;
import com.galvenia.librarynetwork.client.HttpsClient;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownLoadApkService extends Service {

    public static final String KEY_URL = "url";

    /**
     * Tag given to the download request; cancelTag in handleDownLoadApk uses the same string to
     * abort it.
     */
    private String DOWN_LOAD_APK = "DOWN_LOAD_APK";


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable, so it only runs through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBusUtil.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY below stops the system from recreating the service after it is killed,
        // so intent comes from a startService call.
        String url = intent.getStringExtra(KEY_URL);
        File externalFilesDir = getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, and internal
        // storage is used instead.
        if (externalFilesDir == null) {
            externalFilesDir = this.getFilesDir();
        }
        HttpsClient.getInstanse().getFile(DOWN_LOAD_APK, url, new FileCallBack(externalFilesDir.getAbsolutePath(), "mjtapp.apk") {
            @Override
            public void onError(Call call, Exception e, int id) {
                Applog.systemOut("-----onError---- " + e);
                DownLoadApkEvent.post(new DownLoadApkEvent(1, 0f, null));
            }

            @Override
            public void onResponse(File file, int id) {
                // only accept an apk signed with the same key as this app
                String myKey = AppKeyInfoUtil.getPublicKeyInfo(DownLoadApkService.this);
                String otherKey = AppKeyInfoUtil.getSignaturesFromApk(file);
                Applog.info("----myKey---- " + myKey);
                Applog.systemOut("----myKey---- " + myKey);
                Applog.info("----otherKey---- " + otherKey);
                Applog.systemOut("----otherKey---- " + otherKey);
                // Compared as strings; if otherKey is null, equals is false and the file is
                // treated as a mismatch.
                if (myKey.equals(otherKey)) {
                    DownLoadApkEvent.post(new DownLoadApkEvent(0, 0f, file));
                } else {
                    DownLoadApkEvent.post(new DownLoadApkEvent(3, 0f, null));
                    file.delete();
                }
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // Every progress report is forwarded; DownLoadApkDialog redraws only every 20th
                // one.
                DownLoadApkEvent.post(new DownLoadApkEvent(2, progress, null));
            }
        });
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownLoadApk(DownApkCancelEvent event) {
        OkHttpUtils.getInstance().cancelTag(DOWN_LOAD_APK);
    }
}
