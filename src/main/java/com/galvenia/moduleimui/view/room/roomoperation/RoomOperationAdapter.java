/*
 * Shows room users in a RecyclerView grouped under first-letter headers, with an optional
 * selection mark and click callbacks on each row. setData keeps the full list in allDatas and
 * shows a copy of it in datas. ContactsFilter searches allDatas and refills datas in place. The
 * SectionIndexer methods use the character code of each row's first letter as its section, and the
 * bind step uses them to decide where headers go. setData must run before any filtering, because
 * performFiltering locks on allDatas.
 */
package com.galvenia.moduleimui.view.room.roomoperation;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.ClickProxy;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.DomainUtil;
import com.galvenia.moduleimui.widget.sortlist.BaseSortModel;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RoomOperationAdapter
        extends RecyclerView.Adapter<RoomOperationAdapter.ViewHolder>
        implements Filterable,SectionIndexer {

    /**
     * The caller's list itself, never changed here; the filter always searches it, so a new search
     * is not narrowed by the last one.
     */
    private List<BaseSortModel<RoomSimpleUser>> allDatas;
    /**
     * The rows on screen. It is a separate copy because publishResults clears it, and clearing the
     * same list would also empty allDatas.
     */
    private List<BaseSortModel<RoomSimpleUser>> datas;
    private ItemSelectedListener itemSelectedListener;
    /**
     * Only controls whether the selection mark is visible at bind time. Setting it does not rebind
     * the rows, so it shows only on rows bound afterwards.
     */
    private boolean selectEnabled;
    private ItemClickListener itemClickListener;

    public interface ItemClickListener{
        void onItemClick(int position);
    }
    /**
     * A null list becomes empty, so getItemCount returns 0 rather than failing.
     */
    public void setData(List<BaseSortModel<RoomSimpleUser>> datas) {
        if (datas == null) {
            datas = new ArrayList<>();
        }
        this.allDatas = datas;
        this.datas = new ArrayList<>(allDatas);
        notifyDataSetChanged();
    }


    public void setSelectEnabled(boolean enabled) {
        this.selectEnabled = enabled;
    }

    public interface ItemSelectedListener {
        void onItemSelected(int position);
    }

    /**
     * Positions refer to the filtered list, not to allDatas.
     */
    public BaseSortModel<RoomSimpleUser> getItem(int position) {
        return datas.get(position);
    }


    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @NonNull
    @Override
    public RoomOperationAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_room_operation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RoomOperationAdapter.ViewHolder holder, int position) {
        BaseSortModel<RoomSimpleUser> sortModel = getItem(position);
        RoomSimpleUser bean = sortModel.getBean();
        // With first letters A, A, B: row 0 shows the "A" header; row 1 hides the header and its
        // divider; row 2 shows "B" and hides its divider because it is the last row.
        boolean isFirstSection = isFirstSection(position);
        boolean isLastSection = isLastSection(position);

        holder.tv_index.setVisibility(isFirstSection ? View.VISIBLE : View.GONE);
        holder.tv_index.setText(sortModel.getFirstLetter());
        holder.v_line.setVisibility(isLastSection ? View.INVISIBLE : View.VISIBLE);

        holder.iv_choose.setVisibility(selectEnabled ? View.VISIBLE : View.GONE);
        // The mark's selected state comes from the user's isChecked flag, so whatever changes that
        // flag must rebind the row to show it.
        holder.iv_choose.setSelected(bean.isChecked);


        String domain = DomainUtil.checkDomain(bean.domain);
        Drawable userHeadPhoto = UserUtil.getUserHeadPhoto(UserUtil.getShortName(bean.name));
        ModuleUserIconManager.userIconService.loadUserIcon(holder.iv_head.getContext(),bean.userId, domain, false, userHeadPhoto,  userHeadPhoto, holder.iv_head);
        holder.tv_name.setText(bean.name);

        if ( itemClickListener != null) {
            // The click handlers capture the position at bind time. They remain correct because
            // every data change here calls notifyDataSetChanged, which rebinds all rows.
            holder.view_user_info.setOnClickListener(new ClickProxy(v -> itemClickListener.onItemClick(position)));
        }

        if (itemSelectedListener != null) {
            holder.iv_choose.setOnClickListener(v -> itemSelectedListener.onItemSelected(position));
        }
        if (itemClickListener != null) {
            holder.iv_head.setOnClickListener(new ClickProxy(v -> itemClickListener.onItemClick(position)));
        }




    }

    /**
     * True when this is the final row, or the next row has a different first letter. The divider
     * is hidden in that case so each letter group ends without a line.
     */
    private boolean isLastSection(int position) {
        return position + 1 >= datas.size() || !datas.get(position).getFirstLetter().equals(datas.get(position + 1).getFirstLetter());
    }

    /**
     * A row opens its group when the first row found for its letter's character code is this row.
     */
    private boolean isFirstSection(int position) {
        int section = getSectionForPosition(position);
        return position == getPositionForSection(section);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_index;
        LinearLayout ll_info;
        ImageView iv_choose;
        CircleImageView iv_head;
        TextView tv_name;
        View v_line ;
        View view_user_info;
        ViewHolder(View view) {
            super(view);
            AutoUtils.auto(view);
            tv_index = (TextView) view.findViewById(R.id.tv_index);
            ll_info = (LinearLayout) view.findViewById(R.id.ll_info);
            iv_choose = (ImageView) view.findViewById(R.id.iv_choose);

            view_user_info = view.findViewById(R.id.view_user_info);
            iv_head = (CircleImageView) view.findViewById(R.id.iv_head);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            v_line = view.findViewById(R.id.v_line);
        }
    }


    @Override
    public Filter getFilter() {
        return new ContactsFilter();
    }

    @Override
    public Object[] getSections() {
        // No section labels are offered; only the position and section lookups are used, by the
        // bind step.
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (datas == null)
            return -1;
        for (int i = 0, size = datas.size(); i < size; i++) {
            if (datas.get(i).getFirstLetter().toUpperCase().charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (datas == null)
            return -1;
        return datas.get(position).getFirstLetter().charAt(0);
    }

    /**
     * The Android Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread, so datas is only changed on the UI thread.
     */
    private class ContactsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            synchronized (allDatas) {

                // The constraint must not be null; an empty one brings back every user.
                String filterContent = constraint.toString();
                FilterResults filterResults = new FilterResults();
                List<BaseSortModel<RoomSimpleUser>> baseSortModels = new ArrayList<>();
                if (TextUtils.isEmpty(filterContent)) {
                    baseSortModels.addAll(allDatas);
                } else {
                    for (BaseSortModel<RoomSimpleUser> baseSortModel : allDatas) {
                        Applog.systemOut(" ContactsFilter FilterResults baseSortModel:" + baseSortModel + " filterContent:" + filterContent);
                        // The checks run in order: simple spell ignoring case, then telephone,
                        // then name, both case-sensitive. The else-if chain adds each user at most
                        // once even when several fields match.
                        if (!TextUtils.isEmpty(baseSortModel.getSimpleSpell()) && baseSortModel.getSimpleSpell().toUpperCase().contains(filterContent.toUpperCase())) {
                            baseSortModels.add(baseSortModel);
                        } else if (!TextUtils.isEmpty(baseSortModel.getBean().telephone) && baseSortModel.getBean().telephone.contains(filterContent)) {
                            baseSortModels.add(baseSortModel);
                        } else if (!TextUtils.isEmpty(baseSortModel.getBean().name) && baseSortModel.getBean().name.contains(filterContent)) {
                            baseSortModels.add(baseSortModel);
                        }
                    }
                }
                filterResults.values = baseSortModels;
                return filterResults;
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering always puts an ArrayList into values.
            ArrayList<BaseSortModel<RoomSimpleUser>> baseSortModels = (ArrayList<BaseSortModel<RoomSimpleUser>>) results.values;
            datas.clear();
            if (baseSortModels != null)
                datas.addAll(baseSortModels);
            notifyDataSetChanged();
        }
    }

    public void setOnItemSelectedListener(ItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
