/*
 * Draws one row per new-friend message, looking up the matching Friend record on each bind to
 * choose the shown name, the avatar placeholder and the status text. The adapter shares the
 * caller's message list, and rows are redrawn from it on every getView call, so changes to that
 * list show after notifyDataSetChanged. Button taps go to NewFriendPresenter: agreeAddFriend or
 * addFriend, depending on the friend status. Each ViewHolder keeps the presenter so the click
 * listeners it sets can reach it.
 */
package com.galvenia.moduleimui.view.contact.newfriend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.NewFriendMessage;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.DomainUtil;
import com.galvenia.moduleusericon.ModuleUserIconManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NewFriendAdapter extends BaseAdapter {
    private List<NewFriendMessage> newFriendMessageList;
    private Context mContext;
    private NewFriendPresenter presenter;

    /**
     * Keeps the list by reference rather than copying it, so removals the activity makes on the
     * same list are visible on the next redraw.
     */
    public NewFriendAdapter(Context context, List<NewFriendMessage> newFriendMessageList, NewFriendPresenter
            presenter) {
        mContext = context;
        this.newFriendMessageList = newFriendMessageList;
        this.presenter = presenter;
    }

    @Override
    public int getCount() {
        // There is no null check here: the list handed to the constructor must exist before the
        // list view asks for its count.
        return newFriendMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return newFriendMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (contentView == null) {
            contentView = View.inflate(mContext, R.layout.item_new_friend_message, null);
            viewHolder = new ViewHolder();
            viewHolder.init(contentView, presenter);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }
        // The holder gets the list and the position rather than just the item, so it can read the
        // previous row's send time.
        viewHolder.initView(newFriendMessageList,position);
        return contentView;
    }

    private static class ViewHolder {
        CircleImageView mNewFriendHead;
        TextView mNewFriendName;
        TextView mNewFriendDesc;
        TextView mNewFriendAccept;
        TextView mNewFriendIndex;
        NewFriendPresenter presenter;

        public void init(View contentView, NewFriendPresenter presenter) {
            this.presenter = presenter;
            mNewFriendHead = (CircleImageView) contentView.findViewById(R.id.new_friend_head);
            mNewFriendName = (TextView) contentView.findViewById(R.id.new_friend_name);
            mNewFriendDesc = (TextView) contentView.findViewById(R.id.new_friend_desc);
            mNewFriendAccept = (TextView) contentView.findViewById(R.id.new_friend_accept);
            mNewFriendIndex = (TextView) contentView.findViewById(R.id.newfriend_tv_index);
        }

        public void initView(final List<NewFriendMessage> newFriendMessageList, final int position) {
            final NewFriendMessage newFriendMessage = newFriendMessageList.get(position);
            // Database lookup by user id and domain on every bind. A null result means there is no
            // friend record; the message's own nickname is then used for display and the status
            // defaults to 3.
            Friend friend = FriendDao.getInstance().getFriend(newFriendMessage.getUserId(), newFriendMessage
                    .getIbcdomain());
            String remoteShowName = friend != null ? friend.getShowName() : newFriendMessage.getNickName();
            String remoteUserId = newFriendMessage.getUserId();
            String remoteDomain = DomainUtil.checkDomain(newFriendMessage.getIbcdomain());

            //加载头像
            Drawable userHeadPhoto = UserUtil.getUserHeadPhoto(UserUtil.getShortName(remoteShowName));
            // The placeholder is built from the short form of the display name and passed as both
            // placeholder arguments. The icon load uses the application context rather than the
            // row's context.
            ModuleUserIconManager.userIconService.loadUserIcon(LibraryCommonManager.appContext, remoteUserId,
                    remoteDomain, false, userHeadPhoto, userHeadPhoto, mNewFriendHead);

            if (position > 0) {
                String lastTime = DateUtil.sk_time_s_long_2_str(newFriendMessageList.get(position - 1).getTimeSend());
                String currentTime = DateUtil.sk_time_s_long_2_str(newFriendMessage.getTimeSend());
                if (lastTime.equals(currentTime)) {
                    mNewFriendIndex.setVisibility(View.GONE);
                } else {
                    mNewFriendIndex.setVisibility(View.VISIBLE);
                    mNewFriendIndex.setText(currentTime);
                }
            } else {
                mNewFriendIndex.setVisibility(View.VISIBLE);
                mNewFriendIndex.setText(DateUtil.sk_time_s_long_2_str(newFriendMessage.getTimeSend()));
            }

            mNewFriendIndex.setVisibility(View.GONE);

            // Status 3 is the fallback when there is no Friend record, so a request from someone
            // without a record always shows the agree button.
            int status = 3;
            if (friend == null) {
                status = 3;
            } else {
                status = friend.getStatus();
            }

            if (friend != null) {
                mNewFriendName.setText(friend.getShowName());
            } else {
                mNewFriendName.setText(newFriendMessage.getNickName());
            }

            Applog.systemOut("-----status---- " + status + " " + newFriendMessage.getType());


            // Status picks the button and the description. -1 hides the button and shows
            // his_in_the_blacklist. 6, 5 and 2 hide the button. 3 offers agree with
            // agreeAddFriend. 1 offers need_verify with addFriend. Any other value blanks both.
            if (status == -1) {
                mNewFriendAccept.setVisibility(View.GONE);
                mNewFriendDesc.setText(R.string.his_in_the_blacklist); // 对方已拉黑

            } else if (status == 6 || status == 5 || status == 2) {
                mNewFriendAccept.setVisibility(View.GONE);
                // Within statuses 6, 5 and 2, message type 501 splits on isMySend between
                // already_added and passed; other types show is_the_friend.
                if (newFriendMessage.getType() == 501) {
                    if (newFriendMessage.isMySend()) {
                        mNewFriendDesc.setText(R.string.already_added);
                    } else {
                        mNewFriendDesc.setText(R.string.passed);
                    }
                } else {
                    mNewFriendDesc.setText(R.string.is_the_friend);
                }

            }
            else if (status == 3) {
                mNewFriendAccept.setVisibility(View.VISIBLE);
                mNewFriendAccept.setText(R.string.agree);
                // Listeners are set on every bind because holders are recycled and each click must
                // capture this row's message.
                mNewFriendAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.agreeAddFriend(newFriendMessage);
                    }
                });
                mNewFriendDesc.setText(R.string.tips_equest_to_add_friend);
            } else if (status == 1) {
                mNewFriendAccept.setVisibility(View.VISIBLE);
                mNewFriendAccept.setText(R.string.need_verify);
                mNewFriendAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.addFriend(newFriendMessage);
                    }
                });
                mNewFriendDesc.setText(R.string.add_attention_succ);
            } else {
                // Any other status hides the button, drops its listener and clears the
                // description.
                mNewFriendAccept.setVisibility(View.GONE);
                mNewFriendAccept.setOnClickListener(null);
                mNewFriendDesc.setText("");
            }
        }
    }
}
