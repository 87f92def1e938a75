/*
 * Receives the chat input bar's callbacks for one ChatActivity and turns them into message sends,
 * permission checks and screen changes. It reads the activity's state on each call: whether the
 * chat is a group, whether burn mode (isSendFireMessage) is on, the friend or room, and the
 * pending quote. Text and voice go to ModuleIMManager.messageService, with separate room and
 * single-chat paths. Photo, camera, video, file, card and call actions open the gallery, camera,
 * file picker, contact or member selectors, or the SIP call service. Several callbacks have empty
 * bodies.
 */
package com.galvenia.moduleimui.view.message.chat;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.functionservice.FunctionServiceManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.PermissionsUtils;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.mjt.mta.anotation.Miliao;
import com.galvenia.modulegallery.ModuleGalleryManager;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.view.message.chat.util.CameraUtil;
import com.galvenia.moduleimui.view.message.chat.widget.ChatBottomView;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.util.ArrayList;
import java.util.List;

class FileSendHandler implements ChatBottomView.ChatBottomListener {
    /**
     * Every callback reads from and writes to this activity's fields, so the handler must not
     * outlive it.
     */
    final ChatActivity chatActivity;

    FileSendHandler(ChatActivity activity) {
        this.chatActivity = activity;
    }

    public void clickOpenBurn() {
    }

    public void clickCloseBurn() {
    }

    @Miliao(
            eventID = "miliao_click_emoj"
    )
    public void clickEmoj() {
    }

    public void stopVoicePlay() {
        this.chatActivity.mChatContentView.stopPlayVoice();
    }

    /**
     * A group send uses the room id, the user's nickname in that room and the room message
     * builder; a single-chat send turns the friend into the message service's user type with
     * toMUser.
     */
    public void sendText(String text, List<String> atUserIds) {
        try {
            List<String> newAtIds = atUserIds;
            if (this.chatActivity.isGroupChat) {
                // The at-all tag is added only when three things hold: the channel flag is on, the
                // text starts with the localized at-all string followed by a space, and the
                // logged-in user created the room.
                if (ChannelUtil.enableAtAll && text.startsWith(this.chatActivity.getString(R.string.at_all) + " ") && this.chatActivity.friend.getRoomCreateUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                    if (atUserIds == null) {
                        newAtIds = new ArrayList<>();
                    }

                    // When the caller passed a list, this appends the fixed id "99999" to that
                    // same list rather than to a copy.
                    newAtIds.add("99999");
                }

                ModuleIMManager.messageService.sendRoomTextMessage(text, this.chatActivity.isSendFireMessage, this.chatActivity.quoteMessage, this.chatActivity.friend.getUserId(), this.chatActivity.friend.getRoomMyNickName(), newAtIds, this.chatActivity.mRoomMessageBuilded);
            } else {
                ModuleIMManager.messageService.sendSingleTextMessage(text, this.chatActivity.isSendFireMessage, this.chatActivity.quoteMessage, this.chatActivity.friend.toMUser(), this.chatActivity.mSingleMessageBuilded);
            }

            // The quote is cleared only after the send call returns normally; if an
            // IllegalArgumentException is thrown, the quote stays so the user can retry.
            this.chatActivity.clearQuoteMessage();
        } catch (IllegalArgumentException e) {
            ToastUtils.showShortToastSafe(R.string.send_text_null);
        }

    }

    public void clickAudio() {
    }

    public void sendGif(String path) {
    }

    /**
     * Each path gets a callback built with this handler and the voice file path, so the callback
     * knows which recording it is tracking.
     */
    public void sendVoice(String voicePath, int voiceDuration, boolean checkShow, String newContent) {
        try {
            if (this.chatActivity.isGroupChat) {
                ModuleIMManager.messageService.sendRoomVoiceMessage(voicePath, voiceDuration, this.chatActivity.isSendFireMessage, this.chatActivity.friend.getUserId(), this.chatActivity.friend.getRoomMyNickName(), new GroupFileMessageCallback(this, voicePath));
            } else {
                ModuleIMManager.messageService.sendSingleVoiceMessage(voicePath, voiceDuration, this.chatActivity.isSendFireMessage, this.chatActivity.friend.toMUser(), new SingleFileMessageCallback(this, voicePath));
            }
        } catch (IllegalArgumentException e) {
            ToastUtils.showShortToastSafe(R.string.send_file_null);
        }

    }

