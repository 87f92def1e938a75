/*
 * Feeds a grid of group members: action cells first, then at most five member avatars. The
 * constructor fixes ADDITIONAL, the number of leading action cells: an add cell, plus a delete
 * cell when the viewer manages the room. getCount and getRealPosition use it to map grid positions
 * to list indexes. getView hands each cell to a ViewHolder, which either draws an action icon or
 * resolves a display name and loads the member's avatar with initials as the fallback.
 */
package com.galvenia.moduleimui.view.room.roominfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.libraryeventbus.bean.MucRoomMember;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.DomainUtil;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RoomInfoGridviewAdapter extends BaseAdapter {

    private Context context;
    private List<MucRoomMember> datas;
    /**
     * Number of leading action cells: 2 for a room manager (add and delete), 1 otherwise.
     */
    private int ADDITIONAL;
    private boolean isRoomManager;

    public RoomInfoGridviewAdapter(Context context, List<MucRoomMember> list, boolean isRoomManager) {
        this.context = context;
        this.datas = list;
        this.isRoomManager = isRoomManager;
        if (isRoomManager) {
            ADDITIONAL = 2;
        } else {
            ADDITIONAL = 1;
        }
    }

    @Override
    public int getCount() {
        // Caps members at five: a manager with 8 members gets 5 + 2 = 7 cells, and a non-manager
        // with 3 members gets 3 + 1 = 4.
        if (datas.size() > 5) {
            return 5 + ADDITIONAL;
        } else {
            return datas.size() + ADDITIONAL;
        }
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public int getRealPosition(int position) {
        // Skips the action cells to get a member index; for a manager position 2 maps to member 0,
        // and for a non-manager position 1 maps to member 0.
        return position - ADDITIONAL;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated and bound on every call; the passed-in view is not reused.
        view = View.inflate(context, R.layout.imui_item_group_gallery_info, null);
        AutoUtils.auto(view);
        ViewHolder holder = new ViewHolder();
        holder.init(view);
        // Position 0 is the add cell, position 1 is the delete cell only for managers, and every
        // later position is a member.
        if (position == 0) {
            holder.initView(null, true);
        } else if (isRoomManager && position == 1) {
            holder.initView(null, false);
        } else {
            holder.initView(datas.get(getRealPosition(position)), true);
        }
        return view;
    }

    private static class ViewHolder {

        CircleImageView iv_head;

        @RequiresApi(api = Build.VERSION_CODES.M)
        public void init(View view) {

            iv_head = (CircleImageView) view.findViewById(R.id.iv_head);
        }

        /**
         * A null member draws an action icon chosen by isAdd, true for add and false for delete; a
         * member gets an avatar instead.
         */
        public void initView(MucRoomMember mucRoomMember, boolean isAdd) {
            if (mucRoomMember != null) {
                String userName = null;
                // For the logged-in user the name is the group nickname if set, otherwise the
                // account nickname.
                boolean isLoginUser = mucRoomMember.getUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId());
                if (isLoginUser) {
                    String myNickName = null;
                    if (!TextUtils.isEmpty(mucRoomMember.getNickName())) {
                        myNickName = mucRoomMember.getNickName();
                    } else {
                        myNickName = ModuleIMManager.imUserConfig.loginUser.getNickName();
                    }
                    userName = myNickName;
                } else {
                    // For other members the group nickname is the starting name; it is replaced by
                    // the friend's show name whenever a Friend record exists for the login domain.
                    Friend friend = FriendDao.getInstance().getFriend(mucRoomMember.getUserId(), ModuleIMManager.imUserConfig.loginUser.getDomain());
                    if (!TextUtils.isEmpty(mucRoomMember.getNickName())) {
                        userName = mucRoomMember.getNickName();
                    }
                    if (friend != null) {
                        String toTelephone = friend.getToTelephone();
                        LocalContact localContact = LocalContactDao.getInstance().getLocalContactsFromPhone(toTelephone);
                        // A hidden friend with no matching local contact, whose show name is just
                        // the phone number, is shown as unknown user instead.
                        if (friend.getHidden() == 1 && (localContact == null && friend.getShowName().equals(friend.getToTelephone()))) {
                            userName = LibraryCommonManager.appContext.getResources().getString(R.string.unknown_user);
                        } else {
                            userName = friend.getShowName();
                        }
                    }
                }
                String domain = DomainUtil.checkDomain(ModuleIMManager.imUserConfig.loginUser.getDomain());
                // The resolved name only feeds the initials drawn as the default avatar. That
                // avatar is the placeholder and the error image while the real icon loads by user
                // id and domain.
                Drawable defaultAvatar = UserUtil.getUserHeadPhoto(UserUtil.getShortName(userName));
                ModuleUserIconManager.userIconService.loadUserIcon(LibraryCommonManager.appContext, mucRoomMember.getUserId(), domain, false, defaultAvatar,
                        defaultAvatar, iv_head);
            } else {
                if (isAdd) {
                    iv_head.setImageResource(R.drawable.bit_info_add);
                } else {
                    iv_head.setImageResource(R.drawable.bit_room_info_delete);
                }
            }
        }
    }
}
