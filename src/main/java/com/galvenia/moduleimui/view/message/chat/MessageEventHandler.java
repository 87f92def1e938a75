/*
 * Connects ChatContentView message events to the ChatActivity passed in at construction. It reads
 * and writes that activity's fields: the bottom input view, the quote and forward targets, the
 * voice callback and the multi-select views. Avatar clicks open profile screens through the
 * view-transfer service. Resend goes through the IM message service, with receipt bookkeeping for
 * group chats. The multi-select, audio and cancel actions are handed to the small listener and
 * Runnable classes that keep a reference back to this handler.
 */
package com.galvenia.moduleimui.view.message.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.librarycommonui.utils.KeyboardHideUtil;
import com.galvenia.librarynetwork.service.RoomInfoServiceImp;
import com.galvenia.mjt.mta.anotation.Miliao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.GroupMembersDao;
import com.galvenia.moduledatabase.dao.ReceiptMessageDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.RoomMember;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.utils.BeanConverterUtils;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.DomainUtil;
import com.galvenia.moduleimui.view.message.chat.audio.VoicePlayer;
import com.galvenia.moduleimui.view.message.chat.widget.ChatContentView;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.List;

class MessageEventHandler implements ChatContentView.MessageEventListener {
  final ChatActivity chatActivity;

  MessageEventHandler(ChatActivity chatActivity) {
    this.chatActivity = chatActivity;
  }

  public void onEmptyTouch() {}

  public void onMessageClick(ChatMessage paramChatMessage) {}

  public void onMessageLongClick(ChatMessage paramChatMessage) {}

  public void onGroupMessageReaded(String roomId, String packetId, ChatMessage chatMessage) {
    ModuleIMManager.specialMessageService.onGroupMessageReaded(roomId, packetId, false, chatMessage);
  }

  public void onMyAvatarClick() {
    if (UIRouterManager.userViewTransferService != null)
      UIRouterManager.userViewTransferService.transferToInfoView(this.chatActivity);
  }

  /**
   * The anonymity flag is ignored, and the final true is always passed to avatarLongClick.
   */
  public void onFriendAvatarLongClick(String username, String domain, boolean isAnonymous) {
    this.chatActivity.mChatBottomView.avatarLongClick(username, domain,
      this.chatActivity.isGroupChat, true);
  }

  public void onMessageReaded(String userId) {
    ModuleIMManager.specialMessageService.sendMessageReaded(userId, false,
      this.chatActivity.friend.toMUser());
  }

