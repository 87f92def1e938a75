/*
 * Runs the IM screens against a live ImWorld. setUp connects and logs in, seeds a Bob friend once
 * per run, restarts EventBus's main poster, and creates IMService, which takes ImWorld's listeners
 * over; tearDown gives them back. Bob's messages are JSON bodies whose content the key server
 * seals for Alice's number, sent over his own XMPP connection. What Alice's app sends is awaited
 * in his received queues and opened with his key or the room's. Screens are built from the intents
 * the previous screen recorded, views are found by their shown text, and waitFor polls a condition
 * for up to 20 s.
 */
package com.galvenia.moduleim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvenia.filepicker.model.EssFile;
import com.galvenia.librarycommon.utils.AppDirUtils;
import com.galvenia.librarycommonui.fragment.BaseFragment;
import com.galvenia.librarynetwork.utils.SHA;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.NewFriendDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.NewFriendMessage;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.core.IMService;
import com.galvenia.moduleimui.sp.IMAppSpUtil;
import com.galvenia.moduleimui.view.contact.myfriend.FriendContactsActivity;
import com.galvenia.moduleimui.view.contact.newfriend.NewFriendActivity;
import com.galvenia.moduleimui.view.message.chat.ChatActivity;
import com.galvenia.moduleimui.view.message.chat.chatfile.ChatFileActivity;
import com.galvenia.moduleimui.view.message.chat.fireview.ChatFireTextPreviewActivity;
import com.galvenia.moduleimui.view.message.chat.fireview.ChatFireVoicePreviewActivity;
import com.galvenia.moduleimui.view.message.chat.grouphelper.GroupHelperActivity;
import com.galvenia.moduleimui.view.message.chat.selectchat.SelectChatActivity;
import com.galvenia.moduleimui.view.message.chat.widget.ChatBottomView;
import com.galvenia.moduleimui.view.message.search.SearchActivity;
import com.galvenia.tbs.activity.TBSFileViewActivity;
import com.galvenia.tbs.constant.TBSConstant;
import com.galvenia.testsupport.ARouterTestSupport;
import com.galvenia.testsupport.ShadowARouterClassUtils;
import com.velrolor.SecurityEngine;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;

import standin.TlsSupport;

