/*
 * Binds a list of Friend conversation rows to the item_sms layout for a ListView. Each row shows
 * the latest content, display name, relative send time and an unread badge. The list is held by
 * reference, so the owner changes it in place and then calls notifyDataSetChanged. ViewHolder
 * caches each row's child views in the view tag, so recycled rows skip findViewById.
 */
package com.galvenia.modulesmsui.view.smsfragement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.modulesmsui.R;

import java.util.List;

public class SmsAdapter extends BaseAdapter {

    /**
     * Held by reference from the constructor, not copied, and every getter reads it directly, so
     * the owner's changes show after a notifyDataSetChanged.
     */
    private List<Friend> datas;
    private Context context;

    public SmsAdapter(Context context, List<Friend> datas) {
        this.context = context;
        this.datas = datas;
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
        ViewHolder viewHolder = null;
        // A new row is inflated and its child views are cached in the tag; a recycled convertView
        // reuses the holder already stored there.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sms, null);
            viewHolder.iv_head = convertView.findViewById(R.id.iv_head);
            viewHolder.tv_content = convertView.findViewById(R.id.tv_content);
            viewHolder.tv_unread = convertView.findViewById(R.id.tv_unread);
            viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            viewHolder.tv_time = convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every row gets the same fixed avatar drawable, whatever the Friend.
        Glide.with(context).load(R.drawable.icon_head_to).into(viewHolder.iv_head);
        viewHolder.tv_content.setText(datas.get(position).getContent());
        viewHolder.tv_name.setText(datas.get(position).getShowName());
        // The L suffix makes the multiply by 1000 run in long arithmetic, so large send times
        // don't overflow int.
        viewHolder.tv_time.setText(DateUtil.convert_before(datas.get(position).getTimeSend() * 1000L));
        if (datas.get(position).getUnReadNum() > 0) {//有未读消息
            String unReadString = datas.get(position).getUnReadNum() + "";
            // Counts of 99 and above show as 99+: 5 shows 5, while 99 and 150 both show 99+.
            if (datas.get(position).getUnReadNum() >= 99) {
                unReadString = "99+";
            }
            viewHolder.tv_unread.setText(unReadString);
            viewHolder.tv_unread.setVisibility(View.VISIBLE);
        } else {//没有未读消息
            // GONE is set explicitly because a recycled row may still show the previous row's
            // badge.
            viewHolder.tv_unread.setVisibility(View.GONE);
        }
        return convertView;
    }


    static class ViewHolder {
        private ImageView iv_head;
        private TextView tv_content;
        private TextView tv_unread;
        private TextView tv_name;
        private TextView tv_time;
    }
}
