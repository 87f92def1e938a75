/*
 * Renders a mixed list of search hits (contacts, groups, chat history and files) as ListView rows
 * and highlights the current search key in them. getView recycles rows through a ViewHolder, and
 * its initView fills the row for one SearchBean, choosing a branch by the bean's index number.
 * Section headers and the "see more" row come from comparing a row's index number with those of
 * the rows above it, so hits of one type are expected to sit next to each other. setKey stores the
 * key and redraws the list. Tapping "see more" opens a search view for that type, passing the key
 * in a Bundle.
 */
package com.galvenia.moduleimui.view.message.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.DensityUtils;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.libraryeventbus.bean.SearchBean;
import com.galvenia.librarynetwork.service.RoomInfoServiceImp;
import com.galvenia.moduledatabase.ModuleDatabaseManager;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.GroupMembersDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.RoomMember;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.DomainUtil;
import com.galvenia.moduleimui.utils.FileIconUtil;
import com.galvenia.moduleimui.utils.RoomInfoUtil;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.DingLayoutManager;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the caller's list by reference, so edits the caller makes to it appear after
 * notifyDataSetChanged; getItemId simply returns the position.
 */
public class SearchAdapter extends BaseAdapter {

    /**
     * Assigned directly from the constructor argument and read on every getView call, so it must
     * stay non-null.
     */
    private ArrayList<SearchBean> datas;
    private Context context;
    private static final String[] fileTypes = {"doc", "docx", "pdf", "ppt", "pptx", "rar", "xls", "xlsx","txt"};
    /**
     * Text highlighted in names, phone numbers, message content and file names; changed only
     * through setKey.
     */
    private String key = "";
    /**
     * When false, the "see more" row is hidden on every item, whatever its neighbours are.
     */
    private boolean showMore;

    public SearchAdapter(Context context, ArrayList<SearchBean> datas, boolean showMore) {
        this.context = context;
        this.datas = datas;
        this.showMore = showMore;
    }

    /**
     * Redraws all visible rows, because every bind reads the key afresh.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            // New rows are inflated without a parent and scaled once by AutoUtils before the
            // holder caches their child views, so recycled rows skip both steps.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search, null);
            holder = new ViewHolder();
            AutoUtils.auto(convertView);
            holder.init(convertView);
            convertView.setTag(holder);

        } else {
            // Recycled row: the holder stored in the tag at creation already points at this row's
            // child views.
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding runs for recycled rows too, so each branch of initView sets visibility and text
        // itself instead of relying on layout defaults.
        holder.initView(context, datas, key, position, showMore);

        return convertView;
    }


    /**
     * Static, so it keeps no reference to the adapter; everything initView needs is passed in as
     * an argument.
     */
    private static class ViewHolder {
        CircleImageView iv_head;
        TextView tv_name, tv_content, tv_index, tv_time;
        TextView more_content;
        View more_rv;

        public void init(View convertView) {
            iv_head = convertView.findViewById(R.id.iv_head);
            tv_name = convertView.findViewById(R.id.tv_name);
            tv_content = convertView.findViewById(R.id.tv_content);
            tv_index = convertView.findViewById(R.id.tv_index);
            tv_time = convertView.findViewById(R.id.tv_time);
            more_content = convertView.findViewById(R.id.more_content);
            more_rv = convertView.findViewById(R.id.more_rv);
        }

