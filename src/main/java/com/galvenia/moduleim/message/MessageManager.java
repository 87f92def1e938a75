package com.galvenia.moduleim.message;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.AppDirUtils;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.ImageCompress;
import com.galvenia.libraryeventbus.bean.MUser;
import com.galvenia.libraryeventbus.bean.User;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarysecurityengine.utils.SecurityFileUtil;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.bean.MBaseMessage;
import com.galvenia.moduleim.bean.MMessage;
import com.galvenia.moduleim.bean.UploadThumburlBean;
import com.galvenia.moduleim.service.ICallMessageService;
import com.galvenia.moduleim.service.IMessageService;
import com.galvenia.moduleim.service.ISpecialMessageService;
import com.galvenia.moduleim.uploadfile.ThumburlManager;
import com.galvenia.moduleim.uploadfile.UploadFileExecutor;
import com.galvenia.moduleim.uploadfile.UploadFileRunnable;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;
import java.util.UUID;

import top.zibin.luban.OnCompressListener;

/**
 * The send side of IM. Each method builds an MMessage (a new 32-hex id, the time in seconds, the
 * logged-in user as sender), hands it to the caller's MMessageBuilt (to store and show it), and
 * then sends it: text, cards and control messages at once through SingleChatManager or
 * RoomChatManager; pictures, videos, voices and files after their encrypted upload (a thumbnail
 * first for pictures and videos), reporting status 4 with the uploaded url, or 2 when the upload
 * fails. Delivery status then comes through IMessageStatusListener as for every sent message.
 *
 * What callers pass in the boolean slots: the second argument of the text, picture, video and
 * voice methods is the burn-after-reading flag (ChatActivity passes isSendFireMessage), which
 * gives the message its burn type (text 12, picture 13, voice 14, video 15) and fire 1; the
 * picture methods' last boolean asks for compression; the file methods' boolean is the picker's
 * "original file" flag, set for a file the chat already keeps (its own encrypted copy), which
 * goes as it is; any other file is first kept as the app's encrypted copy, as downloads are, and
 * sent from there. Room methods take the room id and the sender's nickname in the room, whatever
 * the interface names the two slots.
 * Empty text and a missing file throw IllegalArgumentException, which the screens catch.
 */
public class MessageManager implements IMessageService, ISpecialMessageService, ICallMessageService {
    private static final String TAG = "MessageManager";
    /** JPEG quality of the thumbnails of pictures and videos. */
    private static final int THUMBURL_QUALITY = 60;

    public MessageManager() {
    }

    // ------------------------------------------------ text ------------------------------------------------

    @Override
    public void sendSingleTextMessage(String content, boolean fire, MUser user, MMessageBuilt builtCallback) {
        sendSingleTextMessage(content, fire, null, user, builtCallback);
    }

    /**
     * quoteMessage, when given, travels as its JSON (read back with Gson by the chat screen).
     */
    @Override
    public void sendSingleTextMessage(String content, boolean fire, ChatMessage quoteMessage, MUser user, MMessageBuilt builtCallback) {
        checkText(content);
        MMessage mMessage = buildSingleMessage(MBaseMessage.TYPE_TEXT, user, fire);
        mMessage.setContent(content);
        setQuote(mMessage, quoteMessage);
        sendSingle(mMessage, builtCallback);
    }

    @Override
    public void sendRoomTextMessage(String content, boolean fire, String roomId, String nicknameInRoom, List<String> atUserIds, MMessageBuilt builtCallback) {
        sendRoomTextMessage(content, fire, null, roomId, nicknameInRoom, atUserIds, builtCallback);
    }

    /**
     * The mentioned user ids (with "99999" for everyone) go in filePath as a JSON array, where the
     * receivers look for them.
     */
    @Override
    public void sendRoomTextMessage(String content, boolean fire, ChatMessage quoteMessage, String roomId, String nicknameInRoom, List<String> atUserIds, MMessageBuilt builtCallback) {
        checkText(content);
        MMessage mMessage = buildRoomMessage(MBaseMessage.TYPE_TEXT, roomId, nicknameInRoom, fire);
        mMessage.setContent(content);
        if (atUserIds != null && !atUserIds.isEmpty()) {
            mMessage.setFilePath(JSON.toJSONString(atUserIds));
        }
        setQuote(mMessage, quoteMessage);
        sendRoom(mMessage, builtCallback);
    }

