/*
 * Runs one conversation screen, either a one-to-one chat or a group chat, chosen in handleBundle
 * by whether a domain extra is present. As onNewIntent shows, setup runs handleBundle and then
 * init, which registers for bus events and runs initStart: the group key check, view setup in
 * onCreateInitView and initView, then presenter.setFriend and clearing the unread count. The
 * message list held by ChatPresenter is the shared state: send callbacks, activity results and the
 * @Subscribe handlers all edit it and then ask ChatContentView to redraw. Outgoing messages are
 * built by the IM message service and come back through MMessageBuilt callbacks, which save them
 * to the database before they reach the list. destroy stores any unsent draft and unregisters from
 * the bus.
 */
package com.galvenia.moduleimui.view.message.chat;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.baoyz.widget.PullRefreshLayout;
import com.velrolor.api.SecEngineException;
import com.galvenia.filepicker.ModuleFilePickerManager;
import com.galvenia.filepicker.bean.FileBy;
import com.galvenia.filepicker.constant.FileByStatus;
import com.galvenia.filepicker.constant.PickerStatus;
import com.galvenia.filepicker.model.EssFile;
import com.galvenia.filepicker.model.SM9P7File;
import com.galvenia.filepicker.utils.FileUtils;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.functionservice.FunctionServiceManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.AudioUtil;
import com.galvenia.librarycommon.utils.ClickProxy;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.ShareThread;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BaseActivity;
import com.galvenia.librarycommonui.activity.BasePresenterActivity;
import com.galvenia.librarycommonui.dialog.SimpleDialogClickListener;
import com.galvenia.librarycommonui.dialog.TipsDialog;
import com.galvenia.librarycommonui.utils.KeyboardHideUtil;
import com.galvenia.librarycommonui.utils.StatusBarUtil;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.bean.MucRoomMember;
import com.galvenia.libraryeventbus.bean.MultiCallBean;
import com.galvenia.libraryeventbus.event.ChangeMessageFragmentTitleEvent;
import com.galvenia.libraryeventbus.event.CloseChatActivityEvent;
import com.galvenia.libraryeventbus.event.MessageMsgUiUpdateEvent;
import com.galvenia.libraryeventbus.event.MsgNumUpdateEvent;
import com.galvenia.libraryeventbus.event.MultiCallEvent;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.RoomCallInfo;
import com.galvenia.librarynetwork.service.RoomInfoServiceImp;
import com.galvenia.librarynetwork.service.callback.DefaultBaseNetworkCallback;
import com.galvenia.librarynetwork.service.callback.IBaseNetworkCallback;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.mjt.mta.ModuleMtaManager;
import com.galvenia.mjt.mta.anotation.Miliao;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.GroupMembersDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.dao.ReceiptMessageDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.moduledatabase.databean.ReceiptMessage;
import com.galvenia.moduledatabase.databean.RoomMember;
import com.galvenia.modulegallery.model.PhotoInfo;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.bean.MMessage;
import com.galvenia.moduleim.event.CallMsgEvent;
import com.galvenia.moduleim.service.IMessageService;
import com.galvenia.moduleim.utils.BeanConverterUtils;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.bean.MessageDataAddEvent;
import com.galvenia.moduleimui.bean.MessgeDataDeleteEvent;
import com.galvenia.moduleimui.event.ClearChatMessageEvent;
import com.galvenia.moduleimui.event.FriendDraftUpdateEvent;
import com.galvenia.moduleimui.event.MessageAckEvent;
import com.galvenia.moduleimui.event.MessageDeleteEndEvent;
import com.galvenia.moduleimui.event.MessageDeleteEvent;
import com.galvenia.moduleimui.event.MessageGroupIsReadEvent;
import com.galvenia.moduleimui.event.MessageHadRevokedReceiverEvent;
import com.galvenia.moduleimui.event.MessageHadRevokedSenderEvent;
import com.galvenia.moduleimui.event.MessageIsFireEvent;
import com.galvenia.moduleimui.event.MessageIsReadEvent;
import com.galvenia.moduleimui.event.MessageIsSendAckEvent;
import com.galvenia.moduleimui.event.MessageReciverEvent;
import com.galvenia.moduleimui.event.MsgNumRefreshEvent;
import com.galvenia.moduleimui.event.RoomMemberNameChangeEvent;
import com.galvenia.moduleimui.event.RoomNameChangeEvent;
import com.galvenia.moduleimui.event.RoomNoticeMessageSendEvent;
import com.galvenia.moduleimui.event.SingleChatChangeGroupFinishEvent;
import com.galvenia.moduleimui.event.UpdateDisturbEvent;
import com.galvenia.moduleimui.event.UpdateGroupContactsEvent;
import com.galvenia.moduleimui.event.UpdateSendMessageFailedEvent;
import com.galvenia.moduleimui.utils.StringUtils;
import com.galvenia.moduleimui.view.message.chat.audio.VoicePlayer;
import com.galvenia.moduleimui.view.message.chat.camera.CameraActivity;
import com.galvenia.moduleimui.view.message.chat.util.HtmlUtils;
import com.galvenia.moduleimui.view.message.chat.widget.ChatBottomView;
import com.galvenia.moduleimui.view.message.chat.widget.ChatContentView;
import com.galvenia.moduleimui.view.message.chat.widget.WaterMarkDrawable;
import com.tencent.mm.hardcoder.HardCoderJNI;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Routed by path, and implements IChatView so that ChatPresenter can report loaded pages through
 * loadDataSuccess.
 */
@Route(path = "/im/message/chat")
public class ChatActivity extends BasePresenterActivity<ChatPresenter> implements IChatView {
    public static final String TAG = ChatActivity.class.getSimpleName();

    /**
     * handleBundle reads this extra together with KEY_USER_DOMAIN. A user id with no domain opens
     * a group chat, and a user id with a domain opens a one-to-one chat.
     */
    public static final String KEY_USER_ID = "key_user_id";

    public static final String KEY_USER_DOMAIN = "key_user_domain";

    /**
     * Read in handleBundle and passed on unchanged to presenter.setFriend. It may be null when the
     * extra is absent.
     */
    public static final String KEY_MESSAGE_PACKET_ID = "key_message_packet_id";

    /**
     * Request codes for startActivityForResult. onActivityResult also matches the bare literals
     * 1000 (gallery) and 1001 (file picker), so any new code must avoid those two values.
     */
    private static final int REQUEST_CODE_CAPTURE_PHOTO = 1;

    private static final int REQUEST_CODE_SELECT_VIDE0 = 3;

    private static final int REQUEST_CODE_SEND_CARD = 5;

    private static final int REQUEST_CODE_MESSAGE_AT = 6;

    private static final int REQUEST_INSTANT_MESSAGE = 7;
    private static final int REQUEST_INSTANT_MESSAGES = 8;

    /**
     * handleBundle copies one of these two values into DEFAULT_PAGE_NUMBER: 8 for a group and 10
     * for a single chat.
     */
    private static final int DEFAULT_GROUP_NUMBER = 8;
    private static final int DEFAULT_CHAT_NUMBER = 10;

    private LinearLayout mjt_chat_back;
    View mjt_room_info;
    private TextView mjt_user_info;
    private ImageView mjt_room_img;
    LinearLayout mjtchat_linear;
    private PullRefreshLayout pullRefreshLayout;

    ChatContentView mChatContentView;
    private View view_bottom_quote_message;
    private View view_cancel_quote_message;
    private TextView tvQuoteContent;
    ChatBottomView mChatBottomView;
    private View v_multicall_group;
    private View iv_multicall_arrow;
    private View v_multicall_simple;
    private View v_multicall_detail;
    TextView select_cancel;
    ImageView msg_fire;
    ImageView msg_fire_open;
    /**
     * Set by the two burn icons in initView and passed as the burn flag to the picture and video
     * sends in onActivityResult.
     */
    boolean isSendFireMessage = false;

    Friend friend;
    boolean isGroupChat;
    /**
     * Only assigned when ChannelUtil.isLoadWebView is set, which is also the only case where
     * getContentViewId picks the layout containing it. Every use checks the same flag first.
     */
    WebView webView;

    private AudioManager mAudioManager = null;

    // 我的对话
    private boolean isMe;
    /**
     * Must be set before the capture request returns. onActivityResult sends it once and then sets
     * it back to null, so a repeated result does not send the same picture again.
     */
    File photoFile;// 图片文件
    TipsDialog deleteTipsDialog;//删除消息弹框
    View dialog_view;
    /**
     * Cleared both by the cancel button on the quote bar and by clearQuoteMessage. setQuoteView
     * only changes the bar and does not touch this field.
     */
    ChatMessage quoteMessage;
    /**
     * The messages forwarded as a batch when a REQUEST_INSTANT_MESSAGES result arrives.
     * onActivityResult iterates it directly, so it must be non-null by then.
     */
    ArrayList<ChatMessage> selects;
    private View rlMsgTips;
    private TextView tvMsgTips;
    /**
     * Picks where a tap on the tips banner scrolls. It is true when tipsMsg chose the @-mention
     * text and false when it chose the unread-count text.
     */
    private boolean isAt;
    private Integer atPosition;

    /**
     * Threshold for the tips banner. A banner appears only when more than this many messages lie
     * beyond the first page.
     */
    private int DEFAULT_PAGE_NUMBER;

    /**
     * Shared completion callback for one-to-one sends. It turns the built MMessage into a
     * ChatMessage, saves it under the current friend and domain, and appends it through
     * addChatMessageToUiAndScroll. That method moves the list edit onto the main thread, so the
     * callback may run on any thread.
     */
    IMessageService.MMessageBuilt mSingleMessageBuilded = new IMessageService.MMessageBuilt() {
        @Override
        public void onMMessageBuilt(MMessage message) {
            Applog.systemOut("----mSingleMessageBuilded----MMessage---- "+message);
            ChatMessage chatMessage = BeanConverterUtils.convertTo(message);
            ChatMessageDao.getInstance().saveNewSingleChatMessage(friend.getUserId(), chatMessage, message.getIbcDomain());
            addChatMessageToUiAndScroll(chatMessage);
        }
    };

    /**
     * Shared completion callback for group sends. It always saves under the current room and
     * appends the message to the list, whatever room the sender targeted.
     */
    IMessageService.MMessageBuilt mRoomMessageBuilded = new IMessageService.MMessageBuilt() {

        @Override
        public void onMMessageBuilt(MMessage message) {
            Applog.systemOut("----mRoomMessageBuilded----MMessage---- "+message);
            ChatMessage chatMessage= BeanConverterUtils.convertTo(message);
            // With group receipts turned on, one pending receipt is written for every room member
            // except the id 10005 and the logged-in user, before the message itself is saved.
            if (ChannelUtil.isGroupReceipt) {
                List<RoomMember> memberList = GroupMembersDao.getInstance().getRoomMembers(friend.getRoomId());
                List<RoomMember> members = RoomInfoServiceImp.excludeMembers(memberList, new String[]{"10005", ModuleIMManager.imUserConfig.loginUser.getUserId()});
                saveReceipt(members, chatMessage, friend.getUserId());
            }
            ChatMessageDao.getInstance().saveNewMuchChatMessage(friend.getUserId(), chatMessage, false);
            addChatMessageToUiAndScroll(chatMessage);
        }
    };