/**
 * The messages tab, the chat screen, media sends and revoke, burn-after-reading, message search, a file opened in the
 * office reader and a stranger's friend request as the app runs them:
 * IMService stores what reaches Alice from Bob (a second user on his own client, see ImWorld),
 * and the screens open one another through ARouter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowARouterClassUtils.class, instrumentedPackages = ShadowARouterClassUtils.INSTRUMENTED_PACKAGE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatScreensTest {

    /**
     * Static, so it survives between the tests of this class: the IM UI module is initialised and
     * Bob's friend row written only in the first setUp.
     */
    private static boolean appStarted;

    @Before
    public void setUp() throws Exception {
        ImWorld.start();
        ImWorld.login();
        Application app = RuntimeEnvironment.getApplication();
        if (!appStarted) {
            appStarted = true;
            ModuleIMUIManager.initMoudle(app);
            ModuleIMUIManager.initUserIconModuleConfig();
            // contacts and rooms as left by the first start; Bob is Alice's friend
            IMAppSpUtil.getInstanse().setInitContacts(true);
            IMAppSpUtil.getInstanse().setInitRoom(true);
            Friend bob = new Friend();
            bob.setUserId(ImWorld.bobId);
            bob.setDomain(ImWorld.DOMAIN);
            bob.setNickName("Bob");
            bob.setToTelephone(ImWorld.bobPhone);
            bob.setStatus(2);
            FriendDao.getInstance().createOrUpdateFriend(bob);
        }
        // Robolectric empties the main looper between tests; a message EventBus's main poster sent
        // from an IM thread just before is lost with it, and the poster, still waiting for it,
        // delivers no MAIN event posted off the main thread again (the chat's revoke among them)
        Field mainPoster = EventBus.class.getDeclaredField("mainThreadPoster");
        mainPoster.setAccessible(true);
        Handler poster = (Handler) mainPoster.get(EventBus.getDefault());
        // Sending the poster any message makes its handler run and drain its queue, which lets
        // later posts wake it again.
        poster.sendMessage(poster.obtainMessage());
        // the app's IM service takes the listeners over from the test world
        Robolectric.buildService(IMService.class).create();
        ARouterTestSupport.init(app);
    }

    @After
    public void tearDown() {
        ARouterTestSupport.reset();
        // chatFriend is static, so it is cleared to keep one test's chat from being seen by the
        // next.
        ModuleIMUIManager.chatFriend = null;
        ImWorld.Events events = ImWorld.events;
        // IMService took these listeners over in setUp; registering ImWorld's own again lets the
        // world receive connection, message, status, friend and room events until the next setUp.
        ModuleIMManager.registerConnectListener(events);
        ModuleIMManager.registerSingleMessageReceiveListener(events.singleListener);
        ModuleIMManager.registerRoomMessageReceiveListener(events.roomListener);
        ModuleIMManager.registerMessageStatusListener(events);
        ModuleIMManager.registerFriendMessageListener(events);
        ModuleIMManager.registerRoomListener(events);
    }

    /** Bob sends Alice a text (type 1) or a burn-after-reading text (type 12, fire 1). */
    private static String fromBob(String text, boolean burn) throws Exception {
        JSONObject body = new JSONObject();
        // A burn text gives type 12 and fire 1; a plain text gives type 1 and fire 0.
        body.put("type", burn ? 12 : 1);
        body.put("fire", burn ? 1 : 0);
        body.put("fromUserId", ImWorld.bobId);
        body.put("fromUserName", "Bob");
        // timeSend is in whole seconds, cast to int.
        body.put("timeSend", (int) (System.currentTimeMillis() / 1000L));
        // The text is sealed for Alice's phone number by the key server, so the checks on shown
        // text also check decryption.
        body.put("content", ImWorld.keyServer.cmsFor(ImWorld.alicePhone, text));
        // Returns what sendChat returns, which the tests match against the stored packet id.
        return ImWorld.bob.sendChat(ImWorld.aliceId, body);
    }

    private static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Polls every 100 ms through ImWorld.pause until the condition holds, and fails with the
        // named wait after 20 s.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ImWorld.pause(100);
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden TextView is skipped, but a group's children are walked whatever the group's own
        // visibility, so text in a hidden container still counts.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first, so the texts come in child order.
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The type of an app message that reached Bob; -1 for other messages (invitations). */
    private static int type(Message message) {
        // Bodies that aren't JSON objects give -1; a JSON body without a type gives 0, as
        // getIntValue reads a missing key.
        return message.getBody().startsWith("{") ? JSON.parseObject(message.getBody()).getIntValue("type") : -1;
    }

    /** The first shown text view under view whose text matches. */
    private static View withText(View view, Predicate<String> match) {
        // The view is tested before its children, so an outer match wins; a hidden TextView never
        // matches.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && match.test(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test in the condition ends the loop at once for views that aren't groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The messages tab as MainActivity shows it. */
    private static FragmentActivity messagesTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseFragment fragment = ModuleIMUIManager.imViewTransferService.getMessageFragment();
        // commitNow attaches the fragment synchronously, so its views exist when this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    private static View rowWith(RecyclerView list, String text) {
        // Only rows the RecyclerView has laid out are searched, and text must equal a shown
        // TextView's whole text, not part of it.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static <T extends Activity> T open(Class<T> type, Intent started) {
        // Checks that the started screen is the expected one before building it, so a wrong route
        // fails here rather than in setup.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    @Test
    public void arrivingMessageShowsInTheListWithItsUnreadCountAndOpensTheChat() throws Exception {
        // Resets Bob's unread count, so the single message below makes it 1.
        FriendDao.getInstance().markUserMessageRead(ImWorld.bobId, ImWorld.DOMAIN);
        FragmentActivity host = messagesTab();
        fromBob("are you there?", false);
        RecyclerView list = host.findViewById(R.id.rv_messages);
        waitFor("Bob's conversation", () -> {
            // The row must show both the name and the new text, so a row left from an earlier
            // message doesn't end the wait.
            View row = rowWith(list, "Bob");
            return row != null && texts(row).contains("are you there?");
        });
        View row = rowWith(list, "Bob");
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_unread)).getText().toString());

        row.performClick();
        ChatActivity chat = open(ChatActivity.class, shadowOf(host).getNextStartedActivity());
        RecyclerView messages = chat.findViewById(R.id.rc_chat_content_view);
        waitFor("the message in the chat", () -> rowWith(messages, "are you there?") != null);
        // Opening the chat is expected to mark the conversation read.
        assertEquals(0, FriendDao.getInstance().getFriend(ImWorld.bobId, ImWorld.DOMAIN).getUnReadNum());
    }

    private static ChatActivity chatWithBob() {
        // The chat is opened by the friend's user id and domain.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.KEY_USER_ID, ImWorld.bobId)
                .putExtra(ChatActivity.KEY_USER_DOMAIN, ImWorld.DOMAIN);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void typedTextReachesBobAndHisAnswerShowsInTheChat() throws Exception {
        ChatActivity chat = chatWithBob();
        ((EditText) chat.findViewById(R.id.chat_edit)).setText("hello Bob");
        chat.findViewById(R.id.chat_send).performClick();

        List<ChatMessage> shown = chat.presenter.getChatMessages();
        // The message just sent is expected last in the presenter's list.
        ChatMessage sent = shown.get(shown.size() - 1);
        assertEquals("hello Bob", sent.getContent());
        // Waits up to 20 s for the stanza at Bob whose id is the stored packet id, so other
        // messages in his queue don't match.
        Message atBob = ImWorld.await(ImWorld.bob.chats, 20, m -> sent.getPacketId().equals(m.getStanzaId()));
        JSONObject body = JSON.parseObject(atBob.getBody());
        assertEquals(1, body.getIntValue("type"));
        assertEquals(ImWorld.aliceId, body.getString("fromUserId"));

        RecyclerView messages = chat.findViewById(R.id.rc_chat_content_view);
        // The answer is sent after the message reached Bob, and both are then expected in the same
        // chat.
        fromBob("hello Alice", false);
        waitFor("Bob's answer", () -> rowWith(messages, "hello Alice") != null);
        assertTrue(rowWith(messages, "hello Bob") != null);
    }

    /** On a phone set to Arabic, a picked emoji is written as its code and drawn as its picture. */
    @Test
    public void anEmojiPickedOnAnArabicPhoneKeepsItsCode() throws Exception {
        Locale before = Locale.getDefault();
        // Changes the JVM default locale; the finally block restores it, so later tests run with
        // the locale they started with.
        Locale.setDefault(new Locale("ar"));
        try {
            ChatActivity chat = chatWithBob();
            chat.findViewById(R.id.chat_emoji).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView panel = chat.findViewById(R.id.chat_emoji_panel);
            // Position 4 is the fifth emoji, which the edit text is expected to hold as
            // "[emoji_05]" with one image span over it.
            panel.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.iv_emoji).performClick();

            Editable typed = ((EditText) chat.findViewById(R.id.chat_edit)).getText();
            assertEquals("[emoji_05]", typed.toString());
            assertEquals(1, typed.getSpans(0, typed.length(), DynamicDrawableSpan.class).length);
        } finally {
            Locale.setDefault(before);
        }
    }

    /** A chat as the user opens it: its conversation's row in the messages tab. */
    private static ChatActivity openFromMessagesTab(String name) throws Exception {
        FragmentActivity host = messagesTab();
        RecyclerView list = host.findViewById(R.id.rv_messages);
        // Waits for the row, which appears only once the conversation is stored.
        waitFor(name + "'s conversation", () -> rowWith(list, name) != null);
        rowWith(list, name).performClick();
        return open(ChatActivity.class, shadowOf(host).getNextStartedActivity());
    }

    private static File file(String name, byte[] bytes) throws Exception {
        // Written into the app's external cache dir; Files.write replaces an earlier file of the
        // same name.
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * A photo from the gallery, a recorded video, a file from the picker and a recorded voice,
     * each from its tool in the input bar, in the chat with Bob and in a room with him: each
     * reaches Bob, who downloads it and opens it with his key (or the room's) to the same bytes.
     */
    @Test
    public void photoVideoFileAndVoiceReachBobWhoOpensTheSameBytes() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Keyed by the message type each send is expected to arrive as: 2 the photo, 6 the video,
        // 9 the file, 3 the voice.
        Map<Integer, byte[]> bytes = new HashMap<>();
        bytes.put(2, jpeg.toByteArray());
        bytes.put(6, "a recorded clip".getBytes(StandardCharsets.UTF_8));
        bytes.put(9, "meeting notes".getBytes(StandardCharsets.UTF_8));
        bytes.put(3, "#!AMR\n voice".getBytes(StandardCharsets.UTF_8));
        File photo = file("photo.jpg", bytes.get(2));
        File video = file("clip.mp4", bytes.get(6));
        // the host decodes no video: the media framework is given its first frame
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        File document = file("notes.txt", bytes.get(9));
        // Grants the recording and camera permissions the input bar's tools may ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);

        // Gives Bob's conversation a row in the messages tab before it is opened from there.
        fromBob("send me the files", false);
        ChatActivity single = openFromMessagesTab("Bob");
        // A room Alice is invited to, opened from its row once the invitation is stored.
        String roomJid = roomFromBob("Media room");
        ChatActivity room = openFromMessagesTab("Media room");
        for (ChatActivity chat : Arrays.asList(single, room)) {
            boolean inRoom = chat == room;
            chat.findViewById(R.id.chat_tool_photo).performClick();
            // The gallery's answer: one photo path under result, with result1 false.
            shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("result", new ArrayList<>(Arrays.asList(photo.getAbsolutePath())))
                            .putExtra("result1", false));
            chat.findViewById(R.id.chat_tool_video).performClick();
            // The video recorder's answer: the clip's path under file_path.
            shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("file_path", video.getAbsolutePath()));
            chat.findViewById(R.id.chat_tool_file).performClick();
            // The file picker's answer: a list of EssFile under result.
            shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("result", new ArrayList<>(Arrays.asList(new EssFile(document.getAbsolutePath())))));
            // the host records nothing: the recording is handed to the input bar's voice listener
            Field listener = ChatBottomView.class.getDeclaredField("listener");
            // listener is a private field of ChatBottomView, so it is read by reflection.
            listener.setAccessible(true);
            ((ChatBottomView.ChatBottomListener) listener.get(chat.findViewById(R.id.chat_bottom_view)))
                    .sendVoice(file("voice.amr", bytes.get(3)).getAbsolutePath(), 2, false, null);

            // A fresh copy for each chat: each arrival removes its type, and the loop ends once
            // all four have arrived.
            Map<Integer, byte[]> sent = new HashMap<>(bytes);
            while (!sent.isEmpty()) {
                // Room messages are awaited in Bob's group queue, single-chat messages in his chat
                // queue; the predicate accepts only types still expected.
                Message atBob = ImWorld.await(inRoom ? ImWorld.bob.groupChats : ImWorld.bob.chats, 30,
                        m -> sent.containsKey(type(m)));
                JSONObject body = JSON.parseObject(atBob.getBody());
                assertEquals(ImWorld.aliceId, body.getString("fromUserId"));
                // Bob opens each file with the room's id as the key identity in the room, and with
                // his own phone number in the single chat.
                byte[] opened = ImWorld.bobOpens(body.getString("content"), inRoom ? roomJid : ImWorld.bobPhone);
                // remove returns the expected bytes for the type and drops the type from the map.
                assertArrayEquals("type " + body.getIntValue("type"), sent.remove(body.getIntValue("type")), opened);
            }
        }
    }

    /**
     * A voice recorded and then a photo taken in the group helper, with Dave and Bob picked: each
     * reaches Bob too, who opens it to the same bytes, and each is deleted once sent.
     */
    @Test
    public void theGroupHelpersVoiceAndPhotoReachEveryPickedFriend() throws Exception {
        Friend dave = new Friend();
        dave.setToTelephone("13800200006");
        // Dave is added only at the backend; only what reaches Bob is checked.
        dave.setUserId(ImWorld.backend.state().addUser(dave.getToTelephone(), "Dave", ImWorld.DOMAIN));
        dave.setDomain(ImWorld.DOMAIN);
        dave.setNickName("Dave");
        // The helper gets the picked friends as a list extra.
        Intent toHelper = new Intent(RuntimeEnvironment.getApplication(), GroupHelperActivity.class).putExtra(GroupHelperActivity.KEY_DATAS,
                new ArrayList<>(Arrays.asList(dave, FriendDao.getInstance().getFriend(ImWorld.bobId, ImWorld.DOMAIN))));
        // Empties Bob's queue, so earlier messages can't satisfy the waits below.
        ImWorld.bob.chats.clear();

        byte[] recorded = "#!AMR\n helper voice".getBytes(StandardCharsets.UTF_8);
        File voice = file("helper.amr", recorded);
        GroupHelperActivity helper = Robolectric.buildActivity(GroupHelperActivity.class, toHelper).setup().get();
        // the host records nothing: the recording is handed to the input bar's voice listener
        Field listener = ChatBottomView.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((ChatBottomView.ChatBottomListener) listener.get(helper.findViewById(R.id.chat_bottom_view)))
                .sendVoice(voice.getAbsolutePath(), 2, false, null);
        Message voiceAtBob = ImWorld.await(ImWorld.bob.chats, 30, m -> type(m) == 3);
        assertArrayEquals(recorded, ImWorld.bobOpens(JSON.parseObject(voiceAtBob.getBody()).getString("content"), ImWorld.bobPhone));
        // The recording is expected to be deleted once sent.
        assertFalse(voice.exists());

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        File photo = file("helper.jpg", jpeg.toByteArray());
        // A fresh helper for the photo, built from the same intent.
        helper = Robolectric.buildActivity(GroupHelperActivity.class, toHelper).setup().get();
        // the host has no camera app: the photo is taken into the file the helper keeps for it,
        // and the camera's result comes back under the helper's request code
        Field photoFile = GroupHelperActivity.class.getDeclaredField("photoFile");
        photoFile.setAccessible(true);
        photoFile.set(helper, photo);
        // The request code is a static field, so it is read with a null instance.
        Field capture = GroupHelperActivity.class.getDeclaredField("REQUEST_CODE_CAPTURE_PHOTO");
        capture.setAccessible(true);
        shadowOf(helper).callOnActivityResult(capture.getInt(null), Activity.RESULT_OK, new Intent());
        Message photoAtBob = ImWorld.await(ImWorld.bob.chats, 30, m -> type(m) == 2);
        assertArrayEquals(jpeg.toByteArray(), ImWorld.bobOpens(JSON.parseObject(photoAtBob.getBody()).getString("content"), ImWorld.bobPhone));
        // Like the recording, the taken photo is expected to be deleted after sending.
        assertFalse(photo.exists());
    }

    /**
     * The document screen and the photo screen of a chat, each as the chat's details open it,
     * show the chat's file again once the system recreates them (as after a rotation), and Choose
     * puts its check mark there.
     */
    @Test
    public void chatFilesShowAgainAndCanBeChosenWhenTheScreenIsRecreated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Friend frank = new Friend();
        // A random id, so the two messages below are the only ones stored for this friend.
        frank.setUserId("u" + UUID.randomUUID().toString().replace("-", ""));
        frank.setDomain(ImWorld.DOMAIN);
        frank.setNickName("Frank");
        for (String name : Arrays.asList("beach.jpg", "minutes.pdf")) {
            ChatMessage sent = new ChatMessage();
            sent.setPacketId(UUID.randomUUID().toString().replace("-", ""));
            sent.setFromUserId(ImWorld.aliceId);
            // The .jpg is stored as type 2 and the .pdf as type 9, so each tab is expected to show
            // one of them.
            sent.setType(name.endsWith(".jpg") ? 2 : 9);
            sent.setFilePath(new File(app.getFilesDir(), name).getAbsolutePath());
            sent.setTimeSend((int) (System.currentTimeMillis() / 1000L));
            ChatMessageDao.getInstance().saveNewSingleChatMessage(frank.getUserId(), sent, ImWorld.DOMAIN);
        }
        for (int tab : new int[]{R.string.document, R.string.photo_video}) {
            Intent intent = new Intent(app, ChatFileActivity.class).putExtra(ChatFileActivity.KEY_DATA, frank)
                    .putExtra(ChatFileActivity.KEY_TAB_TYPES, new String[]{app.getString(tab)});
            ActivityController<ChatFileActivity> screen = Robolectric.buildActivity(ChatFileActivity.class, intent).setup();

            // recreate destroys and rebuilds the activity as a rotation does; the checks below run
            // on the new instance, read through screen.get().
            screen.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            boolean documents = tab == R.string.document;
            // Documents show in a list, photos and videos in a grid.
            RecyclerView shown = screen.get().findViewById(documents ? R.id.listview : R.id.gridview);
            assertEquals(1, shown.getAdapter().getItemCount());
            // Choose is expected to show each item's check mark, checked here on the first.
            screen.get().findViewById(R.id.tv_choose).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, shown.getChildAt(0).findViewById(documents ? R.id.iv_choose : R.id.iv_photo_select).getVisibility());
        }
    }

    /**
     * Alice's own photo and video in a room, forwarded from their menu to Bob, and Bob's photo,
     * once it shows in his chat, forwarded to the room: each reaches Bob, who opens it to the same
     * bytes, and shows as sent in its target chat. The forward reads the app's encrypted copy,
     * which the real image decoder (this class's graphics mode) can't read as it is.
     */
    @Test
    public void forwardedPhotosAndVideoReachBobAndShowAsSent() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] clip = "a forwarded clip".getBytes(StandardCharsets.UTF_8);
        File video = file("forward.mp4", clip);
        Bitmap frame = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        // The original clip's frame, used when the video is sent.
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1, frame);
        // the plain copy that the forward reads its first frame from
        ShadowMediaMetadataRetriever.addFrame(new File(AppDirUtils.getImTempEncryptFileDir(RuntimeEnvironment.getApplication()),
                "forward.mp4").getAbsolutePath(), 1, frame);
        // The room is made before its row is looked for in the messages tab.
        String roomJid = roomFromBob("Forward room");
        ChatActivity room = openFromMessagesTab("Forward room");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        room.findViewById(R.id.chat_tool_photo).performClick();
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("result", new ArrayList<>(Arrays.asList(file("forward.jpg", jpeg.toByteArray()).getAbsolutePath())))
                .putExtra("result1", false));
        room.findViewById(R.id.chat_tool_video).performClick();
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("file_path", video.getAbsolutePath()));
        Map<Integer, String> sentIds = new HashMap<>();
        // Collects the stanza ids of the photo and the video as they reach Bob's group queue; a
        // repeated type only overwrites its entry.
        while (sentIds.size() < 2) {
            Message atBob = ImWorld.await(ImWorld.bob.groupChats, 30, m -> type(m) == 2 || type(m) == 6);
            sentIds.put(type(atBob), atBob.getStanzaId());
        }
        String photoId = sentIds.get(2);
        String videoId = sentIds.get(6);

        // Bob's own photo, sealed for Alice, to be forwarded from the single chat into the room.
        String bobsId = fileFromBob(2, "bob.jpg", jpeg.toByteArray());
        ChatActivity single = openFromMessagesTab("Bob");
        // The forwards start only after Bob's photo is downloaded and both room messages are
        // marked sent (state 1).
        waitFor("Bob's photo downloaded", () -> shownWithId(single, bobsId) != null && shownWithId(single, bobsId).getIsDownload() == 1);
        waitFor("the photo and video sent", () -> shownWithId(room, photoId).getMessageState() == 1
                && shownWithId(room, videoId).getMessageState() == 1);

        // Empties both of Bob's queues, so only the forwards match below.
        ImWorld.bob.chats.clear();
        ImWorld.bob.groupChats.clear();
        forward(room, shownWithId(room, photoId), "Bob");
        forward(room, shownWithId(room, videoId), "Bob");
        forward(single, shownWithId(single, bobsId), "Forward room");
        // The two forwards into Bob's chat, keyed by type; the third, into the room, is checked
        // from his group queue afterwards.
        Map<Integer, byte[]> toBob = new HashMap<>();
        toBob.put(2, jpeg.toByteArray());
        toBob.put(6, clip);
        List<String> toBobIds = new ArrayList<>();
        while (!toBob.isEmpty()) {
            Message atBob = ImWorld.await(ImWorld.bob.chats, 30, m -> toBob.containsKey(type(m)));
            assertArrayEquals(toBob.remove(type(atBob)),
                    ImWorld.bobOpens(JSON.parseObject(atBob.getBody()).getString("content"), ImWorld.bobPhone));
            toBobIds.add(atBob.getStanzaId());
        }
        // Bob's photo forwarded into the room is opened with the room's id.
        Message inRoom = ImWorld.await(ImWorld.bob.groupChats, 30, m -> type(m) == 2);
        assertArrayEquals(jpeg.toByteArray(), ImWorld.bobOpens(JSON.parseObject(inRoom.getBody()).getString("content"), roomJid));

        // Fresh screens read the stored state, where each forward should be marked sent.
        ChatActivity bobsChat = chatWithBob();
        ChatActivity toRoom = openFromMessagesTab("Forward room");
        waitFor("the forwards shown as sent", () -> toBobIds.stream().allMatch(id -> shownWithId(bobsChat, id) != null
                && shownWithId(bobsChat, id).getMessageState() == 1) && shownWithId(toRoom, inRoom.getStanzaId()) != null
                && shownWithId(toRoom, inRoom.getStanzaId()).getMessageState() == 1);
    }

    /** Forwards a shown message from its menu to the recent chat named to, confirming it as the user does. */
    private static void forward(ChatActivity chat, ChatMessage message, String to) {
        RecyclerView messages = chat.findViewById(R.id.rc_chat_content_view);
        // The message's index in the presenter's list is used as its adapter position.
        int position = chat.presenter.getChatMessages().indexOf(message);
        messages.scrollToPosition(position);
        // Idling lets the scroll lay the row out, so findViewByPosition finds it.
        shadowOf(Looper.getMainLooper()).idle();
        messages.getLayoutManager().findViewByPosition(position)
                .findViewById(message.isMySend() ? R.id.chat_from_warp_view : R.id.chat_to_warp_view).performLongClick();
        withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                chat.getString(R.string.instant)::equals).performClick();
        Intent toSelect = shadowOf(chat).getNextStartedActivity();
        SelectChatActivity select = open(SelectChatActivity.class, toSelect);
        ListView chats = select.findViewById(R.id.listview);
        for (int i = 0; i < chats.getAdapter().getCount(); i++) {
            if (texts(chats.getAdapter().getView(i, null, chats)).contains(to)) {
                // Rows are built fresh through the adapter, and each one whose shown text equals
                // to is clicked.
                chats.performItemClick(null, i, i);
            }
        }
        // Confirms the forward in the dialog the picker shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right_button).performClick();
        // The picker's result goes back to the chat, which then sends the forward.
        shadowOf(chat).receiveResult(toSelect, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    /**
     * A room Bob makes as his app does (on the server, then at the backend with Alice in it) and
     * invites Alice to; returns its id.
     */
    private static String roomFromBob(String name) throws Exception {
        String jid = UUID.randomUUID().toString().replace("-", "");
        // The room is registered at the backend under Bob's token, with Alice's id in a JSON list.
        JSONObject room = (JSONObject) ImWorld.backendCall(ImWorld.bobToken(), "/room/add", "jid", jid, "name", name,
                "desc", "", "text", JSON.toJSONString(Arrays.asList(ImWorld.aliceId)));
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(ImWorld.bob.connection)
                .getMultiUserChat(JidCreate.entityBareFrom(jid + "@muc." + ImWorld.DOMAIN));
        // makeInstant accepts the default room configuration, so the room opens at once.
        muc.create(Resourcepart.from("Bob")).makeInstant();
        // Tells the key server the room's members, so room messages can be sealed and opened for
        // both.
        ImWorld.keyServer.setRoomMembers(jid, ImWorld.alicePhone, ImWorld.bobPhone);
        JSONObject invitation = new JSONObject();
        invitation.put("id", room.getString("id"));
        invitation.put("jid", jid);
        invitation.put("name", name);
        invitation.put("desc", "");
        invitation.put("userId", ImWorld.bobId);
        invitation.put("timeSend", (int) (System.currentTimeMillis() / 1000L));
        // The invitation's reason carries the room's details as JSON.
        muc.invite(JidCreate.entityBareFrom(ImWorld.aliceId + "@" + ImWorld.DOMAIN), invitation.toJSONString());
        return jid;
    }

    /**
     * Alice's own text shows on the sent side and offers Revoke; revoking it sends Bob the 802
     * and leaves a tip in its place. Bob's 802 for his own text does the same in Alice's chat.
     */
    @Test
    public void revokeReplacesTheMessageOnBothSides() throws Exception {
        // A message from Bob first, so his conversation has a row in the messages tab.
        fromBob("say something", false);
        ChatActivity chat = openFromMessagesTab("Bob");
        ((EditText) chat.findViewById(R.id.chat_edit)).setText("take this back");
        chat.findViewById(R.id.chat_send).performClick();
        List<ChatMessage> shown = chat.presenter.getChatMessages();
        ChatMessage sent = shown.get(shown.size() - 1);
        RecyclerView messages = chat.findViewById(R.id.rc_chat_content_view);
        // Waits until the text is both marked sent and shown.
        waitFor("the sent text", () -> sent.getMessageState() == 1 && rowWith(messages, "take this back") != null);
        // the sent side's layout
        rowWith(messages, "take this back").findViewById(R.id.chat_from_text).performLongClick();
        withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Revoke"::equals)
                .performClick();
        // The 802's content is the revoked message's packet id.
        ImWorld.await(ImWorld.bob.chats, 20, m -> type(m) == 802
                && sent.getPacketId().equals(JSON.parseObject(m.getBody()).getString("content")));
        waitFor("the tip in place of the text", () -> rowWith(messages, "take this back") == null
                && withText(messages, t -> t.startsWith("A message was revoked")) != null);

        String fromBob = fromBob("oops", false);
        waitFor("Bob's text", () -> shownWithId(chat, fromBob) != null);
        JSONObject bobsRevoke = new JSONObject();
        bobsRevoke.put("type", 802);
        bobsRevoke.put("fromUserId", ImWorld.bobId);
        bobsRevoke.put("fromUserName", "Bob");
        bobsRevoke.put("timeSend", (int) (System.currentTimeMillis() / 1000L));
        // Bob revokes his own text by its packet id.
        bobsRevoke.put("content", fromBob);
        ImWorld.bob.sendChat(ImWorld.aliceId, bobsRevoke);
        // The revoked message turns into type 10, whose content starts with the quoted sender
        // name.
        waitFor("Bob's text revoked", () -> shownWithId(chat, fromBob).getType() == 10
                && shownWithId(chat, fromBob).getContent().startsWith("\"Bob\""));
    }

    private static ChatMessage shownWithId(ChatActivity chat, String packetId) {
        // A linear search of the presenter's list; null when the id isn't shown.
        for (ChatMessage message : chat.presenter.getChatMessages()) {
            if (packetId.equals(message.getPacketId())) {
                return message;
            }
        }
        return null;
    }

    @Test
    public void burnTextIsShownOnceAndTheReadReceiptTellsBob() throws Exception {
        // The chat is open before Bob sends, so the message arrives into it.
        ChatActivity chat = chatWithBob();
        String packetId = fromBob("the code is 1234", true);
        RecyclerView messages = chat.findViewById(R.id.rc_chat_content_view);
        waitFor("the burn message", () -> {
            List<ChatMessage> shown = chat.presenter.getChatMessages();
            return !shown.isEmpty() && packetId.equals(shown.get(shown.size() - 1).getPacketId());
        });
        // Gives the list time to bind the new row before its views are read.
        ImWorld.pause(300);
        // the text itself is not in the chat, only its cover
        assertTrue(rowWith(messages, "the code is 1234") == null);
        // The newest row is the last laid-out child.
        View row = messages.getChildAt(messages.getChildCount() - 1);
        row.findViewById(R.id.chat_to_warp_view).performClick();

        Intent toPreview = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatFireTextPreviewActivity.class.getName(), toPreview.getComponent().getClassName());
        ActivityController<ChatFireTextPreviewActivity> preview = Robolectric.buildActivity(ChatFireTextPreviewActivity.class, toPreview).setup();
        // The text shows only after the cover is tapped.
        preview.get().findViewById(R.id.ll_fg).performClick();
        assertEquals("the code is 1234", ((TextView) preview.get().findViewById(R.id.tv)).getText().toString());
        preview.get().finish();
        // Leaving the preview is expected to send the read receipt.
        preview.pause();

        // The receipt is found by the burnt message's packet id in its body; it is expected as
        // type 26 with fire 1.
        JSONObject receipt = JSON.parseObject(ImWorld.await(ImWorld.bob.chats, 20,
                m -> m.getBody().contains(packetId)).getBody());
        assertEquals(26, receipt.getIntValue("type"));
        assertEquals(1, receipt.getIntValue("fire"));
    }

    /** A burn-after-reading voice from Bob that failed to play is kept when its screen is left. */
    @Test
    public void aBurnVoiceThatFailedToPlayIsNotBurnt() throws Exception {
        ChatMessage voice = new ChatMessage();
        voice.setPacketId("p-voice-" + UUID.randomUUID());
        voice.setFromUserId(ImWorld.bobId);
        voice.setType(3);
        voice.setFire(1);
        // The content names a voice that can't be fetched, so playing it fails.
        voice.setContent("http://127.0.0.1:1/voice.amr");
        voice.setTimeSend((int) (System.currentTimeMillis() / 1000L));
        // Stored under Bob's conversation, where the preview looks it up by packet id.
        ChatMessageDao.getInstance().saveNewSingleChatMessage(ImWorld.bobId, voice, ImWorld.DOMAIN);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatFireVoicePreviewActivity.class)
                .putExtra(ChatFireVoicePreviewActivity.MESSAGE_CONTENT, voice.getContent())
                .putExtra(ChatFireVoicePreviewActivity.VOICE_LENGTH, "3s")
                .putExtra(ChatFireVoicePreviewActivity.MESSAGE_PACKETID, voice.getPacketId())
                .putExtra(ChatFireVoicePreviewActivity.MESSAGE_FRIENDID, ImWorld.bobId)
                .putExtra(ChatFireVoicePreviewActivity.MESSAGE_DOMAIN, ImWorld.DOMAIN)
                .putExtra(ChatFireVoicePreviewActivity.MESSAGE_FIRE, 1);
        ActivityController<ChatFireVoicePreviewActivity> preview = Robolectric.buildActivity(ChatFireVoicePreviewActivity.class, intent).setup();
        preview.get().findViewById(R.id.iv_voice).performClick();
        assertEquals(preview.get().getString(R.string.chat_voice_play_failed),
                ((TextView) preview.get().findViewById(R.id.tv_voice_length)).getText().toString());
        preview.get().finish();
        // Pausing the finished screen runs its leave path, which must not burn the voice.
        preview.pause();

        ChatMessage stored = ChatMessageDao.getInstance().getSingleMessage(ImWorld.bobId, ImWorld.DOMAIN, voice.getPacketId());
        // needfire 0 means the stored message was not burnt.
        assertEquals(0, stored.getNeedfire());
    }

    @Test
    public void searchFindsTheChatRecordAndOpensTheChatAtIt() throws Exception {
        String packetId = fromBob("meet at the blue gate", false);
        // Waits until the friend row's latest content holds the text, so the search has it to
        // find.
        waitFor("the stored message", () -> FriendDao.getInstance().getFriend(ImWorld.bobId, ImWorld.DOMAIN)
                .getContent() != null && FriendDao.getInstance().getFriend(ImWorld.bobId, ImWorld.DOMAIN).getContent().contains("blue gate"));
        FragmentActivity host = messagesTab();
        host.findViewById(R.id.ll_message_search).performClick();
        SearchActivity search = open(SearchActivity.class, shadowOf(host).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.et_content)).setText("blue gate");

        ListView results = search.findViewById(R.id.listview);
        // Typing the query starts the search, and the pause gives it time to fill the results.
        ImWorld.pause(300);
        int found = -1;
        // Each result is built through the adapter, so rows off screen count too; the last row
        // showing Bob wins.
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            View item = results.getAdapter().getView(i, null, results);
            if (texts(item).contains("Bob")) {
                found = i;
            }
        }
        assertTrue("Bob's chat among " + results.getAdapter().getCount() + " results", found >= 0);
        results.performItemClick(null, found, found);
        Intent toChat = shadowOf(search).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals(ImWorld.bobId, toChat.getStringExtra(ChatActivity.KEY_USER_ID));
        // The packet id tells the chat which message to open at.
        assertEquals(packetId, toChat.getStringExtra(ChatActivity.KEY_MESSAGE_PACKET_ID));
    }

    /** A .docx whose body is one paragraph. */
    private static byte[] docx(String paragraph) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            // The paragraph goes in unescaped, so it must hold no XML special characters.
            zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document xmlns:w="
                    + "\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body><w:p><w:r><w:t>"
                    + paragraph + "</w:t></w:r></w:p></w:body></w:document>").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** Bob's app seals a file for Alice and uploads it to the file server; returns its address. */
    private static String uploadFromBob(String name, byte[] plain) throws Exception {
        SecurityEngine engine = SecurityEngine.getInstance();
        int[] size = new int[1];
        // The first call, with a null buffer, reports the sealed size in size[0]; the second fills
        // a buffer of that size.
        engine.SM9P7DataEncryptEx(ImWorld.bobPhone, ImWorld.alicePhone, plain, plain.length, null, size);
        byte[] sealed = new byte[size[0]];
        engine.SM9P7DataEncryptEx(ImWorld.bobPhone, ImWorld.alicePhone, plain, plain.length, sealed, size);
        String token = ImWorld.bobToken();
        String time = String.valueOf(System.currentTimeMillis() / 1000L);
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + ImWorld.backend.host() + ":"
                + ImWorld.backend.port() + "/ul").openConnection();
        c.setSSLSocketFactory(TlsSupport.clientContext().getSocketFactory());
        c.setDoOutput(true);
        c.setRequestProperty("X-User-ID", ImWorld.bobPhone);
        c.setRequestProperty("X-Local-Time", time);
        c.setRequestProperty("X-Operation", "1");
        // The token hashes phone, time, the operation "1" and Bob's login token, concatenated:
        // phone "p", time "100" and token "t" give the hash of "p1001t".
        c.setRequestProperty("X-Token", SHA.getHashString(ImWorld.bobPhone + time + "1" + token));
        c.setRequestProperty("X-File-Name", name);
        try (OutputStream out = c.getOutputStream()) {
            // Writes only the size[0] bytes reported by the encryption.
            out.write(sealed, 0, size[0]);
        }
        try (InputStream in = c.getInputStream()) {
            // The server answers with JSON whose url field is the file's address.
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("url");
        }
    }

    /** Bob's app uploads a file sealed for Alice and sends her its message of type; returns its packet id. */
    private static String fileFromBob(int type, String name, byte[] plain) throws Exception {
        JSONObject body = new JSONObject();
        body.put("type", type);
        body.put("fromUserId", ImWorld.bobId);
        body.put("fromUserName", "Bob");
        body.put("timeSend", (int) (System.currentTimeMillis() / 1000L));
        body.put("filePath", name);
        // The content is the upload's address, sealed for Alice's phone number.
        body.put("content", ImWorld.keyServer.cmsFor(ImWorld.alicePhone, uploadFromBob(name, plain)));
        return ImWorld.bob.sendChat(ImWorld.aliceId, body);
    }

    @Test
    public void docxFromBobOpensDecryptedInTheOfficeReader() throws Exception {
        ChatActivity chat = chatWithBob();
        String packetId = fileFromBob(9, "report.docx", docx("Quarterly figures are up"));
        RecyclerView messages = chat.findViewById(R.id.rc_chat_content_view);
        waitFor("the file message", () -> {
            List<ChatMessage> shown = chat.presenter.getChatMessages();
            return !shown.isEmpty() && packetId.equals(shown.get(shown.size() - 1).getPacketId());
        });
        // Lets the row bind before it is tapped.
        ImWorld.pause(300);
        List<ChatMessage> shown = chat.presenter.getChatMessages();
        ChatMessage file = shown.get(shown.size() - 1);

        // a tap fetches the file, which is kept encrypted; the next one opens it
        messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.chat_to_warp_view).performClick();
        waitFor("the download", () -> file.getIsDownload() == 1);
        ImWorld.pause(300);
        // Drops activities started by the first tap, so the next one read is the reader.
        shadowOf(chat).clearNextStartedActivities();
        messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.chat_to_warp_view).performClick();
        Intent toReader = shadowOf(chat).getNextStartedActivity();
        // The reader is started by action, and the package manager is expected to resolve it to
        // TBSFileViewActivity.
        assertEquals(TBSConstant.TBS, toReader.getAction());
        assertEquals(TBSFileViewActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(toReader, 0).activityInfo.name);
        TBSFileViewActivity reader = Robolectric.buildActivity(TBSFileViewActivity.class, toReader).setup().get();
        // Only the paragraph's text shows, so the file was opened decrypted.
        assertEquals(Arrays.asList("Quarterly figures are up"), texts(reader.findViewById(com.galvenia.tbs.R.id.fl_tbs)));
    }

    /** The row of a list that shows text, or null. */
    private static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Views are built fresh through the adapter and cover rows not on screen, unlike the
            // RecyclerView version.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void aStrangersRequestAcceptedInTheNewFriendsListMakesAFriend() throws Exception {
        // Erin, whom Alice's app has never seen, asks for friendship from her own app
        String erinPhone = "13800200005";
        // Erin is added only at the backend; Alice's app holds nothing about her.
        String erinId = ImWorld.backend.state().addUser(erinPhone, "Erin", ImWorld.DOMAIN);
        // Erin's follow of Alice at the backend, expected to return 1.
        assertEquals(1, ImWorld.backendCall(ImWorld.backendLogin(erinPhone), "/friends/attention/add",
                "toUserId", ImWorld.aliceId, "type", "1"));
        // Erin gets an XMPP account, so she can send the request herself.
        ProsodyServer.createAccount(erinId, "erin-xmpp");
        JSONObject ask = new JSONObject();
        // Type 503 is the friend request; telephone tells the app who is asking.
        ask.put("type", 503);
        ask.put("telephone", erinPhone);
        ask.put("fromUserName", "Erin");
        ask.put("timeSend", (int) (System.currentTimeMillis() / 1000L));
        XmppPeer.login(erinId, "erin-xmpp").sendChat(ImWorld.aliceId, ask);
        // The request is stored once it arrives, under Erin's user id.
        waitFor("Erin's request", () -> {
            for (NewFriendMessage request : NewFriendDao.getInstance().getAllNewFriendMsg()) {
                if (erinId.equals(request.getUserId())) {
                    return true;
                }
            }
            return false;
        });

        NewFriendActivity requests = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        ListView list = requests.findViewById(R.id.listview);
        waitFor("the request in the list", () -> rowWith(list, "Erin") != null);
        TextView accept = rowWith(list, "Erin").findViewById(R.id.new_friend_accept);
        // The button shows the agree text before it is clicked.
        assertEquals(requests.getString(R.string.agree), accept.getText().toString());
        accept.performClick();
        waitFor("the request accepted",
                () -> rowWith(list, "Erin").findViewById(R.id.new_friend_accept).getVisibility() == View.GONE);

        FriendContactsActivity friends = Robolectric.buildActivity(FriendContactsActivity.class).setup().get();
        ListView shown = friends.findViewById(R.id.listview);
        // Erin is expected among the friends once the request is accepted.
        waitFor("Erin among My friends", () -> rowWith(shown, "Erin") != null);
    }
}
