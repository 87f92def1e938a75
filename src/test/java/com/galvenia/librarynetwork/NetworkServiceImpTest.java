/*
 * Drives LibraryNetworkManager.networkService against a local HTTPS backend on loopback and checks
 * both its answers and what the service stores. success and error turn each callback call into a
 * blocking result. They pass a Recorder to a Call1, which writes the first outcome into an
 * AtomicReference, and await idles the main looper until that reference is set.
 * LibraryNetworkManager.phone and token pick the acting user. login and as set them, so every call
 * runs as whoever was set last. The backend lives for the whole class and keeps its users between
 * tests, so each test registers its own phone numbers.
 */
package com.galvenia.librarynetwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvenia.libraryeventbus.bean.MUser;
import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.libraryeventbus.bean.MucRoomMember;
import com.galvenia.libraryeventbus.bean.MultiCallBean;
import com.galvenia.libraryeventbus.bean.User;
import com.galvenia.librarynetwork.bean.CheckVersionBean;
import com.galvenia.librarynetwork.bean.LoginAutoData;
import com.galvenia.librarynetwork.bean.LoginData;
import com.galvenia.librarynetwork.bean.RoomCallInfo;
import com.galvenia.librarynetwork.bean.RoomCallUserInfoBean;
import com.galvenia.librarynetwork.bean.ServiceInfo;
import com.galvenia.librarynetwork.bean.SipLocalBean;
import com.galvenia.librarynetwork.bean.responsedata.BaseResponseBean;
import com.galvenia.librarynetwork.client.HttpsClient;
import com.galvenia.librarynetwork.config.NetworkCommonConfig;
import com.galvenia.librarynetwork.service.callback.IAutoLoginCallback;
import com.galvenia.librarynetwork.service.callback.IBaseGetUserInfoCallback;
import com.galvenia.librarynetwork.service.callback.IBaseNetworkCallback;
import com.galvenia.librarynetwork.service.callback.IBaseUploadCallback;
import com.galvenia.librarynetwork.service.callback.ICheckUpdateCallback;
import com.galvenia.librarynetwork.service.callback.ISearchUsersCallback;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.librarynetwork.sp.XmppSpUtil;
import com.galvenia.librarynetwork.utils.GZipUtil;
import com.zhy.http.okhttp.callback.FileCallBack;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import standin.backend.BackendStandIn;

