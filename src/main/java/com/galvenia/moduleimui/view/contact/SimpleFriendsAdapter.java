/*
 * Shows a plain list of friends as rows with a name and an avatar, reusing row views through a
 * holder kept in each view's tag. A friend with room flag 0 is a single contact. The logged-in
 * user's own entry gets the file-transfer icon, and other contacts get a loaded user icon with an
 * initials placeholder. Any other flag marks a group, whose avatar is a combined bitmap built from
 * member photos read from the local database.
 */
package com.galvenia.moduleimui.view.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.utils.DensityUtils;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.libraryimageloader.LibraryImageLoaderManager;
import com.galvenia.librarynetwork.service.RoomInfoServiceImp;
import com.galvenia.moduledatabase.dao.GroupMembersDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.RoomMember;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.DomainUtil;
import com.galvenia.moduleimui.utils.RoomInfoUtil;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.DingLayoutManager;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SimpleFriendsAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is used directly, so the rows show whatever it holds when they are drawn.
     */
    private List<Friend> datas;

    public SimpleFriendsAdapter(Context context, List<Friend> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids do not stay with a friend when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and the findViewById lookups happen only for new views; recycled views reuse
        // the holder from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_simple_contact, null, false);
            // Scaling is applied once per inflated view, so recycled rows are not scaled again.
            AutoUtils.auto(convertView);
            viewHolder = new ViewHolder();
            viewHolder.init(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Binding runs for new and recycled rows alike, so initView must set every visible field
        // each time.
        viewHolder.initView(context, datas.get(position));
        return convertView;
    }

    /**
     * Caches the two child views of a row.
     */
    private static class ViewHolder {
        CircleImageView iv_head;
        TextView tv_name;

        public void init(View view) {
            iv_head = (CircleImageView) view.findViewById(R.id.iv_head);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
        }

        public void initView(Context context, Friend friend) {
            tv_name.setText(friend.getShowName());
            // Room flag 0 marks a single contact; any other value takes the group branch.
            if (friend.getRoomFlag() == 0) {
                //单人
                if (friend.getUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                    LibraryImageLoaderManager.imageLoaderService.loadImage(LibraryCommonManager.appContext,
                            R.drawable.icon_file_transfer, iv_head);
                } else {
                    // The domain is normalised before loading, and the same initials drawable is
                    // passed for both the loading and the error image.
                    String domain = DomainUtil.checkDomain(friend.getDomain());
                    Drawable placeHolder = UserUtil.getUserHeadPhoto(UserUtil.getShortName(friend.getShowName()));
                    ModuleUserIconManager.userIconService.loadUserIcon(LibraryCommonManager.appContext, friend.getUserId(),
                            domain, false,
                            placeHolder, placeHolder, iv_head);
                }
            } else {
                //群组
                String roomId = friend.getRoomId();
                // Group members come from the local database keyed by room id.
                List<RoomMember> roomMembers = GroupMembersDao.getInstance().getRoomMembers(roomId);
                List<RoomMember> sortRoomMembers = RoomInfoServiceImp.excludeMembers(roomMembers, true, 4, new String[]{"10005"});
                // Urls and placeholder bitmaps both come from the same filtered member list, so
                // they line up by index.
                String[] urls = RoomInfoUtil.getRoomHeadPhoto(sortRoomMembers).toArray(new String[]{});
                List<Bitmap> placeHolders = RoomInfoUtil.getDefaultHeadPhoto(sortRoomMembers);
                Bitmap[] bitmap2s = placeHolders.toArray(new Bitmap[]{});

                // The dimension resource is read in pixels and converted to dp before being passed
                // to setSize.
                int width = DensityUtils.px2dip(LibraryCommonManager.appContext,
                        LibraryCommonManager.appContext.getResources().getDimension(R.dimen.head_size_90));
                // A new builder is made on every bind; the url LRU cache is turned on for repeated
                // group rows.
                CombineBitmap init = CombineBitmap.init(LibraryCommonManager.appContext);
                init.setLayoutManager(new DingLayoutManager())
                        .setSize(width)
                        .setGap(1)
                        .setGapColor(LibraryCommonManager.appContext.getResources().getColor(R.color.common_ui_blank_color))
                        .setUrls(urls)
                        .setPlaceholderBitmaps(bitmap2s)
                        .setLoadHolderBitmap(R.drawable.icon_message_group)
                        .setUrlsLruCacheEnabled(true)
                        .setImageView(iv_head)
                        .build();
            }
        }
    }
}
