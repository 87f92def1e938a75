/*
 * Backs a list of group rooms, each held as a Friend, with a search header row at position 0
 * followed by one row per entry. Each room row shows a combined avatar built from that room's
 * stored members, plus the room's display name. Tapping a row either opens the chat or returns the
 * Friend as the activity result, depending on the type given at construction. The header opens a
 * search screen with arguments that also depend on that type. The passed list is kept by
 * reference, so later changes to it appear when the adapter is redrawn.
 */
package com.galvenia.moduleimui.view.contact.groupcontacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.utils.DensityUtils;
import com.galvenia.librarynetwork.service.RoomInfoServiceImp;
import com.galvenia.moduledatabase.dao.GroupMembersDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.RoomMember;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.RoomInfoUtil;
import com.galvenia.moduleimui.widget.SearchEditView;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.DingLayoutManager;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupContactsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Friend> datas;
    /**
     * Mode flag checked in both click handlers: 101 selects the open-chat and search-action-103
     * path, and any other value selects the pick-and-return path with search action 110.
     */
    private int type;

    public GroupContactsAdapter(Context context, ArrayList<Friend> datas, int type) {
        this.context = context;
        this.datas = datas;
        this.type = type;
    }

    @Override
    public int getCount() {
        // one extra row at position 0 for the search header
        return datas.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the header and has no data item, so it returns null; other positions shift
        // by one, for example position 3 maps to datas index 2.
        return position == 0 ? null : datas.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Separate view types make the list recycle header and room rows apart, so a convertView
        // reaching the room branch always carries a ViewHolder tag.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_group_contacts, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.init(convertView);
                // Scaling is applied only when a row is inflated, not on each rebind of a recycled
                // row.
                AutoUtils.auto(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Friend friend = datas.get(position - 1);
            viewHolder.initView(friend);
            // The listener is reset on every bind because a recycled row may now show a different
            // friend.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 101) {

                        // Both branches cast context to Activity, so the adapter must be built
                        // with an Activity context.
                        ModuleIMUIManager.imViewTransferService.transferToChatView((Activity) context, friend.getUserId(), null, null);

                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The caller reads the chosen room from the "result" extra once this
                        // activity finishes.
                        bundle.putSerializable("result", friend);
                        intent.putExtras(bundle);
                        ((Activity) context).setResult(Activity.RESULT_OK, intent);
                        ((Activity) context).finish();
                    }
                }
            });
        } else {
            // The header is inflated anew on every call and ignores convertView.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_head, parent, false);
            SearchEditView searchEditView = (SearchEditView) convertView.findViewById(R.id.v_search);
            searchEditView.setDisable(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 101) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_action", 103);
                        ModuleIMUIManager.imViewTransferService.transferToSearchAllView(0, (Activity) context,bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_action", 110);
                        ModuleIMUIManager.imViewTransferService.transferToSearchAllView(201, (Activity) context,bundle);
                    }
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_head;
        TextView tv_name;

        public void init(View convertView) {
            iv_head = convertView.findViewById(R.id.iv_head);
            tv_name = convertView.findViewById(R.id.tv_name);
        }

        public void initView(Friend friend) {
            // The avatar uses the room's members from the local database, filtered through
            // excludeMembers with fixed arguments; this runs on every bind.
            List<RoomMember> roomMembers = RoomInfoServiceImp.excludeMembers(GroupMembersDao.getInstance().getRoomMembers(friend.getRoomId()),
                    true, 4, new String[]{"10005"});
            List<String> photos = RoomInfoUtil.getRoomHeadPhoto(roomMembers);
            List<Bitmap> placeholderBitmaps = RoomInfoUtil.getDefaultHeadPhoto(roomMembers);
            // The head_size_90 dimension is read in pixels and converted to dp before being used
            // as the combined image size.
            int px = DensityUtils.px2dip(LibraryCommonManager.appContext, LibraryCommonManager.appContext.getResources().getDimension(R.dimen.head_size_90));
            CombineBitmap.init(LibraryCommonManager.appContext)
                    .setLayoutManager(new DingLayoutManager())
                    .setSize(px)
                    .setGap(1)
                    .setGapColor(LibraryCommonManager.appContext.getResources().getColor(R.color.common_ui_blank_color))
                    .setUrls(photos.toArray(new String[0]))
                    .setPlaceholderBitmaps(placeholderBitmaps.toArray(new Bitmap[]{}))
                    .setLoadHolderBitmap(R.drawable.icon_message_group)
                    .setUrlsLruCacheEnabled(true)
                    .setImageView(iv_head)
                    .build();

            tv_name.setText(friend.getShowName());
        }
    }
}
