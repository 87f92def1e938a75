package com.galvenia.moduleuserui.forgotpassword;

import static com.galvenia.moduleuserui.UserTestWorld.PWD;
import static com.galvenia.moduleuserui.UserTestWorld.await;
import static com.galvenia.moduleuserui.UserTestWorld.keyServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.galvenia.librarynetwork.bean.UserDomainBean;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.moduleuserui.UserTestWorld;
import com.velrolor.SecurityEngineException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A forgotten password reset with the SMS code, through the forgot-password screen's presenter
 * (ForgotPasswordActivity waits for the BLE stack of its bracelet services).
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /**
     * The order of the view callbacks; the tests compare positions in it.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Only hideLoading, getCodeSuccess and changeSuccess record anything; the other callbacks do
     * nothing.
     */
    private final IForgotPasswordView view = new IForgotPasswordView() {
        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
            calls.add("hide");
        }

        @Override
        public void getCodeSuccess() {
            calls.add("code sent");
        }

        @Override
        public void changeSuccess() {
            calls.add("changed");
        }

        @Override
        public void selectCompanyDoaminList(List<UserDomainBean> domainBeanList) {
        }

        @Override
        public void setCompanyDomain() {
        }

        @Override
        public void startBraceletService() {
        }

        @Override
        public void showBraceletTipsDialog() {
        }
    };

    @Before
    public void setUp() throws Exception {
        UserTestWorld.setUp();
    }

    @Test
    public void newPasswordIsTheOneTheKeyServerTakes() throws Exception {
        String phone = UserTestWorld.newPhone();
        UserTestWorld.registeredUser(phone, "Ann");
        ForgotPasswordPresenter presenter = new ForgotPasswordPresenter(view);
        presenter.getCode(phone);
        await(() -> calls.contains("code sent"));
        presenter.changePass("NewSecret#1", keyServer.smsCode(phone));
        await(() -> calls.contains("changed"));

        // The new password is accepted without an exception.
        EngineUtils.getInstance().getVerifyCode(phone, "NewSecret#1");
        try {
            EngineUtils.getInstance().getVerifyCode(phone, PWD);
            fail("old password still taken");
        } catch (SecurityEngineException e) {
            // The old password must be refused with this status.
            assertEquals(20102, e.getStatus());
        }
    }

    @Test
    public void shortNewPasswordIsNotSent() throws Exception {
        String phone = UserTestWorld.newPhone();
        UserTestWorld.registeredUser(phone, "Ann");
        ForgotPasswordPresenter presenter = new ForgotPasswordPresenter(view);
        presenter.getCode(phone);
        await(() -> calls.contains("code sent"));
        // A five-character password.
        presenter.changePass("12345", keyServer.smsCode(phone));

        // Waits for a hide recorded after the first "code sent", which marks the end of the change
        // attempt.
        await(() -> calls.lastIndexOf("hide") > calls.indexOf("code sent"));
        assertFalse(calls.contains("changed"));
        // The old password is still accepted, so nothing reached the key server.
        EngineUtils.getInstance().getVerifyCode(phone, PWD);
    }
}
