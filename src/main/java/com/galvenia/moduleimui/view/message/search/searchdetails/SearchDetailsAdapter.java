/*
 * List adapter that shows search hits as rows with an avatar, sender name, relative send time and
 * message text, coloring the first match of the search key in blue. It reads directly from the
 * list the activity passes in, so the activity changes that list and then calls setKey, which
 * stores the key and redraws. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.galvenia.moduleimui.view.message.search.searchdetails;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.DomainUtil;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SearchDetailsAdapter extends BaseAdapter {
    /**
     * Shared with the caller, so its changes show up here after notifyDataSetChanged.
     */
    private ArrayList<ChatMessage> datas;
    private Context context;
    private String key;


    public SearchDetailsAdapter(Context context, ArrayList<ChatMessage> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * This is the adapter's only redraw trigger: the owner changes datas first and then calls
     * this, even when the key has not changed.
     */
    public void setKey(String key) {
        this.key = key;
        notifyDataSetChanged();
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
        // Position doubles as the id, so ids are not tied to particular messages across searches.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent; AutoUtils.auto then adjusts the new view's sizes once,
            // before the holder caches its children.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search, null);
            holder = new ViewHolder();
            AutoUtils.auto(convertView);
            holder.init(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binds on every call, whether the view is new or recycled.
        holder.initView(context, datas.get(position), key);

        return convertView;
    }

    private static class ViewHolder {
        CircleImageView iv_head;

        TextView tv_name;

        TextView tv_content;

        TextView tv_index;

        View more_rv;

        TextView tv_time;

        public void init(View view) {
            iv_head = view.findViewById(R.id.iv_head);
            tv_name = view.findViewById(R.id.tv_name);
            tv_content = view.findViewById(R.id.tv_content);
            tv_index = view.findViewById(R.id.tv_index);
            tv_time = view.findViewById(R.id.tv_time);
            more_rv = view.findViewById(R.id.more_rv);
        }

        public void initView(Context context, ChatMessage message, String key) {
            // The index label and the more arrow are hidden on every row of this list.
            tv_index.setVisibility(View.GONE);
            more_rv.setVisibility(View.GONE);
            String name = "";
            // Messages the user sent show the logged-in user's nickname, and others show the
            // stored sender name. The name also yields the default avatar drawable, which serves
            // as both the placeholder and the error image.
            if (message.isMySend()) {
                name = ModuleIMManager.imUserConfig.loginUser.getNickName();
            } else {
                name = message.getFromUserName();
            }
            String domain = DomainUtil.checkDomain(message.getIbcdomain());
            Drawable defaultDrawable = UserUtil.getUserHeadPhoto(UserUtil.getShortName(name));
            ModuleUserIconManager.userIconService.loadUserIcon(LibraryCommonManager.appContext, message.getFromUserId(), domain, false,
                    defaultDrawable, defaultDrawable, iv_head);

            tv_name.setText(name);
            // Send time is stored in seconds; multiplying by 1000L gives milliseconds as a long.
            tv_time.setText(DateUtil.convert_before(message.getTimeSend() * 1000L));
            //文本消息
            if (message.getType() == 1) {
                Applog.systemOut("-----getContent--- " + message.getContent());
                // Text matching is case-sensitive, so "Hi" does not highlight "hi". The span
                // covers key.length() characters from the first hit; for example, key "cat" in "a
                // cat" colors indexes 2 up to 5, exclusive.
                if (message.getContent().contains(key)) {
                    int start = message.getContent().indexOf(key);
                    //匹配失败
                    if (start == -1) {
                        tv_content.setText(message.getContent());
                    } else {
                        SpannableStringBuilder spannableString = new SpannableStringBuilder(message.getContent());
                        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), start, start + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);       //利用SpannableString将指定的内容设置为蓝色
                        tv_content.setText(spannableString);
                    }
                } else {
                    tv_content.setText(message.getContent());
                }
            } else if (message.getType() == 9) {//文件消息
                // Builds the row text as the file label followed by the part of the path after the
                // last '/'; a path without '/' is used whole, since lastIndexOf returns -1 and
                // substring starts at 0.
                String fileName = context.getResources().getString(R.string.message_type_file) + message.getFilePath()
                        .substring(message.getFilePath().lastIndexOf("/") + 1);
                // File matching ignores case: both sides are lowercased, and the index found in
                // the lowercased text is applied to the original. The label comes first, so the
                // index includes its length.
                if (fileName.toLowerCase().contains(key.toLowerCase())) {
                    int start = fileName.toLowerCase().indexOf(key.toLowerCase());
                    //匹配失败
                    if (start == -1) {
                        tv_content.setText(fileName);
                    } else {
                        SpannableStringBuilder spannableString = new SpannableStringBuilder(fileName);
                        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), start, start + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);       //利用SpannableString将指定的内容设置为蓝色
                        tv_content.setText(spannableString);
                    }
                } else {
                    tv_content.setText(fileName);
                }
            }

        }
    }
}
