/*
 * Lists who has read a group message as receipts, showing each reader's name, avatar and read
 * time. setData supplies the receipts together with the group's member list. Each row's name is
 * resolved in order: the receiver's user id, then the member's nickname when it is not empty, then
 * the friend display name from the local FriendDao, which takes precedence when one exists. Row
 * clicks report the clicked position and the resolved user id to an optional listener.
 */
package com.galvenia.moduleimui.view.message.chat.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.utils.DateFormatUtil;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.ReceiptMessage;
import com.galvenia.moduledatabase.databean.RoomMember;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.DomainUtil;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class GroupReadAdapter extends RecyclerView.Adapter<GroupReadAdapter.GroupReadViewHolder> {
    private List<ReceiptMessage> datas;
    private List<RoomMember> groupMembers;
    private GroupReadAdapter.ItemClickListener itemClickListener;

    /**
     * Both lists are replaced together and kept by reference, and every row is redrawn.
     */
    public void setData(List<ReceiptMessage> datas, List<RoomMember> groupMembers) {
        this.datas = datas;
        this.groupMembers = groupMembers;
        notifyDataSetChanged();
    }

    public ReceiptMessage getItem(int position) {
        return datas.get(position);
    }


    @Override
    public int getItemCount() {
        // A null receipt list counts as zero rows, so the view shows empty before setData is first
        // called.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public GroupReadViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_group_read, viewGroup, false);
        return new GroupReadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupReadViewHolder holder, int position) {
        // The row's current layout position is used to read the item, not the position argument.
        ReceiptMessage data = getItem(holder.getLayoutPosition());
        RoomMember objRoomMember = pickMember(data.getUserId());
        String userId;
        // A reader who is not in groupMembers keeps the receipt's own user id.
        if (objRoomMember == null) {
            userId = data.getUserId();
        } else {
            userId = objRoomMember.getUserId();
        }
        String memberNickname = null;
        if (objRoomMember != null && (!TextUtils.isEmpty(objRoomMember.getNickName()))) {
            memberNickname = objRoomMember.getNickName();
        }

        Friend friend = FriendDao.getInstance().getFriend(userId, ModuleIMManager.imUserConfig.loginUser.getDomain());
        // A friend's display name overrides the member nickname. If there is neither, the name
        // stays null and the row shows no text.
        if (friend != null) {
            memberNickname = friend.getShowName();
        }
        holder.tvName.setText(memberNickname);

        String domain = DomainUtil.checkDomain(ModuleIMManager.imUserConfig.loginUser.getDomain());
        // The same placeholder drawable, built from the short form of the name, is passed for both
        // drawable arguments of the icon loader.
        Drawable drawableHead = UserUtil.getUserHeadPhoto(UserUtil.getShortName(memberNickname));
        ModuleUserIconManager.userIconService.loadUserIcon(LibraryCommonManager.appContext, userId, domain, false, drawableHead, drawableHead, holder.ivHead);

        // timeSend is in seconds. The L suffix makes the product long, so for example 1700000000
        // becomes 1700000000000 ms without int overflow.
        String time = DateFormatUtil.getStrTime(data.getTimeSend() * 1000L, "yyyy-MM-dd HH:mm:ss");
        holder.tvTime.setText(time);

        if (itemClickListener != null) {
            // The click handler is attached only if a listener was set before this bind. The
            // lambda reads the layout position at click time but captures the userId resolved
            // during this bind.
            holder.viewItem.setOnClickListener(v -> itemClickListener.onItemClick(holder.getLayoutPosition(), userId));
        }
    }

    /**
     * A linear scan that returns the first member whose id matches. It returns null when there is
     * no member list or no match. userId must not be null, since equals is called on it.
     */
    private RoomMember pickMember(String userId) {
        if (groupMembers != null) {
            for (RoomMember member : groupMembers) {
                if (userId.equals(member.getUserId())) {
                    return member;
                }
            }
        }
        return null;
    }

    public class GroupReadViewHolder extends RecyclerView.ViewHolder {

        View viewItem;
        ImageView ivHead;
        TextView tvName;
        TextView tvTime;

        GroupReadViewHolder(View itemView) {
            super(itemView);
            // The item view is scaled through the autolayout library before its child views are
            // looked up.
            AutoUtils.auto(itemView);
            viewItem = itemView.findViewById(R.id.view_item);
            ivHead = itemView.findViewById(R.id.iv_head);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }

    public void setItemClickListener(GroupReadAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int pos, String userId);
    }
}
