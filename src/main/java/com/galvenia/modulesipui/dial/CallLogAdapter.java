/*
 * Shows call records as ListView rows. getView inflates a row or reuses one, keeping a ViewHolder
 * in the row's tag so child views are looked up only once. initView then sets the icon, the text
 * colour, the display name and the relative time, and makes the detail area open the call log
 * details view. The display name comes from a friend record first, then from a local contact, and
 * otherwise from the item's own getName value.
 */
package com.galvenia.modulesipui.dial;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.DoubleClickHelper;
import com.galvenia.libraryeventbus.bean.CallItem;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.modulesipui.ModuleSipUIManager;
import com.galvenia.modulesipui.R;

import java.util.ArrayList;

public class CallLogAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds the caller's list by reference, so changes the caller makes to that list appear after
     * the adapter is notified.
     */
    private ArrayList<CallItem> datas;

    public CallLogAdapter(Context context, ArrayList<CallItem> datas) {
        this.context = context;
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
        // The id is just the position, so ids change whenever items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_calllog, null);
            ViewHolder holder = new ViewHolder();
            holder.init(view);
            // initView runs for both new and recycled rows, so every visible row is rebound to the
            // item at its current position.
            holder.initView(view, datas.get(i));
            view.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.initView(view, datas.get(i));
        }

        return view;
    }

    private class ViewHolder {

        ImageView iv_type;
        TextView tv_phone;
        TextView tv_time;
        View call_detail;

        void init(View view) {
            iv_type = view.findViewById(R.id.iv_type);
            tv_phone = view.findViewById(R.id.tv_phone);
            tv_time = view.findViewById(R.id.tv_time);
            call_detail = view.findViewById(R.id.call_detail);
        }

        void initView(final View view, final CallItem callItem) {
            // Type 3 uses the same icon as type 1 but the tv_miss_call colour. Any other type
            // changes neither, so a recycled row keeps the icon and colour of the item it showed
            // before.
            switch (callItem.getType()) {
                case 1:
                    iv_type.setImageResource(R.drawable.icon_call_in);
                    tv_phone.setTextColor(context.getResources().getColor(R.color.tv_colors_main));
                    break;
                case 2:
                    iv_type.setImageResource(R.drawable.icon_call_out);
                    tv_phone.setTextColor(context.getResources().getColor(R.color.tv_colors_main));
                    break;
                case 3:
                    iv_type.setImageResource(R.drawable.icon_call_in);
                    tv_phone.setTextColor(context.getResources().getColor(R.color.tv_miss_call));
                    break;
            }

            // The value from getName is used as a phone number when looking up friends and local
            // contacts.
            Friend friend = FriendDao.getInstance().getFriendFromPhone(callItem.getName());
            if (friend == null) {
                LocalContact localContact = LocalContactDao.getInstance().getLocalContactsFromPhone(callItem.getName());
                String name = callItem.getName();
                if (localContact != null) {
                    name = localContact.getShowName();
                }
                if (callItem.getExtraItems() == null) {
                    tv_phone.setText(name);
                } else {
                    // The suffix counts the grouped calls plus this one, so an item with 2 extra
                    // items shows as "name (3)".
                    String number = String.valueOf(callItem.getExtraItems().size() + 1);
                    tv_phone.setText(name + " (" + number + ")");
                }
            } else {
                // A hidden friend shows as unknown_user only when no local contact matches and the
                // friend's show name is just the phone number. Otherwise the friend's show name is
                // displayed.
                if (friend.getHidden() == 1) {
                    LocalContact localContact = LocalContactDao.getInstance().getLocalContactsFromPhone(friend.getToTelephone());
                    if (localContact == null && friend.getShowName().equals(friend.getToTelephone())) {
                        if (callItem.getExtraItems() == null) {
                            tv_phone.setText(context.getResources().getString(R.string.unknown_user));
                        } else {
                            String number = String.valueOf(callItem.getExtraItems().size() + 1);
                            tv_phone.setText(context.getResources().getString(R.string.unknown_user) + " (" + number + ")");
                        }
                    } else {
                        if (callItem.getExtraItems() == null) {
                            tv_phone.setText(friend.getShowName());
                        } else {
                            String number = String.valueOf(callItem.getExtraItems().size() + 1);
                            tv_phone.setText(friend.getShowName() + " (" + number + ")");
                        }
                    }
                } else {
                    if (callItem.getExtraItems() == null) {
                        tv_phone.setText(friend.getShowName());
                    } else {
                        String number = String.valueOf(callItem.getExtraItems().size() + 1);
                        tv_phone.setText(friend.getShowName() + " (" + number + ")");
                    }
                }
            }

            // getData must hold epoch milliseconds as a numeric string, because Long.valueOf
            // throws on anything else.
            String time = DateUtil.convert_before(Long.valueOf(callItem.getData()));
            tv_time.setText(time);

            // The listener is registered again on every bind, so the captured callItem always
            // matches the item this row now shows.
            DoubleClickHelper.click(call_detail, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("name", callItem.getName());
                    // The context must be an Activity for this cast to work. The bundle carries
                    // the raw getName value, not the resolved display name.
                    ModuleSipUIManager.sipViewTransferService.transferToCallLogDetailsView((Activity) context, bundle);
                }
            });
        }
    }
}
