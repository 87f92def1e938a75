package com.galvenia.moduleim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.LoginData;
import com.galvenia.librarynetwork.bean.ServiceInfo;
import com.galvenia.librarynetwork.bean.SipLocalBean;
import com.galvenia.librarynetwork.config.NetworkCommonConfig;
import com.galvenia.librarynetwork.service.callback.IBaseNetworkCallback;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.librarynetwork.utils.SHA;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.librarysecurityengine.config.SecurityEngineCommonConfig;
import com.galvenia.moduledatabase.ModuleDatabaseManager;
import com.galvenia.moduledatabase.config.DatabaseUserConfig;
import com.galvenia.moduledatabase.databean.RoomMember;
import com.galvenia.moduleim.bean.MFriendMessage;
import com.galvenia.moduleim.bean.MMessage;
import com.galvenia.moduleim.connect.IConnectListener;
import com.galvenia.moduleim.friend.IFriendMessageListener;
import com.galvenia.moduleim.message.IMessageStatusListener;
import com.galvenia.moduleim.message.IRoomMessageReceiveListener;
import com.galvenia.moduleim.message.ISingleMessageReceiveListener;
import com.galvenia.moduleim.room.IRoomListener;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.net.ssl.HttpsURLConnection;

import standin.TlsSupport;
import standin.backend.BackendStandIn;
import standin.backend.XmppPusher;
import standin.keyserver.KeyServer;

/**
 * What the moduleim tests run against, set up once: the loopback XMPP server, the key server and
 * backend stand-ins, and the app logged in as Alice the way the login screens and IMService leave
 * it (security engine enrolled, stored server and user settings, database open, ModuleIMManager
 * initialised with its listeners registered and connected). Bob is a second user on a plain
 * XMPP client; the backend pushes to users through its account 10005.
 */
final class ImWorld {
    static final String DOMAIN = ProsodyServer.DOMAIN;
    private static final String ENGINE_PASSWORD = "Secret#2024";
    static final String BOB_XMPP_PASSWORD = "bob-xmpp";
    static final String PUSH_PASSWORD = "push-xmpp";

    static KeyServer keyServer;
    static BackendStandIn backend;
    static String alicePhone;
    static String aliceId;
    static String bobPhone;
    static String bobId;
    static XmppPeer bob;
    private static String bobToken;
    static final Events events = new Events();
    private static boolean started;

    private ImWorld() {
    }

    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        ProsodyServer.ensureRunning();
        LibraryCommonManager.initLibrary(RuntimeEnvironment.getApplication());
        // the application the libraries keep, whose files folder the engine reads the CA from: the
        // first one of this Robolectric sandbox, which may be another test class's
        Context app = LibraryCommonManager.appContext;
        keyServer = KeyServer.start(DOMAIN);
        // the channel's key server address, where the app points the engine, is this one's
        ChannelUtil.defaultIbcUrl = keyServer.host() + ":" + keyServer.port();
        backend = BackendStandIn.start();
        backend.state().setXmppPort(ProsodyServer.PORT);

        // the security engine, enrolled as at registration, with Alice's key store open
        LibrarySecurityEngineManager.initLibrary(app);
        // the common configs AppManager sets at start
        LibrarySecurityEngineManager.commonConfig = new SecurityEngineCommonConfig.Build().setOpenLog(false)
                .setLogPath(null).setCAName(null).setUseCA(true).build();
        LibraryNetworkManager.commonConfig = new NetworkCommonConfig.Build().setUserCA(true).setCAName(null).build();
        LibrarySecurityEngineManager.updateServerConfig(0, keyServer.host(), ":" + keyServer.port());
        EngineUtils engine = EngineUtils.getInstance();
        assertTrue(engine.initSecurityEngine());
        bobPhone = enrol(engine, "13800200002");
        alicePhone = enrol(engine, "13800200001");
        LibrarySecurityEngineManager.updateUserConfig(alicePhone, ENGINE_PASSWORD, DOMAIN);
        assertTrue(engine.loginEngine());
        aliceId = backend.state().addUser(alicePhone, "Alice", DOMAIN);
        bobId = backend.state().addUser(bobPhone, "Bob", DOMAIN);

