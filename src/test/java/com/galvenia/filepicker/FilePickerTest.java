/*
 * Tests the file picker module under Robolectric, with ARouter shadowed and routing reset after
 * each test. setUp writes a temporary Download folder of plain, hidden and ".SM9" files plus a
 * subfolder; the picker is opened through the module's transfer service, and the test then builds
 * the activity from the intent that service started. Rows load asynchronously, so the rows and
 * open helpers idle the main looper and poll until the list settles. The encryption and cupboard
 * tests first enrol a new phone with the test key server and log the engine in, and the seal
 * helper needs that login. tearDown destroys the picker and stops the server.
 */
package com.galvenia.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galvenia.filepicker.bean.FileBy;
import com.galvenia.filepicker.constant.FileByStatus;
import com.galvenia.filepicker.constant.PickerStatus;
import com.galvenia.filepicker.event.FilePickerItemEvent;
import com.galvenia.filepicker.model.EssFile;
import com.galvenia.filepicker.activity.FilePickerActivity;
import com.galvenia.filepicker.activity.FilePickerEncryptActivity;
import com.galvenia.filepicker.adapter.FileTypePagerAdapter;
import com.galvenia.filepicker.utils.FileUtils;
import com.galvenia.librarycommonui.widget.SearchEditView;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.testsupport.ARouterTestSupport;
import com.galvenia.testsupport.ShadowARouterClassUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.keyserver.KeyServer;

