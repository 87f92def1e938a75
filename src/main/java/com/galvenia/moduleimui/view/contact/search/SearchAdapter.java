/*
 * A list adapter whose visible rows come only from its Filter, starting empty until a filter
 * result is published. performFiltering scans the full source list for the typed text, and
 * publishResults copies the matches into the visible list and refreshes it. ViewHolder binds each
 * row, and the caller's action code decides three things: which fields are matched, whether a lock
 * and encry/decry control appear, and what a row tap does. The context must be a FragmentActivity,
 * and for action 108 or 109 it must also be a SearchActivity.
 */
package com.galvenia.moduleimui.view.contact.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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

import com.galvenia.librarycommon.utils.PermissionsUtils;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter implements Filterable {
    Context context;
    SearchPresenter searchPresenter;
    private List<Friend> allDatas;//全部源数据
    /**
     * Visible rows; cleared and refilled in place by publishResults, so getCount and getItem
     * always read the latest filter result.
     */
    private List<Friend> datas;
    private ContactsFilter contactsFilter;
    /**
     * Written by performFiltering, which Android's Filter runs off the main thread.
     */
    private String filterContent = "";
    /**
     * Mode code from the caller, compared with 100, 105, 108 and 109 below.
     */
    private int action;

    public SearchAdapter(Context context, List<Friend> datas, int action, SearchPresenter searchPresenter) {
        this.context = context;
        // The caller's list is stored by reference, so later changes to it are seen by the next
        // filter run.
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
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (null == view) {
            // A view is inflated and scaled by AutoUtils only when none is recycled, and its child
            // lookups are then cached in the tagged holder.
            view = LayoutInflater.from(context).inflate(R.layout.item_contact, null, false);
            holder = new ViewHolder();
            AutoUtils.auto(view);
            holder.init(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Always rebinds, because a recycled view still carries the previous friend's text and
        // click listeners.
        holder.initView(datas.get(i));
        return view;
    }

    @Override
    public Filter getFilter() {
        return contactsFilter;
    }

    /**
     * 自定义Filter类
     */
    private class ContactsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Holds the lock on the source list while scanning it, so the list is not iterated
            // under a concurrent change made under the same lock.
            synchronized (allDatas) {
                filterContent = constraint.toString();
                FilterResults results = new FilterResults();
                ArrayList<Friend> newValues = new ArrayList<Friend>();
                // An empty query produces no matches, so clearing the search empties the list
                // rather than showing every friend.
                if (!filterContent.equals("")) {
                    for (Friend friend : allDatas) {
                        // In mode 100 only a phone-number substring match counts.
                        if (action == 100) {
                            if (friend.getToTelephone().contains(filterContent)) {
                                //根据电话筛选
                                newValues.add(friend);
                            }
                        } else {
                            // The else-if chain adds each friend at most once: a query such as
                            // "138" found in the phone number is added there and never rechecked
                            // against the spellings or names.
                            if (friend.getToTelephone().contains(filterContent)) {
                                //根据电话筛选
                                newValues.add(friend);
                            } else if (friend.getWholeSpell().contains(filterContent)) {
                                //根据联系人全拼筛选
                                newValues.add(friend);
                            } else if (friend.getSimplespell().contains(filterContent)) {
                                //根据联系人缩写筛选
                                newValues.add(friend);
                            } else {
                                //根据联系人备注或昵称筛选
                                String name = friend.getRemarkName();
                                // Falls back to the nickname when the remark name is null or
                                // empty.
                                if (TextUtils.isEmpty(name))
                                    name = friend.getNickName();
                                if ((name.contains(filterContent)))
                                    newValues.add(friend);
                            }
                        }
                    }
                }
                results.values = newValues;
                return results;
            }

        }

        /**
         * 刷新数据列表
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread, where it is safe to change the list the adapter reads.
            ArrayList<Friend> newDatas = (ArrayList<Friend>) results.values;
            datas.clear();
            if (null != newDatas)
                datas.addAll(newDatas);
            notifyDataSetChanged();
        }

    }


    /**
     * Caches one row's child views so getView does not search the layout again on reuse.
     */
    class ViewHolder {
        TextView tv_index;
        RelativeLayout ll_info;
        ImageView iv_choose;
        CircleImageView iv_head;
        TextView tv_name;
        ImageView iv_locked;
        TextView tv_action;
        View v_line;

        public void init(View view) {
            tv_index = view.findViewById(R.id.tv_index);
            ll_info = view.findViewById(R.id.ll_info);
            iv_choose = view.findViewById(R.id.iv_choose);
            iv_head = view.findViewById(R.id.iv_head);
            tv_name = view.findViewById(R.id.tv_name);
            iv_locked = view.findViewById(R.id.iv_locked);
            tv_action = view.findViewById(R.id.tv_action);
            v_line = view.findViewById(R.id.v_line);
        }

        public void initView(Friend friend) {
            // Search rows never show index headers but always show the divider.
            tv_index.setVisibility(View.GONE);
            v_line.setVisibility(View.VISIBLE);
            // In mode 105, issecret == 1 shows the lock icon with the decry label, and any other
            // value hides the lock and shows encry.
            if (action == 105) {
                if (friend.getIssecret() == 1) {
                    iv_locked.setVisibility(View.VISIBLE);
                    tv_action.setText(R.string.decry);
                } else {
                    iv_locked.setVisibility(View.GONE);
                    tv_action.setText(R.string.encry);
                }
                // A new listener is set on every bind so the click acts on the friend currently
                // shown in this recycled row.
                tv_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The presenter is called only after both contacts permissions are
                        // granted, and a denial shows the permissions dialog instead. issecret is
                        // read at click time, so the action follows the friend's current state.
                        PermissionsUtils.checkPermission(new RxPermissions((FragmentActivity) context), permissions -> {
                                    if (friend.getIssecret() == 1) {
                                        searchPresenter.decodeContact(friend);
                                    } else {
                                        searchPresenter.encryContact(friend);
                                    }
                                },
                                null,
                                permissions -> {
                                    PermissionsUtils.showDialog(context, permissions);
                                }, new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"});
                    }
                });
            } else {
                iv_locked.setVisibility(View.GONE);
                tv_action.setVisibility(View.GONE);
            }
            // One placeholder drawable, built from the short form of the display name, serves both
            // while loading and on failure.
            Drawable drawable = UserUtil.getUserHeadPhoto(UserUtil.getShortName(friend.getShowName()));
            ModuleUserIconManager.userIconService.loadUserIcon(context, friend.getUserId(), friend.getDomain(), false, drawable, drawable, iv_head);
            tv_name.setText(friend.getShowName());
            iv_choose.setVisibility(View.GONE);
            ll_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In modes 108 and 109 a tap returns the friend to the caller under "key_data"
                    // with RESULT_OK and closes the screen. Any other mode opens the friend info
                    // view, passing the friend under "data".
                    if (action == 109 || action == 108) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("key_data", friend);
                        intent.putExtras(bundle);
                        ((Activity) context).setResult(Activity.RESULT_OK, intent);
                        ((SearchActivity) context).finish();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", friend);
                        ModuleIMUIManager.imViewTransferService.transferToFriendInfoView((Activity) context, bundle);
                    }
                }
            });
        }
    }


}
