/*
 * Takes each login path through its screens against the backend and key server that UserTestWorld
 * runs, and checks what a login leaves behind: the views in appViews, the stored user id, phone,
 * nickname, password and token, and the toasts shown. Routed screens are only recorded, so a test
 * reads their extras with lastScreen and builds the next activity from them itself. Replies arrive
 * asynchronously, so each step waits with await before its asserts.
 */
package com.galvenia.moduleuserui.login;

import static com.galvenia.moduleuserui.UserTestWorld.PWD;
import static com.galvenia.moduleuserui.UserTestWorld.appViews;
import static com.galvenia.moduleuserui.UserTestWorld.await;
import static com.galvenia.moduleuserui.UserTestWorld.keyServer;
import static com.galvenia.moduleuserui.UserTestWorld.lastScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuserui.R;
import com.galvenia.moduleuserui.UserTestWorld;
import com.galvenia.moduleuserui.code.CodeActivity;
import com.galvenia.moduleuserui.code.SXCodeLastActivity;
import com.galvenia.moduleuserui.qhlogin.QHLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screens against the key server and backend stand-ins, up to the main view (the XMPP
 * connection is started from there).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from an empty world; numbers from newPhone keep the tests apart.
        UserTestWorld.setUp();
    }

    /**
     * Builds LoginActivity in its default mode and fills in account and password; the caller does
     * the click.
     */
    private static LoginActivity typeIn(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        return login;
    }

    /**
     * The confirm dialog appears only after a background step, so this waits until the latest
     * dialog exists and already has its content view, then returns that dialog.
     */
    private static Dialog confirmDialog() {
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void smsLoginOpensTheMainView() throws Exception {
        String phone = UserTestWorld.newPhone();
        // registeredUser makes the number known to the backend and the key server and returns the
        // backend's user id.
        String userId = UserTestWorld.registeredUser(phone, "Ann");
        LoginActivity login = typeIn(phone, PWD);
        login.findViewById(R.id.tv_ok).performClick();

        Dialog confirm = confirmDialog();
        String shown = ((TextView) confirm.findViewById(R.id.tv_dialog_content)).getText().toString();
        // The confirm text ends with the area code and the number, e.g. "+86" followed by the
        // phone.
        assertTrue(shown, shown.endsWith("+86" + phone));
        // Confirming sends the code and routes to "/user/code" with action "login".
        confirm.findViewById(R.id.tv_dialog_right_button).performClick();
        await(() -> lastScreen("/user/code") != null);
        assertEquals("login", lastScreen("/user/code").getString("action"));

        // Builds CodeActivity from the routed extras, as the route would.
        Intent intent = new Intent(LibraryCommonManager.appContext, CodeActivity.class).putExtras(lastScreen("/user/code"));
        CodeActivity code = Robolectric.buildActivity(CodeActivity.class, intent).setup().get();
        ((EditText) code.findViewById(R.id.et_code)).setText(keyServer.smsCode(phone));
        // The key server hands back the SMS code it issued for this number.
        code.findViewById(R.id.tv_ok).performClick();

        // The code screen finishing marks the end of the login.
        await(code::isFinishing);
        // appViews then holds the main view and nothing else.
        assertEquals("[main]", appViews.toString());
        assertEquals(userId, NetworkUserSpUtil.getInstanse().getUserid());
        assertEquals("Ann", ModuleUserManager.loginUser.getNickName());
        // The password typed at login is what the stored random number holds.
        assertEquals(PWD, NetworkUserSpUtil.getInstanse().getRandomNumber());
        assertNotNull(LibraryNetworkManager.token);
        assertEquals(code.getString(R.string.toast_login_success), ShadowToast.getTextOfLatestToast());
        // the login screen closes once the login is done
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongSmsCodeKeepsTheCodeScreen() throws Exception {
        String phone = UserTestWorld.newPhone();
        UserTestWorld.registeredUser(phone, "Ann");
        // The code screen is built without the login screen before it, so the number and password
        // it uses are set on ModuleUserManager directly.
        ModuleUserManager.phone = phone;
        ModuleUserManager.password = PWD;
        Bundle bundle = new Bundle();
        bundle.putString("action", "login");
        Intent intent = new Intent(LibraryCommonManager.appContext, CodeActivity.class).putExtras(bundle);
        CodeActivity code = Robolectric.buildActivity(CodeActivity.class, intent).setup().get();
        ((EditText) code.findViewById(R.id.et_code)).setText("12");
        // "12" is not the code the key server issued.
        code.findViewById(R.id.tv_ok).performClick();

        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(code.getString(R.string.toast_verification_code_error), ShadowToast.getTextOfLatestToast());
        assertFalse(code.isFinishing());
        // A failed code opens no view.
        assertTrue(appViews.isEmpty());
    }

    @Test
    public void phoneNotRegisteredGoesToRegisterWithIt() throws Exception {
        String phone = UserTestWorld.newPhone();
        // known to the backend, but never enrolled with the key server
        UserTestWorld.backend.state().addUser(phone, "New", UserTestWorld.DOMAIN);
        typeIn(phone, PWD).findViewById(R.id.tv_ok).performClick();

        // The login routes to the register screen with key_sms set, and leaves the number in
        // ModuleUserManager.phone for it.
        await(() -> lastScreen("/user/register") != null);
        assertTrue(lastScreen("/user/register").getBoolean("key_sms"));
        assertEquals(phone, ModuleUserManager.phone);
    }

    @Test
    public void jobNumberLoginNeedsNoSmsCode() throws Exception {
        // A job number is "T" plus newPhone's digits from index 4, and its account phone is "001"
        // plus the same digits: if newPhone gave "13800001234", the job is "T0001234" and the
        // phone "0010001234".
        String job = "T" + UserTestWorld.newPhone().substring(4);
        String phone = "001" + job.substring(1);
        UserTestWorld.registeredUser(phone, "Worker");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches the login screen to job-number mode before the fields are filled in.
        login.findViewById(R.id.tv_login_mode).performClick();
        ((EditText) login.findViewById(R.id.et_phone)).setText(job);
        ((EditText) login.findViewById(R.id.et_password)).setText(PWD);
        login.findViewById(R.id.tv_ok).performClick();

        // No code screen here: the login screen itself finishes.
        await(login::isFinishing);
        assertEquals("[main]", appViews.toString());
        // The stored phone is the mapped "001" number, not the job number typed.
        assertEquals(phone, NetworkUserSpUtil.getInstanse().getPhone());
        assertEquals("Worker", ModuleUserManager.loginUser.getNickName());
    }

    @Test
    public void phoneOnlyLogin() throws Exception {
        String phone = UserTestWorld.newPhone();
        UserTestWorld.registeredUser(phone, "Qin");
        // This screen takes only the number; no password or code is entered.
        QHLoginActivity qh = Robolectric.buildActivity(QHLoginActivity.class).setup().get();
        ((EditText) qh.findViewById(R.id.et_phone)).setText(phone);
        qh.findViewById(R.id.tv_ok).performClick();

        await(qh::isFinishing);
        assertEquals("[main]", appViews.toString());
        assertEquals("Qin", ModuleUserManager.loginUser.getNickName());
    }

    @Test
    public void sandboxLoginKeepsThePasswordReadable() throws Exception {
        String phone = UserTestWorld.newPhone();
        UserTestWorld.registeredUser(phone, "Box");
        // as SboxService calls it: server address, port, area code, phone and password
        UserTestWorld.loggedIn(phone);

        // The loopback server address passed in is kept as the user's IP.
        assertEquals("127.0.0.1", NetworkUserSpUtil.getInstanse().getUserIP());
        assertEquals("Box", ModuleUserManager.loginUser.getNickName());
        // read back on the next start to open the key store
        assertEquals(PWD, NetworkUserSpUtil.getInstanse().getRandomNumber());
    }

    @Test
    public void lastStepOfTheSxChannelLogsInWithTheNumberGiven() throws Exception {
        String phone = UserTestWorld.newPhone();
        UserTestWorld.registeredUser(phone, "Sx");
        // the earlier steps stored the server address and the number
        UserTestWorld.storeServerAddress();
        // Both managers get the number, as the earlier channel steps would leave it.
        LibraryNetworkManager.phone = phone;
        ModuleUserManager.phone = phone;
        SXCodeLastActivity last = Robolectric.buildActivity(SXCodeLastActivity.class).setup().get();
        // Every non-digit is stripped from the shown number, so spaces or dashes added for display
        // do not fail the compare.
        assertEquals(phone, ((TextView) last.findViewById(R.id.tv_phone)).getText().toString().replaceAll("[^0-9]", ""));
        last.findViewById(R.id.tv_ok).performClick();

        await(last::isFinishing);
        assertEquals("[main]", appViews.toString());
        assertEquals("Sx", ModuleUserManager.loginUser.getNickName());
    }
}
