package com.galvenia.modulesms;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.telephony.SmsManager;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.config.NetworkCommonConfig;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.moduledatabase.ModuleDatabaseManager;
import com.galvenia.moduledatabase.config.DatabaseUserConfig;
import com.galvenia.modulesms.utils.SmsManagerUtils;
import com.galvenia.modulesms.utils.SmsSendStatusBroadcast;
import com.galvenia.modulesmsui.ModuleSmsUIManager;
import com.galvenia.modulesmsui.core.SmsService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import standin.keyserver.KeyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the SMS tests: the SMS module initialised as AppManager does, users enrolled
 * with the key server stand-in, logging in (engine and the user's database) as the app does after
 * login, and the device's SMS store.
 */
public final class SmsTestSupport {

    public static final String DOMAIN = "standin.example";
    private static final String PWD = "Secret#2024";
    private static int nextPhone = 3000;

    private SmsTestSupport() {
    }

    /**
     * The libraries keep the Application in statics, which outlive a Robolectric test, so they are
     * pointed at this test's one first. The user centre (ChannelStandIns) knows only the
     * recipients a test gives it; for others a recipient's domain falls back to the login domain.
     */
    public static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LibraryCommonManager.appContext = app;
        LibrarySecurityEngineManager.initLibrary(app);
        ModuleDatabaseManager.initModele(app);
        KeyServer server = KeyServer.running() != null ? KeyServer.running() : KeyServer.start(DOMAIN);
        LibrarySecurityEngineManager.updateServerConfig(0, server.host(), ":" + server.port());
        assertTrue(EngineUtils.getInstance().initSecurityEngine());
        // as AppManager.initNetworkConfig sets it before the modules start
        LibraryNetworkManager.commonConfig = new NetworkCommonConfig.Build().setUserCA(true).setCAName(null).build();
        ModuleSmsUIManager.initModule(app);
        Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
        installSmsService();
        // messages of earlier tests still waiting for a radio result
        SmsSendStatusBroadcast.messageIdsSendingQueue.clear();
        return app;
    }

    /**
     * The phone's SMS service, as far as SmsManager asks it before handing a text to the radio
     * (the subscription to send with); the sending itself is recorded by Robolectric's
     * SmsManager.
     */
    @SuppressWarnings("unchecked")
    private static void installSmsService() throws ClassNotFoundException {
        Class<? extends IInterface> iSms = (Class<? extends IInterface>) Class.forName("com.android.internal.telephony.ISms");
        Object service = Proxy.newProxyInstance(iSms.getClassLoader(), new Class<?>[]{iSms}, (proxy, method, args) -> {
            if (method.getName().equals("getPreferredSmsSubscription")) {
                return 1;
            }
            if (method.getName().equals("asBinder")) {
                return new Binder();
            }
            Class<?> type = method.getReturnType();
            return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
        });
        ShadowServiceManager.addBinderService("isms", iSms, (IInterface) service);
    }

    public static void tearDown() {
        ModuleSmsUIManager.logout();
        ModuleDatabaseManager.closeDatabase();
        FakeSmsProvider.close();
        KeyServer.stop();
    }

    public static String enrol() throws Exception {
        String phone = "1380026" + (nextPhone++);
        EngineUtils.getInstance().getVerifyCode(phone, PWD);
        EngineUtils.getInstance().activeMobileIdAndDownloadKey(phone, PWD, KeyServer.running().smsCode(phone));
        return phone;
    }

    /** Logs the engine in as phone and opens that user's database. */
    public static void loginAs(String phone) {
        LibrarySecurityEngineManager.updateUserConfig(phone, PWD, DOMAIN);
        assertTrue(EngineUtils.getInstance().loginEngine());
        ModuleDatabaseManager.closeDatabase();
        assertTrue(ModuleDatabaseManager.openDatabase(new DatabaseUserConfig.Build().setPhone(phone)
                .setDomain(DOMAIN).setUserId(phone).setDbPassword("secret").build()));
    }

    /**
     * What NotificationService does once a user is logged in: ModuleSmsUIManager.startSms. The
     * service it asks for is then brought up as the system would.
     */
    public static ServiceController<SmsService> startSms() {
        ModuleSmsUIManager.startSms();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        assertEquals(SmsService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(SmsService.class, started).create().startCommand(0, 1);
    }

    /** The last text the app handed to the radio, waiting (up to 10 s) for the send to get there. */
    public static ShadowSmsManager.TextMultipartParams awaitSent() throws InterruptedException {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        long end = System.currentTimeMillis() + 10000;
        while (sms.getLastSentMultipartTextMessageParams() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ShadowSmsManager.TextMultipartParams params = sms.getLastSentMultipartTextMessageParams();
        assertNotNull("no SMS sent", params);
        sms.clearLastSentMultipartTextMessageParams();
        return params;
    }

    public static String body(ShadowSmsManager.TextMultipartParams sent) {
        return String.join("", sent.getParts());
    }

    /** An SMS body as from's app encrypts it for to (logs in as from). */
    public static String encryptedSms(String from, String to, String text, boolean fire) {
        loginAs(from);
        return SmsManagerUtils.getInstance().encryptSmsDomainEx(DOMAIN, "1", from, to, text, (byte) (fire ? 1 : 0));
    }
}
