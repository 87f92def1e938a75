/*
 * Backs a list of SoundBean choices: a check mark shows the selected entry, and every row but the
 * last has a divider. Tapping an unselected row moves the selection and saves it as the
 * notification sound or the SIP ringtone, depending on type. It then posts a PlaySoundEvent,
 * redraws the list and posts a SelectRingtoneEvent carrying the inverse of left. Tapping the
 * selected row only posts the PlaySoundEvent again.
 */
package com.galvenia.mjt.view.settings.notificationsettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvenia.libraryeventbus.bean.SoundBean;
import com.galvenia.libraryeventbus.event.PlaySoundEvent;
import com.galvenia.libraryeventbus.event.SelectRingtoneEvent;
import com.galvenia.mjt.R;
import com.galvenia.mjt.sp.FullAppSpUtil;
import com.galvenia.modulesip.sp.SipAppSpUtil;

import java.util.ArrayList;

public class SoundBeanAdapter extends BaseAdapter {

    /**
     * These type values choose where a new selection is saved; any other value still moves the
     * check mark but saves and plays nothing.
     */
    public static final int TYPE_NOTIFICATION = 100;
    public static final int TYPE_RINGTONE = 101;
    /**
     * The SelectRingtoneEvent flag is the inverse of this value; it stays false with the
     * three-argument constructor.
     */
    private boolean left;
    private Context context;
    private ArrayList<SoundBean> datas;
    private int type;
    /**
     * Shared by all rows: the one entry whose flag is cleared when another is picked. The
     * constructors take the last flagged entry in datas; with none flagged it stays null, and the
     * first pick clears nothing.
     */
    private SoundBean selectedSoundBean;

    public SoundBeanAdapter(Context context, ArrayList<SoundBean> datas, int type) {
        this.context = context;
        this.datas = datas;
        this.type = type;

        for(SoundBean soundBean : datas) {
            if(soundBean.isSelected()) {
               selectedSoundBean = soundBean;
            }
        }

    }

    public SoundBeanAdapter(Context context, ArrayList<SoundBean> datas, int type, boolean left) {
        this.context = context;
        this.datas = datas;
        this.type = type;
        this.left = left;

        for(SoundBean soundBean : datas) {
            if(soundBean.isSelected()) {
               selectedSoundBean = soundBean;
            }
        }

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are inflated once and recycled; the holder rides in the view tag, so findViewById
        // runs only for new rows.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sound_bean, null, false);
            viewHolder.init(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the final position hides its divider line.
        viewHolder.initView(convertView, datas.get(position), position == datas.size() - 1);
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_1;
        private ImageView iv_1;
        private View v_line;

        public void init(View convertView) {
            tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
            iv_1 = (ImageView) convertView.findViewById(R.id.iv_1);
            v_line = convertView.findViewById(R.id.v_line);
        }

        /**
         * Runs on every bind, so the click listener is replaced each time and always refers to the
         * row's current item.
         */
        public void initView(View convertView, SoundBean soundBean, boolean isLast) {

            tv_1.setText(soundBean.getTitle());
            if(soundBean.isSelected()) {
                iv_1.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the mark's space reserved in every row.
                iv_1.setVisibility(View.INVISIBLE);
            }
            if(isLast) {
                v_line.setVisibility(View.GONE);
            } else {
                v_line.setVisibility(View.VISIBLE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A selection change clears the old entry, flags this one, then saves and
                    // previews it by type.
                    if(! soundBean.isSelected()) {
                        if(selectedSoundBean != null) {
                            selectedSoundBean.setSelected(false);
                        }
                        soundBean.setSelected(true);
                        selectedSoundBean = soundBean;
                        if(type == TYPE_NOTIFICATION) {
                            FullAppSpUtil.getInstanse().setNotificationSound(soundBean);
                            PlaySoundEvent.post(new PlaySoundEvent(soundBean));
                        } else if(type == TYPE_RINGTONE) {
                            SipAppSpUtil.getInstanse().setRingTone(soundBean);
                            PlaySoundEvent.post(new PlaySoundEvent(soundBean));
                        }
                        // Redraws the list so the previous row loses its check mark.
                        notifyDataSetChanged();
                        if(left) {
                            SelectRingtoneEvent.post(new SelectRingtoneEvent(false));
                        } else {
                            SelectRingtoneEvent.post(new SelectRingtoneEvent(true));
                        }
                    } else {
                        // Tapping the current choice only previews it again; nothing is saved and
                        // no SelectRingtoneEvent is posted.
                        if(type == TYPE_NOTIFICATION) {
                            PlaySoundEvent.post(new PlaySoundEvent(soundBean));
                        } else if(type == TYPE_RINGTONE) {
                            PlaySoundEvent.post(new PlaySoundEvent(soundBean));
                        }
                    }
                }
            });
        }
    }
}
