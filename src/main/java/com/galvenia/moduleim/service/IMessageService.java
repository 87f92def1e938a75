/*
 * Declares the outgoing chat-message API: text, picture, video, voice, file and contact-card
 * messages, each with a one-to-one variant addressed by an MUser and a room variant addressed by a
 * room id plus the sender's nickname in that room. Most send methods take a shouldBuildMMessage
 * flag and an MMessageBuilt callback, which lets the caller receive the built MMessage object. The
 * two resend methods take an already built MMessage instead of raw content.
 */
package com.galvenia.moduleim.service;

import com.galvenia.libraryeventbus.bean.MUser;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduleim.bean.MMessage;

import java.util.List;

public interface IMessageService {

    /**
     * 发文字消息
     * @param content
     * @param shouldBuildMMessage true直接发送 false返回 未发送的消息对象给调用方
     * @param user 对方用户对象
     * @param builtCallback 回调
     */
    void sendSingleTextMessage(String content, boolean shouldBuildMMessage, MUser user, MMessageBuilt builtCallback);

    /**
     * Same as the text send above, but it also takes an existing ChatMessage record along with the
     * content.
     */
    void sendSingleTextMessage(String content, boolean shouldBuildMMessage, ChatMessage chatMessage, MUser user, MMessageBuilt builtCallback);

    /**
     * Room text message, where atUserIds carries the ids of members mentioned in the text.
     */
    void sendRoomTextMessage(String content, boolean shouldBuildMMessage, String roomId, String nicknameInRoom, List<String> atUserIds, MMessageBuilt builtCallback);

    /**
     * Room text variant that also takes an existing ChatMessage record.
     */
    void sendRoomTextMessage(String content, boolean shouldBuildMMessage, ChatMessage chatMessage, String roomId, String nicknameInRoom, List<String> atUserIds, MMessageBuilt builtCallback);

    /**
     * 发图片消息
     * @param imagePath
     * @param isOriginal
     * @param user
     * @param builtCallback
     */
    void sendSinglePictureMessage(String imagePath, boolean isOriginal, MUser user, boolean shouldBuildMMessage, MMessageBuilt builtCallback);

    /**
     * Room counterpart of the picture send; the room is identified by roomId, and nicknameInRoom
     * is the sender's display name there.
     */
    void sendRoomPictureMessage(String imagePath, boolean isOriginal, String roomId, String nicknameInRoom, boolean shouldBuildMMessage, MMessageBuilt builtCallback);

    /**
     * 视频
     * @param videoPath
     * @param shouldBuildMMessage
     * @param user
     * @param builtCallback
     */
    void sendSingleVideoMessage(String videoPath, boolean shouldBuildMMessage, MUser user, MMessageBuilt builtCallback);

    /**
     * Room counterpart of the video send.
     */
    void sendRoomVideoMessage(String videoPath, boolean shouldBuildMMessage, String roomId, String nicknameInRoom, MMessageBuilt builtCallback);


    /**
     *
     * @param voicePath path
     * @param voiceLength 值
     * @param shouldBuildMMessage 是否已经构建了MMessage，true则直接传给调普通的发送方法
     * @param user 对方用户对象
     * @param builtCallback callback
     */
    void sendSingleVoiceMessage(String voicePath, int voiceLength, boolean shouldBuildMMessage, MUser user, MMessageBuilt builtCallback);

    /**
     * Room counterpart of the voice send; voiceLength is passed as an int alongside the file path.
     */
    void sendRoomVoiceMessage(String voicePath, int voiceLength, boolean shouldBuildMMessage, String roomId, String nicknameInRoom, MMessageBuilt builtCallback);


    /**
     * File send without the shouldBuildMMessage flag.
     */
    void sendSingleFile(String filePath, MUser user, MMessageBuilt builtCallback);

    /**
     * File send that also takes the shouldBuildMMessage flag.
     */
    void sendSingleFile(String filePath, MUser user, boolean shouldBuildMMessage, MMessageBuilt builtCallback);

    /**
     * Room file send; the argument order puts the nickname before the room id.
     */
    void sendRoomFile(String filePath, String nicknameInRoom, String roomId, MMessageBuilt builtCallback);

    /**
     * Room file send that also takes the shouldBuildMMessage flag, placed between the nickname and
     * the room id.
     */
    void sendRoomFile(String filePath, String nicknameInRoom, boolean shouldBuildMMessage, String roomId, MMessageBuilt builtCallback);

    /**
     * 发名片消息
     * @param sendUserBean 名片分享的用户信息
     * @param friendOrGroupId 好友id或者群聊id
     */
    void sendSingleUserCard(MUser sendUserBean, MUser friendOrGroupId, MMessageBuilt builtCallback);
    /**
     * Room contact card, where the target is a plain id string rather than an MUser.
     */
    void sendRoomUserCard(MUser sendUserBean, String friendOrGroupId, String nicknameInRoom, MMessageBuilt builtCallback);



    /**
     * Callback through which implementations hand back the MMessage they built.
     */
    interface MMessageBuilt{
        /**
         * 若shouldBuildMMessage为true，当生成MMessage后就调用该接口的方法
         * @param MMessage
         */
        void onMMessageBuilt(MMessage MMessage);
    }




    /**
     * Resends an existing one-to-one MMessage to toUserBean.
     */
    void reSendSingleMessage(MMessage mMessage, MUser toUserBean, MMessageBuilt mmessageBuilt);

    /**
     * Resends an existing room MMessage, using the given imUsername and toUserId.
     */
    void reSendRoomMessage(MMessage mMessage, String imUsername,String toUserId, MMessageBuilt mmessageBuilt);
}
