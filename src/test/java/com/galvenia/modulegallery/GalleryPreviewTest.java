/*
 * Opens each viewing screen the way another module does, through ModuleGalleryManager's transfer
 * service on a bare host activity. Each screen is then built from the intent the host recorded,
 * and the test checks what it shows or hands back. Results are routed back by hand with
 * receiveResult, and asynchronous work is awaited by idling the main looper. Tests that encrypt or
 * decrypt first enrol and log in a fresh number with the key server, which tearDown stops.
 */
package com.galvenia.modulegallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.librarycommon.bean.FileBean;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.librarysecurityengine.utils.SecurityFileUtil;
import com.galvenia.moduledatabase.ModuleDatabaseManager;
import com.galvenia.moduledatabase.config.DatabaseUserConfig;
import com.galvenia.modulegallery.model.PhotoFolderInfo;
import com.galvenia.modulegallery.photofolder.PhotoFolderActivity;
import com.galvenia.modulegallery.photoselect.PhotoSelectActivity;
import com.galvenia.modulegallery.previewphoto.PreviewPhotoActivity;
import com.galvenia.modulegallery.previewphotos.PreviewPhotosActivity;
import com.galvenia.modulegallery.service.PhotoLoadService;
import com.galvenia.modulegallery.usericonpreview.UserIconPreviewActivity;
import com.galvenia.modulegallery.userqrcodepreview.UserQRCodePreviewActivity;
import com.galvenia.modulegallery.utils.GalleryUtils;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.galvenia.moduleusericon.UserIconConfig;
import com.galvenia.testsupport.ARouterTestSupport;
import com.galvenia.testsupport.ShadowARouterClassUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.keyserver.KeyServer;

