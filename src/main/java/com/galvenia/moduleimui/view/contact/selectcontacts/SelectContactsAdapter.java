/*
 * Feeds the contact picker's ListView. Position 0 is a header row with search, company and group
 * entries, and each later position p shows entry p - 1 of the list passed in. That list is held by
 * reference, so entries the presenter adds show up after notifyDataSetChanged without building a
 * new adapter. Section lookups on each entry's first letter put a letter heading on the first row
 * of each group and hide the divider under the last row. Header clicks start other screens for a
 * result through the view transfer service, using the request codes that the activity checks in
 * onActivityResult.
 */
package com.galvenia.moduleimui.view.contact.selectcontacts;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.libraryimageloader.LibraryImageLoaderManager;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.DomainUtil;
import com.galvenia.moduleimui.widget.SearchEditView;
import com.galvenia.moduleimui.widget.sortlist.BaseSortModel;
import com.galvenia.moduleusericon.ModuleUserIconManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SelectContactsAdapter extends BaseAdapter implements SectionIndexer {
    private List<BaseSortModel<Friend>> datas;
    private Context context;
    private String filterContent;
    /**
     * When false, the header hides its group entry.
     */
    private boolean showSelectGroup;

    public SelectContactsAdapter(Context context, List<BaseSortModel<Friend>> datas, boolean showSelectGroup) {
        filterContent = "";
        this.context = context;
        this.datas = datas;
        this.showSelectGroup = showSelectGroup;
    }

    @Override
    public int getCount() {
        // Adds one row for the header, so with no contacts the list still shows the header alone.
        return datas.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        if (i == 0) {
            return null;
        }
        // position 0 is the header, so data entries are shifted by one
        return datas.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types keep ListView from recycling a header view as a contact row, or a contact
        // row as the header.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final int type = getItemViewType(position);
        View contentView = null;
        ViewHolder holder = null;
        if (type == 1) {
            int index = position - 1;
            // A recycled contact row already carries its ViewHolder as a tag, set when the row was
            // first inflated.
            if (view == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.item_contact, null, false);
                holder = new ViewHolder();
                holder.init(contentView);
                contentView.setTag(holder);
            } else {
                contentView = view;
                holder = (ViewHolder) contentView.getTag();
            }
            // index is the data index. section is the raw first character of that entry's letter,
            // and realPosition is the first data index in that group, so equality marks the
            // group's first row.
            int section = getSectionForPosition(index);
            int realPosition = getPositionForSection(section);
            boolean isFirst = index == realPosition;
            // A row is last in its group when it is the final entry or when the next entry has a
            // different letter. For example, letters A, A, B give index 0 a heading, index 1 no
            // divider, and index 2 both a heading and no divider.
            boolean isLast = index + 1 >= datas.size() || !datas.get(index).getFirstLetter().equals(datas.get(index + 1).getFirstLetter());
            holder.initView(datas.get(index), isFirst, isLast);
        } else {
            // The header is inflated fresh on every call rather than recycled, so its visibility
            // and listeners are set again each time.
            contentView = LayoutInflater.from(context).inflate(R.layout.item_select_contacts_head, null, false);
            SearchEditView searchEditView = contentView.findViewById(R.id.v_search);
            View companyView = contentView.findViewById(R.id.ll_select_company);
            View groupView = contentView.findViewById(R.id.ll_select_group);
            if (showSelectGroup) {
                groupView.setVisibility(View.VISIBLE);
            } else {
                groupView.setVisibility(View.GONE);
            }
            groupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // context must be the hosting Activity, because the screen is started for a
                    // result; REQUEST_GROUP lets the activity's onActivityResult tell which screen
                    // answered.
                    ModuleIMUIManager.imViewTransferService.transferToGroupContactsView(SelectContactsActivity.REQUEST_GROUP, (Activity) context, 102);
                }
            });
            searchEditView.setText(filterContent);
            // A click handler is passed through setDisable; it opens the search-all screen with
            // REQUEST_SEARCH and action 109 in the bundle.
            searchEditView.setDisable(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_action", 109);
                    ModuleIMUIManager.imViewTransferService.transferToSearchAllView(SelectContactsActivity.REQUEST_SEARCH, (Activity) context, bundle);
                }
            });
            companyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 3);
                    ModuleIMUIManager.imViewTransferService.transferToCompanyListView(SelectContactsActivity.REQUEST_COMPANY, (Activity) context, bundle);
                }
            });

        }

        return contentView;
    }

    @Override
    public Object[] getSections() {
        // No section labels are supplied; this screen uses only the two position lookups below.
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int section) {
        // This is a linear scan that relies on the presenter's sorted order for the first match to
        // be the start of the group. The stored letter is upper-cased before comparing, so an
        // entry with letter "b" matches section 'B'.
        for (int i = 0; i < datas.size(); i++) {
            char firstChar = datas.get(i).getFirstLetter().toUpperCase().charAt(0);
            if (firstChar == section)
                return i;
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Takes a data index, not a list position, and returns the first character of the stored
        // letter with its case unchanged.
        return datas.get(position).getFirstLetter().charAt(0);

    }

    private class ViewHolder {
        TextView tv_index;
        RelativeLayout ll_info;
        CircleImageView iv_head;
        TextView tv_name;
        ImageView iv_locked;
        TextView tv_action;
        View v_line;

        public void init(View view) {
            tv_index = view.findViewById(R.id.tv_index);
            ll_info = view.findViewById(R.id.ll_info);
            iv_head = view.findViewById(R.id.iv_head);
            tv_name = view.findViewById(R.id.tv_name);
            iv_locked = view.findViewById(R.id.iv_locked);
            tv_action = view.findViewById(R.id.tv_action);
            v_line = view.findViewById(R.id.v_line);
        }

        /**
         * first shows the group's letter heading above the row, and last hides the bottom divider.
         */
        public void initView(BaseSortModel<Friend> model, boolean first, boolean last) {
            Friend friend = model.getBean();

            if (first) {
                tv_index.setVisibility(View.VISIBLE);
                tv_index.setText(model.getFirstLetter());
            } else {
                tv_index.setVisibility(View.GONE);
            }

            if (last) {
                v_line.setVisibility(View.GONE);
            } else {
                v_line.setVisibility(View.VISIBLE);
            }
            iv_locked.setVisibility(View.GONE);

            // The logged-in user's own entry gets the file-transfer icon. Every other contact gets
            // their user icon, with a drawable built from the short form of the shown name passed
            // for both placeholder arguments.
            if (friend.getUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                LibraryImageLoaderManager.imageLoaderService.loadImage(LibraryCommonManager.appContext, R.drawable.icon_file_transfer, iv_head);
            } else {
                String domain = DomainUtil.checkDomain(friend.getDomain());
                Drawable drawable = UserUtil.getUserHeadPhoto(UserUtil.getShortName(friend.getShowName()));
                ModuleUserIconManager.userIconService.loadUserIcon(LibraryCommonManager.appContext, friend.getUserId(), domain, false, drawable, drawable, iv_head);
            }
            tv_name.setText(friend.getShowName());
            tv_action.setVisibility(View.GONE);
        }
    }
}
