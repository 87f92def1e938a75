/*
 * Binds a list of friends, each wrapped with its first letter, to contact rows, and serves as the
 * SectionIndexer behind the side-bar jump. Rows are expected to arrive grouped by first letter,
 * because the header and divider decisions compare a row only with the first row of its letter and
 * with the next row. Each bound row also gets its own avatar and tap target. The file-transfer
 * entry opens a chat; every other friend opens the friend info screen, with the Friend passed
 * under the "data" key.
 */
package com.galvenia.moduleimui.view.contact.myfriend;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galvenia.librarycommon.utils.DoubleClickHelper;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.libraryimageloader.LibraryImageLoaderManager;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.widget.sortlist.BaseSortModel;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FriendContactsAdapter extends BaseAdapter implements SectionIndexer {

    private List<BaseSortModel<Friend>> datas;
    private Context context;

    public FriendContactsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public BaseSortModel<Friend> getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list by reference and redraws. Passing null makes getCount report zero rows.
     */
    public void setDatasNotify(List<BaseSortModel<Friend>> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, null, false);
            AutoUtils.auto(convertView);
            viewHolder = new ViewHolder();
            viewHolder.init(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The letter header shows only on the first row of its letter, and the divider hides on
        // the last row of its letter. With first letters A, A, B, row 0 gets a header and a
        // divider, row 1 gets neither, and row 2 gets a header but no divider.
        int section = getSectionForPosition(position);
        boolean needIndex = (position == getPositionForSection(section));
        int next = position + 1;
        boolean isLast;
        if (next >= datas.size()) {
            isLast = true;
        } else {
            isLast = !datas.get(position).getFirstLetter().equals(datas.get(next).getFirstLetter());
        }
        viewHolder.initView(datas.get(position), needIndex, isLast);
        return convertView;
    }

    /**
     * Returns no section objects. The side bar works through getPositionForSection, where the
     * section is a character code rather than an index into this array.
     */
    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        return datas.get(position).getFirstLetter().charAt(0);
    }

    /**
     * Linear scan that returns the first row whose upper-cased first letter equals the given
     * character code. It returns -1 when none match, which the side bar treats as no jump.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        int count = datas.size();
        for (int i = 0; i < count; i++) {
            if (datas.get(i).getFirstLetter().toUpperCase().charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    private class ViewHolder {

        TextView tv_index;
        RelativeLayout ll_info;
        CircleImageView iv_head;
        TextView tv_name;
        TextView tv_action;
        View v_line;

        public void init(View convertView) {
            tv_index = (TextView) convertView.findViewById(R.id.tv_index);
            ll_info = (RelativeLayout) convertView.findViewById(R.id.ll_info);
            iv_head = (CircleImageView) convertView.findViewById(R.id.iv_head);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_action = (TextView) convertView.findViewById(R.id.tv_action);
            v_line = convertView.findViewById(R.id.v_line);
        }

        public void initView(BaseSortModel<Friend> baseSortModel, boolean needIndex, boolean isLast) {
            final Friend friend = baseSortModel.getBean();

            // The action text is not used in this list, so it is hidden on every bind while
            // keeping its layout space.
            tv_action.setVisibility(View.INVISIBLE);
            if (needIndex) {
                tv_index.setVisibility(View.VISIBLE);
                tv_index.setText(baseSortModel.getFirstLetter());
            } else {
                tv_index.setVisibility(View.GONE);
            }

            if (isLast) {
                v_line.setVisibility(View.GONE);
            } else {
                v_line.setVisibility(View.VISIBLE);
            }

            // status 8 with the own user id is the file transfer entry
            if (friend.getStatus() == 8 && friend.getUserId().equals
                    (ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                LibraryImageLoaderManager.imageLoaderService.loadImage(context, R.drawable.icon_file_transfer, iv_head);
                // DoubleClickHelper wraps the click. The listener is reassigned on every bind
                // because rows are recycled and the lambda captures this row's friend.
                DoubleClickHelper.click(ll_info, view -> ModuleIMUIManager.imViewTransferService.transferToChatView
                        ((Activity) context, friend.getUserId(), friend.getDomain(), null));
            } else {
                // Other friends get a placeholder drawable built from the short form of their
                // display name, passed as both placeholder arguments of the remote icon load.
                Drawable userHeadPhoto = UserUtil.getUserHeadPhoto(UserUtil.getShortName(friend.getShowName()));
                ModuleUserIconManager.userIconService.loadUserIcon(context, friend.getUserId(), friend.getDomain(), false,
                        userHeadPhoto, userHeadPhoto, iv_head);
                DoubleClickHelper.click(ll_info, view -> {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", friend);
                    ModuleIMUIManager.imViewTransferService.transferToFriendInfoView((Activity) context, bundle);
                });
            }
            tv_name.setText(friend.getShowName());
        }
    }
}
