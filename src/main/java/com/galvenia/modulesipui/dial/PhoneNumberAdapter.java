/*
 * Lists contacts whose phone number contains the typed digits and highlights the match. The
 * adapter starts empty and shows rows only after its filter has run. performFiltering scans the
 * full list passed in; publishResults copies the matches into datas and stores the query as key;
 * getView binds each row with that key. Tapping a row's detail area opens the friend info screen
 * for that number.
 */
package com.galvenia.modulesipui.dial;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.modulesipui.R;

import java.util.ArrayList;

public class PhoneNumberAdapter extends BaseAdapter implements Filterable {
    private Context context;
    /**
     * Rows currently shown; starts empty and is filled only by publishResults.
     */
    private ArrayList<Friend> datas;
    /**
     * The full list given to the constructor, kept by reference rather than copied, so changes its
     * owner makes show up in the next filtering.
     */
    private ArrayList<Friend> allDatas;
    private DialPresenter dialPresenter;

    /**
     * Last published query; null until the first filter result, and while null numbers are not
     * highlighted.
     */
    private String key;


    public PhoneNumberAdapter(Context context, ArrayList<Friend> datas, DialPresenter dialPresenter) {
        this.context = context;
        this.allDatas = datas;
        this.dialPresenter = dialPresenter;
        this.datas = new ArrayList<> ();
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
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_phone_number,null,false);
            holder = new ViewHolder();
            holder.init(view);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        holder.initView(datas.get(i));

        return view;
    }

    @Override
    public Filter getFilter() {
        // A new filter is created on each call, so no filter state is kept between calls.
        return new PhoneNumberFilter();
    }

    private class PhoneNumberFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            ArrayList<Friend> localContacts = new ArrayList<>();
            for(Friend localContact: allDatas){
                String phoneNumber = localContact.getToTelephone();
                // Plain substring match: query 138 keeps both 13812345678 and 01138, and the order
                // of the full list is kept.
                if(phoneNumber.contains(charSequence)){
                    localContacts.add(localContact);
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = localContacts;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Android delivers results here on the UI thread after performFiltering ran on a
            // worker thread, so datas is changed only here.
            ArrayList<Friend> dataBeans = (ArrayList<Friend>) filterResults.values;
            datas.clear();
            if(dataBeans != null){
                datas.addAll(dataBeans);
            }

            key = charSequence.toString();
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        private TextView tv_number,tv_name;
        private View contact_detail;

        private void init(View view){
            tv_number = view.findViewById(R.id.tv_number);
            tv_name = view.findViewById(R.id.tv_name);
            contact_detail = view.findViewById(R.id.contact_detail);
        }

        public void initView(Friend localContact) {


            final String phoneNumber =localContact.getToTelephone();
            final String name = localContact.getNickName();
            tv_name.setText(name);

            if(key != null){
                SpannableString ss = new SpannableString(phoneNumber);
                // Only the first occurrence is colored: key 123 in 5512399 spans indices 2 to 5.
                int first = phoneNumber.indexOf(key);
                int last = first + key.length();
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mjt_main_colors)),first,last,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                tv_number.setText(ss);
            }else {
                tv_number.setText(phoneNumber);
            }


            contact_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //如果好友列表不存在，则创建一个新的
                    Friend friend = FriendDao.getInstance().getFriendFromPhone(phoneNumber);
                    if(friend == null){
                        friend = new Friend();
                        friend.setUserId("10006");
                        friend.setNickName(name);
                        friend.setToTelephone(phoneNumber);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data",  friend);
                    //发送到好友信息界面

                    if(UIRouterManager.iimViewTransferService != null){
                        // The context is cast to Activity, so this adapter must be built with an
                        // Activity context for the click to work.
                        UIRouterManager.iimViewTransferService.transferToFriendInfoView((Activity) context,bundle);
                    }
                }
            });

        }
    }

    public ArrayList<Friend> getDatas() {
        return datas;
    }
}
