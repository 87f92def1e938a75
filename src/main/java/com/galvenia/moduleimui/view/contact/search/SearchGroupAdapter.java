/*
 * Shows the groups from a supplied list whose display name contains the search query, each with
 * one avatar combined from its members' photos. As in the contact search, the visible list starts
 * empty and is filled only by GroupFilter's results. A tap opens the group's chat when the action
 * code is 103 and otherwise returns the group to the calling Activity as its result.
 */
package com.galvenia.moduleimui.view.contact.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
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
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.DingLayoutManager;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private List<Friend> datas;
    /**
     * The caller's own list object, searched by GroupFilter; the adapter never changes it.
     */
    private List<Friend> allDatas;
    private GroupFilter groupFilter;
    private int action;
    private String filterContent = "";

    public SearchGroupAdapter(Context context, List<Friend> datas, int action) {
        this.context = context;
        this.allDatas = datas;
        this.action = action;
        this.datas = new ArrayList<>();
        groupFilter = new GroupFilter();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent but not attaching gives the row layout params from the
            // list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_contacts, parent, false);
            holder = new ViewHolder();
            AutoUtils.auto(convertView);
            holder.init(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This friend is captured by the click listener set below, which is replaced on every bind
        // so a recycled row targets the current group.
        Friend friend = datas.get(position);
        holder.initView(friend);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any code other than 103 returns the group in a Bundle under "key_data" with
                // RESULT_OK and finishes; both branches cast the context, so it must be an
                // Activity.
                if (action == 103) {
                    ModuleIMUIManager.imViewTransferService.transferToChatView((Activity) context, friend.getUserId(), null, null);
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_data", friend);
                    intent.putExtras(bundle);
                    ((Activity) context).setResult(Activity.RESULT_OK, intent);
                    ((Activity) context).finish();
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        View ll_group;
        ImageView iv_head;
        TextView tv_name;

        public void init(View convertView){
            iv_head = convertView.findViewById(R.id.iv_head);
            tv_name = convertView.findViewById(R.id.tv_name);
            ll_group = convertView.findViewById(R.id.ll_group);
        }

        public void initView(Friend friend){
            // Stored members of the group's room are read from GroupMembersDao and passed through
            // excludeMembers; the photo URLs and placeholder bitmaps below both come from this one
            // reduced list.
            List<RoomMember> roomMembers = RoomInfoServiceImp.excludeMembers(GroupMembersDao.getInstance().getRoomMembers(friend.getRoomId()), true, 4, new String[]{"10005"});
            List<String> headPhotos = RoomInfoUtil.getRoomHeadPhoto(roomMembers);
            List<Bitmap> dedefaults = RoomInfoUtil.getDefaultHeadPhoto(roomMembers);
            // The head_size_90 dimension is in pixels and is converted to dp before being passed
            // to setSize.
            int size = DensityUtils.px2dip(LibraryCommonManager.appContext, LibraryCommonManager.appContext.getResources().getDimension(R.dimen.head_size_90));
            // The combined image is rebuilt on every bind, so a recycled row requests the new
            // group's avatar; placeholders cover each member while loading, and the URL LRU cache
            // can reuse photos already fetched.
            CombineBitmap.init(LibraryCommonManager.appContext)
                    .setLayoutManager(new DingLayoutManager())
                    .setSize(size)
                    .setGap(1)
                    .setGapColor(LibraryCommonManager.appContext.getResources().getColor(R.color.common_ui_blank_color))
                    .setUrls(headPhotos.toArray(new String[0]))
                    .setPlaceholderBitmaps(dedefaults.toArray(new Bitmap[0]))
                    .setLoadHolderBitmap(R.drawable.icon_message_group)
                    .setUrlsLruCacheEnabled(true)
                    .setImageView(iv_head)
                    .build();
            tv_name.setText(friend.getShowName());
        }

    }

    @Override
    public Filter getFilter() {
        return groupFilter;
    }

    private class GroupFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            filterContent = charSequence.toString();
            FilterResults filterResults = new FilterResults();
            ArrayList<Friend> filterList = new ArrayList<>();
            // An empty query produces an empty result rather than every group.
            if (!filterContent.equals("")) {
                for (Friend friend : allDatas) {
                    // Matching uses the show name only and is case-sensitive: "Team" matches "Dev
                    // Team" but "team" does not.
                    if (friend.getShowName().contains(charSequence)) {
                        filterList.add(friend);
                    }
                }
            }
            filterResults.values = filterList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread; the visible rows are replaced by the matches and the list is
            // refreshed.
            ArrayList<Friend> filterList = (ArrayList<Friend>) filterResults.values;
            datas.clear();
            if (filterList != null) {
                datas.addAll(filterList);
            }
            notifyDataSetChanged();
        }
    }
}
