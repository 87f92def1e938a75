/*
 * Shows the contacts from a supplied list that match a search query, and acts on a tapped row
 * according to the action code given at construction. The caller's full list is kept as the search
 * source, while the visible list starts empty and is filled only through getFilter().filter(...),
 * so the list stays blank until a query runs. performFiltering builds a fresh match list off the
 * UI thread, and publishResults swaps it into the visible list and refreshes the view. A row tap
 * opens the friend's info view, passes the friend to the SearchPresenter, or returns it to the
 * calling Activity, depending on the action code.
 */
package com.galvenia.moduleimui.view.contact.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchCompanyUsersAdapter extends BaseAdapter implements Filterable {
    private Context context;
    /**
     * Rows currently shown; publishResults clears and refills this list, so getCount is 0 until
     * the first filter result is published.
     */
    private List<Friend> datas;
    /**
     * The caller's own list object, not a copy, so later changes the caller makes to it are seen
     * by the next search.
     */
    private List<Friend> allDatas;
    private ContactsFilter contactsFilter;
    private String filterContent = "";
    /**
     * Action code read both by the row click handler, to pick what a tap does, and by
     * ContactsFilter, to pick the matching rule.
     */
    private int action;
    private SearchPresenter searchPresenter;

    public SearchCompanyUsersAdapter(Context context, List<Friend> datas, int action, SearchPresenter searchPresenter) {
        this.context = context;
        this.allDatas = datas;
        this.datas = new ArrayList<>();
        this.action = action;
        this.searchPresenter = searchPresenter;
        contactsFilter = new ContactsFilter();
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
        // New views are inflated and given a ViewHolder stored as the tag; recycled views reuse
        // that holder without another findViewById pass.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_contact, null, false);
            holder = new ViewHolder();
            holder.init(convertView);
            AutoUtils.auto(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs on every call because a recycled view still shows the previous row's
        // contact.
        holder.initView(datas.get(position));
        return convertView;
    }

    private class ViewHolder {
        TextView tv_index;
        RelativeLayout ll_info;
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

        public void initView(Friend friend) {
            // The shared item_contact layout has an index header, lock icon, action text and
            // choice mark; all are hidden and the divider shown on every bind, so recycled rows
            // look the same.
            tv_index.setVisibility(View.GONE);
            v_line.setVisibility(View.VISIBLE);
            iv_locked.setVisibility(View.GONE);
            tv_action.setVisibility(View.GONE);
            iv_choose.setVisibility(View.GONE);
            // The phone-book lookup by the friend's number is used here only to choose the
            // displayed name.
            LocalContact localContact = LocalContactDao.getInstance().getLocalContactsFromPhone(friend.getToTelephone());
            // The unknown-user label is shown only when all three hold: hidden flag 1, no
            // phone-book match, and show name equal to the phone number; with hidden 1 and show
            // name equal to the number but a phone-book match, the show name is shown.
            if (friend.getHidden() == 1 && localContact == null && friend.getShowName().equals(friend.getToTelephone())) {
                tv_name.setText(R.string.unknown_user);
            } else {
                tv_name.setText(friend.getShowName());
            }
            // The default avatar from the name's short form serves as both placeholder and error
            // image while the icon service loads by user id and domain.
            Drawable def = UserUtil.getUserHeadPhoto(UserUtil.getShortName(friend.getShowName()));
            ModuleUserIconManager.userIconService.loadUserIcon(context, friend.getUserId(), friend.getDomain(), false, def, def, iv_head);
            // A new listener is set on each bind and captures this row's friend, so a recycled row
            // never acts on an earlier contact.
            ll_info.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // 106 opens friend info with the friend under "data", 107 hands it to the
                    // presenter, 108 returns it under "key_data" with RESULT_OK and finishes; any
                    // other code makes a tap do nothing. 106 and 108 cast the context, so it must
                    // be an Activity.
                    if (action == 106) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", friend);
                        ModuleIMUIManager.imViewTransferService.transferToFriendInfoView((Activity) context, bundle);
                    } else if(action == 107) {
                        searchPresenter.selectCompanyUser(friend);
                    } else if (action == 108) {
                        Intent intent = new Intent();
                        intent.putExtra("key_data", friend);
                        ((Activity) context).setResult(Activity.RESULT_OK, intent);
                        ((Activity) context).finish();
                    }
                }
            });
        }
    }

    @Override
    public Filter getFilter() {
        return contactsFilter;
    }

    private class ContactsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // The scan holds the lock on the source list, so it cannot interleave with other code
            // that synchronizes on the same list.
            synchronized (allDatas) {
                filterContent = charSequence.toString();
                FilterResults filterResults = new FilterResults();
                ArrayList<Friend> filterList = new ArrayList<>();
                // An empty query produces an empty result, which clears the list instead of
                // showing every contact.
                if (!filterContent.equals("")) {
                    for (Friend friend : allDatas) {
                        // action 100 matches by phone number only
                        if (action == 100) {
                            if (friend.getToTelephone().contains(filterContent)) {
                                filterList.add(friend);
                            }
                        } else {
                            // Other actions try the phone number first, then the remark name, or
                            // the nick name when the remark is empty; with remark "" and nick
                            // "Anna", query "nn" matches through the nick name.
                            if (friend.getToTelephone().contains(filterContent)) {
                                filterList.add(friend);
                            } else {
                                String showName = "";
                                if (TextUtils.isEmpty(friend.getRemarkName())) {
                                    showName = friend.getNickName();
                                } else {
                                    showName = friend.getRemarkName();
                                }
                                if (showName.contains(filterContent)) {
                                    filterList.add(friend);
                                }
                            }
                        }

                    }
                }
                filterResults.values = filterList;
                return filterResults;
            }
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread, so the visible list is only changed here, right before the
            // adapter notifies the view.
            ArrayList<Friend> filterList = (ArrayList<Friend>) filterResults.values;
            datas.clear();
            if (filterList != null) {
                datas.addAll(filterList);
            }
            notifyDataSetChanged();
        }

    }

}
