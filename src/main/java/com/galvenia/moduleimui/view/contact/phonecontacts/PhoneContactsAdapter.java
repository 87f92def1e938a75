/*
 * Binds a list of friend entries sorted by first letter to a ListView, with a search header fixed
 * at position 0 and each later row mapped to datas[position - 1]. A row shows a letter index above
 * the first entry of each first-letter group and hides its divider after the last entry of a
 * group. Both are worked out from sections, which are the character codes of the first letters.
 * Each row's action button depends on the friend's status and sends add or invite taps to the
 * presenter, while tapping the row opens the friend info screen. The context must be an Activity,
 * and a FragmentActivity for invites, because the click handlers cast it.
 */
package com.galvenia.moduleimui.view.contact.phonecontacts;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.utils.DoubleClickHelper;
import com.galvenia.librarycommon.utils.PermissionsUtils;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.widget.SearchEditView;
import com.galvenia.moduleimui.widget.sortlist.BaseSortModel;
import com.galvenia.moduleusericon.ModuleUserIconManager;

import com.tbruyelle.rxpermissions3.RxPermissions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PhoneContactsAdapter extends BaseAdapter implements SectionIndexer {
    PhoneContactsPresenter presenter;
    Context context;
    /**
     * The list is held by reference, so changes the caller makes appear once the adapter is
     * notified. It must be sorted by first letter so that each letter group is contiguous, which
     * the index and divider logic rely on.
     */
    private List<BaseSortModel<Friend>> datas;
    private boolean isVip;


    public PhoneContactsAdapter(Context context, List<BaseSortModel<Friend>> datas, PhoneContactsPresenter presenter) {
        this.context = context;
        this.datas = datas;
        this.presenter = presenter;
        // Read once when the adapter is built, so a later VIP change does not affect invite button
        // visibility until a new adapter is created.
        this.isVip = NetworkUserSpUtil.getInstanse().getVip() == 1;
    }

    @Override
    public int getCount() {
        // The extra slot is the search header at position 0.
        return datas.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return null;
        } else {
            // position 0 is the search header
            return datas.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types stop the ListView from giving a recycled contact row to the header, or
        // the header to a contact row.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 1) {
            // Shifts past the header so position now indexes datas; every line below uses the
            // shifted value.
            position -= 1;
            ViewHolder viewHolder;
            final int section = getSectionForPosition(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, null, false);
                viewHolder = new ViewHolder();
                viewHolder.init(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // True only for the first entry of a letter group. With letters A, A, B,
            // getPositionForSection('A') returns 0, so shifted positions 0 and 2 show the index
            // and position 1 does not.
            boolean showIndex = (position == getPositionForSection(section));
            // The divider is hidden on the last row and wherever the next row starts a new letter.
            // With letters A, A, B, only row 0 keeps its line.
            boolean hideLine = position == datas.size() - 1 || (position + 1 < datas.size() && !datas.get(position).getFirstLetter().equals(datas.get(position + 1).getFirstLetter()));
            viewHolder.initView(datas.get(position), showIndex, hideLine);
        } else {
            // The header is inflated anew on every call; convertView is not reused for it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_head, null, false);
            SearchEditView searchEditView = convertView.findViewById(R.id.v_search);
            searchEditView.setDisable(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_action", 102);
                    // Tapping the disabled search box opens the global search view instead of
                    // accepting input here. The bundle key and the 102 action value are passed
                    // through as they are.
                    ModuleIMUIManager.imViewTransferService.transferToSearchAllView(0, (Activity) context, bundle);
                }
            });
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Scans in order, comparing each entry's upper-cased first character with sectionIndex,
        // and returns the first match, or -1 when no entry starts with that character.
        for (int i = 0, size = datas.size(); i < size; i++) {
            //组信息
            String firstSpell = datas.get(i).getFirstLetter().toUpperCase();
            int firstChar = firstSpell.charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the raw first character as an int without upper-casing it; for example, 'B'
        // gives 66.
        return datas.get(position).getFirstLetter().charAt(0);
    }

    class ViewHolder {
        TextView tv_index;

        RelativeLayout ll_info;
        CircleImageView iv_head;
        TextView tv_name;
        TextView tv_phone;
        ImageView iv_locked;
        TextView tv_action;
        View v_line;

        private ViewHolder() {
        }

        /**
         * 初始化View
         *
         * @param convertView
         */
        public void init(View convertView) {
            tv_index = convertView.findViewById(R.id.tv_index);
            ll_info = convertView.findViewById(R.id.ll_info);
            iv_head = convertView.findViewById(R.id.iv_head);
            tv_name = convertView.findViewById(R.id.tv_name);
            tv_phone = convertView.findViewById(R.id.tv_phone);
            iv_locked = convertView.findViewById(R.id.iv_locked);
            tv_action = convertView.findViewById(R.id.tv_action);
            v_line = convertView.findViewById(R.id.v_line);
        }

        /**
         * Rows are recycled, so every view is set on each call. Each branch sets visibility,
         * listener, background and text color itself instead of relying on the previous state.
         */
        public void initView(BaseSortModel<Friend> baseSortModel, boolean showIndex, boolean hideLine) {
            Friend friend = baseSortModel.getBean();
            //index
            if (showIndex) {
                tv_index.setVisibility(View.VISIBLE);
                tv_index.setText(baseSortModel.getFirstLetter());
            } else {
                tv_index.setVisibility(View.GONE);
            }
            //line
            if (hideLine) {
                v_line.setVisibility(View.GONE);
            } else {
                v_line.setVisibility(View.VISIBLE);
            }
            //locked
            if (baseSortModel.getBean().getIssecret() == 1) {
                iv_locked.setVisibility(View.VISIBLE);
            } else {
                iv_locked.setVisibility(View.GONE);
            }

            // One drawable, built from the short form of the display name, serves as both fallback
            // images passed to the icon loader.
            Drawable userDefaultIcon = UserUtil.getUserHeadPhoto(UserUtil.getShortName(friend.getShowName()));
            ModuleUserIconManager.userIconService.loadUserIcon(context,friend.getUserId(),friend.getDomain(),false,userDefaultIcon,userDefaultIcon,iv_head);
            tv_name.setText(friend.getShowName());
            tv_phone.setVisibility(View.VISIBLE);
            tv_phone.setText(friend.getToTelephone());
            //按钮
            if (friend.getStatus() == 3) {
                tv_action.setText(R.string.add);
                tv_action.setVisibility(View.VISIBLE);
                tv_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.addFriend(friend);
                    }
                });
                tv_action.setBackgroundResource(R.drawable.selector_main_color);
                tv_action.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                // The button is configured first and then hidden when the channel flag turns
                // adding off.
                if (!ChannelUtil.action_add_friend) {
                    tv_action.setVisibility(View.GONE);
                }

            } else if (friend.getStatus() == 1) {
                tv_action.setText(R.string.need_verify);
                tv_action.setVisibility(View.VISIBLE);
                tv_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.addFriend(friend);
                    }
                });
                tv_action.setBackgroundResource(R.drawable.selector_main_color);
                tv_action.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                if (!ChannelUtil.action_add_friend) {
                    tv_action.setVisibility(View.GONE);
                }
            } else if (friend.getStatus() == 6 || friend.getStatus() == 5 || friend.getStatus() == 2 || friend.getStatus() == -1) {
                tv_action.setText(R.string.already_added);
                // Clearing the listener stops a recycled row from keeping an earlier add or invite
                // handler.
                tv_action.setOnClickListener(null);
                tv_action.setVisibility(View.VISIBLE);
                tv_action.setBackgroundResource(android.R.color.transparent);
                tv_action.setTextColor(ContextCompat.getColor(context, R.color.tv_colors_shadow));
            } else {
                tv_action.setText(R.string.invite);
                if (isVip) {
                    tv_action.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE instead of GONE keeps the button's space in the layout for non-VIP
                    // users.
                    tv_action.setVisibility(View.INVISIBLE);
                }
                tv_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The invite reaches the presenter only once SEND_SMS is granted; if the
                        // permission is refused, a permission dialog is shown using the
                        // application context.
                        PermissionsUtils.checkPermission(new RxPermissions((FragmentActivity) context),
                                list ->  presenter.inviteFriend(friend),
                                null,
                                list -> PermissionsUtils.showDialog(LibraryCommonManager.appContext, list),
                                new String[]{Manifest.permission.SEND_SMS});
                    }
                });
                tv_action.setBackgroundResource(R.drawable.selector_main_color);
                tv_action.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            }
            //ll_info
            DoubleClickHelper.click(ll_info, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", friend);
                    // The Friend is sent under the "data" key, and putSerializable requires it to
                    // be Serializable.
                    ModuleIMUIManager.imViewTransferService.transferToFriendInfoView((Activity) context, bundle);
                }
            });

        }


    }
}
