/*
 * Shows one contact's call history as list rows, each with the same contact name, a formatted
 * date, a direction icon and a state text. The activity swaps in a new list through setDataList
 * and must then call notifyDataSetChanged itself, since the adapter only keeps the reference. Rows
 * reuse their ViewHolder through the view tag. handleDuration turns a call length in seconds into
 * localized hour, minute and second text.
 */
package com.galvenia.modulesipui.dial;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.libraryeventbus.bean.CallItem;
import com.galvenia.modulesipui.R;

import java.util.ArrayList;

public class FriendInfoNewAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<CallItem> datas;
    /**
     * Shown on every row, whatever the CallItem holds.
     */
    private String name;

    public FriendInfoNewAdapter(Context context,String name,  ArrayList<CallItem> datas) {
        this.context = context;
        this.datas = datas;
        this.name = name;
    }

    public void setDataList(ArrayList<CallItem> datas) {
        this.datas = datas;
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
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_friendinfo_calllog, null);
            ViewHolder holder = new ViewHolder();
            holder.init(view);
            holder.initView(view,datas.get(i));
            view.setTag(holder);
        } else {
            // A recycled view keeps its holder in the tag, so only the binding step is repeated.
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.initView(view,datas.get(i));
        }
        return view;
    }

    private class ViewHolder {
        ImageView iv_type;
        TextView tv_name,tv_date,tv_state;
        /**
         * Tracks whether this holder's TextView already has the formatting watcher, so recycling a
         * row never stacks a second watcher on it.
         */
        boolean watcherAdded;

        void init(View view) {
            iv_type = view.findViewById(R.id.iv_type);
            tv_name = view.findViewById(R.id.tv_name);
            tv_date = view.findViewById(R.id.tv_date);
            tv_state = view.findViewById(R.id.tv_state);
        }

        public void initView(View view, CallItem callLogItem) {
            // The phone formatting watcher is added only for an 11-character name. It is attached
            // before setText so the text set next gets formatted.
            if (name != null && name.length() == 11 && !watcherAdded) {
                tv_name.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
                watcherAdded = true;
            }
            tv_name.setText(name);
            tv_date.setText(DateUtil.long_to_yMdHm_str(callLogItem.getData()));
            int type = callLogItem.getType();
            long duration = callLogItem.getDuration();
            // Type 1 uses the incoming icon and type 2 the outgoing icon; both show the canceled
            // text for zero duration and the length otherwise. Type 3 uses the incoming icon with
            // the missed text and a separate date color. Any other type leaves the row's previous
            // icon, state and color in place.
            switch (type){
                case 1:
                    if (duration == 0){
                        tv_state.setText(context.getResources().getString(R.string.canceled_call));
                    }else {
                        tv_state.setText(handleDuration(duration));
                    }
                    iv_type.setImageResource(R.drawable.icon_call_in);
                    tv_date.setTextColor(context.getResources().getColor(R.color.tv_colors_main));
                    break;
                case 2:
                    if (duration == 0){
                        tv_state.setText(context.getResources().getString(R.string.canceled_call));
                    }else {
                        tv_state.setText(handleDuration(duration));
                    }
                    iv_type.setImageResource(R.drawable.icon_call_out);
                    tv_date.setTextColor(context.getResources().getColor(R.color.tv_colors_main));
                    break;
                case 3:
                    iv_type.setImageResource(R.drawable.icon_call_in);
                    tv_state.setText(context.getResources().getString(R.string.missed_call));
                    tv_date.setTextColor(context.getResources().getColor(R.color.tv_miss_call));
                    break;
            }
        }
    }

    /**
     * Duration is taken as seconds. 45 gives 45 plus the second unit, and 125 gives 2 minutes 5
     * seconds. 3725 splits into 62 minutes and 5 seconds, then 62 splits into 1 hour 2 minutes,
     * giving 1 hour 2 minutes 5 seconds.
     */
    private String handleDuration(long duration){
        if (duration == 0){
            return "";
        } else if (duration < 60){
            return duration + context.getResources().getString(R.string.second);
        } else {
            long minute = duration/60;
            long second = duration%60;
            if (minute < 60){
                return minute + context.getResources().getString(R.string.minute) + " "
                        + second + context.getResources().getString(R.string.second);
            } else {
                long hour = minute/60;
                minute = minute%60;
                return hour + context.getResources().getString(R.string.hour) + " "
                        + minute + context.getResources().getString(R.string.minute) + " "
                        + second + context.getResources().getString(R.string.second);
            }
        }
    }

}
