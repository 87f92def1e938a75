/*
 * Backs a phone-number suggestion list: a Filter picks contacts whose telephone contains the typed
 * text, and the adapter shows them with the matched digits coloured. allDatas holds every contact
 * and datas only the current matches. datas starts empty, so no rows show until a filter result is
 * published. publishResults replaces datas, stores the query in key and notifies, and getView then
 * highlights key inside each number.
 */
package com.galvenia.modulesmsui.view.writesms;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.modulesmsui.R;

import java.util.ArrayList;

public class LocalPhoneAdapter extends BaseAdapter implements Filterable {

    /**
     * Searched on every filter pass but never changed here; held by reference from the
     * constructor.
     */
    private ArrayList<LocalContact> allDatas;
    /**
     * The rows the list actually displays; after a publish it holds only entries taken from
     * allDatas.
     */
    private ArrayList<LocalContact> datas;
    private Context context;

    /**
     * 用来记录当前过滤的key
     * 用来在适配器中对item中的数据加以区分和显示
     */
    private String key;

    private PhoneNumberFilter filter;

    public LocalPhoneAdapter(Context context, ArrayList<LocalContact> allDatas) {
        this.context = context;
        this.allDatas = allDatas;
        this.datas = new ArrayList<>();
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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_local_phone, null, false);
            viewHolder = new ViewHolder();
            viewHolder.init(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.initView(datas.get(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // One filter reused across calls; Filter runs performFiltering on a worker thread and
        // publishResults on the main thread.
        if (filter == null) {
            filter = new PhoneNumberFilter();
        }
        return filter;
    }

    /**
     * 数据过滤器
     */
    private class PhoneNumberFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            ArrayList<LocalContact> neededPhone = new ArrayList<>();
            // An empty or null query yields an empty result, not the full contact list, so
            // clearing the text empties the suggestions.
            if (!TextUtils.isEmpty(charSequence)) {//过滤条件不为空，才去过滤并添加
                for (LocalContact entity : allDatas) {
                    //包含即被需要
                    if (entity.getTelephone().contains(charSequence)) {
                        neededPhone.add(entity);
                    }
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = neededPhone;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // This local name hides the outer datas field; the qualified form below targets the
            // adapter's list.
            ArrayList<LocalContact> datas = (ArrayList<LocalContact>) filterResults.values;
            LocalPhoneAdapter.this.datas.clear();
            if (datas != null) {
                LocalPhoneAdapter.this.datas.addAll(datas);
            }
            // Kept for getView; every published row contains this text because it came from the
            // same query.
            key = charSequence.toString();
            notifyDataSetChanged();
        }
    }

    /**
     * 优化 提高效率
     */
    private class ViewHolder {
        private TextView tv_number;
        private TextView tv_name;

        private void init(View view) {
            tv_number = view.findViewById(R.id.tv_number);
            tv_name = view.findViewById(R.id.tv_name);
        }

        public void initView(LocalContact entity) {
            String phoneNumber = entity.getTelephone();
            String name = entity.getNickName();
            tv_name.setText(name);
            // key stays null until the first filter result is published, so before that numbers
            // are shown plain.
            if (key != null) {
                SpannableString spannableString = new SpannableString(phoneNumber);
                // Takes the first occurrence: number 13812345678 with key 234 gives start 4 and
                // end 7, which colours the digits 234.
                int start = phoneNumber.indexOf(key);
                int end = start + key.length();
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#008EFF"));
                spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_number.setText(spannableString);
            } else {
                tv_number.setText(phoneNumber);
            }
        }

    }

    /**
     * Returns the live filtered list, not a copy, so callers see later filter results.
     */
    public ArrayList<LocalContact> getDatas() {
        return datas;
    }
}
