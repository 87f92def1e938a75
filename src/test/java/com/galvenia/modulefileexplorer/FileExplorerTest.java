/*
 * Drives the file explorer activities under Robolectric. openPicker starts the explorer through
 * the module's transfer service and checks request code 1001, and openWeChat clicks into a
 * category and waits for its list. The tests then tick rows, sort, encrypt or decrypt, and read
 * the result passed back to the explorer. setUp fills a download folder on shared storage with two
 * plain files, an .SM9 file, a hidden file and a subfolder, each with a set modification time, so
 * the listing, sorting and filtering are fixed. Background work is awaited by polling the main
 * looper, and the encryption test logs the security engine in with a number freshly enrolled on a
 * KeyServer started for the test.
 */
package com.galvenia.modulefileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.modulefileexplorer.filecategory.FileAllActivity;
import com.galvenia.modulefileexplorer.filecategory.FileCategoryActivity;
import com.galvenia.modulefileexplorer.fileexplorer.FileExplorerActivity;
import com.galvenia.testsupport.ARouterTestSupport;
import com.galvenia.testsupport.ShadowARouterClassUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.keyserver.KeyServer;

/**
 * The file explorer as the group helper opens it (openMultiSelect, request 1001): a category
 * list, sorted, whose ticked files come back as a list of paths; and the all-files browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowARouterClassUtils.class, instrumentedPackages = ShadowARouterClassUtils.INSTRUMENTED_PACKAGE)
public class FileExplorerTest {

    /**
     * Domain and password used by every enrolment in loginToEngine.
     */
    private static final String DOMAIN = "standin.example";
    private static final String PWD = "Secret#2024";
    /**
     * Incremented on each login so that each enrolment uses a number not used before in this run;
     * being static, it keeps counting across tests.
     */
    private static int nextPhone = 1000;

    private Application app;
    private Activity host;
    /**
     * The download folder the category screen lists; setUp empties it and fills it again for every
     * test.
     */
    private File wechat;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ModuleFileExplorerManager.initModele(app);
        ARouterTestSupport.init(app);
        // Gives the engine a user config before any test logs in; loginToEngine replaces it with
        // the enrolled number.
        LibrarySecurityEngineManager.updateUserConfig("13800138000", "pw", "d");
        wechat = new File(Environment.getExternalStorageDirectory(), "Tencent/MicroMsg/Download");
        wechat.mkdirs();
        // Files persist between tests, so the folder is emptied before the fixed set is written.
        FileUtils.deleteAllInDir(wechat);
        // Modification times of 3000 and 1000 ms make b.doc newer than A.txt, which the by-time
        // sort check relies on.
        write(wechat, "b.doc", 3000);
        write(wechat, "A.txt", 1000);
        write(wechat, "c.SM9.doc", 1000);
        write(wechat, ".hidden", 1000);
        new File(wechat, "sub").mkdir();
        // A plain host activity whose started activities the shadow records, so the intent sent to
        // the explorer can be read back.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stops the key server a test may have started and resets the routing support so that
        // routes do not carry over to the next test.
        KeyServer.stop();
        ARouterTestSupport.reset();
    }

    /** Enrols a new phone number with the key server stand-in and logs the engine in with it. */
    private String loginToEngine() throws Exception {
        // Each call starts a server and points the engine at it; the port is passed with a leading
        // colon.
        KeyServer server = KeyServer.start(DOMAIN);
        LibrarySecurityEngineManager.updateServerConfig(0, server.host(), ":" + server.port());
        EngineUtils engine = EngineUtils.getInstance();
        assertTrue(engine.initSecurityEngine());
        String phone = "1380015" + (nextPhone++);
        // Enrolment order: request a code, activate with the code the server recorded for the
        // number, then set the user config and log in.
        engine.getVerifyCode(phone, PWD);
        engine.activeMobileIdAndDownloadKey(phone, PWD, server.smsCode(phone));
        LibrarySecurityEngineManager.updateUserConfig(phone, PWD, DOMAIN);
        assertTrue(engine.loginEngine());
        return phone;
    }

    private static void write(File dir, String name, long modified) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes one byte of content; only the name and the modification time matter to the
            // listings.
            out.write(1);
        }
        // Set after the stream is closed, so the write does not leave a later time in place.
        file.setLastModified(modified);
    }

    /**
     * Polls up to 300 times, idling the main looper and sleeping 10 ms each round (about 3 s in
     * all) so results posted from background work reach the views; the final idle and assert fail
     * the test if the condition never holds.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads the tv_name text of each child row currently laid out, which gives the visible list
     * order.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /**
     * The explorer is built from the recorded intent, so it gets the same extras the service put
     * there.
     */
    private FileExplorerActivity openPicker() {
        ModuleFileExplorerManager.fileExplorerTransferService.openMultiSelect(host);
        IntentForResult toExplorer = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1001, toExplorer.requestCode);
        return Robolectric.buildActivity(FileExplorerActivity.class, toExplorer.intent).setup().get();
    }

    /**
     * Kept so that the category's result can be delivered back to the explorer with the intent
     * that started the category.
     */
    private IntentForResult toCategory;

    /**
     * rows is the number of list children expected once loading finishes; waiting for it avoids
     * reading a half-filled list.
     */
    private FileCategoryActivity openWeChat(FileExplorerActivity explorer, int rows) throws Exception {
        explorer.findViewById(R.id.tv_wechat).performClick();
        toCategory = shadowOf(explorer).getNextStartedActivityForResult();
        FileCategoryActivity category = Robolectric.buildActivity(FileCategoryActivity.class, toCategory.intent).setup().get();
        ListView list = category.findViewById(R.id.listview);
        waitUntil(() -> list.getChildCount() == rows);
        return category;
    }

    @Test
    public void groupHelperPicksSeveralWeChatFiles() throws Exception {
        FileExplorerActivity explorer = openPicker();
        // Of the five entries in the folder, two rows are expected in pick mode.
        FileCategoryActivity category = openWeChat(explorer, 2);
        ListView list = category.findViewById(R.id.listview);
        // by name, upper case first; no folder, hidden or encrypted file when picking
        assertEquals(Arrays.asList("A.txt", "b.doc"), names(list));

        // the sort popup's "by time" puts the newest first
        category.findViewById(R.id.ll_sort).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sortmode_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("b.doc", "A.txt"), names(list));
        // Ticking in by-time order makes b.doc the first selection, and that is also the order of
        // the returned paths.
        list.getChildAt(0).findViewById(R.id.ll_info).performClick();
        list.getChildAt(1).findViewById(R.id.ll_info).performClick();
        TextView ok = category.findViewById(R.id.tv_selected_count);
        assertEquals("OK(2/9)", ok.getText().toString());
        ok.performClick();

        // The two activities were built separately, so the category's result is delivered to the
        // explorer by hand; the explorer then finishes with RESULT_OK and the paths under the
        // result extra.
        shadowOf(explorer).receiveResult(toCategory.intent, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());
        assertTrue(explorer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
        assertEquals(Arrays.asList(new File(wechat, "b.doc").getPath(), new File(wechat, "A.txt").getPath()),
                shadowOf(explorer).getResultIntent().getStringArrayListExtra("result"));
    }

    @Test
    public void encryptToolSealsAFileThatOnlyItsOwnerOpens() throws Exception {
        String owner = loginToEngine();
        // The encrypt view is started with startActivity rather than for a result, so the plain
        // started-activity intent is used.
        ModuleFileExplorerManager.fileExplorerTransferService.openEncryptView(host);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // the encrypt tool lists the encrypted files too, with a lock
        FileCategoryActivity category = openWeChat(explorer, 3);
        ListView list = category.findViewById(R.id.listview);
        // In this mode the .SM9 file is listed as well, third in name order.
        assertEquals(Arrays.asList("A.txt", "b.doc", "c.SM9.doc"), names(list));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_locked).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.iv_locked).getVisibility());

        list.getChildAt(0).findViewById(R.id.ll_info).performClick();
        // Encrypting renames A.txt to A.SM9.txt in the same folder; the test waits on the first
        // row's name because the list updates only after the work finishes.
        category.findViewById(R.id.tv_encry).performClick();
        waitUntil(() -> names(list).get(0).equals("A.SM9.txt"));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_locked).getVisibility());
        assertTrue(new File(wechat, "A.SM9.txt").exists());
        assertFalse(new File(wechat, "A.txt").exists());

        // someone else cannot open it, and is told whose it is (number masked)
        loginToEngine();
        list.getChildAt(0).findViewById(R.id.ll_info).performClick();
        category.findViewById(R.id.tv_decode).performClick();
        // Masks the owner's number by keeping its first three characters and everything from index
        // 8 on, with five asterisks in between, to build the toast text the test expects.
        String masked = owner.substring(0, 3) + "*****" + owner.substring(8);
        waitUntil(() -> (app.getString(R.string.toast_decry_fail_tips) + masked + app.getString(R.string.decry))
                .equals(ShadowToast.getTextOfLatestToast()));
        // The failed decryption leaves the encrypted file in place.
        assertTrue(new File(wechat, "A.SM9.txt").exists());
    }

    @Test
    public void allFilesBrowserGoesDownAndBackUp() throws Exception {
        FileExplorerActivity explorer = openPicker();
        // The all-files browser starts at a single storage root row.
        explorer.findViewById(R.id.tv_all_files).performClick();
        FileAllActivity all = Robolectric.buildActivity(FileAllActivity.class,
                shadowOf(explorer).getNextStartedActivityForResult().intent).setup().get();
        ListView list = all.findViewById(R.id.listview);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("Phone storage"), names(list));

        // Opening the root lists shared storage, where the folder tree that setUp created begins.
        list.getChildAt(0).findViewById(R.id.ll_info).performClick();
        waitUntil(() -> names(list).contains("Tencent"));
        // The first back press returns to the root listing without finishing; only a second back
        // press at the root finishes the activity.
        all.onBackPressed();
        waitUntil(() -> names(list).equals(Arrays.asList("Phone storage")));
        assertFalse(all.isFinishing());
        all.onBackPressed();
        assertTrue(all.isFinishing());
    }
}