/**
 * The gallery's viewing screens as other modules open them: a photo of the grid, a chat's
 * (locally encrypted) pictures, the user's QR code and the avatar preview.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowARouterClassUtils.class, instrumentedPackages = ShadowARouterClassUtils.INSTRUMENTED_PACKAGE)
public class GalleryPreviewTest {

    private static final String DOMAIN = "standin.example";
    private static final String PWD = "Secret#2024";
    /**
     * Static and counting up from 5000, so each login in this class enrols a number not used
     * before in the run, e.g. 13800165000 first.
     */
    private static int nextPhone = 5000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private Activity host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ModuleGalleryManager.initModele(app);
        ARouterTestSupport.init(app);
        // An engine user config is present before any screen reads it; loginToEngine swaps in an
        // enrolled number.
        LibrarySecurityEngineManager.updateUserConfig("13800138000", "pw", "d");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        KeyServer.stop();
        ARouterTestSupport.reset();
    }

    /**
     * Up to 300 rounds of idling the main looper and sleeping 10 ms, then a last idle and check,
     * so a timeout fails the test.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private File file(String name) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is the file's own name, so the files differ but none is a real image.
            out.write(name.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Enrols a new phone number with the key server stand-in and logs the engine in with it. */
    private void loginToEngine() throws Exception {
        KeyServer server = KeyServer.start(DOMAIN);
        LibrarySecurityEngineManager.updateServerConfig(0, server.host(), ":" + server.port());
        EngineUtils engine = EngineUtils.getInstance();
        assertTrue(engine.initSecurityEngine());
        String phone = "1380016" + (nextPhone++);
        engine.getVerifyCode(phone, PWD);
        // The activation code is the one the server issued for this phone in getVerifyCode, so
        // that call must come first.
        engine.activeMobileIdAndDownloadKey(phone, PWD, server.smsCode(phone));
        // loginEngine follows the user config, so it is switched to the enrolled number first.
        LibrarySecurityEngineManager.updateUserConfig(phone, PWD, DOMAIN);
        assertTrue(engine.loginEngine());
    }

    @Test
    public void photoPreviewTicksThePhotoInTheGrid() throws Exception {
        // Only this test needs the media provider, so it registers it here and clears items left
        // in its static state.
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        FakeMediaProvider.clear();
        String photo = file("a.jpg").getPath();
        // a.jpg, given 4000, is expected first in the scanned albums; b.jpg follows with 3000.
        FakeMediaProvider.addImage(1, photo, 11, "Camera", 4000);
        FakeMediaProvider.addImage(2, file("b.jpg").getPath(), 11, "Camera", 3000);
        // the media pre-scan, as at start
        Robolectric.buildService(PhotoLoadService.class).create();
        // The scan's result lands in this shared list; the check below holds the GalleryUtils
        // class lock while reading it.
        List<PhotoFolderInfo> scanned = GalleryUtils.allCacheFolderList;
        waitUntil(() -> {
            synchronized (GalleryUtils.class) {
                // Three albums are expected, and the first album's first photo must be a.jpg.
                return scanned.size() == 3 && photo.equals(scanned.get(0).getPhotoList().get(0).getPhotoPath());
            }
        });

        ModuleGalleryManager.galleryViewTransferService.openChoiseMultiFiles(host);
        PhotoFolderActivity folders = Robolectric.buildActivity(PhotoFolderActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        ListView albums = folders.findViewById(R.id.listview);
        waitUntil(() -> albums.getChildCount() == 3);
        // Row 0, All photos, holds both photos.
        albums.getChildAt(0).findViewById(R.id.ll_click).performClick();
        PhotoSelectActivity select = Robolectric.buildActivity(PhotoSelectActivity.class,
                shadowOf(folders).getNextStartedActivityForResult().intent).setup().get();
        GridView grid = select.findViewById(R.id.gridview);
        waitUntil(() -> grid.getChildCount() == 2);

        // Tapping the cell itself, not its select icon, opens the single-photo preview with
        // request code 100.
        grid.getChildAt(0).performClick();
        IntentForResult toPreview = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(100, toPreview.requestCode);
        PreviewPhotoActivity preview = Robolectric.buildActivity(PreviewPhotoActivity.class, toPreview.intent).setup().get();
        // Ticks the photo in the preview; leaving with the return button finishes the preview with
        // that choice as its result.
        preview.findViewById(R.id.tv_selected).performClick();
        preview.findViewById(R.id.ll_topbar_return).performClick();
        assertTrue(preview.isFinishing());

        // The preview's result reaches the grid through the intent that started it, and the grid's
        // count becomes 1.
        shadowOf(select).receiveResult(toPreview.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals("OK(1/9)", ((TextView) select.findViewById(R.id.tv_selected_count)).getText().toString());
        // The grid redraws on the looper, so it is idled before the cell's select icon is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grid.getChildAt(0).findViewById(R.id.iv_photo_select).isSelected());
    }

    @Test
    public void chatPicturesArePagedAndSavedDecrypted() throws Exception {
        // Encrypting with the account's file key needs a logged-in engine.
        loginToEngine();
        // chat pictures are kept encrypted with the account's file key
        File first = new File(tmp.getRoot(), "1.jpg");
        File second = new File(tmp.getRoot(), "2.png");
        // Writes the encrypted form of "first" and "second" to the two paths; the extensions
        // differ, so the saved copy's name shows which picture was saved.
        SecurityFileUtil.setFileEncrypt("first".getBytes(StandardCharsets.UTF_8), first.getPath());
        SecurityFileUtil.setFileEncrypt("second".getBytes(StandardCharsets.UTF_8), second.getPath());
        // The last argument, 1, is the starting index: the second picture, shown as 2/2.
        ModuleGalleryManager.galleryViewTransferService.openPhotosPreviewView(host, false,
                new ArrayList<>(Arrays.asList(new FileBean(first.getPath()), new FileBean(second.getPath()))), 1);
        PreviewPhotosActivity preview = Robolectric.buildActivity(PreviewPhotosActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.tv_preview_count)).getText().toString());

        // Saves the picture on screen; the toast reads the success text, a colon, then the saved
        // path.
        preview.findViewById(R.id.iv_save).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        String prefix = app.getString(R.string.toast_save_success) + ":";
        assertTrue(toast, toast.startsWith(prefix) && toast.endsWith(".png"));
        // Strips the prefix to get the path, so "<success text>:/x/y.png" gives "/x/y.png", and
        // checks that the file holds the plain bytes.
        assertArrayEquals("second".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(toast.substring(prefix.length())).toPath()));
    }

    @Test
    public void qrCodeScreenShowsTheNickAndAReadableCode() throws Exception {
        Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The text before the colon is expected as the nickname, and the whole text as the code's
        // content.
        ModuleGalleryManager.galleryViewTransferService.transferToUserQrCodePreview(host, "Alice:123456", logo);
        UserQRCodePreviewActivity screen = Robolectric.buildActivity(UserQRCodePreviewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("Alice", ((TextView) screen.findViewById(R.id.tt_nickname)).getText().toString());

        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        // Reads the shown bitmap's ARGB pixels for ZXing: RGBLuminanceSource turns them into
        // luminance and HybridBinarizer into black and white for QRCodeReader.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("Alice:123456", text);
    }

    @Test
    public void avatarPreviewReturnsTheNewlyCroppedPicture() throws Exception {
        // The database and the user-icon module are set up before the transfer call, which starts
        // the preview for a result.
        ModuleDatabaseManager.initModele(app);
        ModuleDatabaseManager.openDatabase(new DatabaseUserConfig.Build().setPhone("13800009101")
                .setDomain("d").setUserId("9101").setDbPassword("secret").build());
        ModuleUserIconManager.initModele(app);
        ModuleUserIconManager.setUserIconConfig(new UserIconConfig.Build().setIcon_url("http://127.0.0.1:8080/photo").setDefault_domain("d").build());
        ModuleGalleryManager.galleryViewTransferService.transferToUserIconPreviewView(1, host, "123456", "d", true);
        UserIconPreviewActivity screen = Robolectric.buildActivity(UserIconPreviewActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();

        // ⋯ → "choose from album" opens the albums for one photo (to be cropped)
        View more = screen.findViewById(R.id.iv_showpop);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The menu opens as a popup window; its gallery entry starts the album list for one photo,
        // marked by type 1.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_gallery).performClick();
        IntentForResult toAlbums = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PhotoFolderActivity.class.getName(), toAlbums.intent.getComponent().getClassName());
        assertEquals(1, toAlbums.intent.getIntExtra("type", 0));

        // Instead of running the albums and the crop screen, the test hands back a path as their
        // result under result, the key GalleryPickTest's avatar flow returns its cropped file
        // under.
        String cropped = file("clip.jpg").getPath();
        shadowOf(screen).receiveResult(toAlbums.intent, Activity.RESULT_OK, new Intent().putExtra("result", cropped));
        // Leaving the preview returns OK with the new picture's path.
        screen.findViewById(R.id.ll_topbar_return).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(cropped, shadowOf(screen).getResultIntent().getStringExtra("result"));
    }
}
