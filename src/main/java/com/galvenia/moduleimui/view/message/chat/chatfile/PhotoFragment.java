/*
 * Shows a friend's or group's photo messages from the chat database in a four-column grid, with
 * date headers drawn by an item decoration, and lets the host switch edit mode and select items in
 * bulk. The Friend arrives as a serialized argument. init loads datas once, and the adapter, the
 * decoration and the public selection methods all share that same list. The selection flags set
 * here are therefore what the adapter draws and what getDatas hands back.
 */
package com.galvenia.moduleimui.view.message.chat.chatfile;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommonui.fragment.BaseFragment;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleimui.R;

import java.util.List;

public class PhotoFragment extends BaseFragment{

private Friend friend;
private RecyclerView gridview;
private PhotoAdapter adapter;
private List<ChatMessage> datas;

public PhotoFragment(){
}

/**
 * Stores the friend in both the field and the arguments bundle, because a fragment the framework
 * recreates is built with the empty constructor and gets the friend back only through
 * handleArguments.
 */
public PhotoFragment(Friend friend){
    this.friend=friend;
    Bundle arguments=new Bundle();
    arguments.putSerializable(ChatFileActivity.KEY_DATA,friend);
    setArguments(arguments);
}
    @Override
    public void handleArguments() {
        friend=(Friend) getArguments().getSerializable(ChatFileActivity.KEY_DATA);
    }

    @Override
    public void init() {
        gridview = (RecyclerView) rootView.findViewById(R.id.gridview);
        // loadData must run before the adapter and decoration are built, because both read datas.
        // friend comes from the arguments, which handleArguments has read by now.
        loadData();
        adapter = new PhotoAdapter(getActivity(),datas);
        adapter.setFriend(friend);
        // The decoration gets the item count as it is now and a span of 4, matching the layout
        // manager. For each position it asks for a header label, which here is that message's
        // formatted send time.
        GridDecoration itemDecoration = new GridDecoration(datas.size(), 4) {
            @Override
            public String getHeaderName(int pos) {
                return DateUtil.sk_time_s_long_2_str(datas.get(pos).getTimeSend());
            }
        };
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        gridview.addItemDecoration(itemDecoration);
        gridview.setLayoutManager(gridLayoutManager);
        gridview.setAdapter(adapter);
    }

    @Override
    public int getContentViewID() {
        return R.layout.fragment_photo;
    }

    @Override
    public void destroy() {

    }
    /**
     * A RoomFlag of 0 selects the one-to-one query, keyed by user id and domain. Any other value
     * selects the group query, keyed by user id alone.
     */
    private void loadData(){
        if(friend.getRoomFlag() == 0){
            datas= ChatMessageDao.getInstance().getAllPhotosSingleChatMessage(friend.getUserId(),friend.getDomain());
        }else {
            datas=ChatMessageDao.getInstance().getAllPhotosMuchChatMessage(friend.getUserId());
        }
    }

    /**
     * Leaving edit mode clears every selection flag and redraws. Entering it only switches the
     * adapter's mode and keeps the current flags. It needs init to have run, since adapter is null
     * until then.
     */
    public void editMode(boolean isedit){
        adapter.setEdit(isedit);
        if(!isedit){
            for(ChatMessage mess : datas){
                mess.setSelected(false);
            }
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Sets the same flag on every loaded message and redraws the whole grid.
     */
    public void chooseAll(boolean isChoose){
        for(ChatMessage mess : datas){
            mess.setSelected(isChoose);
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Returns the field itself, so callers work on the same message objects the grid shows.
     */
    public List<ChatMessage> getDatas(){
        return datas;
    }
    public void updateAdapter(){
        adapter.notifyDataSetChanged();
    }

}