        /**
         * Fills one row in a fixed order: content by type, avatar, section header, "see more" row,
         * and finally the click handler.
         */
        public void initView(Context context, ArrayList<SearchBean> datas, String key, int position, boolean showMore) {
            SearchBean data = datas.get(position);
            // 0: contacts, 1: groups, 2: chat history, 4: files
            if (data.getIndexNum() == 0 || data.getIndexNum() == 1 || data.getIndexNum() == 2) {

                tv_name.setText(data.getNickName());

                // The count arrives as a string and is parsed here. A value above 1 collapses the
                // row into a summary, for example "3" followed by the messagecount_about text,
                // with no time shown.
                int count = Integer.parseInt(data.getCount());

                if (count > 1) {
                    tv_content.setVisibility(View.VISIBLE);
                    tv_content.setText(count + context.getResources().getString(R.string.messagecount_about));
                    tv_time.setVisibility(View.GONE);
                } else {
                    // A null content means the hit matched a name or phone number rather than
                    // message text.
                    if (data.getContent() == null) {
                        if (data.getNickName() != null) {
                            // Only the first occurrence is coloured. For name "Alice" and key
                            // "li", index is 1 and the span covers characters 1 to 3.
                            int index = data.getNickName().indexOf(key);
                            if (index != -1) {
                                SpannableStringBuilder style = new SpannableStringBuilder(data.getNickName());
                                style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mjt_main_colors)), index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tv_name.setText(style);
                            } else {
                                tv_name.setText(data.getNickName());
                            }

                            // Room flag 0 is a single user: the phone number is shown, with the
                            // key highlighted when it occurs; group rows hide the content line.
                            if (data.getRoomFlag() == 0) {
                                tv_content.setVisibility(View.VISIBLE);
                                int telIndex = data.getToTelephone().indexOf(key);
                                if (telIndex != -1) {
                                    SpannableStringBuilder style = new SpannableStringBuilder(data.getToTelephone());
                                    style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mjt_main_colors)), telIndex, telIndex + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    tv_content.setText(style);
                                } else {
                                    if(ChannelUtil.isFileTransfer && ModuleDatabaseManager.databaseUserConfig.userId.equals(data.getUserId())){//文件助手不显示
                                        tv_content.setText(null);
                                    }else{
                                        tv_content.setText(data.getToTelephone());
                                    }
                                }
                            } else {//群
                                tv_content.setVisibility(View.GONE);
                            }
                            tv_time.setVisibility(View.GONE);
                        }
                    } else {
                        // Message hit: the first match inside the content is coloured and the send
                        // time is shown.
                        if (data.getContent().contains(key)) {
                            int index = data.getContent().indexOf(key);
                            if (index != -1) {
                                SpannableStringBuilder style = new SpannableStringBuilder(data.getContent());
                                style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mjt_main_colors)), index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tv_content.setVisibility(View.VISIBLE);
                                tv_content.setText(style);
                            } else {
                                tv_content.setVisibility(View.VISIBLE);
                                tv_content.setText(data.getContent());
                            }
                            tv_time.setVisibility(View.VISIBLE);
                            // getTimesend is multiplied by 1000, so it is taken as seconds and
                            // passed to DateUtil in milliseconds.
                            tv_time.setText(DateUtil.convert_before(data.getTimesend() * 1000L));
                        }
                    }
                }

                // The avatar follows the room flag: 0 is a single user (or the file helper), 1 is
                // a group whose avatar is a collage.
                if (data.getRoomFlag() == 0) {
                    if (ChannelUtil.isFileTransfer && ModuleDatabaseManager.databaseUserConfig.userId.equals(data.getUserId())) {//文件助手
                        iv_head.setImageResource(R.drawable.icon_file_transfer);
                    } else {//单人
                        // The placeholder drawable is built from the short form of the nickname
                        // and is passed in both drawable slots of loadUserIcon.
                        String durl = DomainUtil.checkDomain(data.getIbcdomain());
                        Drawable usrHeadDrawable = UserUtil.getUserHeadPhoto(UserUtil.getShortName(data.getNickName()));
                        ModuleUserIconManager.userIconService.loadUserIcon(LibraryCommonManager.appContext, data.getUserId(), durl, false, usrHeadDrawable, usrHeadDrawable, iv_head);
                    }
                } else if (data.getRoomFlag() == 1) {//群
                    // The Friend record supplies the room id, and the room's members are read from
                    // the local database and filtered through excludeMembers before the collage is
                    // built.
                    Friend friend = FriendDao.getInstance().getFriend(data.getUserId());
                    List<RoomMember> members = RoomInfoServiceImp.excludeMembers(GroupMembersDao.getInstance().getRoomMembers(friend.getRoomId()), true, 4, new String[]{"10005"});

                    // Two parallel per-member lists: photo URLs to load and default bitmaps to
                    // show while those load.
                    List<String> roomHeadPhoto = RoomInfoUtil.getRoomHeadPhoto(members);
                    List<Bitmap> defaultHeadPhoto = RoomInfoUtil.getDefaultHeadPhoto(members);

                    // The head_size_90 dimension is read in pixels and converted to dip for
                    // CombineBitmap's size.
                    int mRoomImageSize = DensityUtils.px2dip(LibraryCommonManager.appContext, LibraryCommonManager.appContext.getResources().getDimension(R.dimen.head_size_90));//头像大小
                    // Builds the group avatar as a tiled image with a one-unit gap, using the LRU
                    // cache for member photos and a group icon while loading.
                    CombineBitmap.init(LibraryCommonManager.appContext)
                            .setLayoutManager(new DingLayoutManager())
                            .setSize(mRoomImageSize)//合成的图片的宽高
                            .setGap(1)
                            .setGapColor(LibraryCommonManager.appContext.getResources().getColor(R.color.common_ui_blank_color))
                            .setUrls(roomHeadPhoto.toArray(new String[0]))
                            .setPlaceholderBitmaps(defaultHeadPhoto.toArray(new Bitmap[]{}))
                            .setLoadHolderBitmap(R.drawable.icon_message_group)//加载图
                            .setUrlsLruCacheEnabled(true)//拼接头像使用lrucache
                            .setImageView(iv_head)
                            .build();

                    // Overwrites the name set earlier, so group rows show the friend's display
                    // name without key highlighting.
                    Friend friend1 = FriendDao.getInstance().getFriend(data.getUserId());
                    tv_name.setText(friend1.getShowName());
                }

            } else if (data.getIndexNum() == 4) {

                // File hits use the last path segment as the title, for example
                // "/sdcard/a/Report.pdf" gives "Report.pdf". A null path leaves the title empty
                // and the icon unchanged.
                String filepath = data.getFilepath();
                String title = "";
                if (filepath != null) {
                    iv_head.setImageResource(FileIconUtil.getFileIconResId(filepath));
                    title = filepath.substring(filepath.lastIndexOf("/") + 1);
                }

                // The match ignores case. For key "rep" and title "Report.pdf", index is 0 and the
                // span covers characters 0 to 3.
                int index = title.toLowerCase().indexOf(key.toLowerCase());
                if (index != -1) {
                    SpannableStringBuilder style = new SpannableStringBuilder(title);
                    style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mjt_main_colors)), index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_name.setText(style);
                } else {
                    tv_name.setText(title);
                }

                tv_content.setVisibility(View.VISIBLE);
                // The subtitle is the msg_from text followed by the sender's nickname.
                tv_content.setText(context.getResources().getString(R.string.msg_from) + data.getNickName());
                tv_time.setVisibility(View.VISIBLE);
                tv_time.setText(DateUtil.convert_before(data.getTimesend() * 1000L));

            }

            // A header is shown on the first row and wherever the type differs from the row above.
            // For types [0,0,1], headers appear at positions 0 and 2.
            if (position > 0) {
                if (datas.get(position - 1) != null && (datas.get(position - 1).getIndexNum() == data.getIndexNum())) {
                    tv_index.setVisibility(View.GONE);
                } else {
                    tv_index.setVisibility(View.VISIBLE);
                }
            } else {
                tv_index.setVisibility(View.VISIBLE);
            }

            // The header text is chosen from the row's type; types with no case here keep whatever
            // text the row had before.
            if (tv_index != null && tv_index.getVisibility() == View.VISIBLE) {
                switch (data.getIndexNum()) {
                    case 0://联系人
                        tv_index.setText(R.string.friends);
                        break;
                    case 1://群聊
                        tv_index.setText(R.string.group);
                        break;
                    case 2://聊天记录
                        tv_index.setText(R.string.msg_history);
                        break;
                    case 4://文件
                        tv_index.setText(R.string.chat_file);
                        break;
                }
            }
            //两条以上才显示更多
            if (position > 1) {
                // The "see more" row appears when the row two places above has the same type. For
                // types [0,0,0], it shows at position 2.
                if (datas.get(position - 2) != null && (datas.get(position - 2).getIndexNum() == data.getIndexNum())) {
                    more_rv.setVisibility(View.VISIBLE);
                    more_content.setVisibility(View.VISIBLE);

                    switch (data.getIndexNum()) {
                        case 0://联系人
                            more_content.setText(context.getResources().getString(R.string.see_more) + context.getResources().getString(R.string.friends));
                            break;
                        case 1://群聊
                            more_content.setText(context.getResources().getString(R.string.see_more) + context.getResources().getString(R.string.group));
                            break;
                        case 2://聊天记录
                            more_content.setText(context.getResources().getString(R.string.see_more) + context.getResources().getString(R.string.msg_history));
                            break;
                        case 4://文件
                            more_content.setText(context.getResources().getString(R.string.see_more) + context.getResources().getString(R.string.chat_file));
                            break;
                    }
                } else {
                    more_rv.setVisibility(View.GONE);
                    more_content.setVisibility(View.GONE);
                }
            } else {
                more_rv.setVisibility(View.GONE);
                more_content.setVisibility(View.GONE);
            }

            // Applied last so it overrides the neighbour check above.
            if (!showMore) {
                more_rv.setVisibility(View.GONE);
                more_content.setVisibility(View.GONE);
            }

            // The listener is set again on each bind so it captures this row's bean and the
            // current key. The context is cast to Activity, so the adapter must be built with an
            // Activity.
            more_rv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_key", key);
                    bundle.putInt("key_type", data.getIndexNum());
                    ModuleIMUIManager.imViewTransferService.transferToSearchMessageView((Activity) context,bundle);
                }
            });
        }
    }

}