/**
 * The network service as the app calls it (LibraryNetworkManager.networkService), against the
 * backend stand-in on loopback HTTPS. The app reaches the stand-in through the stored server IP
 * and port; the IM port comes from the service info the stand-in hands out.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkServiceImpTest {

    /**
     * Created in the first setUp and reused by later tests. The after-class tearDown stops it and
     * clears the field.
     */
    private static BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        if (backend == null) {
            backend = BackendStandIn.start();
        }
        // The stand-in's certificate is not the app's CA asset, so the trust-all client is used.
        LibraryNetworkManager.commonConfig = new NetworkCommonConfig.Build().setUserCA(false).build();
        LibraryNetworkManager.initLibrary(RuntimeEnvironment.getApplication());
        // The port is stored with a leading colon, e.g. port 8443 as ":8443". updateServerConfig
        // then rebuilds the server addresses from the stored IP and port.
        NetworkUserSpUtil.getInstanse().setUserIP(backend.host());
        NetworkUserSpUtil.getInstanse().setUserPort(":" + backend.port());
        LibraryNetworkManager.updateServerConfig();
    }

    @AfterClass
    public static void tearDown() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    @Test
    public void serviceInfoThenAutoLogin() {
        // addUser registers a phone, a nickname and a domain, and returns the new user id.
        backend.state().addUser("13900000001", "Ann", "acme");
        LibraryNetworkManager.phone = "13900000001";

        // getServiceInfo works for the phone set just above, and so does every later call in this
        // test.
        ServiceInfo info = success(cb -> LibraryNetworkManager.networkService.getServiceInfo(cb));
        assertEquals(backend.port(), info.getIm_port());
        // serverConfig is rebuilt from the stored service info, so IM calls go to the stand-in.
        assertEquals("https://127.0.0.1:" + backend.port() + "/room/get", LibraryNetworkManager.serverConfig.ROOM_GET);

        // The SIP password call is expected to store the returned token in
        // LibraryNetworkManager.token and the domain in NetworkUserSpUtil.
        SipLocalBean sip = success(cb -> LibraryNetworkManager.networkService.getSipPassword(cb));
        assertEquals(sip.getToken(), LibraryNetworkManager.token);
        assertEquals("acme", NetworkUserSpUtil.getInstanse().getIBCDomain());

        AtomicReference<Object> outcome = new AtomicReference<>();
        // Each of the four outcomes records a different value, so await returns whichever callback
        // ran.
        LibraryNetworkManager.networkService.autoLogin(new IAutoLoginCallback() {
            @Override
            public void onSuccess(LoginAutoData loginAutoData) {
                outcome.set(loginAutoData);
            }

            @Override
            public void onLoginConflict() {
                outcome.set("conflict");
            }

            @Override
            public void onFail(int result) {
                outcome.set("fail " + result);
            }

            @Override
            public void onNetError() {
                outcome.set("net error");
            }
        });
        LoginAutoData data = (LoginAutoData) await(outcome);
        assertNotNull(data.getRoomList());
        // autoLogin is expected to save the server time and the offline time it received in
        // XmppSpUtil.
        assertEquals(data.getIMNowDate(), XmppSpUtil.getInstanse().getServerTime());
        assertEquals(data.getOfflineTime(), XmppSpUtil.getInstanse().getOfflineTime());
    }

    @Test
    public void loginXmppStoresTheImUser() {
        String userId = backend.state().addUser("13900000002", "Bea", "acme");
        login("13900000002");

        assertEquals(userId, NetworkUserSpUtil.getInstanse().getUserid());
        assertEquals("Bea", NetworkUserSpUtil.getInstanse().getNickName());
    }

    @Test
    public void searchAddRemarkAndDeleteFriend() {
        String bobId = backend.state().addUser("13900000012", "Bob", "acme");
        String annId = backend.state().addUser("13900000011", "Ann", "acme");
        // The last login decides the acting user. The search and the first addFriend therefore run
        // as the second user registered.
        String bobToken = login("13900000012");
        String annToken = login("13900000011");

        // Search turns a "user null" answer into an empty list, so success still returns.
        List<MUser> found = success(cb -> LibraryNetworkManager.networkService.searchUsers("13900000012", new Search(cb)));
        assertEquals(bobId, found.get(0).getUserId());
        assertEquals("acme", found.get(0).getDomain());

        // The first friend request is expected to return 1. The answering request, made as the
        // other user, is expected to return 2.
        assertEquals(Integer.valueOf(1), NetworkServiceImpTest.<Integer>success(cb -> LibraryNetworkManager.networkService.addFriend(bobId, "acme", "1", "13900000012", cb)));
        as("13900000012", bobToken);
        assertEquals(Integer.valueOf(2), NetworkServiceImpTest.<Integer>success(cb -> LibraryNetworkManager.networkService.addFriend(annId, "acme", "2", "13900000011", cb)));

        as("13900000011", annToken);
        NetworkServiceImpTest.<BaseResponseBean>success(cb -> LibraryNetworkManager.networkService.remarkFriend(bobId, "acme", "Bobby", cb));
        // With empty contacts and flag 0, uploadContacts returns the acting user's friends, which
        // carry the remark just set.
        List<MUser> friends = success(cb -> LibraryNetworkManager.networkService.uploadContacts("", 0, cb));
        assertEquals("Bobby", friends.get(0).getRemarkname());

        NetworkServiceImpTest.<BaseResponseBean>success(cb -> LibraryNetworkManager.networkService.deleteFriend(bobId, "acme", cb));
        assertTrue(NetworkServiceImpTest.<List<MUser>>success(cb -> LibraryNetworkManager.networkService.uploadContacts("", 0, cb)).isEmpty());
        // A remark needs a friendship.
        assertEquals(15, NetworkServiceImpTest.<BaseResponseBean>error(cb -> LibraryNetworkManager.networkService.remarkFriend(bobId, "acme", "Bob", cb)));
    }

    @Test
    public void gzippedContactsFindTheRegisteredUsers() {
        String kimId = backend.state().addUser("13900000101", "Kim", "acme");
        backend.state().addUser("13900000102", "Lou", "acme");
        login("13900000102");
        // One number in the compressed list is registered and one is not. Flag 1 sends the list as
        // compressed data.
        String contacts = GZipUtil.compress("[{\"name\":\"Kim\",\"phone\":\"13900000101\"},{\"name\":\"X\",\"phone\":\"13999999998\"}]");

        List<MUser> users = success(cb -> LibraryNetworkManager.networkService.uploadContacts(contacts, 1, cb));

        // Only the registered number yields a user.
        assertEquals(1, users.size());
        assertEquals(kimId, users.get(0).getUserId());
    }

    @Test
    public void roomCallIsListedWithItsInitiator() {
        String starterId = backend.state().addUser("13900000111", "Max", "acme");
        String otherId = backend.state().addUser("13900000112", "Ned", "acme");
        login("13900000111");
        MucRoom room = success(cb -> LibraryNetworkManager.networkService.createRoom("r3@muc.acme", "Call", "",
                new ArrayList<>(Arrays.asList(otherId)), cb));

        // The meeting number returned here is what links the call list and the call's user info.
        RoomCallInfo call = success(cb -> LibraryNetworkManager.networkService.createOrInviteRoomCall(room.getId(), room.getJid(), otherId, cb));
        List<MultiCallBean> calls = success(cb -> LibraryNetworkManager.networkService.getAllRoomCalls(cb));
        List<RoomCallUserInfoBean> users = success(cb -> LibraryNetworkManager.networkService.getRoomCallUserInfo(call.getMeeting_no(), cb));

        assertEquals(call.getMeeting_no(), calls.get(0).getRoomNumber());
        assertEquals(starterId, users.get(0).getUserId());
        // The initiator comes first with status "1", and the invited member follows with status
        // "2".
        assertEquals("1", users.get(0).getStatus());
        assertEquals("2", users.get(1).getStatus());
    }

    @Test
    public void searchForAnUnknownNumberFindsNoUser() {
        backend.state().addUser("13900000021", "Cid", "acme");
        login("13900000021");

        AtomicReference<Object> outcome = new AtomicReference<>();
        // This subclass overrides onUserNull, so the "user null" outcome is recorded instead of an
        // empty list.
        LibraryNetworkManager.networkService.searchUsers("13999999999", new Search(new Recorder<>(outcome)) {
            @Override
            public void onUserNull() {
                outcome.set("user null");
            }
        });

        assertEquals("user null", await(outcome));
    }

    @Test
    public void roomListFollowsCreateRenameRemoveAndExit() {
        String ownerId = backend.state().addUser("13900000031", "Owner", "acme");
        String bId = backend.state().addUser("13900000032", "Beth", "acme");
        String cId = backend.state().addUser("13900000033", "Carl", "acme");
        String bToken = login("13900000032");
        String cToken = login("13900000033");
        // The owner logs in last, so createRoom runs as the owner.
        String ownerToken = login("13900000031");

        MucRoom room = success(cb -> LibraryNetworkManager.networkService.createRoom("r1@muc.acme", "Team", "desc",
                new ArrayList<>(Arrays.asList(bId, cId)), cb));
        // Three members: the owner plus the two invited users.
        assertEquals(3, room.getMembers().size());
        assertEquals(ownerId, room.getUserId());
        assertEquals("Team", roomNamed(room.getId()).getName());

        NetworkServiceImpTest.<MucRoom>success(cb -> LibraryNetworkManager.networkService.updateRoomInfo(room.getId(), "Team 2", null, cb));
        assertEquals("Team 2", roomNamed(room.getId()).getName());

        NetworkServiceImpTest.<MucRoom>success(cb -> LibraryNetworkManager.networkService.deleteRoomMember(room.getId(), cId, cb));
        assertFalse(memberIds(roomNamed(room.getId())).contains(cId));
        as("13900000033", cToken);
        // A removed member no longer finds the room in their own room list.
        assertEquals(null, roomNamed(room.getId()));
        // A removed member can no longer read the room.
        assertEquals(31, NetworkServiceImpTest.<MucRoom>error(cb -> LibraryNetworkManager.networkService.getRoomInfos(room.getId(), cb)));

        as("13900000031", ownerToken);
        NetworkServiceImpTest.<BaseResponseBean>success(cb -> LibraryNetworkManager.networkService.exitRoom(room.getId(), cb));
        assertEquals(null, roomNamed(room.getId()));

        // The remaining member took the room over.
        as("13900000032", bToken);
        MucRoom left = success(cb -> LibraryNetworkManager.networkService.getRoomInfos(room.getId(), cb));
        // After the owner leaves, the one remaining member owns the room and is its only member.
        assertEquals(bId, left.getUserId());
        assertEquals(Arrays.asList(bId), memberIds(left));
    }

    @Test
    public void onlyTheOwnerRenamesARoom() {
        backend.state().addUser("13900000041", "Owner", "acme");
        String memberId = backend.state().addUser("13900000042", "Member", "acme");
        String memberToken = login("13900000042");
        login("13900000041");
        MucRoom room = success(cb -> LibraryNetworkManager.networkService.createRoom("r2@muc.acme", "Club", "",
                new ArrayList<>(Arrays.asList(memberId)), cb));

        as("13900000042", memberToken);

        // The member's rename must fail with code 32.
        assertEquals(32, NetworkServiceImpTest.<MucRoom>error(cb -> LibraryNetworkManager.networkService.updateRoomInfo(room.getId(), "Mine", null, cb)));
    }

    @Test
    public void expiredTokenIsRefusedAndRenewed() {
        backend.state().addUser("13900000051", "Dan", "acme");
        String oldToken = login("13900000051");
        // A later login (as on another device) replaces the token this client holds.
        login("13900000051");
        // The client is put back on the token that the second login replaced.
        LibraryNetworkManager.token = oldToken;

        // A call with the replaced token must fail with code 1030102.
        assertEquals(1030102, NetworkServiceImpTest.<List<MucRoom>>error(cb -> LibraryNetworkManager.networkService.getRoomList(cb)));

        // The callback fetched a new SIP password and token on its own.
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s, idling so the renewal's callbacks can run, until the token
        // changes.
        while (oldToken.equals(LibraryNetworkManager.token) && System.currentTimeMillis() < end) {
            idle();
        }
        assertNotEquals(oldToken, LibraryNetworkManager.token);
        // The renewed token must match the one the backend now holds for this phone.
        assertEquals(backend.state().tokenOf("13900000051"), LibraryNetworkManager.token);
    }

    @Test
    public void checkUpdateOffersANewerVersion() {
        // publishVersion takes the version name, the must-update flag, a description and the
        // package bytes.
        backend.state().publishVersion("1.1", "1", "faster;fixes", new byte[]{1, 2, 3});

        AtomicReference<Object> outcome = new AtomicReference<>();
        LibraryNetworkManager.networkService.checkUpdate(new ICheckUpdateCallback() {
            @Override
            public void onShouldUpdate(boolean shouldUpdate, CheckVersionBean updateInfo) {
                // Without an update a String is recorded, and the cast to CheckVersionBean below
                // then fails.
                outcome.set(shouldUpdate ? updateInfo : "no update");
            }

            @Override
            public void onNetworkError(Exception exception) {
                outcome.set(exception);
            }
        });

        CheckVersionBean bean = (CheckVersionBean) await(outcome);
        assertEquals("1.1", bean.getName());
        assertEquals("1", bean.getMustupdate());
        assertEquals("faster;fixes", bean.getResultDesc());
        // The download address is built from the backend's own host and port plus /apk/<name>.apk.
        assertEquals("https://127.0.0.1:" + backend.port() + "/apk/1.1.apk", bean.getUrl());
    }

    @Test
    public void uploadedIconDownloadsBack() throws Exception {
        String userId = backend.state().addUser("13900000061", "Eve", "acme");
        login("13900000061");
        File icon = File.createTempFile("icon", ".jpg");
        byte[] bytes = {9, 8, 7, 6, 5};
        Files.write(icon.toPath(), bytes);

        assertEquals("ok", uploadIcon(icon));

        // The avatar address as the icon module builds it: {USER_HEAD_THUMB}/{id % 10000}/{id}.jpg
        String url = LibraryNetworkManager.serverConfig.USER_HEAD_THUMB + "/" + (Long.parseLong(userId) % 10000) + "/" + userId + ".jpg";
        File dir = Files.createTempDirectory("avatar").toFile();
        AtomicReference<Object> download = new AtomicReference<>();
        // getFile saves the download as a.jpg in the temporary folder and reports the File, or the
        // exception.
        HttpsClient.getInstanse().getFile(url, new FileCallBack(dir.getAbsolutePath(), "a.jpg") {
            @Override
            public void onError(Call call, Exception e, int id) {
                download.set(e);
            }

            @Override
            public void onResponse(File response, int id) {
                download.set(response);
            }
        });
        assertArrayEquals(bytes, Files.readAllBytes(((File) await(download)).toPath()));
    }

    @Test
    public void iconUploadWithAStaleTokenIsRefused() throws Exception {
        backend.state().addUser("13900000071", "Fay", "acme");
        login("13900000071");
        LibraryNetworkManager.token = "stale";
        File icon = File.createTempFile("icon", ".jpg");

        // An upload with the token "stale" must fail with code 5.
        assertEquals(5, uploadIcon(icon));
    }

    @Test
    public void unknownUserIsReported() {
        backend.state().addUser("13900000081", "Gil", "acme");
        login("13900000081");

        // An id that no user has leads to onGetDataUserNull.
        assertEquals("user null", userInfo("99999"));

        LibraryNetworkManager.phone = "13999999990";
        // checkUser for a phone with no account must fail with code 13.
        assertEquals(13, NetworkServiceImpTest.<Integer>error(cb -> LibraryNetworkManager.networkService.checkUser(cb)));
    }

    @Test
    public void hiddenUserIsHiddenFromStrangers() {
        String hiddenId = backend.state().addUser("13900000091", "Hal", "acme");
        // The hidden user is looked up by a different user who is not their friend.
        backend.state().setHidden("13900000091", true);
        backend.state().addUser("13900000092", "Ivy", "acme");
        login("13900000092");

        assertEquals("hidden", userInfo(hiddenId));
    }

    // ------------------------------------------------------------------------------------------

    /**
     * Logs the phone in as the login flow does (service info, SIP password, IM login) and returns
     * its access token.
     */
    private static String login(String phone) {
        // The three steps run in the login flow's order, and the token comes from the SIP password
        // step.
        LibraryNetworkManager.phone = phone;
        NetworkServiceImpTest.<ServiceInfo>success(cb -> LibraryNetworkManager.networkService.getServiceInfo(cb));
        String token = NetworkServiceImpTest.<SipLocalBean>success(cb -> LibraryNetworkManager.networkService.getSipPassword(cb)).getToken();
        NetworkServiceImpTest.<LoginData>success(cb -> LibraryNetworkManager.networkService.loginXmpp(cb));
        return token;
    }

    /** The outcome of getUserInfo: the User, or which error callback ran. */
    private static Object userInfo(String userId) {
        AtomicReference<Object> outcome = new AtomicReference<>();
        LibraryNetworkManager.networkService.getUserInfo(userId, "acme", "", new IBaseGetUserInfoCallback<User>() {
            @Override
            public void onGetDataUserNull() {
                outcome.set("user null");
            }

            @Override
            public void onGetDataUserHidden() {
                outcome.set("hidden");
            }

            @Override
            public void onGetDataNoPermission() {
                outcome.set("no permission");
            }

            @Override
            public void onNetworkError(Exception e) {
                outcome.set(e);
            }

            @Override
            public void onResponseError(int errorCode) {
                outcome.set(errorCode);
            }

            @Override
            public void onResonseSuccess(User user) {
                outcome.set(user);
            }
        });
        return await(outcome);
    }

    /** The outcome of updateUserIcon: "ok" or the error code. */
    private static Object uploadIcon(File icon) {
        AtomicReference<Object> outcome = new AtomicReference<>();
        LibraryNetworkManager.networkService.updateUserIcon(icon, new IBaseUploadCallback() {
            @Override
            public void onUploadDataSuccess() {
                outcome.set("ok");
            }

            @Override
            public void onUploadDataError(int errorCode) {
                outcome.set(errorCode);
            }
        });
        return await(outcome);
    }

    private static void as(String phone, String token) {
        LibraryNetworkManager.phone = phone;
        LibraryNetworkManager.token = token;
    }

    private static MucRoom roomNamed(String roomId) {
        // The cast fixes T. An enhanced for gives the generic call no target type, so T would
        // otherwise be inferred as Object.
        for (MucRoom r : success((Call1<List<MucRoom>>) cb -> LibraryNetworkManager.networkService.getRoomList(cb))) {
            if (r.getId().equals(roomId)) {
                return r;
            }
        }
        return null;
    }

    private static List<String> memberIds(MucRoom room) {
        List<String> ids = new ArrayList<>();
        for (MucRoomMember m : room.getMembers()) {
            ids.add(m.getUserId());
        }
        return ids;
    }

    /**
     * Wraps one service call as a function of its callback, so success and error can supply a
     * Recorder.
     */
    private interface Call1<T> {
        void run(IBaseNetworkCallback<T> callback);
    }

    @SuppressWarnings("unchecked")
    private static <T> T success(Call1<T> call) {
        AtomicReference<Object> outcome = new AtomicReference<>();
        call.run(new Recorder<>(outcome));
        Object result = await(outcome);
        if (result instanceof Failure) {
            fail("expected success, got " + result);
        }
        // The sentinel is mapped back to null, because a null in the reference means "no answer
        // yet".
        return result == Recorder.NULL ? null : (T) result;
    }

    private static <T> int error(Call1<T> call) {
        AtomicReference<Object> outcome = new AtomicReference<>();
        call.run(new Recorder<>(outcome));
        Object result = await(outcome);
        // A network failure has no code, so it also fails a test that expects a server error.
        if (!(result instanceof Failure) || ((Failure) result).code == null) {
            fail("expected a server error, got " + result);
        }
        return ((Failure) result).code;
    }

    private static final class Failure {
        /**
         * A null code means the failure came from a network exception.
         */
        final Integer code;
        final Exception exception;

        Failure(Integer code, Exception exception) {
            this.code = code;
            this.exception = exception;
        }

        @Override
        public String toString() {
            return code != null ? "error " + code : "network error " + exception;
        }
    }

    private static class Recorder<T> implements IBaseNetworkCallback<T> {
        /**
         * Stands for a successful null result, keeping the reference non-null once an answer has
         * arrived.
         */
        static final Object NULL = new Object();
        final AtomicReference<Object> outcome;

        Recorder(AtomicReference<Object> outcome) {
            this.outcome = outcome;
        }

        @Override
        public void onNetworkError(Exception e) {
            // A network error overwrites any value already recorded.
            outcome.set(new Failure(null, e));
        }

        @Override
        public void onResponseError(int errorCode) {
            // compareAndSet stores the code only while nothing is recorded, so a response error
            // never replaces an earlier outcome.
            outcome.compareAndSet(null, new Failure(errorCode, null));
        }

        @Override
        public void onResonseSuccess(T t) {
            outcome.set(t == null ? NULL : t);
        }
    }

    /**
     * Adapts ISearchUsersCallback to a plain network callback and passes every outcome on to the
     * target.
     */
    private static class Search implements ISearchUsersCallback<List<MUser>> {
        private final IBaseNetworkCallback<List<MUser>> target;

        Search(IBaseNetworkCallback<List<MUser>> target) {
            this.target = target;
        }

        @Override
        public void onUserNull() {
            // "User null" becomes an empty list, so success can return it.
            target.onResonseSuccess(new ArrayList<>());
        }

        @Override
        public void onNetworkError(Exception e) {
            target.onNetworkError(e);
        }

        @Override
        public void onResponseError(int errorCode) {
            target.onResponseError(errorCode);
        }

        @Override
        public void onResonseSuccess(List<MUser> users) {
            target.onResonseSuccess(users);
        }
    }

    private static Object await(AtomicReference<Object> outcome) {
        // Waits up to 15 s. fail throws an AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 15000;
        while (outcome.get() == null) {
            if (System.currentTimeMillis() > end) {
                fail("no answer from the stand-in");
            }
            idle();
        }
        return outcome.get();
    }

    private static void idle() {
        // Runs whatever has been posted to the main looper, so callbacks delivered there can set
        // the outcome. The 5 ms sleep keeps the wait from spinning.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked because the callers do not declare
            // InterruptedException.
            throw new IllegalStateException(e);
        }
    }
}
