package com.galvenia.moduleuserui.code;

import static com.galvenia.moduleuserui.UserTestWorld.await;
import static com.galvenia.moduleuserui.UserTestWorld.keyServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.moduleuserui.R;
import com.galvenia.moduleuserui.UserTestWorld;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Releasing the device binding of the logged-in user with an SMS code (code screen, "unbinding"). */
@RunWith(RobolectricTestRunner.class)
public class UnbindingTest {

    private CodeActivity code;
    private String phone;

    @Before
    public void setUp() throws Exception {
        UserTestWorld.setUp();
        phone = UserTestWorld.newPhone();
        UserTestWorld.registeredUser(phone, "Ann");
        UserTestWorld.loggedIn(phone);
        // The "action" extra selects what the code screen does with the code.
        Intent intent = new Intent(LibraryCommonManager.appContext, CodeActivity.class).putExtra("action", "unbinding");
        code = Robolectric.buildActivity(CodeActivity.class, intent).setup().get();
    }

    @Test
    public void smsCodeUnbindsTheDevice() {
        // The screen shows the logged-in user's number and does not ask for one.
        assertEquals(phone, ((TextView) code.findViewById(R.id.tv_phone)).getText().toString());
        code.findViewById(R.id.tv_get_code).performClick();
        // The test waits for the get-code button to turn disabled before it reads the code from
        // the key server.
        await(() -> !code.findViewById(R.id.tv_get_code).isEnabled());
        ((EditText) code.findViewById(R.id.et_code)).setText(keyServer.smsCode(phone));
        code.findViewById(R.id.tv_ok).performClick();

        // Success shows as the screen finishing, with the unbinding toast as the latest one.
        await(code::isFinishing);
        assertEquals(code.getString(R.string.toast_unbinding_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void malformedCodeEndsTheWait() {
        ((EditText) code.findViewById(R.id.et_code)).setText("12");
        code.findViewById(R.id.tv_ok).performClick();

        // the loading dialog goes away again and the screen stays
        await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // The loading dialog was shown and then dismissed, and the screen stays open with the
        // verification-code error toast.
        assertFalse(code.isFinishing());
        assertEquals(code.getString(R.string.toast_verification_code_error), ShadowToast.getTextOfLatestToast());
    }
}