    /**
     * The single message to forward. It is consumed by the REQUEST_INSTANT_MESSAGE branch of
     * onActivityResult and by reSendRoomMessage, so it must still be set when that result arrives.
     */
    ChatMessage instantMessage;
    /**
     * Binds the views, wires the listeners and hands the friend to the presenter. initStart calls
     * it after the group key check, even if that check has already called finish().
     */
    public void onCreateInitView() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // WebView setup is skipped entirely when ChannelUtil.isLoadWebView is off. In that case
        // the layout has no web view and voice playback goes through mChatContentView.mVoicePlayer
        // (see stopVoice).
        if (ChannelUtil.isLoadWebView) {
            webView = (WebView) findViewById(R.id.webview);
            WebSettings settings = webView.getSettings();
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSaveFormData(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setJavaScriptEnabled(true);
            settings.setGeolocationEnabled(true);
            settings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
            settings.setDomStorageEnabled(true);
            //设置可以支持缩放
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
        }
        select_cancel = (TextView) findViewById(R.id.select_cancel);
        mjtchat_linear = (LinearLayout) findViewById(R.id.mjtchat_linear);
        msg_fire = (ImageView) findViewById(R.id.msg_burn);
        msg_fire_open = findViewById(R.id.msg_burn_open);
        mjt_chat_back = (LinearLayout) findViewById(R.id.mjt_chat_back);
        mjt_room_info = findViewById(R.id.mjt_roominfo);
        mjt_user_info = (TextView) findViewById(R.id.mjt_user_info);
        pullRefreshLayout = findViewById(R.id.pullrefreshlayout);
        mChatContentView = findViewById(R.id.rc_chat_content_view);
        view_bottom_quote_message = findViewById(R.id.view_bottom_quote_message);
        view_cancel_quote_message = findViewById(R.id.view_cancel_quote_message);
        tvQuoteContent = findViewById(R.id.tv_quote_content);
        // friend must already be set by handleBundle. init returns early when it is null, so this
        // line only runs with a friend present.
        mChatContentView.setFriend(friend);
        mChatBottomView = findViewById(R.id.chat_bottom_view);
        mjt_room_img = (ImageView) findViewById(R.id.mjt_room_img);
        v_multicall_group = findViewById(R.id.v_multicall_group);
        v_multicall_simple = findViewById(R.id.v_multicall_simple);
        v_multicall_detail = findViewById(R.id.v_multicall_detail);
        iv_multicall_arrow = findViewById(R.id.iv_multicall_arrow);
        rlMsgTips = findViewById(R.id.rl_msg_tips);
        tvMsgTips = findViewById(R.id.tv_msg_tips);
        mjt_chat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardHideUtil.hideKeyboard(ChatActivity.this, mChatBottomView.getWindowToken());
                finish();
            }
        });
        // initView needs mChatContentView, mChatBottomView and the title views that were bound
        // above. It also reads presenter.getChatMessages(), so it runs before presenter.setFriend
        // fills the list.
        initView();

        // The banner is only shown when showMuticall found a call entry for this room; a tap joins
        // that call.
        v_multicall_simple.setOnClickListener(new MultiCallClickListener(this));

        rlMsgTips.setOnClickListener(msgTipsOnClickListener);

        // Hides the quote bar and drops the quoted message, so the next send goes out without a
        // quote.
        view_cancel_quote_message.setOnClickListener(view -> {
            quoteMessage = null;
            view_bottom_quote_message.setVisibility(View.GONE);
        });

        // Gives the presenter the chat target, the optional packet id and the chat kind.
        // markMessageRead then clears the stored unread and @ state.
        presenter.setFriend(friend, messagePacketId, isGroupChat);
        markMessageRead();
    }

    /**
     * Scrolls to the @-mention row when isAt is set. Otherwise it scrolls to the first unread row,
     * computed as the list size minus the unread count and floored at 0. Example: with 30 loaded
     * messages and 25 unread, it goes to position 5; with 40 unread, max(0, -10) gives position 0.
     */
    private View.OnClickListener msgTipsOnClickListener = view -> {
        mChatContentView.scrollToPosition(isAt ? atPosition : Math.max(0, presenter.getChatMessages().size() - friend.getUnReadNum()));
        rlMsgTips.setVisibility(View.GONE);
    };

    private String messagePacketId;

    public ChatActivity(){

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setPresenter();
        if (intent != null && intent.getExtras() != null)
            handleBundle(intent.getExtras());
        init();
    }

    @Override
    public void handleBundle(Bundle bundle) {
        String domain;
        String userId = bundle.getString(KEY_USER_ID);
        domain = bundle.getString(KEY_USER_DOMAIN);
        if (TextUtils.isEmpty(domain)) {
            friend = FriendDao.getInstance().getFriend(userId);
            isGroupChat = true;
        } else {
            friend = FriendDao.getInstance().getFriend(userId, domain);
            isGroupChat = false;
        }
        // Chosen here, once the chat kind is known, because tipsMsg and getAtPosition compare
        // against it.
        DEFAULT_PAGE_NUMBER = isGroupChat ? DEFAULT_GROUP_NUMBER : DEFAULT_CHAT_NUMBER;
        messagePacketId = bundle.getString(KEY_MESSAGE_PACKET_ID);

        // When no stored friend matches, the screen closes. init then sees friend as null and
        // returns before anything is registered or drawn.
        if (friend == null) {
            Applog.systemOut(TAG + " friend==null");
            Applog.info(TAG + " friend==null");
            finish();
        }
    }

    public static String KEY_USER = "key_user";

    @Override
    protected void setPresenter() {
        this.presenter = new ChatPresenter(this);
    }

    /**
     * Removes every local trace of the room: the friend row, its message table and its unread
     * count. It then posts events so that the contacts, message list and badges refresh, and
     * closes the screen.
     */
    private void exitRoomSuccess() {
        FriendDao.getInstance().deleteFriend(friend.getUserId());
        ChatMessageDao.getInstance().deleteSingleMessageTable(friend.getUserId(), ModuleIMManager.imUserConfig.loginUser.getDomain());
        UpdateGroupContactsEvent.post(new UpdateGroupContactsEvent());
        MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
        MsgNumUpdateEvent.post(new MsgNumUpdateEvent(-1, -1));
        MsgNumRefreshEvent.post(new MsgNumRefreshEvent());
        finish();
    }

    /**
     * Only group chats need the room key from the encryption engine. For one-to-one chats this
     * method does nothing.
     */
    private void ensureGroupKeyExists() {
        if (isGroupChat) {
            Applog.systemOut("ChatActivity--ensureGroupKeyExists start:" + System.currentTimeMillis());
            Applog.info("ChatActivity--ensureGroupKeyExists start:" + System.currentTimeMillis());
            try {
                EngineUtils.getInstance().ensureGroupKeyExists(friend.getUserId());                // 加密引擎
                Applog.systemOut("ChatActivity--ensureGroupKeyExists end:" + System.currentTimeMillis());
                Applog.info("ChatActivity--ensureGroupKeyExists end:" + System.currentTimeMillis());
            } catch (SecEngineException e) {
                e.printStackTrace();
                // Status 900014 leads to the exit-room path, which deletes the room locally. Every
                // other engine failure only shows the download-failure toast.
                if (e.getStatus() == 900014) {
                    ToastUtils.showShortToast(R.string.exits_rooms);
                    exitRoomSuccess();
                } else {
                    ToastUtils.showShortToast(R.string.download_room_key_fail);
                }
                // Runs after both failure branches. finish() only schedules the close, so
                // initStart still goes on to build the views afterwards.
                finish();
            }
        }
    }

    @Override
    public void init() {
        if (friend == null) {
            return;
        }
        StatusBarUtil.setStatusBar(this);
        KeyboardHideUtil.init(ChatActivity.this);
        // Registered before initStart builds the views, so a sticky event delivered during
        // registration can arrive while mChatContentView is still null.
        // handleChangeMessageFragmentTitleEvent guards against exactly this.
        EventBusUtil.register(this);
        initStart();
    }

    /**
     * Unexpected exceptions from the key check are logged and shown as a long toast, and setup
     * then carries on.
     */
    private void initStart() {
        try {
            ensureGroupKeyExists();
        } catch (Exception e) {
            e.printStackTrace();
            LogFinalUtils.logForException(e);
            Applog.info("ChatActivity ensureGroupKeyExists Exception:" + e.getMessage());
            ToastUtils.showLongToast(e.getMessage());
        }
        // ModuleIMUIManager.chatFriend is set only after the views exist, and destroy sets it back
        // to null.
        onCreateInitView();
        ModuleIMUIManager.chatFriend = friend;
        if (ModuleIMManager.imUserConfig == null || ModuleIMManager.imUserConfig.loginUser == null)
            return;
        // Marks a chat with one's own account, where both user id and domain equal the logged-in
        // user. initView shows it as file transfer and hides the burn and phone buttons.
        if (friend.getUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId()) && friend.getDomain().equals(ModuleIMManager.imUserConfig.loginUser.getDomain())) {
            isMe = true;
        }
    }

    /**
     * Fills the quote bar with a sender label followed by a content preview. A null message only
     * hides the bar.
     */
    final void setQuoteView(ChatMessage message) {
        view_bottom_quote_message.setVisibility(message == null ? View.GONE : View.VISIBLE);
        if (message != null) {
            StringBuilder info = new StringBuilder();
            // This local friend is the quoted message's sender and shadows the screen's friend
            // field. The name comes from the own nickname, then the friend's show name, then the
            // name stored on the message. If none is found, name stays null and StringBuilder
            // appends the text null.
            Friend friend = FriendDao.getInstance().getFriend(message.getFromUserId(), message.getIbcdomain());
            String name = null;
            if (message.getFromUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                name = NetworkUserSpUtil.getInstanse().getNickName();
            } else if (friend != null && !TextUtils.isEmpty(friend.getShowName())) {
                name = friend.getShowName();
            } else if (!TextUtils.isEmpty(message.getFromUserName())) {
                name = message.getFromUserName();
            }
            // Names of up to 5 characters are kept whole. Longer ones become their first 4
            // characters plus "...", so "Alexander" becomes "Alex...".
            name = (name == null || name.length() <= 5) ? name : name.substring(0, 4) + "...";
            info.append(name).append("：");
            // Type 1 shows its content text. Types 2, 6 and 9 show a fixed bracketed label, and
            // type 9 also appends the file name when a path is stored. Any other type shows only
            // the sender label.
            if (message.getType() == 1) {
                info.append(message.getContent());
            } else if (message.getType() == 2) {
                info.append("[图片]");
            } else if (message.getType() == 6) {
                info.append("[视频]");
            } else if (message.getType() == 9) {
                info.append("[文件]");
                if (!TextUtils.isEmpty(message.getFilePath())) {
                    File file = new File(message.getFilePath());
                    info.append(file.getName());
                }
            }
            tvQuoteContent.setText(info);
        }
    }

    /**
     * Unlike setQuoteView(null), this also drops quoteMessage, so it is the call to use after a
     * quoted message has been sent.
     */
    final void clearQuoteMessage() {
        view_bottom_quote_message.setVisibility(View.GONE);
        quoteMessage = null;
    }

    //文件选择器
    final void ToFilePicker() {
        // The "recent" tab lists files already exchanged in this chat. The WeChat and QQ tabs get
        // their folder lists from FileUtils, and the remaining tabs filter by MIME type or show
        // the whole storage.
        List<SM9P7File> file = getLatelyFile();
        List<String> wechatPaths = FileUtils.getWeChatPaths();
        List<String> qqPaths = FileUtils.getQQPaths();
        Bundle extras = new Bundle();
        extras.putSerializable("PICKER_STATUS", PickerStatus.PICKER_MSG_SEND);
        extras.putString("TITLE", getString(R.string.file_picker_title_sd));
        extras.putSerializable("FILE_BY_LIST", new ArrayList<>(Arrays.asList(
                new FileBy(FileByStatus.FILE_BY_FILE, "最近", null, file),
                new FileBy(FileByStatus.FILE_BY_PATH, "微信", wechatPaths),
                new FileBy(FileByStatus.FILE_BY_PATH, "QQ", qqPaths),
                new FileBy(FileByStatus.FILE_BY_MIME_TYPE, "图片"),
                new FileBy(FileByStatus.FILE_BY_MIME_TYPE, "视频"),
                new FileBy(FileByStatus.FILE_BY_MIME_TYPE, "文档"),
                new FileBy(FileByStatus.FILE_BY_STORAGE, "手机"))));
        // Request code 1001 is matched by the file-picker branch of onActivityResult.
        ModuleFilePickerManager.filePickerTransferService.transferToFilePickerView(this, 1001, extras);

    }

    //直接录制视频
    final void clickVideoInterior() {
        // CameraActivity returns its recording in the "file_path" extra, which the
        // REQUEST_CODE_SELECT_VIDE0 branch of onActivityResult sends.
        Intent intent = new Intent(this, CameraActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SELECT_VIDE0);

    }

    /**
     * Collects this chat's picture messages followed by its type-9 file messages, for the picker's
     * recent tab.
     */
    private List<SM9P7File> getLatelyFile() {
        List<ChatMessage> chatMessage = new ArrayList<>();
        // roomFlag 0 selects the one-to-one tables keyed by user id and domain. Any other value
        // selects the room tables keyed by user id only.
        if (friend.getRoomFlag() == 0) {
            List<ChatMessage> chatMessages = ChatMessageDao.getInstance().getAllPhotosSingleChatMessage(friend.getUserId(), friend.getDomain());
            List<ChatMessage> allFIleSingleChatMessage = ChatMessageDao.getInstance().getAllFIleSingleChatMessage(friend.getUserId(), friend.getDomain(), 9);
            chatMessage.addAll(chatMessages);
            chatMessage.addAll(allFIleSingleChatMessage);
        } else {
            List<ChatMessage> allPhotosMuchChatMessage = ChatMessageDao.getInstance().getAllPhotosMuchChatMessage(friend.getUserId());
            List<ChatMessage> allFIleMuchChatMessage = ChatMessageDao.getInstance().getAllFIleMuchChatMessage(friend.getUserId(), 9);
            chatMessage.addAll(allPhotosMuchChatMessage);
            chatMessage.addAll(allFIleMuchChatMessage);
        }
        List<SM9P7File> sm9p7Files = new ArrayList<>();
        // Each entry points at the message's local file path and carries the message content as
        // its download address. onActivityResult later sends these with isOriginFile set to true.
        for (ChatMessage message : chatMessage) {
            SM9P7File p7File = new SM9P7File(message.getFilePath());
            p7File.setDownloadAddress(message.getContent());
            sm9p7Files.add(p7File);
        }
        return sm9p7Files;
    }

    /**
     * 恢复整理界面
     */
    final void resumeMutiCheck() {
        // Leaves multi-select mode: it restores the header and bottom bar, removes dialog_view if
        // it was added, puts the burn icons back in the off position and turns off edit state in
        // the content view.
        mjt_room_info.setVisibility(View.VISIBLE);
        if (isGroupChat) {
            mjt_room_img.setImageResource(R.drawable.selector_title_chat_muc);
        } else if (friend.getUserId().equals("10005")) {
            mjt_room_info.setVisibility(View.VISIBLE);
            mjt_room_img.setImageResource(R.drawable.selector_title_chat_single);
        } else {
            mjt_room_img.setImageResource(R.drawable.selector_title_chat_single);
        }
        mChatBottomView.showBottomView(true);
        if (dialog_view != null)
            mjtchat_linear.removeView(dialog_view);
        select_cancel.setVisibility(View.GONE);
        msg_fire_open.setVisibility(View.GONE);
        msg_fire.setVisibility(View.VISIBLE);
        // Edit state goes off before the redraw, so rows are rebound without their selection
        // controls.
        mChatContentView.initoEditState(false);
        mChatContentView.notifyDataSetInvalidated(false);
        mChatContentView.setShowPop(true);
    }

    /**
     * 清除未读消息数
     */
    private void markMessageRead() {
        // 将未读数置为0
        if (TextUtils.isEmpty(friend.getDomain())) {
            // An empty domain marks a room, so only the user id is used. One-to-one chats also
            // pass the domain.
            FriendDao.getInstance().markUserMessageRead(friend.getUserId());
        } else {
            FriendDao.getInstance().markUserMessageRead(friend.getUserId(), friend.getDomain());
        }
        //清除@未读状态
        FriendDao.getInstance().cleanAtFlag(friend.getUserId(), friend.getDomain());

        // The -1 and the friend's unread count are handed to whatever updates the badges, and
        // MsgNumRefreshEvent asks for a full recount.
        MsgNumUpdateEvent.post(new MsgNumUpdateEvent(-1, friend.getUnReadNum()));
        MsgNumRefreshEvent.post(new MsgNumRefreshEvent());
    }

    /**
     * Connects the content view, pull-to-refresh, scroll handling, the title bar, the header click
     * routing, the burn toggle, the web player, the bottom bar, any saved draft and the
     * background.
     */
    @SuppressLint("JavascriptInterface")
    private void initView() {
        mChatContentView.setToUserId(friend.getUserId());
        mChatContentView.setReallyRoomId(friend.getRoomId());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mChatContentView.setLayoutManager(layoutManager);
        // The handlers in this class edit presenter.getChatMessages() and then call
        // notifyDataSetInvalidated on the content view to redraw it.
        mChatContentView.setData(presenter.getChatMessages());
        mChatContentView.setMessageEventListener(new MessageEventHandler(this));
        // Pulling down asks the presenter for the older page. loadDataSuccess later stops the
        // spinner.
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadDatasNew(null);
            }
        });
        mChatContentView.setChatActivity(ChatActivity.this, isGroupChat);
        if (isGroupChat) {
            mChatContentView.setRoomId(friend.getUserId());
            mChatContentView.setRoomNickName(friend.getRoomMyNickName());
        }
        // A drop in the bottom edge means the list got shorter, for example when the keyboard
        // opens. The scroll is posted so it happens after the new layout is applied, which keeps
        // the newest message visible.
        mChatContentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    mChatContentView.post(new Runnable() {
                        @Override
                        public void run() {
                            mChatContentView.scrollToBottom();
                        }
                    });
                }
            }
        });
        // Acts only when a drag starts: it requests a performance boost, hides the keyboard and
        // hides the tips banner.
        mChatContentView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public final int HARDCODER_TIMEOUT = 10000;
            private long lastClickTime;
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState){//手指按下
                    long curTime = System.currentTimeMillis();
                    // The boost request is throttled to once per HARDCODER_TIMEOUT, which is 10000
                    // ms, measured from the last drag that passed the check.
                    if (curTime-lastClickTime>HARDCODER_TIMEOUT){//防止多次执行
                        lastClickTime=curTime;
                        HardCoderJNI.startPerformance(
                                0,
                                1,
                                1,
                                1,
                                new int[]{android.os.Process.myTid()},
                                HARDCODER_TIMEOUT,
                                3,
                                0L,
                                android.os.Process.myTid(),
                                HardCoderJNI.class.getSimpleName()
                        );
                        Log.i(TAG, "onScrollStateChanged: HARDCODER_TIMEOUT"+lastClickTime);
                    }
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null){
                        KeyboardHideUtil.hideKeyboard(ChatActivity.this, currentFocus.getWindowToken());
                    }
                    // Once the user scrolls by hand the banner's target is stale, so it is hidden.
                    // tipsMsg will not show it again because of its tag guard.
                    if (rlMsgTips.getVisibility() != View.GONE){
                        rlMsgTips.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        if (isGroupChat) {
            String showName = friend.getShowName();
            ChatMessage changedGroupNameTip = ChatMessageDao.getInstance().queryFirstMessageByTip(friend.getUserId(), null, getString(R.string.changed_groupname));
            // The generic label is used when the name was never changed by hand, or when no
            // "changed group name" tip exists, and the name also contains the separator 、 or ends
            // with the 的群聊 suffix. Any other name is shown as is.
            if ((friend != null && (friend.getArtificialModification() == 0 || changedGroupNameTip == null)) && (!TextUtils.isEmpty(showName) && (showName.contains("、") || showName.contains("的群聊")))) {
                mjt_user_info.setText(getString(R.string.group_chat));
            } else {
                mjt_user_info.setText(showName);
            }
            mjt_room_img.setImageResource(R.drawable.selector_title_chat_muc);
            showMuticall();
        } else {
            // A self-chat is shown as file transfer, and opening it is reported to the MTA
            // manager.
            if (isMe) {
                mjt_room_info.setVisibility(View.VISIBLE);
                mjt_room_img.setImageResource(R.drawable.selector_title_chat_single);
                mjt_user_info.setText(R.string.file_transfer);
                ModuleMtaManager.msgMethodImpl.clickFileTransfer();
            } else {
                // A hidden friend whose show name is just their phone number and who is missing
                // from the phone's contacts is titled as an unknown user.
                LocalContact local = LocalContactDao.getInstance().getLocalContactsFromPhone(friend.getToTelephone());
                if (friend.getHidden() == 1 && local == null && friend.getShowName().equals(friend.getToTelephone())) {
                    mjt_user_info.setText(R.string.unknown_user);
                } else {
                    mjt_user_info.setText(friend.getShowName());
                }
                mjt_room_img.setImageResource(R.drawable.selector_title_chat_single);
            }
        }
        //这点击事件是跳转到列表详情的
        mjt_room_info.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The header opens a different info screen in each case: file-transfer info for a
                // self-chat, system-message info for the id 10005, room info for groups, and
                // single-user info otherwise.
                if (isMe) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("STATUS", SimpleChatInfoActivity.Status.FILE_TRANSFER);
                    bundle.putSerializable("FRIEND", friend);
                    ModuleIMUIManager.imViewTransferService.transferToSimpleChatInfoView(ChatActivity.this, bundle);
                } else if (friend.getUserId().equals("10005")) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("STATUS", SimpleChatInfoActivity.Status.SYSTEM_MSG);
                    bundle.putSerializable("FRIEND", friend);
                    ModuleIMUIManager.imViewTransferService.transferToSimpleChatInfoView(ChatActivity.this, bundle);
                } else {
                    if (isGroupChat) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("key_data", friend);
                        ModuleIMUIManager.imViewTransferService.transferToRoomInfoView(ChatActivity.this, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("FRIEND", friend);
                        ModuleIMUIManager.imViewTransferService.transferToSingleInfoView(ChatActivity.this, bundle);
                    }
                }
            }
        }));
        // The do-not-disturb icon is tied to the privacy string "notdisturb". handleUpdateDisturb
        // keeps both the icon and that string in step later.
        if (friend.getPrivacy() != null && friend.getPrivacy().equals("notdisturb")) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_disturb);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mjt_user_info.setCompoundDrawables(null, null, drawable, null);
        } else {
            mjt_user_info.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (isMe) {
            msg_fire.setVisibility(View.GONE);
            msg_fire_open.setVisibility(View.GONE);
        }
        // The phone button is hidden for a self-chat, and for a group when multi-call is switched
        // off.
        if (isMe) {
            mChatBottomView.isShowPhoneBtn(false);
        } else {
            if (!ChannelUtil.action_multiCall && isGroupChat) {
                mChatBottomView.isShowPhoneBtn(false);
            } else {
                mChatBottomView.isShowPhoneBtn(true);
            }
        }

        // The two burn icons are mutually exclusive. Exactly one is visible, and each tap swaps
        // them and flips isSendFireMessage to match the bottom bar's burn mode.
        msg_fire.setOnClickListener(new View.OnClickListener() {

            @Miliao(eventID = "miliao_click_read_burn")
            @Override
            public void onClick(View view) {

                msg_fire.setVisibility(View.GONE);
                msg_fire_open.setVisibility(View.VISIBLE);
                mChatBottomView.openMsgBurn();
                isSendFireMessage = true;

            }
        });

        msg_fire_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                msg_fire.setVisibility(View.VISIBLE);
                msg_fire_open.setVisibility(View.GONE);
                mChatBottomView.closeMsgBurn();
                isSendFireMessage = false;
            }
        });

        // Exposes this activity to the page as "amrjs". The page calls playAmrAudioDone and
        // playAmrAudioError through it, and stopVoice calls the page's stopBase64Amr.
        if (ChannelUtil.isLoadWebView) {
            webView.addJavascriptInterface(this, "amrjs");
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            // A bundled local page used as the voice player.
            webView.loadUrl("file:///android_asset/playamr.html");
        }
        // The bottom bar's actions are routed to FileSendHandler, which receives this activity.
        mChatBottomView.setChatBottomListener(new FileSendHandler(this));

        // 处理会话草稿
        String draft = friend.getDraft();
        // A stored draft is converted back into styled text, with special characters replaced and
        // line breaks turned into CRLF, and placed in the input box.
        if (!TextUtils.isEmpty(draft)) {
            CharSequence text = HtmlUtils.transform200SpanString(StringUtils.replaceSpecialChar(draft).replaceAll("\n","\r\n"), true);
            mChatBottomView.setDraft(text);
            // The draft is cleared both in memory and in the database once it is restored, so it
            // is not restored twice. destroy writes a new one if text is left when leaving.
            friend.setDraft("");
            if (isGroupChat) {
                FriendDao.getInstance().updapteRoomDraft(friend.getUserId(), "");
            } else {
                FriendDao.getInstance().updateFriendDraft(friend.getUserId(), friend.getDomain(), "");
            }
        }

        // The watermark combines subForeString(nickName, 4) with subLastString(telephone, 4).
        // Without a watermark, only the 10005 chat gets a special background.
        if (ChannelUtil.isWaterMark) {
            String nickName = NetworkUserSpUtil.getInstanse().getNickName();
            String telephone = NetworkUserSpUtil.getInstanse().getPhone();
            pullRefreshLayout.setBackground(new WaterMarkDrawable(com.galvenia.librarycommon.utils.StringUtils.subForeString(nickName, 4) + com.galvenia.librarycommon.utils.StringUtils.subLastString(telephone, 4), getResources().getColor(R.color.chat_watermark_color), getResources().getColor(R.color.chat_watermark_text_color)));
        } else {
            if (friend.getUserId().equals("10005")) {
                pullRefreshLayout.setBackgroundResource(R.color.smile_bg);
            }
        }

        // Applied last, so that for the id 10005 it overrides the choices above. The header still
        // shows, but select, burn and the whole bottom bar are hidden.
        if (friend.getUserId().equals("10005")) {
            mjt_room_info.setVisibility(View.VISIBLE);
            mjt_room_img.setImageResource(R.drawable.selector_title_chat_single);
            select_cancel.setVisibility(View.GONE);
            msg_fire.setVisibility(View.GONE);
            msg_fire_open.setVisibility(View.GONE);
            mChatBottomView.showBottomView(false);
        }
    }


    /**
     * Saves any text left in the input as the chat's draft, cancels a recording in progress, stops
     * voice playback and unregisters from the bus. It then clears the current chat and posts a
     * message-list refresh.
     */
    @Override
    public void destroy() {
        if (mChatBottomView != null) {
            // 设置会话草稿
            String draft = mChatBottomView.getDraft();
            // An empty input does not overwrite the database. Because initView already cleared the
            // stored draft on open, an empty input still leaves no draft behind.
            if (!TextUtils.isEmpty(draft)) {
                if (isGroupChat) {
                    FriendDao.getInstance().updapteRoomDraft(friend.getUserId(), draft);
                } else {
                    FriendDao.getInstance().updateFriendDraft(friend.getUserId(), friend.getDomain(), draft);
                }
                FriendDraftUpdateEvent.post(new FriendDraftUpdateEvent(friend));
            }
            mChatBottomView.recordCancel();
        } else {
            Applog.systemOut(TAG + " mChatBottomView==null");
            Applog.info(TAG + " mChatBottomView==null");
        }
        // Playback is stopped before unregistering, and before chatFriend is cleared.
        stopVoice();
        EventBusUtil.unregister(this);
        ModuleIMUIManager.chatFriend = null;
        MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
    }

    /**
     * Stops voice through the same path that plays it: the web page when the web view is in use,
     * otherwise mChatContentView's VoicePlayer. Failures there are only logged.
     */
    private void stopVoice() {
        if (ChannelUtil.isLoadWebView) {
            if (webView != null) {
                Applog.systemOut(TAG + " stopVoice stopBase64Amr");
                Applog.info(TAG + " stopVoice stopBase64Amr");
                webView.loadUrl("javascript:stopBase64Amr()");
            }
        } else {
            if (mChatContentView != null && mChatContentView.mVoicePlayer != null) {
                Applog.systemOut(TAG + " stopVoice stopPlayerServer");
                Applog.info(TAG + " stopVoice stopPlayerServer");
                try {
                    mChatContentView.mVoicePlayer.stopPlayerServer();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogFinalUtils.logForException(e);
                }
            }
        }
    }

    /**
     * The layout depends on the same flag that decides whether webView is bound, so the two always
     * agree.
     */
    @Override
    public int getContentViewId() {
        if (ChannelUtil.isLoadWebView) {
            return R.layout.activity_chat;
        } else {
            return R.layout.activity_chat_nowebview;
        }
    }

    /**
     * When set, it is notified as well as mChatContentView once web playback finishes.
     */
    VoicePlayer.OnVoicePlayState onVoicePlayState;

    /**
     * Called from the page's JavaScript. JavascriptInterface methods do not run on the main
     * thread, so the view updates are posted to it.
     */
    @JavascriptInterface
    public void playAmrAudioDone() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onVoicePlayState != null) {
                    onVoicePlayState.onFinishPlay();
                }
                mChatContentView.onFinishPlay();
            }
        });
    }

    /**
     * Same threading as playAmrAudioDone. Only the content view is told about the error;
     * onVoicePlayState is not.
     */
    @JavascriptInterface
    public void playAmrAudioError() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mChatContentView.onErrorPlay();
            }
        });
    }

    /**
     * Wrapped so it runs on the main thread whichever thread calls it. It redraws at scrollIndex,
     * stops the refresh spinner and then re-evaluates the tips banner.
     */
    @Override
    public void loadDataSuccess(int scrollIndex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mChatContentView.updateDatas(scrollIndex);
                pullRefreshLayout.setRefreshing(false);
                // The @ position is searched again after each page load, because loading older
                // messages shifts the indexes.
                atPosition = getAtPosition();
                tipsMsg(atPosition);
            }
        });

    }

    /**
     * Shows at most one banner for the screen's lifetime, because the view's tag is set to true on
     * the first call. An @ mention takes priority over the unread count.
     */
    private void tipsMsg(Integer atPosition) {
        // The tag is null until the first call and true afterwards. Every later page load returns
        // here without changing the banner.
        if (rlMsgTips.getTag() != null && (boolean)rlMsgTips.getTag()){
            return ;
        }
        rlMsgTips.setTag(true);
        // The banner appears only when the mention lies more than one page from the bottom.
        // Example: with 30 messages, the mention at index 3, and a page of 8, 30 - 3 = 27 > 8, so
        // the @ banner shows.
        if (atPosition != null && (presenter.getChatMessages().size() - atPosition) > DEFAULT_PAGE_NUMBER){
            isAt = true;
            tvMsgTips.setText(getString(R.string.someone_me_at));
            rlMsgTips.setVisibility(View.VISIBLE);
        }else{
            if (friend.getUnReadNum() > DEFAULT_PAGE_NUMBER){
                isAt = false;
                // Counts above 99 are shown as "99+". A count of 25 shows "25", and 9 or fewer
                // unread in a single chat (or 8 or fewer in a group) shows no banner.
                tvMsgTips.setText(String.format(getString(R.string.unread_message),friend.getUnReadNum() > 99 ? "99+" : friend.getUnReadNum() + ""));
                rlMsgTips.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Finds the loaded message whose send time equals the friend's stored @ time. The search is
     * made only when there are more unread messages than one page and an @ time is set. It returns
     * null if no row matches.
     */
    private Integer getAtPosition() {
        if (friend.getUnReadNum() > DEFAULT_PAGE_NUMBER && friend.getTimeSendAt() != 0){
            for (int i = 0; i < presenter.getChatMessages().size(); i++) {
                if (friend.getTimeSendAt() == presenter.getChatMessages().get(i).getTimeSend()){
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * Resets the content view's transient state, such as playback, and calls
     * AudioUtil.muteAudioFocus with false, so audio is released whenever the screen leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mChatContentView != null) {
            mChatContentView.reset();
        }
        AudioUtil.muteAudioFocus(ChatActivity.this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Dispatches returned results to the matching send. Every branch after the RESULT_OK check
     * expects data to be non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick sends nothing. photoFile stays set in that case, since only a
        // successful capture clears it.
        if (resultCode != RESULT_OK) {
            return;
        }
        Applog.systemOut("------onActivityResult---  " + requestCode);
        // The captured photo is always sent with compression on. Its callbacks do the same as the
        // shared mRoomMessageBuilded and mSingleMessageBuilded fields.
        if (requestCode == REQUEST_CODE_CAPTURE_PHOTO) {
            if (photoFile != null) {

                String photoPath = photoFile.getAbsolutePath();
                try {
                    if(isGroupChat){
                        ModuleIMManager.messageService.sendRoomPictureMessage(photoPath, isSendFireMessage,
                                friend.getUserId(), friend.getRoomMyNickName(), true, new IMessageService.MMessageBuilt() {

                                    @Override
                                    public void onMMessageBuilt(MMessage message) {
                                        Applog.systemOut("----mRoomMessageBuilded----MMessage---- "+message);
                                        ChatMessage chatMessage= BeanConverterUtils.convertTo(message);
                                        if (ChannelUtil.isGroupReceipt) {
                                            List<RoomMember> memberList =  GroupMembersDao.getInstance().getRoomMembers(friend.getRoomId());
                                            List<RoomMember> members = RoomInfoServiceImp.excludeMembers(memberList, new String[]{"10005", ModuleIMManager.imUserConfig.loginUser.getUserId()});
                                            saveReceipt(members, chatMessage, friend.getUserId());
                                        }
                                        ChatMessageDao.getInstance().saveNewMuchChatMessage(friend.getUserId(), chatMessage, false);
                                        addChatMessageToUiAndScroll(chatMessage);
                                    }

                                });

                    }else{
                        ModuleIMManager.messageService.sendSinglePictureMessage(photoPath, isSendFireMessage,
                                friend.toMUser(), true, new IMessageService.MMessageBuilt() {

                                    @Override
                                    public void onMMessageBuilt(MMessage message) {
                                        Applog.systemOut("----mSingleMessageBuilded----MMessage---- "+message);
                                        ChatMessage chatMessage= BeanConverterUtils.convertTo(message);
                                        ChatMessageDao.getInstance().saveNewSingleChatMessage(friend.getUserId(), chatMessage, message.getIbcDomain());
                                        addChatMessageToUiAndScroll(chatMessage);
                                    }
                                });
                    }
                } catch (IllegalArgumentException e) {
                    ToastUtils.showShortToastSafe(R.string.send_file_null);
                }
                // Cleared only after the send attempt, including after an
                // IllegalArgumentException, which is shown as a toast.
                photoFile = null;
            }

        }
        else if (requestCode == 1000) {
            // Gallery result. "result" carries plain image paths, "result2" carries typed photo
            // and video items, and "result1" carries the compress choice, which defaults to true.
            ArrayList<String> mSelectPath = data.getStringArrayListExtra("result");
            final List<PhotoInfo> photoInfos = (List<PhotoInfo>) data.getSerializableExtra("result2");
            final boolean compress = data.getBooleanExtra("result1", true);
            Applog.systemOut("-------compress----- " + compress);

            // Sends from the ShareThread handler so that many files do not block the main thread.
            // The callbacks still reach the list through runOnUiThread.
            ShareThread.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Typed items win over plain paths. Only one of the two lists is ever sent,
                    // and items that are neither photo nor video are skipped.
                    if (photoInfos != null) {
                        for (PhotoInfo photoInfo : photoInfos) {
                            String photoPath = photoInfo.getPhotoPath();
                            try {
                                if (photoInfo.getType() == PhotoInfo.PHOTO) {
                                    if (isGroupChat) {
                                        ModuleIMManager.messageService.sendRoomPictureMessage(photoPath, isSendFireMessage,
                                                friend.getUserId(), friend.getRoomMyNickName(), compress, mRoomMessageBuilded);
                                    } else {
                                        ModuleIMManager.messageService.sendSinglePictureMessage(photoPath, isSendFireMessage,
                                                friend.toMUser(), compress, mSingleMessageBuilded);
                                    }
                                } else if (photoInfo.getType() == PhotoInfo.VIDEO) {
                                    if (isGroupChat) {
                                        ModuleIMManager.messageService.sendRoomVideoMessage(photoPath, isSendFireMessage,
                                                friend.getUserId(), friend.getRoomMyNickName(), mRoomMessageBuilded);
                                    } else {
                                        ModuleIMManager.messageService.sendSingleVideoMessage(photoPath, isSendFireMessage,
                                                friend.toMUser(), mSingleMessageBuilded);
                                    }
                                }
                            } catch (IllegalArgumentException e) {
                                // An invalid path cancels only this item, and the loop goes on to
                                // the next one.
                                ToastUtils.showShortToastSafe(R.string.send_file_null);
                            }
                        }
                    } else if (mSelectPath != null) {
                        for (int i = 0; i < mSelectPath.size(); i++) {
                            String photoPath = mSelectPath.get(i);
                            try {
                                if (isGroupChat) {
                                    ModuleIMManager.messageService.sendRoomPictureMessage(photoPath, isSendFireMessage,
                                            friend.getUserId(), friend.getRoomMyNickName(), compress, mRoomMessageBuilded);
                                } else {
                                    ModuleIMManager.messageService.sendSinglePictureMessage(mSelectPath.get(i), isSendFireMessage,
                                            friend.toMUser(), compress, mSingleMessageBuilded);
                                }
                            } catch (Exception e) {
                                ToastUtils.showShortToastSafe(R.string.send_file_null);
                            }
                        }
                    }
                }
            });
        } else if (requestCode == REQUEST_CODE_SELECT_VIDE0) {
            // The recorded video's path from CameraActivity. It is sent without the compress flag
            // that pictures use.
            String path = data.getStringExtra("file_path");
            try {
                if (isGroupChat) {
                    ModuleIMManager.messageService.sendRoomVideoMessage(path, isSendFireMessage, friend.getUserId(), friend.getRoomMyNickName(), mRoomMessageBuilded);
                } else {
                    ModuleIMManager.messageService.sendSingleVideoMessage(path, isSendFireMessage, friend.toMUser(), mSingleMessageBuilded);
                }
            } catch (IllegalArgumentException e) {
                ToastUtils.showShortToastSafe(R.string.send_file_null);
            }
        } else if (requestCode == 1001) {//处理文件选择附件文件
            // A null list is replaced with an empty one, so the loop sends nothing rather than
            // failing.
            List<EssFile> essFilelist = (List<EssFile>) data.getSerializableExtra("result");
            if (essFilelist == null) {
                essFilelist = new ArrayList<>();
            }
            for (EssFile essFile : essFilelist) {
                Applog.systemOut(TAG + " onActivityResult essFilelist:" + essFile.getClass());
                Applog.info(TAG + " onActivityResult essFilelist:" + essFile.getClass());
                // SM9P7File entries, which is the type getLatelyFile builds for the recent tab,
                // are sent with isOriginFile true. Every other EssFile is sent with false.
                boolean isOriginFile = true;//是否原文件
                if (essFile instanceof SM9P7File) {
                    isOriginFile = true;
                } else if (essFile instanceof EssFile) {
                    isOriginFile = false;
                }
                try {
                    if (isGroupChat) {
                        ModuleIMManager.messageService.sendRoomFile(essFile.getAbsolutePath(), friend.getUserId(), isOriginFile, friend.getRoomMyNickName(), mRoomMessageBuilded);
                    } else {
                        ModuleIMManager.messageService.sendSingleFile(essFile.getAbsolutePath(), friend.toMUser(), isOriginFile, mSingleMessageBuilded);
                    }
                } catch (IllegalArgumentException e) {
                    ToastUtils.showShortToastSafe(R.string.send_file_null);
                }
            }
        }
        else if (requestCode == REQUEST_CODE_SEND_CARD) {
            // Sends the picked contact's card into the current chat.
            Friend frd = (Friend) data.getExtras().getSerializable("result");
            if (isGroupChat) {
                ModuleIMManager.messageService.sendRoomUserCard(frd.toMUser(), friend.getUserId(), friend.getRoomMyNickName(), mRoomMessageBuilded);
            } else {
                ModuleIMManager.messageService.sendSingleUserCard(frd.toMUser(), friend.toMUser(), mSingleMessageBuilded);
            }
        } else if (requestCode == REQUEST_CODE_MESSAGE_AT) {
            // Passes the picked member's id and nickname to mChatBottomView.avatarLongClick.
            MucRoomMember mucRoomMember = data.getExtras().getParcelable("result");
            Applog.systemOut("-----mucRoomMember---- " + mucRoomMember.getNickName() + " " + mucRoomMember.getUserId());
            mChatBottomView.avatarLongClick(mucRoomMember.getUserId(), mucRoomMember.getNickName(), true,false);
        } else if (requestCode == REQUEST_INSTANT_MESSAGE) {
            // Forwards instantMessage to the picked target. A roomFlag of 0 means a one-to-one
            // target; any other value means a room.
            final Friend instantFriend = (Friend) data.getSerializableExtra("data");
            if (instantFriend.getRoomFlag() == 0) {
                ModuleIMManager.messageService.reSendSingleMessage(BeanConverterUtils.converTo(instantMessage, false), instantFriend.toMUser(), new IMessageService.MMessageBuilt() {

                    @Override
                    public void onMMessageBuilt(MMessage message) {
                        ChatMessage chatMessage = BeanConverterUtils.convertTo(message);
                        ChatMessageDao.getInstance().saveNewSingleChatMessage(instantFriend.getUserId(), chatMessage, message.getIbcDomain());
                        // The copy is always saved under the target. It appears on this screen
                        // only when the target is the chat already open.
                        if (instantFriend.getUserId().equals(friend.getUserId()) && instantFriend.getDomain().equals(friend.getDomain()))
                            addChatMessageToUiAndScroll(chatMessage);
                    }
                });
            } else {
                // The room's member list is fetched first for the receipts. On either kind of
                // failure the message is still re-sent, with null in place of the member list.
                RoomInfoServiceImp.getInstance().getRoomInfos(instantFriend.getRoomId(), new IBaseNetworkCallback<List<RoomMember>>() {

                    @Override
                    public void onResonseSuccess(List<RoomMember> datas) {
                        reSendRoomMessage(instantFriend, datas);
                    }

                    @Override
                    public void onResponseError(int code) {
                        reSendRoomMessage(instantFriend, null);
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        reSendRoomMessage(instantFriend, null);
                    }
                });
            }
        } else if (requestCode == REQUEST_INSTANT_MESSAGES) {
            // Forwards each selected message separately. Every message starts its own member
            // lookup when the target is a room.
            final Friend instantFriend = (Friend) data.getSerializableExtra("data");
            boolean isSingle = instantFriend.getRoomFlag() == 0;
            for (final ChatMessage chatMessage : selects) {
                if (isSingle) {
                    ModuleIMManager.messageService.reSendSingleMessage(
                            BeanConverterUtils.converTo(chatMessage, false),
                            instantFriend.toMUser(),
                            new IMessageService.MMessageBuilt() {

                        @Override
                        public void onMMessageBuilt(MMessage message) {
                            ChatMessage chatMessage = BeanConverterUtils.convertTo(message);
                            ChatMessageDao.getInstance().saveNewSingleChatMessage(instantFriend.getUserId(), chatMessage, message.getIbcDomain());
                            // Posted as an event instead of being added directly.
                            // handleMessageDataAdd shows it only when the target matches this
                            // chat.
                            MessageDataAddEvent.post(new MessageDataAddEvent(chatMessage, instantFriend));
                        }
                    });
                } else {
                    RoomInfoServiceImp.getInstance().getRoomInfos(instantFriend.getRoomId(), new IBaseNetworkCallback<List<RoomMember>>() {
                        @Override
                        public void onResonseSuccess(List<RoomMember> datas) {
                            reSendRoomMessageN(instantFriend, chatMessage, datas);
                        }

                        @Override
                        public void onResponseError(int code) {
                            reSendRoomMessageN(instantFriend, chatMessage, null);
                        }

                        @Override
                        public void onNetworkError(Exception e) {
                            reSendRoomMessageN(instantFriend, chatMessage, null);
                        }
                    });
                }
            }

        }

    }

    /**
     * Re-sends one given message to a room. It writes receipts for the fetched members other than
     * 10005 and the logged-in user, saves the copy, and announces it through MessageDataAddEvent.
     */
    private void reSendRoomMessageN(Friend instantFriend, ChatMessage chatMessage, List<RoomMember> datas) {
        ModuleIMManager.messageService.reSendRoomMessage(BeanConverterUtils.converTo(chatMessage, false),
                instantFriend.getUserId(), instantFriend.getRoomMyNickName(),
                    new IMessageService.MMessageBuilt() {

            @Override
            public void onMMessageBuilt(MMessage message) {
                ChatMessage chatMessage = BeanConverterUtils.convertTo(message);
                List<RoomMember> members = RoomInfoServiceImp.excludeMembers(datas, new String[]{"10005", ModuleIMManager.imUserConfig.loginUser.getUserId()});
                saveReceipt(members, chatMessage, instantFriend.getUserId());
                ChatMessageDao.getInstance().saveNewMuchChatMessage(instantFriend.getUserId(), chatMessage, false);
                MessageDataAddEvent.post(new MessageDataAddEvent(chatMessage, instantFriend));
            }
        });
    }

    /**
     * Same steps as reSendRoomMessageN, but for instantMessage, and it adds the copy to this
     * screen directly.
     */
    private void reSendRoomMessage(final Friend instantFriend, final List<RoomMember> datas) {
        ModuleIMManager.messageService.reSendRoomMessage(BeanConverterUtils.converTo(instantMessage, false),
                instantFriend.getUserId(), instantFriend.getRoomMyNickName(),
                    new IMessageService.MMessageBuilt() {

            @Override
            public void onMMessageBuilt(MMessage message) {
                ChatMessage chatMessage = BeanConverterUtils.convertTo(message);
                List<RoomMember> members = RoomInfoServiceImp.excludeMembers(datas, new String[]{"10005", ModuleIMManager.imUserConfig.loginUser.getUserId()});
                saveReceipt(members, chatMessage, instantFriend.getUserId());
                ChatMessageDao.getInstance().saveNewMuchChatMessage(instantFriend.getUserId(), chatMessage, false);
                // Only the room's user id is compared, since rooms carry no domain.
                if (instantFriend.getUserId().equals(friend.getUserId()))
                    addChatMessageToUiAndScroll(chatMessage);
            }
        });
    }

    /**
     * Writes one pending receipt per member, keyed by the message's packet id and stored under
     * roomId. A null list writes nothing, and so does an empty one.
     */
    final void saveReceipt(List<RoomMember> roomMembers, ChatMessage message, String roomId) {
        if (roomMembers == null) return;
        for (RoomMember member : roomMembers) {
            ReceiptMessage receiptMessage = new ReceiptMessage(message.getPacketId(), 27, 0, member.getUserId());
            ReceiptMessageDao.getInstance().saveReceiptMessage(roomId, receiptMessage);
        }
    }

    /**
     * Used for messages this user sends. It always passes true to the redraw, unlike
     * addChatMessageToUi, and the list edit is posted to the main thread.
     */
    final void addChatMessageToUiAndScroll(ChatMessage message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                presenter.getChatMessages().add(message);
                mChatContentView.notifyDataSetInvalidated(true);
            }
        });
    }

    /**
     * Used for incoming and system-generated messages. Nothing happens before the content view
     * exists.
     */
    private void addChatMessageToUi(ChatMessage message) {
        if (mChatContentView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // canScrollVertically(1) is false when the list is already at the bottom. Only
                    // then is true passed; otherwise false is passed, which is the case when the
                    // user is reading older messages.
                    if (!mChatContentView.canScrollVertically(1)) {
                        presenter.getChatMessages().add(message);
                        mChatContentView.notifyDataSetInvalidated(true);
                    } else {
                        presenter.getChatMessages().add(message);
                        mChatContentView.notifyDataSetInvalidated(false);
                    }
                }
            });
        }
    }

    /**
     * Applies a delivery status to the loaded message with that packet id in the chat whose user
     * id matches. Only the first match is updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageAckEvent(MessageAckEvent messageAckEvent) {
        if (friend.getUserId().equals(messageAckEvent.getUserId())) {
            for (ChatMessage message : presenter.getChatMessages()) {
                if (message.getPacketId().equals(messageAckEvent.getPacketId())) {
                    // Statuses 0 to 2 are stored as the message state. Status 3 clears the upload
                    // flag and 4 sets it. Any other status changes nothing, but still triggers the
                    // redraw below.
                    switch (messageAckEvent.getStatus()) {
                        case 0:
                            message.setMessageState(messageAckEvent.getStatus());
                            break;
                        case 1:
                            message.setMessageState(messageAckEvent.getStatus());
                            break;
                        case 2:
                            message.setMessageState(messageAckEvent.getStatus());
                            break;
                        case 3:
                            message.setUpload(false);
                            break;
                        case 4:
                            message.setUpload(true);
                            break;

                    }
                    // The redraw happens for every matched message, before the group burn
                    // handling.
                    mChatContentView.notifyDataSetInvalidated(false);
                    // Only in group chats with status 1 and message types 12 to 15: the read state
                    // is written to the database. A MessageIsFireEvent follows 2000 ms later from
                    // a Timer thread, which handlerIsFireEvent receives on the main thread.
                    if (isGroupChat && messageAckEvent.getStatus() == 1)
                        if (message.getType() == 12 || message.getType() == 15 || message.getType() == 14 || message.getType() == 13) {
                            ChatMessageDao.getInstance().updateMuchMessageRead(messageAckEvent.getUserId(), messageAckEvent.getPacketId(), messageAckEvent.getStatus(), 0, 1);
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    MessageIsFireEvent.post(new MessageIsFireEvent(messageAckEvent.getPacketId(), 0, messageAckEvent.getStatus(), 1));
                                }
                            }, 2000);
                        }
                    break;
                }
            }
        }

    }

    /**
     * Updates only the isSend field of the matching message. No redraw is requested, so the change
     * shows at the next redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageIsSendAckEvent(MessageIsSendAckEvent messageIsSendAckEvent) {
        if (friend.getUserId().equals(messageIsSendAckEvent.getUserId())) {
            for (ChatMessage message : presenter.getChatMessages()) {
                if (message.getPacketId().equals(messageIsSendAckEvent.getPacketId())) {
                    message.setIsSend(messageIsSendAckEvent.getIsSend());
                    break;
                }
            }
        }
    }

    /**
     * Copies the burn fields of the event onto the matching message and redraws. It also receives
     * the event that handleMessageAckEvent schedules 2000 ms later from its Timer thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerIsFireEvent(MessageIsFireEvent messageIsFireEvent) {
        String packetId = messageIsFireEvent.getPacketId();
        int needfire = messageIsFireEvent.getNeedfire();
        int isSend = messageIsFireEvent.getIsSend();
        int myneedfire = messageIsFireEvent.getMyneedfire();
        Applog.systemOut("------handlerIsFireEvent------ " + packetId + " " + needfire + " " + isSend + " " + myneedfire);
        for (int i = 0; i < presenter.getChatMessages().size(); i++) {
            ChatMessage message = presenter.getChatMessages().get(i);
            if (message.getPacketId() != null && message.getPacketId().equals(packetId)) {
                Applog.systemOut("-----销毁----");
                message.setNeedfire(needfire);
                message.setIsSend(isSend);
                message.setMyneedfire(myneedfire);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChatContentView.notifyDataSetInvalidated(false);
                    }
                });
                break;
            }
        }
    }

    /**
     * Delivered on the posting thread, so the list item is changed there and only the redraw is
     * moved to the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleIsReadEvent(MessageIsReadEvent messageIsReadEvent) {
        String packetId = messageIsReadEvent.getPacketId();
        int isSend = messageIsReadEvent.getIsSend();
        int isNeedfire = messageIsReadEvent.getNeedfire();
        for (int i = 0; i < presenter.getChatMessages().size(); i++) {
            ChatMessage message = presenter.getChatMessages().get(i);
            if (message.getPacketId() != null && message.getPacketId().equals(packetId)) {
                message.setIsSend(isSend);
                message.setNeedfire(isNeedfire);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mChatContentView.notifyDataSetInvalidated(false);
                    }
                });
                break;
            }
        }
    }

    /**
     * The read state itself is not changed here. The handler only redraws, and only when the event
     * names this room and a loaded message carries the packet id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGroupIsReadEvent(MessageGroupIsReadEvent messageGroupIsReadEvent) {
        String id = messageGroupIsReadEvent.getId();
        String packetId = messageGroupIsReadEvent.getPacketId();
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(packetId)) {
            return;
        }
        if (!id.equals(friend.getUserId()))
            return;
        if (!isExist(packetId))
            return;
        mChatContentView.notifyDataSetInvalidated(false);
    }

    /**
     * A linear scan over the loaded messages. A message with a null packet id never matches,
     * because the comparison is called on the argument.
     */
    private boolean isExist(String packetId) {
        boolean isExist = false;
        for (ChatMessage message : presenter.getChatMessages()) {
            if (packetId.equals(message.getPacketId())) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Sticky, so the last posted state is delivered during registration in init, before
     * mChatContentView exists; the null check covers that case. Only a connected state triggers a
     * redraw.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleChangeMessageFragmentTitleEvent(ChangeMessageFragmentTitleEvent changeMessageFragmentTitleEvent) {
        if (changeMessageFragmentTitleEvent.isConnected()) {
            if (mChatContentView != null) {
                mChatContentView.notifyDataSetInvalidated(false);
            }
        }
    }

    /**
     * Delivered on the posting thread. The list edit is moved to the main thread, and
     * addChatMessageToUi posts again; runOnUiThread runs that second post at once because it is
     * already on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleMessageReceverEvent(MessageReciverEvent messageReceverEvent) {
        final ChatMessage chatMessage = messageReceverEvent.getChatMessage();
        Applog.systemOut("-------handleMessageReceverEvent----- " + messageReceverEvent.getUserid() + " " + friend.getUserId());
        // Events for the other chat kind are ignored. Groups match on user id only, while
        // one-to-one chats need both user id and domain to be non-empty and equal.
        if (isGroupChat == messageReceverEvent.isGroup()) {
            if (isGroupChat) {
                if (!TextUtils.isEmpty(messageReceverEvent.getUserid()) && messageReceverEvent.getUserid().equals(friend.getUserId())) {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            addChatMessageToUi(chatMessage);
                        }
                    });
                }
            } else {
                if (!TextUtils.isEmpty(messageReceverEvent.getUserid()) && messageReceverEvent.getUserid().equals(friend.getUserId())
                        && !TextUtils.isEmpty(messageReceverEvent.getDomain()) && messageReceverEvent.getDomain().equals(friend.getDomain())) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            addChatMessageToUi(chatMessage);
                        }
                    });
                }
            }
        }
    }

    /**
     * Matches on both sender and packet id and copies the failed send state. No redraw is
     * requested.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleUpdateSendMessageFailedEvent(UpdateSendMessageFailedEvent updateSendMessageFailedEvent) {
        final ChatMessage message = updateSendMessageFailedEvent.getChatMessage();
        for (ChatMessage chatMessage : presenter.getChatMessages()) {
            if (message.getFromUserId().equals(chatMessage.getFromUserId())
                    && message.getPacketId().equals(chatMessage.getPacketId())) {
                chatMessage.setIsSend(message.getIsSend());
                break;
            }
        }
    }

    /**
     * Keeps the title icon and the in-memory privacy string in step with the new setting. Only
     * events whose roomid equals this friend's user id apply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateDisturb(UpdateDisturbEvent updateDisturbEvent) {
        String roomid = updateDisturbEvent.getRoomid();
        if (friend.getUserId().equals(roomid)) {
            if (updateDisturbEvent.isDisturb() == false) {
                mjt_user_info.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                friend.setPrivacy("disturb");
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_disturb);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mjt_user_info.setCompoundDrawables(null, null, drawable, null);
                friend.setPrivacy("notdisturb");
            }
        }
    }

    /**
     * Empties only the loaded list and the screen. The database is not touched here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleClearChatMessageEvent(ClearChatMessageEvent chatMessageEvent) {
        presenter.getChatMessages().clear();
        mChatContentView.notifyDataSetInvalidated(false);
    }

    /**
     * Deletes the matching message's file and database row, then recomputes the friend's last
     * message. Removal from the displayed list is left to handleMessageDeleteEndEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageDeleteEvent(MessageDeleteEvent messageDeleteEvent) {
        Applog.print(TAG + " handleMessageDeleteEvent:" + messageDeleteEvent);
        if (presenter == null) {
            return;
        }

        // Events with this position value cause no file, row or last-message changes here.
        if (messageDeleteEvent.getMessagedeleteposition() == 10000) {
            return;
        }

        final String packetid = messageDeleteEvent.getPacketid();
        for (int i = 0; i < presenter.getChatMessages().size(); i++) {
            ChatMessage message = presenter.getChatMessages().get(i);
            if (message.getPacketId() != null && message.getPacketId().equals(packetid)) {
                if (message.getFilePath() != null) {
                    File file = new File(message.getFilePath());
                    if (file.exists()) {//删除文件
                        file.delete();
                    }
                }
                Applog.print(TAG + " handleMessageDeleteEvent:getNeedfire:" + message.getNeedfire());
                // Groups and one-to-one chats differ only in the DAO calls and in the flags passed
                // to updateLastChatMessage.
                if (isGroupChat) {
                    //群聊
                    ChatMessageDao.getInstance().deleteMuchMessage(friend.getUserId(), message);
                    List<ChatMessage> chatMessages = ChatMessageDao.getInstance().getLastChatByAllMessages(friend.getUserId());
                    ChatMessage message1 = null;
                    boolean success = false;
                    if (chatMessages != null && !chatMessages.isEmpty()) {
                        message1 = chatMessages.get(0);
                    }
                    // When the table is now empty, the deleted message itself is passed as the
                    // last message with success set to true.
                    if (message1 == null) {//无消息
                        message1 = message;
                        success = true;
                    }
                    Applog.print(TAG + " handleMessageDeleteEvent isGroupChat:updateMessage:" + message1);
                    FriendDao.getInstance().updateLastChatMessage(friend.getUserId(), message1, true, success, true);
                } else {
                    //单聊
                    ChatMessageDao.getInstance().deleteSingleChatMessage(friend.getUserId(), message, friend.getDomain());
                    List<ChatMessage> chatMessages = ChatMessageDao.getInstance().getLastChatByAllMessages(friend.getUserId(), friend.getDomain());
                    ChatMessage message1 = null;
                    boolean success = false;
                    if (chatMessages != null && !chatMessages.isEmpty()) {
                        message1 = chatMessages.get(0);
                    }
                    if (message1 == null) {//无消息
                        message1 = message;
                        success = true;
                    }
                    Applog.print(TAG + " handleMessageDeleteEvent:updateMessage:" + message1);
                    FriendDao.getInstance().updateLastChatMessage(friend.getUserId(), message1, false, success, false);
                }
                MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                return;
            }
        }

    }

    /**
     * Removes every loaded message with the packet id and redraws after each removal.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageDeleteEndEvent(MessageDeleteEndEvent messageDeleteEndEvent) {
        Applog.print(TAG + " handleMessageDeleteEndEvent:" + messageDeleteEndEvent);
        if (mChatContentView == null) {
            return;
        }

        final String packetid = messageDeleteEndEvent.getPacketid();
        for (int i = 0; i < presenter.getChatMessages().size(); i++) {
            ChatMessage message = presenter.getChatMessages().get(i);
            if (message.getPacketId() != null && message.getPacketId().equals(packetid)) {
                presenter.getChatMessages().remove(i);
                mChatContentView.notifyDataSetInvalidated(false);
            }
        }
    }

    /**
     * Swaps in the revoked version of a message received from the peer. It replaces the row in
     * place when it is loaded, or appends it when it is not.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMsgRevokedReceiver(MessageHadRevokedReceiverEvent messageHadRevokedReceiverEvent) {

        final String packetId = messageHadRevokedReceiverEvent.getPacketId();
        String friendId = messageHadRevokedReceiverEvent.getFriendId();
        String ibcDomain = messageHadRevokedReceiverEvent.getIbcDomain();
        boolean group = messageHadRevokedReceiverEvent.isGroup();
        // Compares ids ignoring case. Events for other chats are dropped.
        if (!friend.getUserId().equalsIgnoreCase(friendId)) {//判断是否为本聊天界面内消息
            return;
        }
        //获取是否存在消息
        boolean exists = false;
        for (int i = 0; i < presenter.getChatMessages().size(); i++) {
            ChatMessage message = presenter.getChatMessages().get(i);
            if (message.getPacketId() != null && message.getPacketId().equals(packetId)) {
                exists = true;
                ChatMessage revokeMsg = null;
                if (group) {
                    revokeMsg = ChatMessageDao.getInstance().getMuchMessage(friendId, packetId);
                } else {
                    revokeMsg = ChatMessageDao.getInstance().getSingleMessage(friendId, ibcDomain, packetId);
                }
                if (revokeMsg != null) {
                    presenter.getChatMessages().set(i, revokeMsg);//替换已撤回消息
                }
                break;
            }
        }
        // The message may be outside the loaded page. The revoked version is still appended so
        // that the tip appears, but only if the database has it.
        if (!exists) {//不存在
            ChatMessage revokeMsg = null;
            if (group) {
                revokeMsg = ChatMessageDao.getInstance().getMuchMessage(friendId, packetId);
            } else {
                revokeMsg = ChatMessageDao.getInstance().getSingleMessage(friendId, ibcDomain, packetId);
            }
            if (revokeMsg != null) {
                presenter.getChatMessages().add(revokeMsg);//添加撤回消息
            }
        }
        //发送通知
        mChatContentView.notifyDataSetInvalidated(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCloseChatActivityEvent(CloseChatActivityEvent closeChatActivityEvent) {
        finish();
    }

    /**
     * Handles this user's own revoke: it removes the original from the database and the list, then
     * saves and shows a local tip carrying the revoked content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMsgRevoked(MessageHadRevokedSenderEvent messageHadRevokedSenderEvent) {
        final String packetId = messageHadRevokedSenderEvent.getPacketId();
        String friendId = messageHadRevokedSenderEvent.getFriendId();
        String ibcDomain = messageHadRevokedSenderEvent.getIbcDomain();
        boolean group = messageHadRevokedSenderEvent.isGroup();
        String revokedContent = messageHadRevokedSenderEvent.getRevokedContent();
        //删除原有消息
        for (int i = 0; i < presenter.getChatMessages().size(); i++) {
            ChatMessage message = presenter.getChatMessages().get(i);
            if (message.getPacketId() != null && message.getPacketId().equals(packetId)) {
                if (group) {
                    ChatMessageDao.getInstance().deleteMuchMsg(friendId, packetId);
                } else {
                    ChatMessageDao.getInstance().deleteSingleMsg(friendId, packetId, ibcDomain);
                }
                presenter.getChatMessages().remove(i);//删除消息
                break;
            }
        }
        //新建消息
        ChatMessage message = new ChatMessage();
        // Type 10 is the tip row. Its text is the msg_revoked string, and the original text is
        // kept in revokedContent.
        message.setType(10);
        message.setContent(getResources().getString(R.string.msg_revoked));//提示消息
        message.setRevokedContent(revokedContent);//撤回消息内容
        message.setFromUserId(ModuleIMManager.imUserConfig.loginUser.getUserId());
        message.setTimeSend(DateUtil.sk_time_current_time());
        // A random UUID with its dashes removed gives a 32-character packet id that cannot collide
        // with the deleted one.
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        String toTelephone = friend.getToTelephone();
        message.setIbcdomain(ibcDomain);
        // One-to-one tips carry the peer's phone number as the target key. Group tips carry the
        // room nickname, or the account nickname when the room nickname is empty.
        if (!group) {
            message.setToUserKey(toTelephone);
        } else {
            if (TextUtils.isEmpty(friend.getRoomMyNickName())) {
                message.setFromUserName(ModuleIMManager.imUserConfig.loginUser.getNickName());
            } else {
                message.setFromUserName(friend.getRoomMyNickName());
            }
        }
        //保存数据库
        if (group) {
            ChatMessageDao.getInstance().saveNewMuchChatMessage(friendId, message, false);
        } else {
            ChatMessageDao.getInstance().saveNewSingleChatMessage(friendId, message, ibcDomain);
        }
        //增加消息到UI
        addChatMessageToUi(message);
        //发送通知
        MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
    }

    /**
     * Back leaves multi-select if it is active and otherwise closes the screen. The volume keys
     * always adjust music volume, so voice playback volume can be changed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // mChatContentView can be null if setup stopped early. In that case back just
                // closes the screen.
                if (mChatContentView != null && mChatContentView.isEditState) {
                    resumeMutiCheck();
                } else {
                    finish();
                }
                return false;
            // Both volume keys return true, so the default volume handling does not also run.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the whole call banner and resets the detail view to collapsed, with the arrow showing.
     */
    protected void resetMulti() {
        v_multicall_group.setVisibility(View.GONE);
        iv_multicall_arrow.setVisibility(View.VISIBLE);
        v_multicall_detail.setVisibility(View.GONE);
    }

    /**
     * Only makes the banner group visible. roomNumber does not change anything here.
     */
    protected void showMultiCallInfos(String roomNumber) {
        v_multicall_group.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the banner when multi-call is enabled and ModuleIMManager.multiCallInfos holds an
     * entry for this room's id; otherwise it hides it.
     */
    private void showMuticall() {
        if (ChannelUtil.action_multiCall) {
            MultiCallBean bean = ModuleIMManager.multiCallInfos.get(friend.getRoomId());
            if (bean != null) {
                showMultiCallInfos(bean.getRoomNumber());
            } else {
                resetMulti();
            }
        } else {
            resetMulti();
        }
    }

    /**
     * Does nothing outside groups or with multi-call off. On success it dials the returned meeting
     * number and password with the user's domain.
     */
    final void joinMultiCall() {
        if (isGroupChat && ChannelUtil.action_multiCall) {
            LibraryNetworkManager.networkService.joinRoomCall(friend.getRoomId(),
                    friend.getUserId(), new DefaultBaseNetworkCallback<RoomCallInfo>() {

                        @Override
                        public void onResonseSuccess(RoomCallInfo datas) {
                            // Without a SIP service the join request still succeeds on the server,
                            // but no call is dialled.
                            if (FunctionServiceManager.sipFuctionService != null) {
                                FunctionServiceManager.sipFuctionService.multiCallNumber(datas.getMeeting_no(), ModuleIMManager.imUserConfig.loginUser.getDomain(), datas.getMeeting_password());
                            }
                        }

                        @Override
                        public void onResponseError(int code) {
                            // The error code is appended to the toast text.
                            ToastUtils.showShortToastSafe(getResources().getString(R.string.toast_join_group_call_error) + code);
                        }
                    });
        }
    }

    /**
     * Drops the loaded list and reloads from the database through the presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageDataDelete(MessgeDataDeleteEvent messgeDataDeleteEvent) {
        presenter.getChatMessages().clear();
        presenter.loadDatasNew(null);
    }

    /**
     * Shows a forwarded copy only when its target is this chat. Groups match by user id only;
     * one-to-one chats also match the domain.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageDataAdd(MessageDataAddEvent messageDataAddEvent) {
        final ChatMessage chatMessage = messageDataAddEvent.getChatMessage();
        final Friend friend1 = messageDataAddEvent.getFriend();
        if (isGroupChat) {
            if (friend1.getUserId().equals(friend.getUserId())) {
                addChatMessageToUiAndScroll(chatMessage);
            }
        } else {
            if (friend1.getUserId().equals(friend.getUserId())
                    && friend1.getDomain().equals(friend.getDomain())) {
                addChatMessageToUiAndScroll(chatMessage);
            }
        }
    }

    /**
     * Call records are added only to one-to-one chats, and only when the user id matches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallMsgEventd(CallMsgEvent callMsgEvent) {
        ChatMessage chatMessage = callMsgEvent.getChatMessage();
        if (!isGroupChat) {
            if (callMsgEvent.getUserid().equals(friend.getUserId())) {
                addChatMessageToUiAndScroll(chatMessage);
            }
        }
    }

    /**
     * Builds the confirm dialog for deleting the selected messages. The right button deletes, so
     * the dialog must be built before it is shown.
     */
    final void initDeleteTipsDialog() {
        deleteTipsDialog = new TipsDialog.Build(this).setCancelable(true)
                .setContent(getResources().getString(R.string.sure_delete))
                .setDialogClickListener(new SimpleDialogClickListener() {
                    @Override
                    public void onRightButtonClick(Dialog dialog) {
                        super.onRightButtonClick(dialog);
                        ArrayList<ChatMessage> deleteMessages = new ArrayList<>();
                        for (ChatMessage chatMessage : presenter.getChatMessages()) {
                            if (chatMessage.isSelected()) {
                                deleteMessages.add(chatMessage);
                            }
                        }
                        // Nothing selected only shows a toast, and the dialog still closes through
                        // the super call above.
                        if (deleteMessages.size() == 0) {
                            ToastUtils.showShortToast(R.string.seleted_empty);
                            return;
                        }
                        for (ChatMessage chatMessage : deleteMessages) {
                            if (!TextUtils.isEmpty(chatMessage.getFilePath())) {
                                File file = new File(chatMessage.getFilePath());
                                if (file.exists()) {
                                    file.delete();
                                }
                            }

                            if (isGroupChat) {
                                // Files and list rows go for every selected message, but the
                                // database row is deleted only when needfire is 0.
                                if (chatMessage.getNeedfire() == 0) {
                                    ChatMessageDao.getInstance().deleteMuchMessage(friend.getUserId(), chatMessage);
                                }
                            } else {
                                if (chatMessage.getNeedfire() == 0) {
                                    ChatMessageDao.getInstance().deleteSingleChatMessage(friend.getUserId(), chatMessage, friend.getDomain());
                                }
                            }
                            //删除界面消息
                            presenter.getChatMessages().remove(chatMessage);
                        }
                        // Afterwards the friend's last message is either cleared or set to the
                        // newest message still loaded.
                        if (presenter.getChatMessages().size() == 0) {
                            FriendDao.getInstance().cleanLastMessage(friend.getUserId(), friend.getDomain(), isGroupChat, "");
                        } else {
                            ChatMessage message = presenter.getChatMessages().get(presenter.getChatMessages().size() - 1);
                            FriendDao.getInstance().updateLastChatMessage(friend.getUserId(), message, isGroupChat, false, true);
                        }
                        //update list
                        mChatContentView.notifyDataSetInvalidated(false);

                        //更新最新消息
                        MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                    }
                }).build();
    }

    /**
     * Changes the title and the friend's nickname in memory only, and only for this group.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRoomNameChange(RoomNameChangeEvent roomNameChangeEvent) {
        if (isGroupChat) {
            if (friend.getUserId().equals(roomNameChangeEvent.getUserId())) {
                friend.setNickName(roomNameChangeEvent.getNewName());
                mjt_user_info.setText(roomNameChangeEvent.getNewName());
            }
        }
    }

    /**
     * The user's own rename updates the room nickname used for sending. Anyone else's rename
     * updates the sender names on the messages already loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRoomMemberNameChange(RoomMemberNameChangeEvent roomNameChangeEvent) {
        if (isGroupChat) {
            if (friend.getUserId().equals(roomNameChangeEvent.getRoomId())) {
                if (ModuleIMManager.imUserConfig.loginUser.getUserId().equals(roomNameChangeEvent.getUserId())) {
                    friend.setRoomMyNickName(roomNameChangeEvent.getName());
                    mChatContentView.setRoomNickName(roomNameChangeEvent.getName());
                } else {
                    for (ChatMessage chatMessage : presenter.getChatMessages()) {
                        if (chatMessage.getFromUserId() != null && chatMessage.getFromUserId().equals(roomNameChangeEvent.getUserId())) {
                            chatMessage.setFromUserName(roomNameChangeEvent.getName());
                        }
                    }
                    mChatContentView.notifyDataSetInvalidated(false);
                }
            }
        }
    }

    //多人通话
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiCall(MultiCallEvent multiCallEvent) {
        // Type 99 refreshes the banner whatever room it names. Types 100 and 103 refresh it only
        // for this room. Other types and all one-to-one chats are ignored.
        if (isGroupChat) {
            MultiCallBean multiCallBean = multiCallEvent.getMultiCallBean();
            if (multiCallBean.getType() == 99) {
                showMuticall();
            } else {
                if (multiCallEvent.getMultiCallBean().getRoomId().equals(friend.getRoomId())) {
                    if (multiCallBean.getType() == 100 || multiCallBean.getType() == 103) {
                        showMuticall();
                    }
                }
            }
        }
    }

    /**
     * Runs on a bus background thread. Completion goes through mRoomMessageBuilded, which saves
     * under this screen's room and appends to this screen's list.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void handleSendRoomNoticeMessage(RoomNoticeMessageSendEvent roomNoticeMessageSendEvent) {
        List<String> list = new ArrayList<>();
        // The send passes a one-item @ list containing the id 99999.
        list.add("99999");
        ModuleIMManager.messageService.sendRoomTextMessage(roomNoticeMessageSendEvent.getContent(),
                false,
                roomNoticeMessageSendEvent.getUserId(),
                roomNoticeMessageSendEvent.getRoomNickName(),
                list, mRoomMessageBuilded);
    }

    /**
     * Another screen that has finished turning a one-to-one chat into a group closes this one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChatActivityFinishEvent(SingleChatChangeGroupFinishEvent singleChatChangeGroupFinishEvent) {
        finish();

    }
}
