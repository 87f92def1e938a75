/*
 * Builds group-chat display data from a room's member list: up to nine avatar URLs or generated
 * bitmaps for a grid avatar, and a joined name string. Avatar URLs and friend lookups both use the
 * IM server domain from ModuleIMManager, and names prefer a friend's show name over the member
 * nickname.
 */
package com.galvenia.moduleimui.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.RoomMember;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleusericon.AvatarHelper;

import java.util.ArrayList;
import java.util.List;

public class RoomInfoUtil {
    /**
     * 显示九宫格头像的最大数量
     */
    private static final int HEAD_SIZE_MAX = 9;
    public static final int LAYOUT_MANAGER_WATERSHED = 4;

    public static List<String> getRoomHeadPhoto(List<RoomMember> list) {
        List<String> photoList = new ArrayList<>();

        if (list != null) {
            for (RoomMember roomMember : list) {
                // The size check runs before each add, so at most HEAD_SIZE_MAX entries are
                // returned, taken in list order; a null or empty list yields an empty list.
                if (photoList.size() == HEAD_SIZE_MAX) {
                    return photoList;
                }
                photoList.add(AvatarHelper.getAvatarUrl(roomMember.getUserId(), ModuleIMManager.imServerConfig.domain, false));
            }
        }

        return photoList;
    }

    public static List<Bitmap> getDefaultHeadPhoto(List<RoomMember> list) {
        List<Bitmap> photoList = new ArrayList<>();

        if (list != null) {
            for (RoomMember roomMember : list) {
                if (photoList.size() == HEAD_SIZE_MAX) {
                    return photoList;
                }
                // Each bitmap is drawn from UserUtil.getShortName of the member's nickname; the
                // cast requires getUserHeadPhoto to return a BitmapDrawable.
                Bitmap bitmap = ((BitmapDrawable)UserUtil.getUserHeadPhoto(UserUtil.getShortName(roomMember.getNickName(), 1), 80, 80, 26)).getBitmap();
                photoList.add(bitmap);
            }
        }

        return photoList;
    }

    /**
     * Returns null for a null list and an empty string for an empty one; names are joined with
     * "、".
     */
    public static String getRoomName(List<RoomMember> list) {
        if (list == null) {
            return null;
        }

        // Copies the list so that removing the role-1 member below leaves the caller's list
        // unchanged.
        List<RoomMember> room = new ArrayList<>(list);

        StringBuilder stringBuilder = new StringBuilder();

        // the member with role 1 is listed first
        for (int i = 0; i < room.size(); i++) {
            RoomMember roomMember = room.get(i);

            // Only the first member with role 1 is moved to the front. Example: for [A(role 2),
            // B(role 1), C], this appends "B、" and removes B, and the second loop then adds "A、C"
            // to give "B、A、C".
            if (roomMember.getRole() == 1) {
                Friend friend = FriendDao.getInstance().getFriend(roomMember.getUserId(),  ModuleIMManager.imServerConfig.domain);
                // The nickname is used when no friend record exists or the record is the logged-in
                // user; otherwise the friend's show name is used.
                if (friend == null || ModuleIMManager.imUserConfig.loginUser.getUserId().equals(friend.getUserId())) {
                    stringBuilder.append(roomMember.getNickName());
                } else {
                    stringBuilder.append(friend.getShowName());
                }
                if (room.size() > 1) stringBuilder.append("、");
                room.remove(i);
                break;
            }
        }

        for (int i = 0; i < room.size(); i++) {
            RoomMember roomMember = room.get(i);

            Friend friend = FriendDao.getInstance().getFriend(roomMember.getUserId(),  ModuleIMManager.imServerConfig.domain);
            if (friend == null || ModuleIMManager.imUserConfig.loginUser.getUserId().equals(friend.getUserId())) {
                stringBuilder.append(roomMember.getNickName());
            } else {
                stringBuilder.append(friend.getShowName());
            }

            // No separator follows the last name; for a lone role-1 member, the room.size() > 1
            // check likewise avoids a trailing one.
            if (i != (room.size() - 1)) {
                stringBuilder.append("、");
            }
        }

        return stringBuilder.toString();
    }
}
