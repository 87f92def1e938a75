/*
 * Publishes a forced update whose file is not a valid APK, checks for it through
 * networkService.checkUpdate, and then joins the tips dialog and the download dialog by hand. The
 * download service is built from the very intent the dialog started, so its URL comes from the
 * server's answer. A rejected download must close the dialog, show the APK error toast, reset the
 * stored check date to 0 and leave no "mjtapp.apk" file.
 */
package com.galvenia.moduleuserui.versioncheck;

import static com.galvenia.moduleuserui.UserTestWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommonui.dialog.SimpleDialogClickListener;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.CheckVersionBean;
import com.galvenia.librarynetwork.service.callback.ICheckUpdateCallback;
import com.galvenia.moduleuser.sp.ModuleUserAppSpUtils;
import com.galvenia.moduleuserui.R;
import com.galvenia.moduleuserui.UserTestWorld;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The update check as the main screen runs it: the server's version, the tips dialog, the
 * download dialog and its service.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    @Before
    public void setUp() throws Exception {
        UserTestWorld.setUp();
        // Every test here asks the backend, so its address is stored before the test.
        UserTestWorld.storeServerAddress();
    }

    @Test
    public void forcedUpdateNotSignedLikeTheAppIsRejected() {
        // Mustupdate "1" makes the version forced, and the description items are separated by ";".
        UserTestWorld.backend.state().publishVersion("99.0", "1", "Faster login;Fixes", "not an apk".getBytes());
        // answer[0] gets the update flag or the network exception and answer[1] the bean; an array
        // lets the callback write what the test thread reads.
        Object[] answer = new Object[2];
        LibraryNetworkManager.networkService.checkUpdate(new ICheckUpdateCallback() {
            @Override
            public void onShouldUpdate(boolean shouldUpdate, CheckVersionBean checkVersionBean) {
                answer[0] = shouldUpdate;
                answer[1] = checkVersionBean;
            }

            @Override
            public void onNetworkError(Exception e) {
                answer[0] = e;
            }
        });
        await(() -> answer[0] != null);
        // Fails both on "no update" and on a stored exception.
        assertEquals(true, answer[0]);
        CheckVersionBean bean = (CheckVersionBean) answer[1];

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog[] download = new Dialog[1];
        // setCancelable is false exactly when mustupdate is "1", so this dialog cannot be
        // dismissed.
        VersionCheckTipsDialog tips = new VersionCheckTipsDialog.Build(host)
                .setVersionName(bean.getName())
                .setCancelable(!bean.getMustupdate().equals("1"))
                .setContent(bean.getResultDesc())
                .setDialogClickListener(new SimpleDialogClickListener() {
                    @Override
                    public void onRightButtonClick(Dialog dialog) {
                        super.onRightButtonClick(dialog);
                        // Records the check time on confirm; the failed download must set it back
                        // to 0.
                        ModuleUserAppSpUtils.getInstanse().setVersionCheckDate(System.currentTimeMillis());
                        download[0] = new DownLoadApkDialog.Build(host).setUrl(bean.getUrl()).build();
                        download[0].show();
                    }
                }).build();
        tips.show();
        // "Faster login;Fixes" becomes numbered lines: "1.Faster login\n2.Fixes\n".
        assertEquals("1.Faster login\n2.Fixes\n", ((TextView) tips.findViewById(R.id.tv_version_content)).getText().toString());
        // a forced update cannot be put off
        assertEquals(View.GONE, tips.findViewById(R.id.tv_bt_left).getVisibility());
        // Confirming opens the download dialog.
        tips.findViewById(R.id.tv_bt_right).performClick();

        // the download dialog starts its service once it is attached to its window
        await(() -> shadowOf(host.getApplication()).peekNextStartedService() != null);
        // getNextStartedService removes the intent, so it is read only once.
        Intent started = shadowOf(host.getApplication()).getNextStartedService();
        assertEquals(bean.getUrl(), started.getStringExtra(DownLoadApkService.KEY_URL));
        // Runs the service on flags 0 and start id 1.
        Robolectric.buildService(DownLoadApkService.class, started).create().startCommand(0, 1);

        // The dialog closes once the download is rejected.
        await(() -> !download[0].isShowing());
        assertEquals(host.getString(R.string.toast_apk_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0L, ModuleUserAppSpUtils.getInstanse().getVersionCheckData());
        File external = LibraryCommonManager.appContext.getExternalFilesDir(null);
        // Looks where the file would go: the external files dir, or the internal one when there is
        // none.
        assertFalse(new File(external != null ? external : LibraryCommonManager.appContext.getFilesDir(), "mjtapp.apk").exists());
    }
}