  public void onFriendAvatarClick(String username, String domain) {
    // The domain is normalised first, so the friend lookup and the base-info bundle both use the
    // checked value.
    domain = DomainUtil.checkDomain(domain);
    Friend friend = FriendDao.getInstance().getFriend(username, domain);
    if (friend != null) {
      // In a group chat, the group branch runs before the own-id check, so even the user's own
      // avatar opens the friend info view with the room id.
      if (this.chatActivity.isGroupChat) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", friend);
        bundle.putString("room_id", this.chatActivity.friend.getRoomId());
        ModuleIMUIManager.imViewTransferService.transferToFriendInfoView(
          this.chatActivity, bundle);
        return;
      }
      // In a one-to-one chat, a known contact whose id matches the logged-in user opens the user's
      // own info view instead of the friend view.
      if (ModuleIMManager.imUserConfig.loginUser.getUserId()
        .equals(username)) {
        onMyAvatarClick();
        return;
      }
      Bundle bundle = new Bundle();
      bundle.putSerializable("data", friend);
      ModuleIMUIManager.imViewTransferService.transferToFriendInfoView(this.chatActivity,
        bundle);
      return;
    }
    // Users not found in FriendDao open the base info view. There the room id is an empty string
    // outside group chats.
    String roomId = "";
    if (this.chatActivity.isGroupChat)
      roomId = this.chatActivity.friend.getRoomId();
    Bundle bundle = new Bundle();
    bundle.putString("key_userid", username);
    bundle.putString("key_domain", domain);
    bundle.putString("key_roomid", roomId);
    ModuleIMUIManager.imViewTransferService.transferToBaseinfoView(this.chatActivity,
      bundle);
  }

  public void revokedReEdit(String text) {
    this.chatActivity.mChatBottomView.insetText(text);
    KeyboardHideUtil.showKeyboard(this.chatActivity, this.chatActivity.mChatBottomView.findViewById(R.id.chat_edit));
  }

  /**
   * A group resend rebuilds the MMessage from the stored ChatMessage and sends it with the room
   * nickname. A single-chat resend passes a null built-callback, so no receipt work happens for
   * single chats.
   */
  public void onSendAgain(ChatMessage paramChatMessage) {
    if (this.chatActivity.isGroupChat) {
      ModuleIMManager.messageService.reSendRoomMessage(
        BeanConverterUtils.converTo(paramChatMessage, true),
        this.chatActivity.friend.getUserId(),
        this.chatActivity.friend.getRoomMyNickName(),
        paramMessage -> {
          // Runs when the resent room message is built. Old receipt rows for the packet id are
          // deleted before the new set is saved, so the same packet never has two sets of expected
          // readers.
          ChatMessage chatMessage = BeanConverterUtils.convertTo(paramMessage);
          if (ChannelUtil.isGroupReceipt) {
            List<RoomMember> localList = RoomInfoServiceImp
              .excludeMembers(
                GroupMembersDao.getInstance().getRoomMembers(this.chatActivity.friend.getRoomId()),
                                new String[] { "10005", ModuleIMManager.imUserConfig.loginUser.getUserId() });
            ReceiptMessageDao.getInstance().deleteReceiptMessageByPacketId(
              this.chatActivity.friend.getUserId(),
              chatMessage.getPacketId());
            this.chatActivity.saveReceipt(localList, chatMessage,
              this.chatActivity.friend.getUserId());
          }
        });
      return;
    }
    ModuleIMManager.messageService.reSendSingleMessage(
      BeanConverterUtils.converTo(paramChatMessage, true), this.chatActivity.friend.toMUser(),
      null);
  }

  /**
   * Switches the screen into multi-select mode: it hides the keyboard, message popup, bottom
   * tools, room info and both fire views, then shows the cancel button. Each call inflates a new
   * action bar from dialog_chat_layout and appends it to mjtchat_linear. The bar is full width (-1
   * is MATCH_PARENT) and wraps its height (-2 is WRAP_CONTENT).
   */
  @Miliao(eventID = "miliao_click_multi_select")
  public void onMutilCheck() {
    KeyboardHideUtil.hideKeyboard(this.chatActivity,
      this.chatActivity.mChatBottomView.getWindowToken());
    this.chatActivity.mChatContentView.setShowPop(false);
    this.chatActivity.mChatBottomView.changeChatToolsView(false);
    this.chatActivity.mChatBottomView.showBottomView(false);
    this.chatActivity.select_cancel.setVisibility(View.VISIBLE);
    this.chatActivity.mjt_room_info.setVisibility(View.INVISIBLE);
    this.chatActivity.msg_fire_open.setVisibility(View.GONE);
    this.chatActivity.msg_fire.setVisibility(View.GONE);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
    LayoutInflater layoutInflater = LayoutInflater.from(this.chatActivity);
    this.chatActivity.dialog_view = layoutInflater.inflate(R.layout.dialog_chat_layout, null);
    this.chatActivity.dialog_view.setLayoutParams(layoutParams);
    this.chatActivity.mjtchat_linear.addView(this.chatActivity.dialog_view);
    AutoLinearLayout autoLinearLayout1 = (AutoLinearLayout) this.chatActivity.dialog_view.findViewById(R.id.instant_file);
    AutoLinearLayout autoLinearLayout2 = (AutoLinearLayout) this.chatActivity.dialog_view.findViewById(R.id.delete_file);
    // The forward and delete buttons and the cancel button all get listeners holding this handler,
    // which is how they reach the chat activity.
    autoLinearLayout1.setOnClickListener(new InstantFileClickListener(this));
    autoLinearLayout2.setOnClickListener(new DeleteFileClickListener(this));
    this.chatActivity.select_cancel.setOnClickListener(new CancelSelectClickListener(this));
  }

  public void onRecommand(String text) {
    this.chatActivity.mChatBottomView.insetText(text);
  }

  /**
   * Sets a message as the quote target. The stored copy has its own quote cleared, so a quote
   * carries at most one level of nested message.
   */
  @Miliao(eventID = "miliao_click_quote")
  public void onRecommand(ChatMessage chatMessage) {
    // A Gson round trip makes a deep copy, so clearing quoteMessage does not change the original
    // shown in the list. The original, not the copy, is passed to setQuoteView.
    Gson gson = new Gson();
    ChatMessage message = gson.fromJson(gson.toJson(chatMessage),
      ChatMessage.class);
    message.setQuoteMessage(null);
    this.chatActivity.quoteMessage = message;
    this.chatActivity.setQuoteView(chatMessage);
  }

  public void requestFocus() {
    if (this.chatActivity.mChatBottomView != null)
      this.chatActivity.mChatBottomView.chatBottomViewRequestFocus();
  }

  /**
   * The state callback is stored on the activity before playback starts, so it is already in place
   * when the WebView reports progress.
   */
  public void playAudio(String base64, VoicePlayer.OnVoicePlayState onVoicePlayState) {
    this.chatActivity.onVoicePlayState = onVoicePlayState;
    // WebView calls must run on the UI thread, so playback is posted through runOnUiThread rather
    // than called from the event thread.
    this.chatActivity.runOnUiThread(new PlayAmrRunnable(this, base64));
  }

  public void stopPlayAudio() {
    this.chatActivity.runOnUiThread(new StopAmrRunnable(this));
  }

  /**
   * Remembers the message to forward on the activity and opens the select-chat view with it in the
   * bundle under "data".
   */
  @Miliao(eventID = "miliao_click_transpond")
  public void onInstantMessage(ChatMessage message) {
    this.chatActivity.instantMessage = message;
    Bundle bundle = new Bundle();
    bundle.putParcelable("data", message);
    ModuleIMUIManager.imViewTransferService.transferToSelectChatView(7, this.chatActivity, bundle);
  }

  @Miliao(eventID = "miliao_click_revoke")
  public void onRevokeClick() {}

  @Miliao(eventID = "miliao_click_delete")
  public void onMessageDelete() {}

  @Miliao(eventID = "miliao_click_copy")
  public void onMessageCopy() {}
}