/**
 * The file picker as a chat opens it (ChatActivity.ToFilePicker): a folder tab lists the folder's
 * plain files, the ticked ones come back as the "result".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowARouterClassUtils.class, instrumentedPackages = ShadowARouterClassUtils.INSTRUMENTED_PACKAGE)
public class FilePickerTest {

    /**
     * Made fresh for each test and deleted after it, so each test starts from the same folder
     * contents.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String DOMAIN = "standin.example";
    private static final String PWD = "Secret#2024";
    /**
     * Static, so each login in the run enrols a number never used before: the first gives
     * "13800171000".
     */
    private static int nextPhone = 1000;

    private Application app;
    private Activity host;
    private File folder;
    /**
     * Kept so tearDown can pause, stop and destroy whichever picker the test opened.
     */
    private ActivityController<FilePickerActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The module and router must be initialised before filePickerTransferService is used.
        ModuleFilePickerManager.initModele(app);
        ARouterTestSupport.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        folder = tmp.newFolder("Download");
        // The sizes add up for the size label: a.doc 3 B plus b.txt 5 B is 8 B; .hidden, the
        // ".SM9" file and sub are the entries the tab must leave out.
        write("b.txt", 5);
        write("a.doc", 3);
        write("c.SM9.doc", 4);
        write(".hidden", 1);
        new File(folder, "sub").mkdir();
        // A started host activity is needed, because the picker is opened for a result from it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        KeyServer.stop();
        ARouterTestSupport.reset();
    }

    /** Enrols a new phone number with the key server stand-in and logs the engine in with it. */
    private void loginToEngine() throws Exception {
        KeyServer server = KeyServer.start(DOMAIN);
        // Points the engine at the test server; the port is passed with a leading colon.
        LibrarySecurityEngineManager.updateServerConfig(0, server.host(), ":" + server.port());
        EngineUtils engine = EngineUtils.getInstance();
        assertTrue(engine.initSecurityEngine());
        String phone = "1380017" + (nextPhone++);
        engine.getVerifyCode(phone, PWD);
        // Activates the number with the SMS code the server recorded for it, which also downloads
        // the key.
        engine.activeMobileIdAndDownloadKey(phone, PWD, server.smsCode(phone));
        LibrarySecurityEngineManager.updateUserConfig(phone, PWD, DOMAIN);
        // A later seal reads the phone from userConfig, which updateUserConfig filled just above.
        assertTrue(engine.loginEngine());
    }

    private void write(String name, int length) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(new byte[length]);
        }
    }

    private FilePickerActivity openPicker() throws Exception {
        Bundle extras = new Bundle();
        extras.putSerializable("PICKER_STATUS", PickerStatus.PICKER_MSG_SEND);
        extras.putString("TITLE", "Files");
        // One path tab listing only the temporary folder.
        extras.putSerializable("FILE_BY_LIST", new ArrayList<>(Collections.singletonList(
                new FileBy(FileByStatus.FILE_BY_PATH, "微信", new ArrayList<>(Collections.singletonList(folder.getPath()))))));
        ModuleFilePickerManager.filePickerTransferService.transferToFilePickerView(host, 1001, extras);
        // Robolectric does not launch started activities, so the intent and request code 1001 are
        // read back and the picker is built from them.
        IntentForResult toPicker = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1001, toPicker.requestCode);
        controller = Robolectric.buildActivity(FilePickerActivity.class, toPicker.intent).setup();
        return controller.get();
    }

    private static List<String> rows(RecyclerView list, int count) throws InterruptedException {
        // Up to 300 rounds of idling the main looper and sleeping 10 ms, until the list shows
        // count rows; on timeout it returns what is shown, and the caller's assertion fails.
        for (int i = 0; i < 300 && list.getChildCount() != count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_file_list)).getText().toString());
        }
        return names;
    }

    @Test
    public void chatPicksFilesOfAFolder() throws Exception {
        FilePickerActivity picker = openPicker();
        RecyclerView list = picker.findViewById(R.id.rcv_file_by_path);
        // plain files only, by name: no folder, no hidden or encrypted file
        assertEquals(Arrays.asList("a.doc", "b.txt"), rows(list, 2));

        // Ticks a.doc and b.txt, in the order shown.
        list.getChildAt(0).findViewById(R.id.view_checkbox_click_item).performClick();
        list.getChildAt(1).findViewById(R.id.view_checkbox_click_item).performClick();
        TextView send = picker.findViewById(R.id.tv_selected_file_count);
        assertEquals("Send(2/9)", send.getText().toString());
        // 3 B from a.doc plus 5 B from b.txt.
        assertEquals("Size: 8B", ((TextView) picker.findViewById(R.id.tv_file_size)).getText().toString());
        send.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The ticked files come back as EssFile items under "result", in the order they are shown.
        List<EssFile> picked = (List<EssFile>) shadowOf(picker).getResultIntent().getSerializableExtra("result");
        assertEquals(2, picked.size());
        assertEquals(new File(folder, "a.doc").getPath(), picked.get(0).getAbsolutePath());
        assertEquals(new File(folder, "b.txt").getPath(), picked.get(1).getAbsolutePath());
    }

    @Test
    public void searchFiltersTheTabAndUntickingDropsTheFile() throws Exception {
        FilePickerActivity picker = openPicker();
        RecyclerView list = picker.findViewById(R.id.rcv_file_by_path);
        rows(list, 2);
        // Ticking then unticking the same row must take the counter back to 0.
        list.getChildAt(1).findViewById(R.id.view_checkbox_click_item).performClick();
        list.getChildAt(1).findViewById(R.id.view_checkbox_click_item).performClick();
        assertEquals("Send(0/9)", ((TextView) picker.findViewById(R.id.tv_selected_file_count)).getText().toString());

        ((SearchEditView) picker.findViewById(R.id.view_search)).setText("B.");
        assertEquals(Collections.singletonList("b.txt"), rows(list, 1));
    }

    @Test
    public void encryptToolSealsTheTickedWeChatFile() throws Exception {
        loginToEngine();
        // Makes the folder the tool's rl_we_chat entry lists, under the primary external storage.
        File wechat = new File(Environment.getExternalStorageDirectory(), "Tencent/MicroMsg/Download");
        wechat.mkdirs();
        File report = new File(wechat, "report.doc");
        try (FileOutputStream out = new FileOutputStream(report)) {
            out.write("contract".getBytes("UTF-8"));
        }
        ModuleFilePickerManager.filePickerTransferService.transferToFilePickerEncryptView();
        FilePickerEncryptActivity tool = Robolectric.buildActivity(FilePickerEncryptActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        tool.findViewById(R.id.rl_we_chat).performClick();
        controller = Robolectric.buildActivity(FilePickerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        FilePickerActivity picker = controller.get();

        // the first of the five WeChat tabs holds the documents
        ViewPager pager = picker.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        // The tabs are fragments, so the list is reached through the first fragment's view in
        // mFragmentList.
        RecyclerView list = ((FileTypePagerAdapter) pager.getAdapter()).mFragmentList.get(0).getView().findViewById(R.id.rcv_file_by_path);
        assertEquals(Collections.singletonList("report.doc"), rows(list, 1));
        list.getChildAt(0).findViewById(R.id.view_checkbox_click_item).performClick();
        TextView encrypt = picker.findViewById(R.id.tv_selected_file_count);
        assertEquals("Encrypt(1/9)", encrypt.getText().toString());
        encrypt.performClick();

        // sealed under a ".SM9" name, the original gone, the row dropped from the tab
        assertEquals(Collections.emptyList(), rows(list, 0));
        assertTrue(new File(wechat, "report.SM9.doc").exists());
        assertFalse(report.exists());
        // The sealed file leaves the selection, so the counter drops back to 0.
        assertEquals("Encrypt(0/9)", encrypt.getText().toString());
    }

    /** The paths the picker hands out for preview. */
    public static class Previews {
        final List<String> paths = new ArrayList<>();

        @Subscribe
        public void onPreview(FilePickerItemEvent event) {
            paths.add(event.path);
        }
    }

    private static void open(RecyclerView list, String name) throws InterruptedException {
        // Same polling as rows, about 3 s, but clicks the named row's view_item as soon as it
        // shows; if no row matches it throws.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < list.getChildCount(); j++) {
                View row = list.getChildAt(j);
                if (name.equals(((TextView) row.findViewById(R.id.tv_item_file_list)).getText().toString())) {
                    row.findViewById(R.id.view_item).performClick();
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void cupboardPreviewsEachOfTwoSameNamedFiles() throws Exception {
        loginToEngine();
        // Each file is called note and holds its folder's name, so a preview's content shows which
        // of the two was opened.
        for (String folder : Arrays.asList("One", "Two")) {
            seal(folder, "note", folder);
        }
        View phoneTab = openCupboardPhoneTab();
        RecyclerView list = phoneTab.findViewById(R.id.rcv_file_list);
        RecyclerView crumbs = phoneTab.findViewById(R.id.rcv_breadcrumbs);
        Previews previews = new Previews();
        EventBus.getDefault().register(previews);
        // Unregistering in finally keeps a failed run from leaving the subscriber on the shared
        // bus for later tests.
        try {
            open(list, "One");
            open(list, "note.SM9.txt");
            // Leaves One through the first breadcrumb, so Two is listed next.
            crumbs.getChildAt(0).findViewById(R.id.btn_bread).performClick();
            open(list, "Two");
            open(list, "note.SM9.txt");
        } finally {
            EventBus.getDefault().unregister(previews);
        }

        // Two previews with different content show that the same-named files do not open as one.
        assertEquals(2, previews.paths.size());
        assertEquals("One", new String(Files.readAllBytes(new File(previews.paths.get(0)).toPath()), "UTF-8"));
        assertEquals("Two", new String(Files.readAllBytes(new File(previews.paths.get(1)).toPath()), "UTF-8"));
    }

    @Test
    public void cupboardPreviewIsDecryptedOutsideTheSharedStorage() throws Exception {
        loginToEngine();
        seal("Plans", "plan", "plan");
        RecyclerView list = openCupboardPhoneTab().findViewById(R.id.rcv_file_list);
        Previews previews = new Previews();
        EventBus.getDefault().register(previews);
        try {
            open(list, "Plans");
            open(list, "plan.SM9.txt");
        } finally {
            EventBus.getDefault().unregister(previews);
        }

        assertEquals(1, previews.paths.size());
        File preview = new File(previews.paths.get(0));
        assertEquals("plan", new String(Files.readAllBytes(preview.toPath()), "UTF-8"));
        // the plain copy is kept off the storage that other apps read
        assertFalse(preview.getPath(), preview.getPath().startsWith(FileUtils.getAllSdPaths(app).get(0)));
    }

    /**
     * Seals name.txt holding text into name.SM9.txt in folder on the primary storage, leaving no
     * plain copy.
     */
    private void seal(String folder, String name, String text) throws Exception {
        // Needs loginToEngine to have run first, since the phone comes from the logged-in user
        // config.
        String phone = LibrarySecurityEngineManager.userConfig.phone;
        File dir = new File(FileUtils.getAllSdPaths(app).get(0), folder);
        dir.mkdirs();
        File plain = new File(dir, name + ".txt");
        Files.write(plain.toPath(), text.getBytes("UTF-8"));
        // The logged-in phone is passed as both of the first two arguments.
        EngineUtils.getInstance().encrptP7File(phone, phone, plain.getPath(), new File(dir, name + ".SM9.txt").getPath());
        plain.delete();
    }

    /** Opens the encrypt tool's cupboard and returns its phone tab, which browses the storage. */
    private View openCupboardPhoneTab() {
        ModuleFilePickerManager.filePickerTransferService.transferToFilePickerEncryptView();
        FilePickerEncryptActivity tool = Robolectric.buildActivity(FilePickerEncryptActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        tool.findViewById(R.id.rl_encrypt_cupboard).performClick();
        controller = Robolectric.buildActivity(FilePickerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        // Selects the fifth tab, index 4, whose fragment view is returned below.
        pager.setCurrentItem(4);
        return ((FileTypePagerAdapter) pager.getAdapter()).mFragmentList.get(4).getView();
    }
}
