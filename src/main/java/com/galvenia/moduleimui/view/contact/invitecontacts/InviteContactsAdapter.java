/*
 * Backs a list whose row 0 is a search header and whose other rows show a shared list of sorted
 * friend models, each placed under an alphabetical group letter. getView turns a list position
 * into a data index by subtracting one. It then uses the SectionIndexer methods to decide whether
 * a row opens or closes its letter group, which controls the index label and the divider. Clicking
 * a row opens the friend info screen, and clicking the header opens global search. The check state
 * stored on each Friend bean can be toggled per row or all at once with setSelectedAll, and it is
 * shown only when normal mode is off.
 */
package com.galvenia.moduleimui.view.contact.invitecontacts;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.DomainUtil;
import com.galvenia.moduleimui.widget.SearchEditView;
import com.galvenia.moduleimui.widget.sortlist.BaseSortModel;
import com.galvenia.moduleusericon.ModuleUserIconManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.List;

public class InviteContactsAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    /**
     * Held by reference, not copied, so changes the owner makes to this list appear once
     * notifyDataSetChanged is called.
     */
    private List<BaseSortModel<Friend>> datas;

    public InviteContactsAdapter(Context context, List<BaseSortModel<Friend>>datas) {
        this.context = context;
        this.datas = datas;

    }

    @Override
    public int getCount() {
        // One extra row is added for the search header, so an empty list still reports a count of
        // 1.
        return datas.size()+1;
    }

    @Override
    public Object getItem(int position) {
        if(position==0){
            return null;
        }
        // position 0 is the search header
        return datas.get(position-1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header at position 0 and type 1 is every data row; because
        // getViewTypeCount returns 2, the two kinds are recycled in separate pools and a header
        // view is never handed back as a contact row's convertView.
        if(position==0){
            return 0;
        }else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if(type==1){
            final ViewHolder viewHolder;
            // The data index is one less than the list position because of the header row.
            final int p = position-1;
            // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
            // when the row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, null, false);
                viewHolder = new ViewHolder();
                viewHolder.init(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //分组索引
            int section = getSectionForPosition(p);
            int sectionPos = getPositionForSection(section);
            // A row starts its group when it is the first index with its letter. For example, with
            // first letters A, A, B, index 2 gives section 'B' (66), getPositionForSection(66)
            // returns 2, and so the B label is shown.
            boolean isFirst = p == sectionPos;
            int nextPos = p+1;
            boolean isLast = false;
            // A row ends its group, and hides its divider, when it is the last item or the next
            // item has a different first letter. In the A, A, B example, index 1 ends group A and
            // index 2 ends the list.
            if (nextPos<datas.size()&&datas.get(p).getFirstLetter().equals(datas.get(nextPos).getFirstLetter())) {
                isLast = false;
            } else {
                isLast = true;
            }
            final BaseSortModel baseSortModel = datas.get(p);

            viewHolder.initView(baseSortModel,isFirst,isLast);
            // The listener is set again on every bind so that a recycled view opens the friend it
            // currently shows; the cast requires the adapter's context to be an Activity.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", (Serializable) baseSortModel.getBean());
                    ModuleIMUIManager.imViewTransferService.transferToFriendInfoView((Activity) context,bundle);
                }
            });
            return convertView;
        }else {
            // The header is inflated fresh on every call instead of reusing convertView, and
            // setDisable gives its search view a click listener that opens the search-all screen
            // with key_action 104.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_head, null, false);
            SearchEditView mSearch = convertView.findViewById(R.id.v_search);
            mSearch.setDisable(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_action",104);
                    ModuleIMUIManager.imViewTransferService.transferToSearchAllView(0,(Activity) context,bundle);
                }
            });
            return convertView;
        }
    }

    @Override
    public Object[] getSections() {
        // No section objects are supplied; sections here are only the character codes that getView
        // uses.
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0, n = datas.size(); i < n; i++) {
            // Scans the list in order, comparing the upper-cased first character of each model's
            // letter with the section code, and returns -1 when nothing matches.
            if (datas.get(i).getFirstLetter().toUpperCase().charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Expects a data index (list position minus one) and returns the raw first character of
        // the letter as the section code, without the upper-casing that getPositionForSection
        // applies before comparing.
        return datas.get(position).getFirstLetter().charAt(0);
    }

    /**
     * When true, the selection check box is hidden on every row; setNormalMode changes it and
     * rebinds all rows.
     */
    private boolean isNormalMode = true;


    /**
     * Sets the check state on every Friend bean, then rebinds so that each visible check box shows
     * the new value.
     */
    public void setSelectedAll(boolean isall){
        if(isall){
            for (BaseSortModel<Friend> friendBaseSortModel
                    : datas) {
                friendBaseSortModel.getBean().setChecked(true);
            }
        }else {
            for (BaseSortModel<Friend> friendBaseSortModel
                    : datas) {
                friendBaseSortModel.getBean().setChecked(false);
            }
        }
        notifyDataSetChanged();
    }


    public void setNormalMode(boolean isNormalMode) {
        this.isNormalMode = isNormalMode;
        notifyDataSetChanged();
    }

    private class ViewHolder {

        TextView tv_index;
        View ll_info;
        ImageView iv_choose;
        CircleImageView iv_head;
        TextView tv_name;
        ImageView iv_locked;
        TextView tv_action;
        View v_line;

        public void init(View convertView) {
            tv_index = convertView.findViewById(R.id.tv_index);
            ll_info = convertView.findViewById(R.id.ll_info);
            iv_choose = convertView.findViewById(R.id.iv_choose);
            iv_head = convertView.findViewById(R.id.iv_head);
            tv_name = convertView.findViewById(R.id.tv_name);
            iv_locked = convertView.findViewById(R.id.iv_locked);
            tv_action = convertView.findViewById(R.id.tv_action);
            v_line = convertView.findViewById(R.id.v_line);
        }

        public void initView(BaseSortModel<Friend> baseSortModel, boolean isFirst, boolean isLast) {
            final Friend friend = baseSortModel.getBean();
            if (isFirst) {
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
            // The lock icon and the action text are always hidden in this list.
            iv_locked.setVisibility(View.GONE);
            tv_action.setVisibility(View.GONE);

            // The short name produces the placeholder avatar passed as both drawable arguments to
            // the icon loader, while the full display name is shown as text.
            String name = UserUtil.getShortName(friend.getShowName());
            String domain1 = DomainUtil.checkDomain(friend.getDomain());

            Drawable headph = UserUtil.getUserHeadPhoto(name);
            ModuleUserIconManager.userIconService.loadUserIcon(LibraryCommonManager.appContext,friend.getUserId(),domain1,false,headph,headph,iv_head);
            tv_name.setText(friend.getShowName());

            // The check state is read from the Friend bean, so it survives view recycling.
            iv_choose.setSelected(friend.isChecked());

            if (isNormalMode) {
                iv_choose.setVisibility(View.GONE);
            } else {
                iv_choose.setVisibility(View.VISIBLE);
                tv_action.setVisibility(View.GONE);
            }

            // Toggling updates both the image's selected state and the bean without notifying the
            // adapter; the bean keeps the state for later binds and for setSelectedAll.
            iv_choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(friend.isChecked()){
                        iv_choose.setSelected(false);
                        friend.setChecked(false);
                    }else {
                        iv_choose.setSelected(true);
                        friend.setChecked(true);
                    }
                }
            });
        }
    }
}
