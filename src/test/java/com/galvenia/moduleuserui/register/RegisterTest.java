/*
 * Drives RegisterPresenter through a view that records its callbacks as words in calls, then
 * finishes the registration on CodeActivity with action "register". One test checks the nickname,
 * domain and member status stored afterwards; the other checks that a number already registered
 * gets no code but a toast. The presenter's two calls must come in order: the pre-check first, and
 * only after it has shown its tips the code request.
 */
package com.galvenia.moduleuserui.register;

import static com.galvenia.moduleuserui.UserTestWorld.PWD;
import static com.galvenia.moduleuserui.UserTestWorld.await;
import static com.galvenia.moduleuserui.UserTestWorld.keyServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarynetwork.bean.UserDomainBean;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.moduleuserui.R;
import com.galvenia.moduleuserui.UserTestWorld;
import com.galvenia.moduleuserui.code.CodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Registering: the register screen's presenter (RegisterActivity waits for the BLE stack of its
 * bracelet services) and then the code screen it opens with action "register".
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * JUnit makes a new test instance for each test, so calls starts empty in every test.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * showLoading and startBraceletService record nothing; the tests wait on the other callbacks
     * only.
     */
    private final IRegisterView view = new IRegisterView() {
        @Override
        public void showTipsDialog() {
            calls.add("tips");
        }

        @Override
        public void getCodeSuccess() {
            calls.add("code sent");
        }

        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
            calls.add("hide");
        }

        @Override
        public void selectCompanyDoaminList(List<UserDomainBean> domainBeanList) {
            calls.add("domains");
        }

        @Override
        public void setCompanyDomain() {
            calls.add("domain?");
        }

        @Override
        public void startBraceletService() {
        }

        @Override
        public void showBraceletTipsDialog() {
            calls.add("bracelet");
        }
    };

    @Before
    public void setUp() throws Exception {
        UserTestWorld.setUp();
    }

    @Test
    public void registerSetsTheNicknameAndLogsIn() throws Exception {
        String phone = UserTestWorld.newPhone();
        // the backend knows the number, with no nickname yet
        UserTestWorld.backend.state().addUser(phone, phone, UserTestWorld.DOMAIN);
        RegisterPresenter presenter = new RegisterPresenter(view);
        // The pre-check ends in showTipsDialog; the test then asks for the code as confirming that
        // dialog would.
        presenter.getSmsCodeRegisterPre(phone, PWD, "Neo");
        await(() -> calls.contains("tips"));
        presenter.getSmsCodeRegister();
        await(() -> calls.contains("code sent"));

        // CodeActivity is built directly with the action the register screen routes with.
        Intent intent = new Intent(LibraryCommonManager.appContext, CodeActivity.class).putExtra("action", "register");
        CodeActivity code = Robolectric.buildActivity(CodeActivity.class, intent).setup().get();
        ((EditText) code.findViewById(R.id.et_code)).setText(keyServer.smsCode(phone));
        code.findViewById(R.id.tv_ok).performClick();

        await(code::isFinishing);
        assertEquals("[main]", UserTestWorld.appViews.toString());
        assertEquals("Neo", NetworkUserSpUtil.getInstanse().getNickName());
        // the domain the user centre holds for the number (its first label)
        assertEquals("standin", NetworkUserSpUtil.getInstanse().getUserDomain());
        // The security engine reports member status 0 for the newly registered number.
        assertEquals(0, EngineUtils.getInstance().getMemberStatus(phone));
    }

    @Test
    public void registeredPhoneGetsNoCode() throws Exception {
        String phone = UserTestWorld.newPhone();
        UserTestWorld.registeredUser(phone, "Ann");
        RegisterPresenter presenter = new RegisterPresenter(view);
        presenter.getSmsCodeRegisterPre(phone, PWD, "Ann");
        await(() -> calls.contains("tips"));
        // Clearing after the pre-check leaves only the callbacks of the code request to check.
        calls.clear();
        presenter.getSmsCodeRegister();

        // hideLoading marks the end of the request, so the missing "code sent" is checked only
        // after it.
        await(() -> calls.contains("hide"));
        assertFalse(calls.contains("code sent"));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(LibraryCommonManager.appContext.getString(R.string.toast_register_user_statue_user_registed),
                ShadowToast.getTextOfLatestToast());
    }
}
