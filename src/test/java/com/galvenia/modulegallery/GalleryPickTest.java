/*
 * Drives the gallery's pick flows end to end under Robolectric. A transfer-service call on a bare
 * host activity starts the album list for a result. The test then builds each next screen from the
 * intent the previous one recorded, clicks its views, and hands each screen's result back to the
 * one before with receiveResult. setUp fills FakeMediaProvider with four photos and a video in two
 * named albums and rescans, so every test starts from the same album list unless it clears and
 * rescans itself. Background loading is awaited by idling the main looper in waitUntil.
 */
package com.galvenia.modulegallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.modulegallery.clipphoto.ClipPhotoActivity;
import com.galvenia.modulegallery.model.PhotoInfo;
import com.galvenia.modulegallery.photofolder.IPhotoFolderView;
import com.galvenia.modulegallery.photofolder.PhotoFolderActivity;
import com.galvenia.modulegallery.photofolder.PhotoFolderPresenter;
import com.galvenia.modulegallery.photoselect.PhotoSelectActivity;
import com.galvenia.modulegallery.utils.GalleryUtils;
import com.galvenia.testsupport.ARouterTestSupport;
import com.galvenia.testsupport.ShadowARouterClassUtils;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.keyserver.KeyServer;

/**
 * Picking from the phone's albums as a chat or the avatar screen does: through the gallery
 * transfer service, the album list, the photo grid and the crop screen, each result handed back
 * to the screen before it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowARouterClassUtils.class, instrumentedPackages = ShadowARouterClassUtils.INSTRUMENTED_PACKAGE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryPickTest {

    /**
     * Holds the JPEGs and the video file written in setUp and in the tests; JUnit deletes the
     * folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String DOMAIN = "standin.example";
    private static final String PWD = "Secret#2024";
    /**
     * Static, so it keeps counting across this class's tests and each loginToEngine enrols a
     * number not used before in the run: the first call makes 13800161000, the next 13800161001.
     */
    private static int nextPhone = 1000;

    /**
     * Controllers of screens opened through start, newest at index 0, so tearDown pauses, stops
     * and destroys them in reverse order of opening.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private Application app;
    private Activity host;
    /**
     * newest, older and oldest are the photos given 4000, 3000 and 2000 as their last argument in
     * setUp; the grid lists larger values first.
     */
    private String newest, older, oldest, video;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ModuleGalleryManager.initModele(app);
        ARouterTestSupport.init(app);
        // An engine user config is in place before any screen reads it; loginToEngine replaces it
        // with an enrolled number when a test needs the engine logged in.
        LibrarySecurityEngineManager.updateUserConfig("13800138000", "pw", "d");
        // Registers FakeMediaProvider for the media authority, so the gallery's media-store
        // queries are answered from the items added below.
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        // The provider's items are static, so they are cleared before this test's items are added.
        FakeMediaProvider.clear();
        // The newest photo is 40x20, wider than tall, so the crop test can check that it comes
        // back square; the others are 20x20.
        newest = photo("a.jpg", 40, 20);
        older = photo("b.jpg", 20, 20);
        oldest = photo("c.jpg", 20, 20);
        video = file("v.mp4");
        // The last argument orders the grid, larger first: 4000, 3500, 3000, 2000, then the video
        // at 1. The ".SM9" photo is expected only in the encrypted cabinet, so Camera counts 3 of
        // its 4 items and All photos counts 4 of 5.
        FakeMediaProvider.addImage(1, newest, 11, "Camera", 4000);
        FakeMediaProvider.addImage(5, photo("d.SM9.jpg", 20, 20), 11, "Camera", 3500);
        FakeMediaProvider.addImage(2, older, 12, "Screenshots", 3000);
        FakeMediaProvider.addImage(3, oldest, 11, "Camera", 2000);
        FakeMediaProvider.addVideo(4, video, 11, "Camera", 1);
        // Runs after all items are added, so the scan sees the full set.
        rescan();
        // A bare activity to start the gallery from; the screens it starts are read from its
        // shadow's queue of started activities.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Index 0 is the last screen opened, so each child is torn down before the screen that
        // started it.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        // Stops the key server that a test may have started through loginToEngine.
        KeyServer.stop();
        ARouterTestSupport.reset();
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create through resume and makes the activity visible, so its views exist when
        // this returns.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(0, controller);
        return controller.get();
    }

    /** Enrols a new phone number with the key server stand-in and logs the engine in with it. */
    private String loginToEngine() throws Exception {
        KeyServer server = KeyServer.start(DOMAIN);
        // The engine takes the server's host and its port prefixed with a colon.
        LibrarySecurityEngineManager.updateServerConfig(0, server.host(), ":" + server.port());
        EngineUtils engine = EngineUtils.getInstance();
        assertTrue(engine.initSecurityEngine());
        // A fresh number each time, so enrolment never repeats one.
        String phone = "1380016" + (nextPhone++);
        engine.getVerifyCode(phone, PWD);
        // smsCode reads the code issued by the getVerifyCode call just above, so that call must
        // come first.
        engine.activeMobileIdAndDownloadKey(phone, PWD, server.smsCode(phone));
        // The engine logs in as the user config says, so the config is switched to the enrolled
        // number before loginEngine.
        LibrarySecurityEngineManager.updateUserConfig(phone, PWD, DOMAIN);
        assertTrue(engine.loginEngine());
        return phone;
    }

    /** What PhotoLoadService does at start and after a media change. */
    private void rescan() {
        GalleryUtils.executeGetAllPhotoVideoFolder(app, true, null);
    }

    private String photo(String name, int width, int height) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Under the native graphics mode this writes real JPEG data, which BitmapFactory can
            // read back, as the crop test does.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private String file(String name) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three arbitrary bytes: the assertions use only the video's path and its media-store
            // row.
            out.write(new byte[]{1, 2, 3});
        }
        return file.getPath();
    }

    /**
     * Polls up to 300 times, idling the paused main looper and sleeping 10 ms between checks,
     * about 3 s in all. Work that background loaders post to the main thread runs only when the
     * looper is idled.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle and check, so a condition met during the final sleep still passes and a
        // timeout fails here.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private PhotoFolderActivity openAlbums(IntentForResult toFolder) throws Exception {
        // The transfer service starts the album list with request code 1000.
        assertEquals(1000, toFolder.requestCode);
        PhotoFolderActivity folders = start(PhotoFolderActivity.class, toFolder.intent);
        ListView list = folders.findViewById(R.id.listview);
        // With the setUp data four rows are expected: All photos, Camera, Screenshots and the
        // encrypted cabinet. They fill only after the asynchronous load.
        waitUntil(() -> list.getChildCount() == 4);
        return folders;
    }

    /**
     * The intent and request of the last grid started by openAlbum, kept so a test can hand the
     * grid's result back to the album list with receiveResult, which matches on the starting
     * intent.
     */
    private IntentForResult toSelect;

    private PhotoSelectActivity openAlbum(PhotoFolderActivity folders, int row, int items) throws Exception {
        ListView list = folders.findViewById(R.id.listview);
        // ll_click is each row's tap target; the album list starts the grid for a result.
        list.getChildAt(row).findViewById(R.id.ll_click).performClick();
        toSelect = shadowOf(folders).getNextStartedActivityForResult();
        assertEquals(1000, toSelect.requestCode);
        PhotoSelectActivity select = start(PhotoSelectActivity.class, toSelect.intent);
        GridView grid = select.findViewById(R.id.gridview);
        // items is the count the album is expected to show, e.g. 4 for All photos with the setUp
        // data.
        waitUntil(() -> grid.getChildCount() == items);
        return select;
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void chatPicksPhotosAndVideosFromAnAlbum() throws Exception {
        Bundle params = new Bundle();
        params.putInt("type", 2);
        params.putBoolean("include_video", true);
        ModuleGalleryManager.galleryViewTransferService.openChoiseMultiFiles(host, params);
        IntentForResult toFolder = shadowOf(host).getNextStartedActivityForResult();
        PhotoFolderActivity folders = openAlbums(toFolder);

        // "all" first, the albums by their newest item, the encrypted cabinet last; encrypted
        // photos are only in the cabinet
        ListView list = folders.findViewById(R.id.listview);
        List<String> albums = new ArrayList<>();
        // Each row's name and count are joined, e.g. "Camera" and "(3)" give "Camera(3)".
        for (int i = 0; i < 4; i++) {
            albums.add(text(list, i, R.id.tv_name) + text(list, i, R.id.tv_count));
        }
        assertEquals(Arrays.asList("All photos(4)", "Camera(3)", "Screenshots(1)", "Encrypted cabinet(1)"), albums);

        // All photos lists newest, older, oldest, then the video, so cells 0 and 3 pick the newest
        // photo and the video.
        PhotoSelectActivity select = openAlbum(folders, 0, 4);
        GridView grid = select.findViewById(R.id.gridview);
        grid.getChildAt(0).findViewById(R.id.iv_photo_select).performClick();
        grid.getChildAt(3).findViewById(R.id.iv_photo_select).performClick();
        TextView ok = select.findViewById(R.id.tv_selected_count);
        // The label counts the picks against the limit of 9.
        assertEquals("OK(2/9)", ok.getText().toString());
        ok.performClick();

        // The grid's result goes back to the album list through the intent that started the grid;
        // the album list then finishes with the same picks.
        shadowOf(folders).receiveResult(toSelect.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertTrue(folders.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());
        Intent result = shadowOf(folders).getResultIntent();
        // newest first; the full-size switch is off, so the caller compresses
        assertEquals(Arrays.asList(newest, video), result.getStringArrayListExtra("result"));
        assertTrue(result.getBooleanExtra("result1", false));
        // result2 carries the picks as PhotoInfo objects, in the same order as the paths.
        List<PhotoInfo> picked = (List<PhotoInfo>) result.getSerializableExtra("result2");
        assertEquals(PhotoInfo.PHOTO, picked.get(0).getType());
        assertEquals(PhotoInfo.VIDEO, picked.get(1).getType());
    }

    @Test
    public void avatarPhotoIsCroppedToASquare() throws Exception {
        // Called with no parameters; the same album list is started, and the row checks in
        // openAlbums still hold.
        ModuleGalleryManager.galleryViewTransferService.openChoiseUserIcon(host);
        IntentForResult toFolder = shadowOf(host).getNextStartedActivityForResult();
        PhotoFolderActivity folders = openAlbums(toFolder);
        // Row 1 is Camera, expected here to show three items.
        PhotoSelectActivity select = openAlbum(folders, 1, 3);

        // a tap on the 40x20 photo opens the crop screen on it
        ((GridView) select.findViewById(R.id.gridview)).getChildAt(0).performClick();
        IntentForResult toClip = shadowOf(select).getNextStartedActivityForResult();
        // The crop screen gets the tapped photo's path as data and action 0.
        assertEquals(newest, toClip.intent.getStringExtra("data"));
        assertEquals(0, toClip.intent.getIntExtra("action", -1));
        // Built directly rather than through start, so it is not in controllers.
        ClipPhotoActivity clip = Robolectric.buildActivity(ClipPhotoActivity.class, toClip.intent).setup().get();
        // Lets the crop screen finish loading the photo before OK is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        clip.findViewById(R.id.tv_clip_ok).performClick();

        String cropped = shadowOf(clip).getResultIntent().getStringExtra("result");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(cropped)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // The 40x20 photo comes back 20x20, a square whose side equals the photo's shorter side.
        assertEquals(20, bounds.outWidth);
        assertEquals(20, bounds.outHeight);

        // The cropped path travels back in two steps, crop screen to grid and then grid to album
        // list, each through the intent that started it.
        shadowOf(select).receiveResult(toClip.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        shadowOf(folders).receiveResult(toSelect.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());
        assertEquals(cropped, shadowOf(folders).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void aTenthPickIsRefused() throws Exception {
        // Replaces the setUp items with ten 8x8 photos in one album, Many; the values 9000 down to
        // 8991 list p0 first.
        FakeMediaProvider.clear();
        for (int i = 0; i < 10; i++) {
            FakeMediaProvider.addImage(10 + i, photo("p" + i + ".jpg", 8, 8), 30, "Many", 9000 - i);
        }
        rescan();
        // Started without params, and the limit shown is again 9.
        ModuleGalleryManager.galleryViewTransferService.openChoiseMultiFiles(host);
        PhotoFolderActivity folders = start(PhotoFolderActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent);
        ListView list = folders.findViewById(R.id.listview);
        // Three rows are expected, with Many as row 1.
        waitUntil(() -> list.getChildCount() == 3);
        PhotoSelectActivity select = openAlbum(folders, 1, 10);

        GridView grid = select.findViewById(R.id.gridview);
        // The tenth tap is expected to be refused: the count stays 9/9, a toast is shown and cell
        // 9 stays unselected.
        for (int i = 0; i < 10; i++) {
            grid.getChildAt(i).findViewById(R.id.iv_photo_select).performClick();
        }
        assertEquals("OK(9/9)", ((TextView) select.findViewById(R.id.tv_selected_count)).getText().toString());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.toast_select_pics_more)));
        assertTrue(!grid.getChildAt(9).findViewById(R.id.iv_photo_select).isSelected());
    }

    @Test
    public void albumListShowsItsLoadingBeforeTheAlbumsAreRead() throws Exception {
        // Empties the shared album cache, so the size read in showLoading tells whether any album
        // was read before loading was shown.
        GalleryUtils.allCacheFolderList.clear();
        List<Integer> albumsReadAtLoading = new ArrayList<>();
        CountDownLatch updated = new CountDownLatch(1);
        PhotoFolderPresenter presenter = new PhotoFolderPresenter(new IPhotoFolderView() {
            @Override
            public boolean getIncludeVideo() {
                return true;
            }

            @Override
            public void updateUi() {
                updated.countDown();
            }

            @Override
            public void showLoading() {
                // Records the cache size each time loading is shown; the expected [0] means it was
                // shown once, before the first album was read.
                albumsReadAtLoading.add(GalleryUtils.allCacheFolderList.size());
            }

            @Override
            public void hideLoading() {
            }
        });
        // The latch below waits up to 10 s for updateUi.
        presenter.updateDatas();

        assertTrue(updated.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(0), albumsReadAtLoading);
        // Four albums from the setUp media: All photos, Camera, Screenshots and the cabinet.
        assertEquals(4, presenter.getDatas().size());
    }

    @Test
    public void cabinetEncryptsAPhotoOutOfItsAlbum() throws Exception {
        // Encrypting needs the engine logged in with an enrolled key.
        loginToEngine();
        ModuleGalleryManager.galleryViewTransferService.openEncryDecryPhoto(host);
        PhotoFolderActivity folders = openAlbums(shadowOf(host).getNextStartedActivityForResult());
        // Row 2 is Screenshots, which holds only the older photo.
        PhotoSelectActivity select = openAlbum(folders, 2, 1);

        ((GridView) select.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.iv_photo_select).performClick();
        TextView encrypt = select.findViewById(R.id.tv_encry);
        // The button counts the picks for encryption against the same limit of 9.
        assertEquals("Encrypt(1/9)", encrypt.getText().toString());
        encrypt.performClick();

        // the photo is sealed under a ".SM9" name, the media store follows it, and the album list
        // (told by UpdatePhotoFolderInfoEvent) shows it in the cabinet
        String sealed = older.replace(".jpg", ".SM9.jpg");
        ListView list = folders.findViewById(R.id.listview);
        // The cabinet's count goes from 1, the ".SM9" photo added in setUp, to 2.
        waitUntil(() -> text(list, 3, R.id.tv_count).equals("(2)"));
        assertEquals("Screenshots(0)", text(list, 2, R.id.tv_name) + text(list, 2, R.id.tv_count));
        assertTrue(new File(sealed).exists());
        assertTrue(!new File(older).exists());
        assertTrue(FakeMediaProvider.paths().contains(sealed));
        // The selection is emptied after the encryption.
        assertEquals("Encrypt(0/9)", encrypt.getText().toString());
    }
}
