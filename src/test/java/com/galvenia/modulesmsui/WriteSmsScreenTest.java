package com.galvenia.modulesmsui;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galvenia.librarynetwork.bean.UserDomainBean;
import com.galvenia.librarynetwork.sp.IBCSpUtil;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.modulesms.SmsTestSupport;
import com.galvenia.modulesmsui.view.chat.SmsChatActivity;
import com.galvenia.modulesmsui.view.writesms.WriteSmsActivity;
import com.galvenia.testsupport.ARouterTestSupport;
import com.galvenia.testsupport.ChannelStandIns;
import com.galvenia.testsupport.ShadowARouterClassUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new SMS (route /sms/write): typed number and text are sent, the chat opens and the compose
 * page closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowARouterClassUtils.class, instrumentedPackages = ShadowARouterClassUtils.INSTRUMENTED_PACKAGE)
public class WriteSmsScreenTest {

    private WriteSmsActivity compose;

    @Before
    public void setUp() throws Exception {
        ARouterTestSupport.init(SmsTestSupport.setUp());
    }

    @After
    public void tearDown() {
        SmsTestSupport.tearDown();
        ARouterTestSupport.reset();
    }

    @Test
    public void typedNumberGetsTheSmsAndTheChatOpens() throws Exception {
        String a = SmsTestSupport.enrol();
        String b = SmsTestSupport.enrol();
        SmsTestSupport.loginAs(a);
        compose = Robolectric.buildActivity(WriteSmsActivity.class).setup().get();

        // With both fields empty, tapping send shows only the sms_isEmpty_tip toast.
        compose.findViewById(R.id.iv_sms_send).performClick();
        assertEquals(compose.getString(R.string.sms_isEmpty_tip), ShadowToast.getTextOfLatestToast());

        ((EditText) compose.findViewById(R.id.et_sms_phone)).setText(b);
        ((EditText) compose.findViewById(R.id.et_sms_content)).setText("first words");
        compose.findViewById(R.id.iv_sms_send).performClick();
        // awaitSent waits up to 10 s for the text to reach SmsManager and fails if nothing was
        // sent.
        assertEquals(b, SmsTestSupport.awaitSent().getDestinationAddress());
        // Idling lets the work posted after the send run, such as storing the message and opening
        // the chat, before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("first words", ChatMessageDao.getInstance().getSmsChatMessageForLTID(b, 0, 40).get(0).getContent());
        Intent toChat = shadowOf(compose).getNextStartedActivity();
        assertEquals(SmsChatActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals(b, ((Friend) toChat.getSerializableExtra(SmsChatActivity.KEY_USER)).getUserId());
        assertTrue(compose.isFinishing());
    }

    @Test
    public void recipientsDomainComesFromTheUserCentre() throws Exception {
        String a = SmsTestSupport.enrol();
        String b = SmsTestSupport.enrol();
        ChannelStandIns.start().state().addUser(b, "B", SmsTestSupport.DOMAIN);
        SmsTestSupport.loginAs(a);
        compose = Robolectric.buildActivity(WriteSmsActivity.class).setup().get();

        ((EditText) compose.findViewById(R.id.et_sms_phone)).setText(b);
        ((EditText) compose.findViewById(R.id.et_sms_content)).setText("domain from the centre");
        compose.findViewById(R.id.iv_sms_send).performClick();
        assertEquals(b, SmsTestSupport.awaitSent().getDestinationAddress());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(compose.isFinishing());

        // the user centre's answer was kept: asked again with the centre gone, it is still known
        ChannelStandIns.stop();
        List<UserDomainBean> known = new ArrayList<>();
        // The assertion below expects the success callback to have run before getDomainsFromUser
        // returns. A call to onGetDomainsFail leaves known empty, and get(0) then throws.
        IBCSpUtil.getInstanse().getDomainsFromUser(b, new IBCSpUtil.OnGetDomainsDoneListener() {
            @Override
            public void onGetDomainsSuccess(ArrayList<UserDomainBean> domains) {
                known.addAll(domains);
            }

            @Override
            public void onGetDomainsFail() {
            }
        });
        assertEquals(SmsTestSupport.DOMAIN, known.get(0).getDomain());
    }
}
