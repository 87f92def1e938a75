/*
 * A list adapter for the member picker that shows each member's avatar and name, plus a check mark
 * in the modes that allow ticking, and supports search filtering. It keeps two lists: allDatas is
 * the very list the presenter fills, and datas is the copy that is shown. updateDats refreshes the
 * copy from allDatas, and the filter replaces it with the matches. Each row's name comes from the
 * local friend record when there is one, and from the member's nickname otherwise.
 */
package com.galvenia.moduleimui.view.room.selectroommembers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.libraryeventbus.bean.MucRoomMember;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.DomainUtil;
import com.galvenia.moduleimui.widget.sortlist.BaseSortModel;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SelectRoomMembersAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * Rows currently shown. getCount, getItem and getView all read this list, not allDatas.
     */
    private ArrayList<BaseSortModel<MucRoomMember>> datas;
    /**
     * Same object as the presenter's list. The presenter fills it in place, and filtering locks on
     * it.
     */
    private ArrayList<BaseSortModel<MucRoomMember>> allDatas;
    private boolean isDialog;
    private int type;

    public SelectRoomMembersAdapter(Context context, ArrayList<BaseSortModel<MucRoomMember>> datas, boolean isDialog, int type) {
        this.context = context;
        this.allDatas = datas;
        this.datas = new ArrayList<>();
        // A snapshot only, so members the presenter adds later show up after updateDats runs.
        this.datas.addAll(allDatas);
        this.isDialog = isDialog;
        this.type = type;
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
        // The row position doubles as the id. Ids therefore shift whenever the filter changes the
        // rows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows keep their holder in the view tag, so lookups by id happen once per
        // inflated row.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_select_roommembers, null);
            AutoUtils.auto(convertView);
            holder = new ViewHolder();
            holder.init(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.initView(convertView, datas.get(position).getBean(), isDialog, type);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // A new filter is built on each call, and every filter reads from allDatas.
        return new MucMembersFilter();
    }

    public void updateDats() {
        // Resets the shown rows to every member, which discards any active search result.
        datas.clear();
        datas.addAll(allDatas);
    }

    private static class ViewHolder {

        ImageView iv_choose;

        private CircleImageView iv_icon;
        private TextView tv_name;

        public void init(View v) {
            iv_choose = (ImageView) v.findViewById(R.id.iv_choose);
            iv_icon = (CircleImageView) v.findViewById(R.id.iv_icon);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
        }

        public void initView(View view, MucRoomMember bean, boolean isDialog, int type) {
            String userid = bean.getUserId();
            String domain = ModuleIMManager.imUserConfig.loginUser.getDomain();
            // The check mark is hidden in mention mode. In the two ticking modes it mirrors the
            // bean's selected flag on every bind, so recycled rows show the right state.
            if(type == SelectRommMembersActivity.TYPE_MESSAGE_AT){
                iv_choose.setVisibility(View.GONE);
            } else if(type ==SelectRommMembersActivity.TYPE_DELETE_MEMBERS || type == SelectRommMembersActivity.TYPE_CREATE_MULTICALL){
                iv_choose.setVisibility(View.VISIBLE);
                iv_choose.setSelected(bean.isSelected());
            }
            String mDomain = DomainUtil.checkDomain(domain);
            // A default drawable built from the nickname serves as both the placeholder and the
            // error image for the avatar load.
            Drawable defaultIcon = UserUtil.getUserHeadPhoto(UserUtil.getShortName(bean.getNickName()));
            ModuleUserIconManager.userIconService.loadUserIcon(LibraryCommonManager.appContext, userid, mDomain, false,defaultIcon,defaultIcon,iv_icon);
            Friend friend = FriendDao.getInstance().getFriend(bean.getUserId(), ModuleIMManager.imUserConfig.loginUser.getDomain());
            // The nickname is only a first choice. A matching friend record below overrides it.
            if(!TextUtils.isEmpty(bean.getNickName())){
                tv_name.setText(bean.getNickName());
            }
            if(friend!=null){
                LocalContact localContact=  LocalContactDao.getInstance().getLocalContactsFromPhone(friend.getToTelephone());
                // A hidden friend who is not in the phone's contacts, and whose show name is just
                // their phone number, is shown as an unknown user.
                if(friend.getHidden()==1 && localContact==null && friend.getShowName().equals(friend.getToTelephone())){
                    tv_name.setText(R.string.unknown_user);
                } else {
                    tv_name.setText(friend.getShowName());
                }
            }
        }
    }

    private class MucMembersFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The presenter locks the same list object while it rebuilds it, so a filter pass
            // never sees a half-built list.
            synchronized (allDatas) {
                String prefixString = constraint.toString();
                FilterResults mFilterResults = new FilterResults();
                final ArrayList<BaseSortModel<MucRoomMember>> values = new ArrayList<>();
                // An empty query gives back every member.
                if (prefixString.equals("")) {
                    values.addAll(allDatas);
                } else {
                    for (BaseSortModel<MucRoomMember> value : allDatas) {
                        // Matches anywhere in the simple spelling, ignoring case, so "zs" or "S"
                        // match "ZS". Failing that, it matches a case-sensitive substring of the
                        // nickname.
                        if (value.getSimpleSpell().toUpperCase().contains(prefixString.toUpperCase())) {
                            values.add(value);
                        } else if (value.getBean().getNickName().contains(prefixString)){
                            values.add(value);
                        }
                    }
                }
                mFilterResults.values = values;
                return mFilterResults;
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter delivers results here on the UI thread. The shown rows are replaced in place,
            // and a null result leaves the list empty.
            @SuppressWarnings("unchecked")
            ArrayList<BaseSortModel<MucRoomMember>> filterResult = (ArrayList<BaseSortModel<MucRoomMember>>) results.values;
            datas.clear();
            if (filterResult != null) {
                datas.addAll(filterResult);
            }
            notifyDataSetChanged();
            Applog.systemOut(" publishResults datas.size()" + datas.size());
        }
    }
}
