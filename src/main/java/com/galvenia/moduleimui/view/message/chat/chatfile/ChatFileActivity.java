/*
 * Screen listing the photos, videos and documents exchanged with one contact or room, with one tab
 * per title the caller passes in. handleBundle stores the Friend and the tab titles, which
 * initTopbarData and init then read, so it must run first or both would throw. init builds the
 * tabs and pages and wires a selection mode. In it, select-all, send and delete act on the
 * selected ChatMessage items of both fragments. Send keeps the selection in a field, opens a chat
 * picker and resends the messages in onActivityResult. Delete removes files and database rows,
 * then refreshes the contact's last message and posts UI events.
 */
package com.galvenia.moduleimui.view.message.chat.chatfile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.dialog.SimpleDialogClickListener;
import com.galvenia.librarycommonui.dialog.TipsDialog;
import com.galvenia.librarycommonui.fragment.BaseFragment;
import com.galvenia.libraryeventbus.event.MessageMsgUiUpdateEvent;
import com.galvenia.librarynetwork.service.RoomInfoServiceImp;
import com.galvenia.librarynetwork.service.callback.IBaseNetworkCallback;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.ReceiptMessageDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.ReceiptMessage;
import com.galvenia.moduledatabase.databean.RoomMember;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.bean.MMessage;
import com.galvenia.moduleim.service.IMessageService;
import com.galvenia.moduleim.utils.BeanConverterUtils;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.bean.MessageDataAddEvent;
import com.galvenia.moduleimui.bean.MessgeDataDeleteEvent;
import java.util.Arrays;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/im/chat/file")
public class ChatFileActivity extends BaseTopbarActivity<ChatFilePresenter>
    implements IChatFileView {

  private static final String TAG = "ChatFileActivity";

  /**
   * Key for the Friend in three places: this screen's bundle, each fragment's arguments and the
   * result intent of the chat picker.
   */
  public static final String KEY_DATA = "data";
  /**
   * The tab titles passed under this key are matched against the photo_video and document strings
   * to decide which fragments exist.
   */
  public static final String KEY_TAB_TYPES = "KEY_TAB_TYPES";

  private Friend friend;
  private String[] tabTypes;

  private TextView tv_choose;
  private TextView tv_cancel;
  private TabLayout tab_layout;
  private ViewPager view_pager;

  private ChatFilePagerAdapter adapter;

  private PhotoFragment photoFragment;
  private FileFragment fileFragment;

  private View ll_bottom;
  private View ll_choose;
  private ImageView iv_choose;

  private View ll_send;
  private View ll_delete;

  @Override
  protected void initTopbarData() {
    // With one tab the title is that tab's own text, for example "Document"; with two or more it
    // is the generic room file title.
    if (tabTypes.length == 1) {
      setTitleText(tabTypes[0]);
    } else {
      setTitleText(R.string.room_file);
    }
  }

  @Override
  protected void setPresenter() {
    presenter = new ChatFilePresenter(this);
  }

  @Override
  public void handleBundle(Bundle bundle) {
    friend = (Friend) bundle.getSerializable(KEY_DATA);
    tabTypes = bundle.getStringArray(KEY_TAB_TYPES);
  }

  @Override
  public void init() {
    tv_choose = (TextView) findViewById(R.id.tv_choose);
    tv_cancel = (TextView) findViewById(R.id.tv_cancel);
    tab_layout = (TabLayout) findViewById(R.id.tab_layout);
    view_pager = (ViewPager) findViewById(R.id.view_pager);
    // A single page needs no tab strip, so it is hidden, but the tab is still added below so the
    // pager stays linked to it.
    if (tabTypes.length == 1) {
      tab_layout.setVisibility(View.GONE);
    }
    tab_layout.setTabMode(TabLayout.MODE_FIXED);
    for (String tabType : tabTypes) {
      tab_layout.addTab(tab_layout.newTab().setText(tabType));
    }
    // Selecting a tab moves the pager to the same position, which relies on pages being added in
    // tabTypes order below.
    tab_layout.setOnTabSelectedListener(
        new TabLayout.OnTabSelectedListener() {
          @Override
          public void onTabSelected(TabLayout.Tab tab) {
            view_pager.setCurrentItem(tab.getPosition());
          }

          @Override
          public void onTabUnselected(TabLayout.Tab tab) {

          }

          @Override
          public void onTabReselected(TabLayout.Tab tab) {

          }
        });

    // After the system recreates the screen, the pager shows the fragments it restored, so those
    // are kept here in place of new ones.
    for (Fragment restored : getSupportFragmentManager().getFragments()) {
      if (restored instanceof PhotoFragment) {
        photoFragment = (PhotoFragment) restored;
      } else if (restored instanceof FileFragment) {
        fileFragment = (FileFragment) restored;
      }
    }
    // A fragment is created only when its title is among the tabs; otherwise the field stays null,
    // which is why every handler below checks both fields for null. For example, tabTypes
    // {"Document"} leaves photoFragment null.
    if (photoFragment == null && Arrays.asList(tabTypes).contains(getString(R.string.photo_video))) {
      photoFragment = new PhotoFragment(friend);
    }
    if (fileFragment == null && Arrays.asList(tabTypes).contains(getString(R.string.document))) {
      fileFragment = new FileFragment(friend);
    }

    List<BaseFragment> fragments = new ArrayList<>();
    // Pages follow tabTypes order so page i matches tab i; a title equal to neither string adds no
    // page.
    for (String type : tabTypes) {
      if (getString(R.string.photo_video).equals(type)) {
        fragments.add(photoFragment);
      } else if (getString(R.string.document).equals(type)) {
        fragments.add(fileFragment);
      }
    }
    adapter = new ChatFilePagerAdapter(getSupportFragmentManager(), tabTypes, fragments);
    view_pager.setAdapter(adapter);
    tab_layout.setupWithViewPager(view_pager);

    // Entering edit mode swaps the choose and cancel buttons, shows checkboxes in both fragments
    // and reveals the bottom bar. ll_bottom is assigned further down, which works because it is
    // only read on a click after init has returned.
    tv_choose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        tv_choose.setVisibility(View.GONE);
        tv_cancel.setVisibility(View.VISIBLE);
        if (photoFragment != null) {
          photoFragment.editMode(true);
        }
        if (fileFragment != null) {
          fileFragment.editMode(true);
        }
        ll_bottom.setVisibility(View.VISIBLE);
      }
    });
    // Leaving edit mode makes the fragments clear their selections, so a later send or delete
    // starts from nothing.
    tv_cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        tv_choose.setVisibility(View.VISIBLE);
        tv_cancel.setVisibility(View.GONE);
        if (photoFragment != null) {
          photoFragment.editMode(false);
        }
        if (fileFragment != null) {
          fileFragment.editMode(false);
        }
        ll_bottom.setVisibility(View.GONE);
      }
    });

    ll_bottom = findViewById(R.id.ll_bottom);
    ll_choose = findViewById(R.id.ll_choose);
    iv_choose = (ImageView) findViewById(R.id.iv_choose);
    ll_send = findViewById(R.id.ll_send);
    ll_delete = findViewById(R.id.ll_delete);
    // Select-all toggles on the icon's own selected state and pushes the same flag to every item
    // in both fragments, so one tap selects or clears items across all tabs, not just the visible
    // one.
    ll_choose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (iv_choose.isSelected()) {
          iv_choose.setSelected(false);
          if (photoFragment != null) {
            photoFragment.chooseAll(false);
          }
          if (fileFragment != null) {
            fileFragment.chooseAll(false);
          }
        } else {
          iv_choose.setSelected(true);
          if (photoFragment != null) {
            photoFragment.chooseAll(true);
          }
          if (fileFragment != null) {
            fileFragment.chooseAll(true);
          }
        }
      }
    });
    ll_send.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The selection is stored in the field rather than a local because onActivityResult
        // resends from it once the picker returns.
        selects = new ArrayList<>();
        if (photoFragment != null) {
          List<ChatMessage> p_datas = photoFragment.getDatas();
          for (ChatMessage c : p_datas) {
            if (c.isSelected()) {
              selects.add(c);
            }
          }
        }
        if (fileFragment != null) {
          List<ChatMessage> f_datas = fileFragment.getDatas();
          for (ChatMessage c : f_datas) {
            if (c.isSelected()) {
              selects.add(c);
            }
          }
        }
        // With nothing selected the picker is not opened and only a toast is shown.
        if (selects.size() == 0) {
          ToastUtils.showLongToast(getResources().getString(R.string.seleted_empty));
          return;
        }

        // Only the first selected message goes to the picker in the bundle. onActivityResult still
        // resends every entry in selects.
        ChatMessage message = selects.get(0);

        Bundle bundle = new Bundle();
        bundle.putParcelable("data", message);
        ModuleIMUIManager.imViewTransferService
            .transferToSelectChatView(REQUEST_SEND, ChatFileActivity.this, bundle);
      }
    });
    ll_delete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The confirm dialog is built on first use and reused, so its listener collects the
        // selection fresh each time it is confirmed.
        if (deleteTipsDialog == null) {
          initDeleteTipsDialog();
        }
        deleteTipsDialog.show();
      }
    });
  }

  @Override
  public int getContentViewId() {
    return R.layout.activity_chatfile;
  }

  @Override
  public void destroy() {

  }

  private TipsDialog deleteTipsDialog;

  /**
   * Builds the delete confirmation; its right button does the deletion. That handler gathers
   * selected items from both fragments into a local list, separate from the send field. It deletes
   * each item's local file if present and its database row, then drops the item from both fragment
   * lists. Each fragment's adapter is refreshed once after the loop.
   */
  private void initDeleteTipsDialog() {
    deleteTipsDialog =
        new TipsDialog.Build(this)
            .setCancelable(true)
            .setContent(getResources().getString(R.string.sure_delete))
            .setDialogClickListener(
                new SimpleDialogClickListener() {
                  @Override
                  public void onRightButtonClick(Dialog dialog) {
                    super.onRightButtonClick(dialog);

                    ArrayList<ChatMessage> selects = new ArrayList<>();
                    if (photoFragment != null) {
                      List<ChatMessage> p_datas = photoFragment.getDatas();
                      for (ChatMessage c : p_datas) {
                        if (c.isSelected()) {
                          selects.add(c);
                        }
                      }
                    }
                    if (fileFragment != null) {
                      List<ChatMessage> f_datas = fileFragment.getDatas();
                      for (ChatMessage c : f_datas) {
                        if (c.isSelected()) {
                          selects.add(c);
                        }
                      }
                    }
                    if (selects.size() == 0) {
                      ToastUtils.showLongToast(getResources().getString(R.string.seleted_empty));
                      return;
                    }

                    // Any nonzero room flag is treated as a room here and picks the room DAO calls
                    // below.
                    boolean isRoom = friend.getRoomFlag() != 0;
                    for (ChatMessage message : selects) {
                      // A message with an empty file path skips the file step but still has its
                      // database row deleted.
                      if (!TextUtils.isEmpty(message.getFilePath())) {
                        File file = new File(message.getFilePath());
                        if (file.exists()) {
                          file.delete();
                        }
                      }
                      if (!isRoom) {
                        ChatMessageDao.getInstance().deleteSingleChatMessage(friend.getUserId(), message, friend.getDomain());
                      } else {
                        ChatMessageDao.getInstance().deleteMuchMessage(friend.getUserId(), message);
                      }
                      // Removing from both lists is harmless because remove on a list without the
                      // message changes nothing.
                      if (photoFragment != null) {
                        photoFragment.getDatas().remove(message);
                      }
                      if (fileFragment != null) {
                        fileFragment.getDatas().remove(message);
                      }
                    }

                    if (photoFragment != null) {
                      photoFragment.updateAdapter();
                    }
                    if (fileFragment != null) {
                      fileFragment.updateAdapter();
                    }

                    // 删除文件，更新好友消息
                    List<ChatMessage> messages;
                    // Queries the conversation again. An empty result clears the contact's
                    // last-message text; otherwise the last element of the returned list becomes
                    // the contact's last message.
                    if (isRoom) {
                      messages =
                          ChatMessageDao.getInstance()
                              .getMuchChatMessagesForLTID(friend.getUserId(), 0, 1L);
                    } else {
                      messages =
                          ChatMessageDao.getInstance()
                              .getSingleChatMessagesForLTID(
                                  friend.getUserId(), friend.getDomain(), 0, 1L);
                    }
                    if (messages.size() == 0) {
                      FriendDao.getInstance()
                          .cleanLastMessage(friend.getUserId(),
                              friend.getDomain(), isRoom, "");
                    } else {
                      ChatMessage message = messages.get(messages.size() - 1);
                      FriendDao.getInstance().updateLastChatMessage(friend.getUserId(), message, isRoom, false,true);
                    }

                    // Both events go out after the database changes, so listeners that reload see
                    // the deleted state.
                    MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                    MessgeDataDeleteEvent.post(new MessgeDataDeleteEvent());
                  }
                })
            .build();
  }


  /**
   * Request code that ties the picker's result back to the send action.
   */
  private static final int REQUEST_SEND = 101;
  /**
   * Written by the send click and read when the picker returns; the delete handler keeps its own
   * local list.
   */
  private ArrayList<ChatMessage> selects;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled results or other request codes are ignored, leaving the stored selection
    // untouched.
    if (requestCode == REQUEST_SEND && resultCode == RESULT_OK) {
      // The picker returns the chosen target under KEY_DATA. Its room flag decides the path: 0
      // sends directly to one user, anything else first loads the room's members.
      final Friend instantFriend = (Friend) data.getSerializableExtra(ChatFileActivity.KEY_DATA);
      int roomFlag = instantFriend.getRoomFlag();
      for (final ChatMessage select : selects) {
        if (roomFlag == 0) {
          // Each message is resent as a converted copy to the chosen user. When the new message is
          // built it is saved locally under that user's id and domain, and the add and UI events
          // are posted so open chat screens show it.
          ModuleIMManager.messageService
              .reSendSingleMessage(
                  BeanConverterUtils.converTo(select, false),
                  instantFriend.toMUser(),
                  new IMessageService.MMessageBuilt() {
                    @Override
                    public void onMMessageBuilt(MMessage newMessage) {
                      ChatMessage message = BeanConverterUtils.convertTo(newMessage);
                      ChatMessageDao.getInstance()
                          .saveNewSingleChatMessage(instantFriend.getUserId(), message, newMessage.getIbcDomain());

                      MessageDataAddEvent.post(new MessageDataAddEvent(message, instantFriend));
                      MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                    }
                  });
        } else {
          // The member list only feeds read receipts. On a network or response error the message
          // is still resent with a null list, and saveReceipt then stores no receipts.
          RoomInfoServiceImp.getInstance()
              .getRoomInfos(
                  instantFriend.getRoomId(),
                  new IBaseNetworkCallback<List<RoomMember>>() {
                    @Override
                    public void onNetworkError(Exception e) {
                      reSendRoomMessage(instantFriend, select, null);
                    }

                    @Override
                    public void onResponseError(int code) {
                      reSendRoomMessage(instantFriend, select, null);
                    }

                    @Override
                    public void onResonseSuccess(List<RoomMember> roomMembers) {
                      reSendRoomMessage(instantFriend, select, roomMembers);
                    }
                  });
        }
      }
    }
  }

  /**
   * Resends one message to a room under the room id and this user's room nickname. When the new
   * message is built, the members are filtered to exclude the "10005" id and the logged-in user. A
   * receipt row is saved for each remaining member before the message itself is stored and the
   * events are posted.
   */
  private void reSendRoomMessage(
      final Friend instantFriend, ChatMessage select, final List<RoomMember> datas) {
    ModuleIMManager.messageService.reSendRoomMessage(
        BeanConverterUtils.converTo(select, false),
        instantFriend.getUserId(),
        instantFriend.getRoomMyNickName(),
        new IMessageService.MMessageBuilt() {
          @Override
          public void onMMessageBuilt(MMessage newMessage) {
            ChatMessage newChatMessage = BeanConverterUtils.convertTo(newMessage);
            List<RoomMember> sends =
                RoomInfoServiceImp.excludeMembers(
                    datas,
                    new String[]{"10005", ModuleIMManager.imUserConfig.loginUser.getUserId()});
            saveReceipt(sends, newChatMessage, instantFriend.getUserId());
            ChatMessageDao.getInstance()
                .saveNewMuchChatMessage(instantFriend.getUserId(), newChatMessage, false);

            MessageDataAddEvent.post(new MessageDataAddEvent(newChatMessage, instantFriend));
            MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
          }
        });
  }

  /**
   * Saves one receipt row per member, keyed by the new message's packet id and stored under the id
   * given as myUserId. reSendRoomMessage passes the target's user id there.
   */
  private void saveReceipt(List<RoomMember> datas, ChatMessage chatMessage, String myUserId) {
    // A null list, as after a failed member lookup, saves nothing.
    if (datas == null) {
      return;
    }
    for (RoomMember member : datas) {
      ReceiptMessage receiptMessage = new ReceiptMessage(chatMessage.getPacketId(), 27, 0, member.getUserId());
      ReceiptMessageDao.getInstance().saveReceiptMessage(myUserId, receiptMessage);
    }
  }
}