        // the backend's address as stored at login, then the login calls that store the rest
        NetworkUserSpUtil.getInstanse().setUserIP(backend.host());
        NetworkUserSpUtil.getInstanse().setUserPort(":" + backend.port());
        NetworkUserSpUtil.getInstanse().setPhone(alicePhone);
        LibraryNetworkManager.phone = alicePhone;
        ModuleDatabaseManager.initModele(app);
        ModuleIMManager.initModule(app);
        // the network library starts once per process; a stored address is taken up here, as
        // after a login
        LibraryNetworkManager.updateServerConfig();
        ServiceInfo serviceInfo = call(c -> LibraryNetworkManager.networkService.getServiceInfo(c));
        assertEquals(ProsodyServer.PORT, serviceInfo.getTigase_port());
        SipLocalBean sip = call(c -> LibraryNetworkManager.networkService.getSipPassword(c));
        LoginData login = call(c -> LibraryNetworkManager.networkService.loginXmpp(c));
        assertTrue(aliceId.equals(login.getUserId()) && DOMAIN.equals(sip.getDomain()));
        ModuleDatabaseManager.openDatabase(new DatabaseUserConfig.Build().setPhone(alicePhone)
                .setDomain(DOMAIN).setUserId(aliceId).setDbPassword("db-secret").build());
        ModuleIMManager.initIMConfig(null, null);

        // the XMPP accounts, as the backend would have made them: Alice's password is the MD5
        // of her stored password, which is what the app logs in with
        ProsodyServer.createAccount(aliceId, ModuleIMManager.imUserConfig.userPassword);
        ProsodyServer.createAccount(bobId, BOB_XMPP_PASSWORD);
        ProsodyServer.createAccount(XmppPusher.SERVICE_ACCOUNT, PUSH_PASSWORD);
        backend.connectPusher(ProsodyServer.HOST, ProsodyServer.PORT, DOMAIN, PUSH_PASSWORD, ProsodyServer.trustManager());
        bob = XmppPeer.login(bobId, BOB_XMPP_PASSWORD);

