package com.galvenia.moduleuserui.info;

import static com.galvenia.moduleuserui.UserTestWorld.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.modulegallery.usericonpreview.UserIconPreviewActivity;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuser.service.IGetMineInfoCallback;
import com.galvenia.libraryeventbus.bean.User;
import com.galvenia.moduleuserui.R;
import com.galvenia.moduleuserui.UserTestWorld;
import com.galvenia.testsupport.ARouterTestSupport;
import com.galvenia.testsupport.ShadowARouterClassUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import standin.TlsSupport;

/** The profile screen of the logged-in user: nickname and avatar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowARouterClassUtils.class, instrumentedPackages = ShadowARouterClassUtils.INSTRUMENTED_PACKAGE)
public class InfoActivityTest {

    private InfoActivity info;
    private String userId;

    @Before
    public void setUp() throws Exception {
        // UserTestWorld.setUp must run first, because it supplies the Application the routing
        // support needs.
        ARouterTestSupport.init(UserTestWorld.setUp());
        String phone = UserTestWorld.newPhone();
        // The backend's id for the new user; the avatar test uses it for the preview extra and the
        // photo path.
        userId = UserTestWorld.registeredUser(phone, "Ann");
        UserTestWorld.loggedIn(phone);
        info = Robolectric.buildActivity(InfoActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        ARouterTestSupport.reset();
    }

    /**
     * Opens the nickname dialog, types the name and presses the dialog's right button.
     */
    private void editNickname(String nickname) {
        info.findViewById(R.id.ll_nickname).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_dialog_content)).setText(nickname);
        input.findViewById(R.id.tv_dialog_right_button).performClick();
    }

    @Test
    public void nicknameIsChangedOnTheServer() {
        TextView nickname = (TextView) info.findViewById(R.id.tv_nickname);
        assertEquals("Ann", nickname.getText().toString());
        editNickname("Neo");
        // The label changes first; the server is then asked on its own.
        await(() -> "Neo".equals(nickname.getText().toString()));

        User[] fromServer = new User[1];
        // The answer arrives asynchronously, so the test waits for the array slot to be filled.
        ModuleUserManager.userService.getMineUserInfo(new IGetMineInfoCallback() {
            @Override
            public void getSuccess(User user) {
                fromServer[0] = user;
            }

            @Override
            public void getFailed() {
            }
        });
        await(() -> fromServer[0] != null);
        assertEquals("Neo", fromServer[0].getNickName());
    }

    @Test
    public void nicknameWithSpecialCharactersIsRefused() {
        // A name with "@" is refused with a toast, and the stored nickname stays "Ann".
        editNickname("Tom@");
        assertEquals(info.getString(R.string.toast_input_nickname_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", NetworkUserSpUtil.getInstanse().getNickName());
    }

    @Test
    public void pickedAvatarIsUploaded() throws Exception {
        info.findViewById(R.id.ll_head).performClick();
        // Tapping the avatar starts the preview screen for a result and passes the user's id.
        IntentForResult toPreview = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(UserIconPreviewActivity.class.getName(), toPreview.intent.getComponent().getClassName());
        assertEquals(userId, toPreview.intent.getStringExtra(UserIconPreviewActivity.KEY_USERID));

        // The bytes need not be a real JPEG, because only their exact arrival on the server is
        // checked.
        byte[] picture = "clipped avatar".getBytes("UTF-8");
        File clipped = new File(LibraryCommonManager.appContext.getCacheDir(), "clip.jpg");
        try (FileOutputStream out = new FileOutputStream(clipped)) {
            out.write(picture);
        }
        // Replies as the preview screen would, with the clipped file's path in the "result" extra.
        shadowOf(info).receiveResult(toPreview.intent, Activity.RESULT_OK, new Intent().putExtra("result", clipped.getPath()));

        // The loading dialog closing marks the end of the upload.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertArrayEquals(picture, photoOnServer());
    }

    private byte[] photoOnServer() throws Exception {
        // The same sharding as the avatar addresses: an id of 123456 gives /photo/3456/123456.jpg.
        URL url = new URL("https://127.0.0.1:" + UserTestWorld.backend.port() + "/photo/"
                + (Long.parseLong(userId) % 10000) + "/" + userId + ".jpg");
        HttpsURLConnection c = (HttpsURLConnection) url.openConnection();
        c.setSSLSocketFactory(TlsSupport.clientContext().getSocketFactory());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until the stream reports -1 and copies only the r bytes each read returned.
            for (int r; (r = in.read(buf)) != -1; ) {
                out.write(buf, 0, r);
            }
            return out.toByteArray();
        }
    }
}
