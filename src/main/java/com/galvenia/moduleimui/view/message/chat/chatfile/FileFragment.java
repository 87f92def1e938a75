/*
 * Lists one contact's or room's file messages under date headers and exposes the list and edit
 * controls the activity drives. The Friend comes from the arguments set by the one-argument
 * constructor, and handleArguments reads it back after the system recreates the fragment through
 * the empty constructor. init loads the list and builds the adapter on that same list. editMode,
 * chooseAll and updateAdapter use the adapter, so they must not be called before init.
 */
package com.galvenia.moduleimui.view.message.chat.chatfile;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommonui.fragment.BaseFragment;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleimui.R;

import java.util.List;

public class FileFragment extends BaseFragment {

  /**
   * Needed so the system can recreate the fragment; the Friend then comes only from the saved
   * arguments.
   */
  public FileFragment() {

  }

  private Friend friend;
  private List<ChatMessage> datas;

  /**
   * The Friend is put into the arguments as well as the field, so it survives recreation.
   */
  public FileFragment(Friend friend) {
    this.friend = friend;
    Bundle arguments = new Bundle();
    arguments.putSerializable(ChatFileActivity.KEY_DATA, friend);
    setArguments(arguments);
  }

  private RecyclerView listview;
  private FileAdapter adapter;

  @Override
  public void init() {
    listview = (RecyclerView) rootView.findViewById(R.id.listview);
    loadData();
    adapter = new FileAdapter(getActivity(), datas);
    // Each row's header is its message's send time as a date string, so neighbouring rows with the
    // same string share one header.
    NormalDecoration decoration = new NormalDecoration() {
      @Override
      public String getHeaderName(int i) {
        return DateUtil.sk_time_s_long_2_str(datas.get(i).getTimeSend());
      }
    };
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
    listview.addItemDecoration(decoration);
    listview.setLayoutManager(linearLayoutManager);
    listview.setAdapter(adapter);
  }

  @Override
  public int getContentViewID() {
    return R.layout.fragment_file;
  }

  private void loadData() {
    // A room flag of exactly 1 selects the room query; any other value queries the single chat
    // with the contact's domain.
    if (friend.getRoomFlag() == 1) {
      datas = ChatMessageDao.getInstance().getAllFIleMuchChatMessage(friend.getUserId(), 9);
    } else {
      datas = ChatMessageDao.getInstance().getAllFIleSingleChatMessage(friend.getUserId(), friend.getDomain(), 9);
    }
  }

  @Override
  public void destroy() {

  }

  @Override
  public void handleArguments() {
    friend = (Friend) getArguments().getSerializable(ChatFileActivity.KEY_DATA);
  }

  /**
   * Leaving edit mode clears every selection flag, so returning to edit mode starts with nothing
   * chosen.
   */
  public void editMode(boolean isEdit) {
    adapter.setEdit(isEdit);
    if (!isEdit) {
      for (ChatMessage data : datas) {
        data.setSelected(false);
      }
      adapter.notifyDataSetChanged();
    }
  }

  public void chooseAll(boolean isAll) {
    for (ChatMessage c : datas) {
      c.setSelected(isAll);
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * Returns the same list the adapter shows, so removals by the activity appear after
   * updateAdapter.
   */
  public List<ChatMessage> getDatas() {
    return datas;
  }

  public void updateAdapter() {
    adapter.notifyDataSetChanged();
  }
}
