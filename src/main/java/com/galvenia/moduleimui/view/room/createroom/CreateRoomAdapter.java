/*
 * Backs the contact list on the room creation screen: a header row at adapter position 0, then one
 * row per friend model, with letter headings and divider lines. The full list given at
 * construction is left as is, while a second list, datas, holds the rows currently shown. The
 * Filter rebuilds datas from the full list, and the section methods read datas to decide which
 * rows open a letter group. The header's button opens a company picker and passes the horizontal
 * selection list and the existing-id list along with it.
 */
package com.galvenia.moduleimui.view.room.createroom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.sp.IMAppSpUtil;
import com.galvenia.moduleimui.utils.DomainUtil;
import com.galvenia.moduleimui.widget.sortlist.BaseSortModel;
import com.galvenia.moduleusericon.ModuleUserIconManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CreateRoomAdapter extends BaseAdapter implements Filterable, SectionIndexer {
    /**
     * Full, unfiltered list, held by reference. Filtering and updateDats copy from it, and
     * filtering locks on it, so later changes its owner makes to this same list are picked up on
     * the next copy.
     */
    private List<BaseSortModel<Friend>> allDatas;
    private ArrayList<Friend> horizontaldatas;
    private Context context;
    /**
     * Rows currently shown, indexed from 0 without the header. It is a separate list, so clearing
     * it while filtering leaves allDatas untouched.
     */
    private ArrayList<BaseSortModel<Friend>> datas;
    private ArrayList<String> mExistIds;

    public CreateRoomAdapter(Context context, ArrayList<BaseSortModel<Friend>> allDatas,
                             ArrayList<Friend> horizontaldatas, ArrayList<String> mExistIds) {
        this.context = context;
        this.allDatas = allDatas;
        // Starts as a full copy, so everything is shown until a filter runs.
        datas = new ArrayList<BaseSortModel<Friend>>();
        datas.addAll(this.allDatas);
        this.horizontaldatas = horizontaldatas;
        this.mExistIds = mExistIds;
    }


    @Override
    public int getCount() {
        // One extra slot holds the header, so an empty result still returns 1 and the header stays
        // visible.
        return datas.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so row data has to be read through getDatas.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 1) {
            // position 0 is the header, so contacts start at index 1
            position -= 1;
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, null, false);
                holder = new ViewHolder();
                holder.init(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A row shows its letter only if it is the first row in datas with that upper-cased
            // letter. For letters A, A, B: position 0 maps to 'A', which is first found at 0, so
            // it is shown; position 1 also finds 'A' at 0, so it is hidden; position 2 finds 'B'
            // at 2, so it is shown.
            int section = getSectionForPosition(position);
            boolean showLetter = false;

            if (position == getPositionForSection(section)) {
                showLetter = true;
            }
            // The divider is hidden on the last row of each letter group and on the last row
            // overall. With A, A, B, only position 0 keeps its line.
            boolean hideLine = false;
            if (position + 1 < datas.size()) {
                if (datas.get(position).getFirstLetter().equals(datas.get(position + 1).getFirstLetter())) {
                    hideLine = false;
                } else {
                    hideLine = true;
                }
            } else {
                hideLine = true;
            }

            holder.initView(datas.get(position), showLetter, hideLine);
            return convertView;
        } else {
            // The header is inflated anew on every call, and convertView is never reused for it.
            View headerView = LayoutInflater.from(context).inflate(R.layout.item_create_room_head, null, false);
            View selectView = headerView.findViewById(R.id.ll_select_company);
           // The company selector is shown only when service info exists, its organ model is 1 and
           // the IM preferences report contacts as initialised.
           if(NetworkUserSpUtil.getInstanse().getServiceInfo() != null && NetworkUserSpUtil.getInstanse().getServiceInfo().getOrgan_model() == 1 && IMAppSpUtil.getInstanse().getInitContacts()){
                selectView.setVisibility(View.VISIBLE);
           }else{
                selectView.setVisibility(View.GONE);
           }
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putInt("type", 2);
                    data.putSerializable("data", horizontaldatas);
                    data.putSerializable("data1", mExistIds);
                    // The cast requires this adapter to have been built with a CreateRoomActivity
                    // as its context, or a click throws ClassCastException.
                    ModuleIMUIManager.imViewTransferService.transferToCompanyListView(101,(CreateRoomActivity)context,data);
                }
            });
            return headerView;
        }
    }

    @Override
    public Filter getFilter() {
        // A new filter is made on each call, but every filter writes into the same datas list of
        // this adapter.
        return new ContactsFilter();
    }

    private class ContactsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs performFiltering on its own worker thread, so the lock guards allDatas
            // while it is read there.
            synchronized (allDatas) {
                // An empty constraint copies every model back, which restores the full list.
                String filterSeq = constraint.toString();
                FilterResults result = new FilterResults();
                ArrayList<BaseSortModel<Friend>> filter = new ArrayList<BaseSortModel<Friend>>();
                if (filterSeq.equals("")) {
                    filter.addAll(allDatas);
                } else {
                    // The tests run in order and the first match adds the model, so a model is
                    // added at most once even if several fields match.
                    for (BaseSortModel<Friend> friend : allDatas) {
                        // Only the simple-spell test ignores case, by upper-casing both sides.
                        if (friend.getSimpleSpell().toUpperCase().contains(filterSeq.toUpperCase())) {
                            filter.add(friend);
                        } else if (friend.getBean().getToTelephone().contains(filterSeq)) {
                            filter.add(friend);
                        } else {
                            // Falls back to the nickname when there is no remark name.
                            String showName = friend.getBean().getRemarkName();
                            if (TextUtils.isEmpty(showName)) {
                                showName = friend.getBean().getNickName();
                            }
                            if (showName.contains(filterSeq)) {
                                filter.add(friend);
                            }
                        }
                    }
                }
                result.values = filter;
                return result;
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls publishResults on the UI thread. datas is refilled in place, so a
            // reference obtained from getDatas stays current.
            ArrayList<BaseSortModel<Friend>> users = (ArrayList<BaseSortModel<Friend>>) results.values;
            datas.clear();
            if (users != null) {
                datas.addAll(users);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Copies allDatas into datas again without calling notifyDataSetChanged, so the caller has to
     * trigger the redraw.
     */
    public void updateDats() {
        datas.clear();
        datas.addAll(allDatas);
    }

    /**
     * Returns the live list rather than a copy. Changes made to it show up after the next
     * notifyDataSetChanged.
     */
    public ArrayList<BaseSortModel<Friend>> getDatas() {
        return this.datas;
    }

    @Override
    public Object[] getSections() {
        // Sections here are char codes handled by the two methods below, so this array is empty.
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int section) {
        // section is a character code, for example 'B' = 66. The char is widened to int for the
        // comparison, and the first matching index in datas is returned, or -1 if no row starts
        // with that letter.
        char firstChar;
        for (int i = 0, length = datas.size(); i < length; i++) {
            firstChar = datas.get(i).getFirstLetter().toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // position is an index into datas, not an adapter position; the letter is upper-cased
        // here.
        return datas.get(position).getFirstLetter().toUpperCase().charAt(0);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 a contact row. The two types match getViewTypeCount, so
        // ListView only recycles contact rows into contact rows.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Caches a contact row's child views and is stored as the row's tag, so findViewById runs only
     * when a row is first inflated.
     */
    private class ViewHolder {
        TextView tv_index;
        RelativeLayout ll_info;
        ImageView iv_choose;
        CircleImageView iv_head;
        TextView tv_name;
        ImageView iv_locked;
        TextView tv_action;
        View v_line;


        public void init(View contactView) {
            tv_index = (TextView) contactView.findViewById(R.id.tv_index);
            ll_info = (RelativeLayout) contactView.findViewById(R.id.ll_info);
            iv_choose = (ImageView) contactView.findViewById(R.id.iv_choose);
            iv_head = (CircleImageView) contactView.findViewById(R.id.iv_head);
            tv_name = (TextView) contactView.findViewById(R.id.tv_name);
            iv_locked = (ImageView) contactView.findViewById(R.id.iv_locked);
            tv_action = (TextView) contactView.findViewById(R.id.tv_action);
            v_line = contactView.findViewById(R.id.v_line);
        }

        /**
         * Every view that can be toggled is set on each bind, because a recycled row still carries
         * the state of its previous contact.
         */
        public void initView(final BaseSortModel<Friend> baseSortModel, boolean showLetter, boolean hideLine) {
            Friend friend = baseSortModel.getBean();
            if (showLetter) {
                tv_index.setVisibility(View.VISIBLE);
                tv_index.setText(baseSortModel.getFirstLetter());
            } else {
                tv_index.setVisibility(View.GONE);
            }
            if (hideLine) {
                v_line.setVisibility(View.GONE);
            } else {
                v_line.setVisibility(View.VISIBLE);
            }
            tv_action.setVisibility(View.GONE);
            iv_choose.setVisibility(View.VISIBLE);
            // The checkmark's selected state mirrors friend.isChecked.
            iv_choose.setSelected(friend.isChecked());
            iv_locked.setVisibility(View.GONE);
            String domian = DomainUtil.checkDomain(friend.getDomain());
            // The fallback avatar is built from the short form of the display name and passed for
            // both drawable arguments of loadUserIcon.
            Drawable defaultIcon = UserUtil.getUserHeadPhoto(UserUtil.getShortName(friend.getShowName()));
            ModuleUserIconManager.userIconService.loadUserIcon(context, friend.getUserId(), domian, false, defaultIcon, defaultIcon, iv_head);
            tv_name.setText(friend.getShowName());

        }
    }

}