    // ------------------------------------------------ picture ------------------------------------------------

    @Override
    public void sendSinglePictureMessage(String imagePath, boolean fire, MUser user, boolean compress, MMessageBuilt builtCallback) {
        checkFile(imagePath);
        MMessage mMessage = buildSingleMessage(MBaseMessage.TYPE_IMAGE, user, fire);
        sendPicture(mMessage, imagePath, compress, false, builtCallback);
    }

    @Override
    public void sendRoomPictureMessage(String imagePath, boolean fire, String roomId, String nicknameInRoom, boolean compress, MMessageBuilt builtCallback) {
        checkFile(imagePath);
        MMessage mMessage = buildRoomMessage(MBaseMessage.TYPE_IMAGE, roomId, nicknameInRoom, fire);
        sendPicture(mMessage, imagePath, compress, true, builtCallback);
    }

    /**
     * With compress the picture is first compressed (gifs and small files stay as they are); the
     * original path is kept in oFilePath.
     */
    private void sendPicture(MMessage mMessage, String imagePath, boolean compress, boolean isRoom, MMessageBuilt builtCallback) {
        mMessage.setoFilePath(imagePath);
        if (!compress) {
            sendMedia(mMessage, imagePath, false, isRoom, builtCallback);
            return;
        }
        ImageCompress.with(LibraryCommonManager.appContext).compress(imagePath, new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                sendMedia(mMessage, file.getAbsolutePath(), false, isRoom, builtCallback);
            }

            @Override
            public void onError(Throwable e) {
                Applog.info(TAG + " compress failed, sending the original: " + e);
                sendMedia(mMessage, imagePath, false, isRoom, builtCallback);
            }
        });
    }

    // ------------------------------------------------ video ------------------------------------------------

    @Override
    public void sendSingleVideoMessage(String videoPath, boolean fire, MUser user, MMessageBuilt builtCallback) {
        checkFile(videoPath);
        MMessage mMessage = buildSingleMessage(MBaseMessage.TYPE_VIDEO, user, fire);
        sendMedia(mMessage, videoPath, false, false, builtCallback);
    }

    @Override
    public void sendRoomVideoMessage(String videoPath, boolean fire, String roomId, String nicknameInRoom, MMessageBuilt builtCallback) {
        checkFile(videoPath);
        MMessage mMessage = buildRoomMessage(MBaseMessage.TYPE_VIDEO, roomId, nicknameInRoom, fire);
        sendMedia(mMessage, videoPath, false, true, builtCallback);
    }

    // ------------------------------------------------ voice ------------------------------------------------

    @Override
    public void sendSingleVoiceMessage(String voicePath, int voiceLength, boolean fire, MUser user, MMessageBuilt builtCallback) {
        checkFile(voicePath);
        MMessage mMessage = buildSingleMessage(MBaseMessage.TYPE_VOICE, user, fire);
        mMessage.setTimeLen(voiceLength);
        sendMedia(mMessage, voicePath, false, false, builtCallback);
    }

    @Override
    public void sendRoomVoiceMessage(String voicePath, int voiceLength, boolean fire, String roomId, String nicknameInRoom, MMessageBuilt builtCallback) {
        checkFile(voicePath);
        MMessage mMessage = buildRoomMessage(MBaseMessage.TYPE_VOICE, roomId, nicknameInRoom, fire);
        mMessage.setTimeLen(voiceLength);
        sendMedia(mMessage, voicePath, false, true, builtCallback);
    }

    // ------------------------------------------------ file ------------------------------------------------

    @Override
    public void sendSingleFile(String filePath, MUser user, MMessageBuilt builtCallback) {
        sendSingleFile(filePath, user, false, builtCallback);
    }

    @Override
    public void sendSingleFile(String filePath, MUser user, boolean isOriginFile, MMessageBuilt builtCallback) {
        checkFile(filePath);
        MMessage mMessage = buildSingleMessage(MBaseMessage.TYPE_FILE, user, false);
        sendMedia(mMessage, filePath, isOriginFile, false, builtCallback);
    }

    @Override
    public void sendRoomFile(String filePath, String roomId, String nicknameInRoom, MMessageBuilt builtCallback) {
        sendRoomFile(filePath, roomId, false, nicknameInRoom, builtCallback);
    }

    @Override
    public void sendRoomFile(String filePath, String roomId, boolean isOriginFile, String nicknameInRoom, MMessageBuilt builtCallback) {
        checkFile(filePath);
        MMessage mMessage = buildRoomMessage(MBaseMessage.TYPE_FILE, roomId, nicknameInRoom, false);
        sendMedia(mMessage, filePath, isOriginFile, true, builtCallback);
    }

    // ------------------------------------------------ card ------------------------------------------------

    @Override
    public void sendSingleUserCard(MUser sendUserBean, MUser toUser, MMessageBuilt builtCallback) {
        MMessage mMessage = buildSingleMessage(MBaseMessage.TYPE_CARD, toUser, false);
        setCard(mMessage, sendUserBean);
        sendSingle(mMessage, builtCallback);
    }

    @Override
    public void sendRoomUserCard(MUser sendUserBean, String roomId, String nicknameInRoom, MMessageBuilt builtCallback) {
        MMessage mMessage = buildRoomMessage(MBaseMessage.TYPE_CARD, roomId, nicknameInRoom, false);
        setCard(mMessage, sendUserBean);
        sendRoom(mMessage, builtCallback);
    }

    /**
     * A card's content is "name:domain:phone" and its objectId the shared user's id, as the chat
     * screen reads them.
     */
    private void setCard(MMessage mMessage, MUser card) {
        mMessage.setContent(card.getNickname() + ":" + card.getDomain() + ":" + card.getPhone());
        mMessage.setObjectId(card.getUserId());
    }

    // ------------------------------------------------ resend / forward ------------------------------------------------

    /**
     * A message without an id is a forward and gets a new id and time; one with an id is sent
     * again as it is. Either way it is addressed to toUserBean, and pictures, videos, voices and
     * files are encrypted and uploaded again for that recipient.
     */
    @Override
    public void reSendSingleMessage(MMessage mMessage, MUser toUserBean, MMessageBuilt mmessageBuilt) {
        prepareResend(mMessage);
        address(mMessage, toUserBean);
        resend(mMessage, false, mmessageBuilt);
    }

    @Override
    public void reSendRoomMessage(MMessage mMessage, String roomId, String nicknameInRoom, MMessageBuilt mmessageBuilt) {
        prepareResend(mMessage);
        addressRoom(mMessage, roomId, nicknameInRoom);
        resend(mMessage, true, mmessageBuilt);
    }

    private void prepareResend(MMessage mMessage) {
        if (TextUtils.isEmpty(mMessage.getMessageId())) {
            mMessage.setMessageId(newMessageId());
            mMessage.setTimeSend(DateUtil.sk_time_current_time());
        }
        User me = ModuleIMManager.imUserConfig.loginUser;
        mMessage.setFromUserId(me.getUserId());
        mMessage.setFromUserName(me.getNickName());
        mMessage.setMySend(true);
        mMessage.setSyncMessage(false);
        mMessage.setUpload(false);
    }

    private void resend(MMessage mMessage, boolean isRoom, MMessageBuilt builtCallback) {
        int type = mMessage.getType();
        if (type == MBaseMessage.TYPE_IMAGE || type == MBaseMessage.TYPE_VIDEO
                || type == MBaseMessage.TYPE_VOICE || type == MBaseMessage.TYPE_FILE
                || (type >= MBaseMessage.TYPE_FIRE_IMAGE && type <= MBaseMessage.TYPE_FIRE_VIDEO)) {
            if (!TextUtils.isEmpty(mMessage.getFilePath()) && new File(mMessage.getFilePath()).exists()) {
                mMessage.setThumburl(null);
                sendMedia(mMessage, mMessage.getFilePath(), true, isRoom, builtCallback);
            } else {
                // nothing local to upload again
                if (builtCallback != null) {
                    builtCallback.onMMessageBuilt(mMessage);
                }
                reportStatus(mMessage, isRoom, MMessage.MESSAGE_SEND_FAILED);
            }
        } else if (isRoom) {
            sendRoom(mMessage, builtCallback);
        } else {
            sendSingle(mMessage, builtCallback);
        }
    }

    // ------------------------------------------------ special messages ------------------------------------------------

    /**
     * Tells this user's PC client (type 950 to the own JID) the new session token.
     */
    @Override
    public void sendPCNewToken() {
        MMessage mMessage = buildToSelf(MBaseMessage.TYPE_PC_NEWTOKEN);
        mMessage.setContent(LibraryNetworkManager.token);
        SingleChatManager.getInstanse().sendSingleChatMessage(mMessage);
    }

    /**
     * Tells this user's PC client to log out (type 921 to the own JID).
     */
    @Override
    public void sendPCLogout() {
        SingleChatManager.getInstanse().sendSingleChatMessage(buildToSelf(MBaseMessage.TYPE_PC_LOGOUT));
    }

    /**
     * A read receipt for a room message goes to its sender as a one-to-one type-26 message: the
     * content is the message's packet id and roomId names the room (callers pass the room id
     * first, then the packet id).
     */
    @Override
    public void onGroupMessageReaded(String roomId, String packetId, boolean isRead, ChatMessage data) {
        User me = ModuleIMManager.imUserConfig.loginUser;
        MMessage mMessage = newMessage(26);
        mMessage.setUserId(data.getFromUserId());
        mMessage.setToUserId(data.getFromUserId());
        mMessage.setIbcDomain(TextUtils.isEmpty(data.getIbcdomain()) ? me.getDomain() : data.getIbcdomain());
        mMessage.setContent(packetId);
        mMessage.setRoomId(roomId);
        mMessage.setFire(data.getFire());
        SingleChatManager.getInstanse().sendSingleChatMessage(mMessage);
    }

    /**
     * A one-to-one read receipt (type 26) whose content is the packet id. The flag is true for a
     * burn-after-reading message (FireMessageUtil), which the receiver tells apart by fire 1.
     */
    @Override
    public void sendMessageReaded(String msgId, boolean isFire, MUser toUserBean) {
        MMessage mMessage = newMessage(26);
        address(mMessage, toUserBean);
        mMessage.setContent(msgId);
        mMessage.setFire(isFire ? 1 : 0);
        SingleChatManager.getInstanse().sendSingleChatMessage(mMessage);
    }

    /**
     * Revokes a sent message (type 802, content = its packet id), in the chat with toUserId: a
     * user when isSingleChatUI, else a room.
     */
    @Override
    public void sendMessageRevoke(String toUserId, String packetId, boolean isSingleChatUI) {
        if (isSingleChatUI) {
            MMessage mMessage = buildToUser(MBaseMessage.TYPE_MSG_REVOKE, toUserId);
            mMessage.setContent(packetId);
            SingleChatManager.getInstanse().sendSingleChatMessage(mMessage);
        } else {
            MMessage mMessage = buildRoomMessage(MBaseMessage.TYPE_MSG_REVOKE, toUserId, null, false);
            mMessage.setContent(packetId);
            RoomChatManager.getInstanse().sendRoomMessage(mMessage);
        }
    }

    /**
     * Asks the partner's phone to turn the speaker off (type 1000).
     */
    @Override
    public void sendHandFreeTurnOn(String partnerid) {
        SingleChatManager.getInstanse().sendSingleChatMessage(buildToUser(MBaseMessage.TYPE_HANDFREE_TURNON, partnerid));
    }

    /**
     * A call record (type 1001) for userId: content is the text the partner sees, myOwnContent the
     * sender's own.
     */
    @Override
    public void sendCallMsg(String userId, String content, String myOwnContent) {
        MMessage mMessage = buildToUser(MBaseMessage.TYPE_CALL, userId);
        mMessage.setContent(content);
        mMessage.setMyOwnContent(myOwnContent);
        SingleChatManager.getInstanse().sendSingleChatMessage(mMessage);
    }

    // ------------------------------------------------ building ------------------------------------------------

    private static String newMessageId() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    private MMessage newMessage(int type) {
        User me = ModuleIMManager.imUserConfig.loginUser;
        MMessage mMessage = new MMessage();
        mMessage.setType(type);
        mMessage.setMessageId(newMessageId());
        mMessage.setTimeSend(DateUtil.sk_time_current_time());
        mMessage.setFromUserId(me.getUserId());
        mMessage.setFromUserName(me.getNickName());
        mMessage.setMySend(true);
        return mMessage;
    }

    private MMessage buildSingleMessage(int type, MUser user, boolean fire) {
        MMessage mMessage = newMessage(fire ? burnType(type) : type);
        address(mMessage, user);
        mMessage.setFire(fire ? 1 : 0);
        return mMessage;
    }

    private MMessage buildRoomMessage(int type, String roomId, String nicknameInRoom, boolean fire) {
        MMessage mMessage = newMessage(fire ? burnType(type) : type);
        addressRoom(mMessage, roomId, nicknameInRoom);
        mMessage.setFire(fire ? 1 : 0);
        return mMessage;
    }

    private static int burnType(int type) {
        switch (type) {
            case MBaseMessage.TYPE_TEXT:
                return MBaseMessage.TYPE_FIRE_TEXT;
            case MBaseMessage.TYPE_IMAGE:
                return MBaseMessage.TYPE_FIRE_IMAGE;
            case MBaseMessage.TYPE_VOICE:
                return MBaseMessage.TYPE_FIRE_VOICE;
            case MBaseMessage.TYPE_VIDEO:
                return MBaseMessage.TYPE_FIRE_VIDEO;
            default:
                return type;
        }
    }

    /**
     * To a user known only by id: the domain is the stored friend's, else the own one.
     */
    private MMessage buildToUser(int type, String userId) {
        User me = ModuleIMManager.imUserConfig.loginUser;
        MMessage mMessage = newMessage(type);
        Friend friend = FriendDao.getInstance().getFriend(userId);
        String domain = friend != null && !TextUtils.isEmpty(friend.getDomain()) ? friend.getDomain() : me.getDomain();
        mMessage.setUserId(userId);
        mMessage.setToUserId(userId);
        mMessage.setIbcDomain(domain);
        if (friend != null) {
            mMessage.setToUserKey(friend.getToTelephone());
        }
        return mMessage;
    }

    private MMessage buildToSelf(int type) {
        User me = ModuleIMManager.imUserConfig.loginUser;
        MMessage mMessage = newMessage(type);
        mMessage.setUserId(me.getUserId());
        mMessage.setToUserId(me.getUserId());
        mMessage.setToUserKey(me.getTelephone());
        mMessage.setIbcDomain(me.getDomain());
        return mMessage;
    }

    /**
     * The peer's id is the conversation (userId) and the recipient; the peer's phone is the key
     * the content is encrypted for.
     */
    private void address(MMessage mMessage, MUser user) {
        mMessage.setUserId(user.getUserId());
        mMessage.setToUserId(user.getUserId());
        mMessage.setToUserName(user.getNickname());
        mMessage.setToUserKey(user.getPhone());
        mMessage.setIbcDomain(TextUtils.isEmpty(user.getDomain()) ? ModuleIMManager.imUserConfig.loginUser.getDomain() : user.getDomain());
        if (!TextUtils.isEmpty(user.getVersion())) {
            mMessage.setIbcVersion(user.getVersion());
        }
    }

    /**
     * The room id is the conversation and the key; the sender shows under its nickname in the
     * room.
     */
    private void addressRoom(MMessage mMessage, String roomId, String nicknameInRoom) {
        User me = ModuleIMManager.imUserConfig.loginUser;
        mMessage.setUserId(roomId);
        mMessage.setToUserId(roomId);
        mMessage.setToUserKey(roomId);
        mMessage.setIbcDomain(me.getDomain());
        mMessage.setFromUserName(TextUtils.isEmpty(nicknameInRoom) ? me.getNickName() : nicknameInRoom);
    }

    private void setQuote(MMessage mMessage, ChatMessage quoteMessage) {
        if (quoteMessage != null) {
            mMessage.setQuoteMessage(new Gson().toJson(quoteMessage));
        }
    }

    private static void checkText(String content) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
            throw new IllegalArgumentException("empty text");
        }
    }

    private static void checkFile(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            throw new IllegalArgumentException("no such file: " + path);
        }
    }

    // ------------------------------------------------ sending ------------------------------------------------

    private void sendSingle(MMessage mMessage, MMessageBuilt builtCallback) {
        if (builtCallback != null) {
            builtCallback.onMMessageBuilt(mMessage);
        }
        SingleChatManager.getInstanse().sendSingleChatMessage(mMessage);
    }

    private void sendRoom(MMessage mMessage, MMessageBuilt builtCallback) {
        if (builtCallback != null) {
            builtCallback.onMMessageBuilt(mMessage);
        }
        RoomChatManager.getInstanse().sendRoomMessage(mMessage);
    }

    private void send(MMessage mMessage, boolean isRoom) {
        if (isRoom) {
            RoomChatManager.getInstanse().sendRoomMessage(mMessage);
        } else {
            SingleChatManager.getInstanse().sendSingleChatMessage(mMessage);
        }
    }

    private void reportStatus(MMessage mMessage, boolean isRoom, int status) {
        if (ModuleIMManager.messageStatusListener != null) {
            ModuleIMManager.messageStatusListener.onMessageStatusChange(mMessage, isRoom, status);
        }
    }

    /**
     * A file that is not yet the app's own (isLocalCopy false) is first kept as the app's
     * encrypted copy, which the message then holds and the upload reads. Pictures and videos get a
     * JPEG thumbnail first (from a plain temporary copy when the file is already the app's),
     * encrypted in place (shown at once from thumburlFilePath), which is uploaded encrypted for the
     * recipient; its url goes in thumburl. Then the file itself is
     * uploaded, the url becomes the content (status 4) and the message is sent.
     */
    private void sendMedia(MMessage mMessage, String filePath, boolean isLocalCopy, boolean isRoom, MMessageBuilt builtCallback) {
        File file = new File(filePath);
        File localCopy = isLocalCopy ? file : localCopyOf(mMessage, file);
        mMessage.setFilePath(localCopy.getAbsolutePath());
        mMessage.setFileName(file.getName());
        int type = mMessage.getType();
        boolean isImage = type == MBaseMessage.TYPE_IMAGE || type == MBaseMessage.TYPE_FIRE_IMAGE;
        boolean withThumburl = isImage || type == MBaseMessage.TYPE_VIDEO || type == MBaseMessage.TYPE_FIRE_VIDEO;
        // the app's copy is encrypted: its size and thumbnail are read from a plain temporary copy
        File plain = file;
        if (isLocalCopy && withThumburl) {
            plain = new File(AppDirUtils.getImTempEncryptFileDir(LibraryCommonManager.appContext), file.getName());
            SecurityFileUtil.getDecrtptSystemFile(filePath, plain.getAbsolutePath());
        }
        if (isImage) {
            int[] size = SecurityFileUtil.getImageParamByIntsFile(plain.getAbsolutePath());
            if (size != null) {
                mMessage.setImageWidth(String.valueOf(size[0]));
                mMessage.setImageHeight(String.valueOf(size[1]));
            }
        }
        if (!withThumburl) {
            if (builtCallback != null) {
                builtCallback.onMMessageBuilt(mMessage);
            }
            uploadAndSend(mMessage, isRoom);
            return;
        }
        ThumburlManager thumburlManager = ThumburlManager.getInstanse();
        File thumFile = thumburlManager.getThumburlFile(LibraryCommonManager.appContext,
                ModuleIMManager.imUserConfig.loginUser.getUserId(), file.getName());
        final String[] thumPath = new String[1];
        ThumburlManager.ThumburlCallBack thumburlCallBack = new ThumburlManager.ThumburlCallBack() {
            @Override
            public void onThumburlSucess(String path) {
                thumPath[0] = path;
            }

            @Override
            public void onThumburEncryptSucess(String thumBurntPath) {
            }

            @Override
            public void onThumburlFailed() {
                // a failed conversion leaves no path and is reported below; this is the upload
                if (thumPath[0] != null) {
                    Applog.info(TAG + " thumbnail upload failed: " + mMessage.getMessageId());
                    reportStatus(mMessage, isRoom, MMessage.MESSAGE_SEND_FAILED);
                }
            }

            @Override
            public void onUploadThumburlSucess(String url) {
            }
        };
        thumburlManager.thumburlFileConvert(plain, thumFile, THUMBURL_QUALITY,
                isImage ? ThumburlManager.ThumburlEnum.IMG : ThumburlManager.ThumburlEnum.VIDEO,
                thumburlCallBack);
        if (plain != file) {
            plain.delete();
        }
        if (thumPath[0] != null) {
            thumburlManager.thumburlEncrypt(thumFile);
        }
        mMessage.setThumburlFilePath(thumPath[0]);
        if (builtCallback != null) {
            builtCallback.onMMessageBuilt(mMessage);
        }
        if (thumPath[0] == null) {
            // no thumbnail, so nothing the receiver could preview: the message is not sent
            reportStatus(mMessage, isRoom, MMessage.MESSAGE_SEND_FAILED);
            return;
        }
        User me = ModuleIMManager.imUserConfig.loginUser;
        UploadThumburlBean bean = new UploadThumburlBean(me.getTelephone(), mMessage.getUserId(),
                mMessage.getToUserKey(), isRoom, mMessage.getIbcDomain(), mMessage.getIbcVersion());
        bean.setFilePath(localCopy.getAbsolutePath());
        bean.setThumburlPath(thumPath[0]);
        bean.setType(type);
        thumburlManager.uploadThumburlFile(bean, thumburlCallBack, (url, path) -> {
            mMessage.setThumburl(url);
            mMessage.setThumburlFilePath(path);
            uploadAndSend(mMessage, isRoom);
        });
    }

    /**
     * The app's encrypted copy of a chosen file, under its own name, in a folder of its own per
     * message in the conversation's folder (where downloads go too).
     */
    private static File localCopyOf(MMessage mMessage, File file) {
        File copy = new File(AppDirUtils.getAppFilePath(LibraryCommonManager.appContext) + File.separator
                + ModuleIMManager.imUserConfig.loginUser.getUserId() + File.separator + mMessage.getUserId()
                + File.separator + mMessage.getMessageId(), file.getName());
        copy.getParentFile().mkdirs();
        SecurityFileUtil.setFileEncrypt(file.getAbsolutePath(), copy.getAbsolutePath());
        return copy;
    }

    private void uploadAndSend(MMessage mMessage, boolean isRoom) {
        UploadFileExecutor.execute(new UploadFileRunnable(mMessage.getUserId(), mMessage, isRoom,
                new UploadFileRunnable.ImFileUploadSecurityResponse() {
                    @Override
                    public void onSuccess(String recipient, MMessage message) {
                        reportStatus(message, isRoom, MMessage.MESSAGE_UPLOAD_SUCCESS);
                        send(message, isRoom);
                    }

                    @Override
                    public void onFailure(String recipient, MMessage message) {
                        Applog.info(TAG + " upload failed: " + message.getMessageId());
                        reportStatus(message, isRoom, MMessage.MESSAGE_SEND_FAILED);
                    }
                }));
    }
}