        ModuleIMManager.registerConnectListener(events);
        ModuleIMManager.registerSingleMessageReceiveListener(events.singleListener);
        ModuleIMManager.registerRoomMessageReceiveListener(events.roomListener);
        ModuleIMManager.registerMessageStatusListener(events);
        ModuleIMManager.registerFriendMessageListener(events);
        ModuleIMManager.registerRoomListener(events);
        started = true;
    }

    /** Connects as IMService does (when not logged in) and waits for onConnected. */
    static void login() throws Exception {
        if (ModuleIMManager.isLogin) {
            return;
        }
        events.connected.clear();
        ModuleIMManager.connectService.connect();
        await(events.connected, 30);
        // onConnected comes from inside the login call, which then still sets up the pings
        pause(500);
    }

    /** Lets time pass on both clocks. */
    static void pause(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static String enrol(EngineUtils engine, String phone) throws Exception {
        engine.getVerifyCode(phone, ENGINE_PASSWORD);
        engine.activeMobileIdAndDownloadKey(phone, ENGINE_PASSWORD, keyServer.smsCode(phone));
        return phone;
    }

    /**
     * Logs a user in to the backend as another app would (SIP password fetch for the access
     * token, login, auto login) and returns the token.
     */
    static String backendLogin(String phone) throws Exception {
        JSONObject sip = new JSONObject();
        sip.put("op", "retr_sip_auth_key");
        sip.put("id", phone);
        sip.put("ts", String.valueOf(System.currentTimeMillis() / 1000L));
        sip.put("sig", "");
        String token = backendPost("/api/sipact.php", sip.toJSONString()).getJSONObject("data").getString("token");
        backendCall(token, "/user/login", "telephone", phone);
        backendCall(token, "/user/login/auto");
        return token;
    }

    /** An IM call of the backend with a user's access token; returns the data of its answer. */
    static Object backendCall(String token, String path, String... namesAndValues) throws Exception {
        StringBuilder form = new StringBuilder("access_token=").append(token);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.append('&').append(namesAndValues[i]).append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        return backendPost(path, form.toString()).get("data");
    }

    /** Posts body (a form, or JSON for sipact) to the backend and returns its successful answer. */
    private static JSONObject backendPost(String path, String body) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + backend.host() + ":" + backend.port() + path)
                .openConnection();
        c.setSSLSocketFactory(TlsSupport.clientContext().getSocketFactory());
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json"
                : "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        JSONObject answer;
        try (InputStream in = c.getInputStream()) {
            answer = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals(answer.toJSONString(), 1, answer.getIntValue("resultCode"));
        return answer;
    }

    /** Bob's access token at the backend, from his app's login there. */
    static synchronized String bobToken() throws Exception {
        if (bobToken == null) {
            bobToken = backendLogin(bobPhone);
        }
        return bobToken;
    }

    /**
     * What Bob's app reads of a file message that reached him: the content (the upload's address,
     * encrypted for him or the room) opened, the file downloaded as the app does (its p and s,
     * signed with his backend token) and opened with his key or the room's.
     */
    static byte[] bobOpens(String content, String keyId) throws Exception {
        String[] url = new String(keyServer.open(keyId, Base64.getMimeDecoder().decode(content)), StandardCharsets.UTF_8).split("&");
        String time = String.valueOf(System.currentTimeMillis() / 1000L);
        JSONObject request = new JSONObject();
        request.put("p", url[1].substring(2));
        request.put("s", url[2].substring(2));
        request.put("user_id", bobPhone);
        request.put("local_time", time);
        request.put("hash", SHA.getHashString(bobPhone + time + bobToken()));
        HttpsURLConnection c = (HttpsURLConnection) new URL(url[0]).openConnection();
        c.setSSLSocketFactory(TlsSupport.clientContext().getSocketFactory());
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(request.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return keyServer.open(keyId, in.readAllBytes());
        }
    }

    /** Runs an HTTP call of the network service and waits for its success. */
    static <T> T call(Consumer<IBaseNetworkCallback<T>> request) throws Exception {
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        request.accept(new IBaseNetworkCallback<T>() {
            @Override
            public void onNetworkError(Exception e) {
                result.add(e);
            }

            @Override
            public void onResponseError(int errorCode) {
                result.add(new IllegalStateException("response error " + errorCode));
            }

            @Override
            public void onResonseSuccess(T data) {
                result.add(data == null ? "null" : data);
            }
        });
        Object answer = await(result, 20);
        if (answer instanceof Exception) {
            throw (Exception) answer;
        }
        @SuppressWarnings("unchecked")
        T data = "null".equals(answer) ? null : (T) answer;
        return data;
    }

    /**
     * Takes the next item, meanwhile moving Robolectric's clock on with the real one (delayed
     * retries and timeouts wait on it) and running the main looper (acknowledgements are posted
     * there); fails after the timeout.
     */
    static <T> T await(BlockingQueue<T> queue, int seconds) throws InterruptedException {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T item = queue.poll(50, TimeUnit.MILLISECONDS);
            if (item != null) {
                return item;
            }
        }
        throw new AssertionError("nothing arrived in " + seconds + " s");
    }

    /** Waits for an item that matches, dropping the others. */
    static <T> T await(BlockingQueue<T> queue, int seconds, Predicate<T> match) throws InterruptedException {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            int left = (int) Math.max(1, (deadline - System.currentTimeMillis() + 999) / 1000);
            T item = await(queue, left);
            if (match.test(item)) {
                return item;
            }
        }
    }

    /** What the app reports through the listeners IMService registers. */
    static final class Events implements IConnectListener, IMessageStatusListener, IFriendMessageListener, IRoomListener {
        final BlockingQueue<Boolean> connected = new LinkedBlockingQueue<>();
        final BlockingQueue<Exception> disconnectedWithException = new LinkedBlockingQueue<>();
        final BlockingQueue<MMessage> single = new LinkedBlockingQueue<>();
        final BlockingQueue<MMessage> archived = new LinkedBlockingQueue<>();
        final BlockingQueue<MMessage> room = new LinkedBlockingQueue<>();
        /** {messageId, status} */
        final BlockingQueue<String[]> status = new LinkedBlockingQueue<>();
        final BlockingQueue<MFriendMessage> friend = new LinkedBlockingQueue<>();
        /** {room jid, timeSend} */
        final BlockingQueue<String[]> selfDeleted = new LinkedBlockingQueue<>();

        final ISingleMessageReceiveListener singleListener = new ISingleMessageReceiveListener() {
            @Override
            public void onMessage(MMessage mMessage) {
                single.add(mMessage);
            }

            @Override
            public void onSyncMessage(MMessage mMessage) {
            }

            @Override
            public void onMamMessage(MMessage mMessage) {
                archived.add(mMessage);
            }
        };

        final IRoomMessageReceiveListener roomListener = new IRoomMessageReceiveListener() {
            @Override
            public void onMessage(MMessage mMessage) {
                room.add(mMessage);
            }

            @Override
            public void onSyncMessage(MMessage mMessage) {
            }

            @Override
            public void onMamMessage(MMessage mMessage) {
            }

            @Override
            public void onMessageRoomMemberChangeName(MMessage mMessage) {
            }

            @Override
            public void onMessageRoomMemberDelete(MMessage mMessage) {
            }

            @Override
            public void onMessageRoomMemberAdd(String stanza, MMessage mMessage, boolean isNeedShow) {
            }

            @Override
            public void onMessageRoomChangeName(MMessage mMessage) {
            }

            @Override
            public void onMessageRoomChangeNotice(MMessage mMessage) {
            }
        };

        @Override
        public void onConnected() {
            connected.add(true);
        }

        @Override
        public void onDisconnected() {
        }

        /** IMService reconnects at once after an error; tests that look at the error turn it off. */
        volatile boolean reconnect = true;

        @Override
        public void onDisconnectedWithException(Exception e) {
            // read first: a test that waits for this error turns reconnecting back on once it is here
            boolean again = reconnect;
            disconnectedWithException.add(e == null ? new Exception("none") : e);
            if (again) {
                ModuleIMManager.connectService.connect();
            }
        }

        @Override
        public void onConflict() {
        }

        @Override
        public void handleServiceConfigChange(ServiceInfo serviceInfo) {
        }

        @Override
        public void onMessageStatusChange(MMessage message, boolean isRoom, int status) {
            this.status.add(new String[]{message.getMessageId(), String.valueOf(status)});
        }

        @Override
        public void onFriendMessage(MFriendMessage message) {
            friend.add(message);
        }

        @Override
        public void onSyncFriendMessage(MFriendMessage message) {
        }

        @Override
        public void onSyncFriendNickNameMessage(MFriendMessage message) {
        }

        @Override
        public void onRoomsAdded(String jid, List<MucRoom> roomList) {
        }

        @Override
        public void onRoomAdded(String jid, MucRoom mucRoom) {
        }

        @Override
        public void roomInviteMsg(List<RoomMember> durations, String from, int body, MucRoom mucRoom) {
        }

        @Override
        public void onRoomDeleteBeforeAdded(List<MucRoom> jids) {
        }

        @Override
        public void onRoomDelete(String jid) {
        }

        @Override
        public void onSelfBeDeleted(String jid, int timeSend) {
            selfDeleted.add(new String[]{jid, String.valueOf(timeSend)});
        }
    }
}