    @Miliao(
            eventID = "miliao_click_select_photo"
    )
    public void clickPhoto() {
        // The gallery reads "type" and "include_video" from the bundle, and the activity receives
        // the chosen files.
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        bundle.putBoolean("include_video", true);
        ModuleGalleryManager.galleryViewTransferService.openChoiseMultiFiles(this.chatActivity, bundle);
    }

    @Miliao(
            eventID = "miliao_click_camera_photo"
    )
    public void clickCamera() {
        // Only CAMERA is requested; once it is granted, the capture callback runs, and a permanent
        // denial shows the settings dialog.
        PermissionsUtils.checkPermission(new RxPermissions(chatActivity), list -> {
                    // Records the time of leaving the app for the system camera.
                    ModuleIMUIManager.gotoSystemAppTime = DateUtil.getRealTime();
                    // The output file is kept on the activity so that its result handling can find
                    // the captured image later.
                    chatActivity.photoFile = CameraUtil.getOutputMediaFile(chatActivity, 1);
                    CameraUtil.captureImage(chatActivity, chatActivity.photoFile, 1);
                    chatActivity.mChatBottomView.reset();
                },
                null, list -> PermissionsUtils.showDialog(chatActivity, list),
                new String[]{Manifest.permission.CAMERA});
    }

    @Miliao(
            eventID = "miliao_click_camera_video"
    )
    public void clickVideo() {
        // Recording video needs both microphone and camera permission; a plain denial shows a
        // toast, and the dialog path handles the other case.
        PermissionsUtils.checkPermission(new RxPermissions(chatActivity),
                list -> chatActivity.clickVideoInterior(),
                list -> ToastUtils.showLongToastSafe(R.string.permissions_camera_audio_denied),
                list -> PermissionsUtils.showDialog(chatActivity, list),
                new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}
        );
    }

    @Miliao(
            eventID = "miliao_click_select_file"
    )
    public void clickFile() {
        // Burn mode blocks sending files.
        if (this.chatActivity.isSendFireMessage) {
            ToastUtils.showLongToast(R.string.burn_notsupport);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            ToastUtils.showLongToastSafe("请您开启读取内存卡的权限。");
            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            chatActivity.startActivity(intent);
            Applog.print(ChatActivity.TAG+"ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION:");
        }
        else {
            chatActivity.ToFilePicker();
        }

    }

    /**
     * Outside burn mode this does nothing.
     */
    public void clickLocation() {
        if (this.chatActivity.isSendFireMessage) {
            ToastUtils.showLongToast(R.string.burn_notsupport);
        }

    }

    public void clickVideoChat() {
    }

    @Miliao(
            eventID = "miliao_click_select_vcard"
    )
    public void clickCard() {
        if (this.chatActivity.isSendFireMessage) {
            ToastUtils.showLongToast(R.string.burn_notsupport);
        } else {
            Bundle bundle = new Bundle();
            // The current friend is passed as "data" to the contact selector, which is opened with
            // request code 5.
            bundle.putSerializable("data", this.chatActivity.friend);
            ModuleIMUIManager.imViewTransferService.transferToSelectContactsView(5, this.chatActivity, bundle);
        }

    }

    public void cilckSipPhone() {
        if (this.chatActivity.isGroupChat) {
            if (ChannelUtil.action_multiCall) {
                // A group call starts only when no entry exists for this room in multiCallInfos;
                // otherwise a toast reports that a call is already running.
                if (ModuleIMManager.multiCallInfos.get(this.chatActivity.friend.getRoomId()) == null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", this.chatActivity.friend.getRoomId());
                    bundle.putInt("type", 103);
                    ModuleIMUIManager.imViewTransferService.transferToRoomMembersSelectView(0, this.chatActivity, bundle);
                } else {
                    ToastUtils.showShortToastSafe(R.string.toast_had_group_call);
                }
            } else {
                ToastUtils.showShortToast(R.string.toast_no_support_group_sip);
            }
        } else {
            // A one-to-one call dials the friend's telephone number on the friend's domain.
            FunctionServiceManager.sipFuctionService.callNumber(new RxPermissions(this.chatActivity), this.chatActivity.friend.getToTelephone(), this.chatActivity.friend.getDomain());
        }

    }

    public void clickAtOther(int requestCode) {
        // Only group chats open the member picker, with room id as "data", type 101 and request
        // code 6; a single chat does nothing.
        if (this.chatActivity.isGroupChat) {
            Bundle bundle = new Bundle();
            bundle.putString("data", this.chatActivity.friend.getRoomId());
            bundle.putInt("type", 101);
            ModuleIMUIManager.imViewTransferService.transferToRoomMembersSelectView(6, this.chatActivity, bundle);
        }

    }

}
