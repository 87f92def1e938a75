/*
 * Backs a contact list view sorted by first letter, with a search header row at list position 0
 * and one row per BaseSortModel<Friend> after it, so every list position maps to data index
 * position minus one. getView binds each contact through ViewHolder, and uses the section methods
 * to decide whether a row shows its letter heading and bottom divider. In normal mode each row
 * shows an encrypt or decrypt button that calls the presenter once contacts permissions are
 * granted. In selection mode a check icon toggles the Friend's checked flag instead. The public
 * mutators change the shared models in place and then call notifyDataSetChanged so rows rebind.
 */
package com.galvenia.moduleimui.view.contact.encryptcontacts;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galvenia.librarycommon.utils.DoubleClickHelper;
import com.galvenia.librarycommon.utils.PermissionsUtils;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.widget.SearchEditView;
import com.galvenia.moduleimui.widget.sortlist.BaseSortModel;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.tbruyelle.rxpermissions3.RxPermissions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class EncryptContactsAdapter extends BaseAdapter implements SectionIndexer {

    private static final String TAG = "EncryptContactsAdapter";
    /**
     * Must be a FragmentActivity: the click handlers cast it to Activity and FragmentActivity, so
     * any other Context throws ClassCastException on the first tap.
     */
    Context context;

    /**
     * The caller's list is kept by reference, so setSelectedAll, setNormalMode and updateFriends
     * change the caller's models too.
     */
    private List<BaseSortModel<Friend>> datas;
    EncryptContactsPresenter presenter;
    /**
     * Read at bind time in initView, so changing it only affects rows that are rebound, which is
     * why setNormalMode calls notifyDataSetChanged.
     */
    private boolean isNormalMode = true;

    public EncryptContactsAdapter(Context context, List<BaseSortModel<Friend>> datas, EncryptContactsPresenter presenter) {
        this.context = context;
        this.datas = datas;
        this.presenter = presenter;
    }

    @Override
    public int getCount() {
        // The extra row is the search header, so an empty list still yields a count of 1 and shows
        // only the search box.
        return datas.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return null;
        }
        // position 0 is the search header, so the data index is shifted by one
        return datas.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Uses the raw list position, header included, so contact ids run from 1 to datas.size().
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep the header and contact layouts in separate recycle pools, so a
        // convertView passed to case 1 is always a contact row that has a ViewHolder tag.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case 0:// 头部搜索框
                // The header ignores convertView and is inflated again with a new click listener
                // on every call.
                View headView = LayoutInflater.from(context).inflate(R.layout.item_search_head, null, false);
                SearchEditView searchEditView = headView.findViewById(R.id.v_search);
                searchEditView.setDisable(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_action", 105);
                        ModuleIMUIManager.imViewTransferService.transferToSearchAllView(0, (Activity) EncryptContactsAdapter.this.context, bundle);
                    }
                });
                return headView;

            case 1:// 联系人
                final ViewHolder holder;
                // Converts the list position to a data index, for example list position 3 becomes
                // datas index 2.
                int pos = position - 1;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_bak, null, false);
                    holder = new ViewHolder();
                    holder.init(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                //根据position获取分类的首字母的Char ascii
                boolean isShowFirst = false, isHideLast = true;
                // A heading shows only on the first model of its letter group, for example with
                // letters A, A, B, pos 1 gives section 'A', whose first index is 0, so no heading,
                // while pos 2 gives 'B' at index 2, so a heading.
                isShowFirst = (pos == getPositionForSection(getSectionForPosition(pos)));
                // The divider is kept only when the next model has the same first letter, so the
                // last row of each group and the last row of the list show no divider.
                if ((pos + 1) < datas.size() && (datas.get(pos).getFirstLetter()).equals(datas.get(pos + 1).getFirstLetter())) {
                    isHideLast = false;
                }
                holder.initView(datas.get(pos), isShowFirst, isHideLast);
                return convertView;

            default:
                break;
        }
        return null;
    }


    @Override
    public Object[] getSections() {
        // No section labels are given, so the list view's fast-scroll overlay has nothing to show,
        // and only this adapter's own methods use the section numbers.
        return new Object[0];
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // A linear scan that upper-cases each first letter before comparing its char code with
        // sectionIndex, and returns -1 when no model matches.
        for (int i = 0; i < datas.size(); i++) {
            String sortStr = datas.get(i).getFirstLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    @Override
    public int getSectionForPosition(int position) {
        // Returns the char code of the first letter unchanged, for example 'B' gives 66, so a
        // lower-case letter would not match the upper-cased letters that getPositionForSection
        // compares against.
        return datas.get(position).getFirstLetter().charAt(0);
    }

    /**
     * Sets the checked flag on every model, and the rebind then updates every check icon.
     */
    public void setSelectedAll(boolean isAll) {
        if (isAll) {
            for (BaseSortModel<Friend> data : datas) {
                data.getBean().setChecked(true);
            }
        } else {
            for (BaseSortModel<Friend> data : datas) {
                data.getBean().setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Switching mode in either direction clears all selections, so no checks carry over from a
     * previous selection pass.
     */
    public void setNormalMode(boolean isNormalMode) {
        this.isNormalMode = isNormalMode;
        for (BaseSortModel<Friend> data : datas) {
            data.getBean().setChecked(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces only the first model whose local id matches. With no match nothing is replaced, but
     * the list is still refreshed.
     */
    public void updateFriends(Friend friends) {
        for (BaseSortModel<Friend> data : datas) {
            if (data.getBean().getLocalId().equals(friends.getLocalId())) {
                data.setBean(friends);
                break;
            }
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tv_index, tv_name, tv_phone, tv_action;
        CircleImageView iv_head;
        ImageView iv_choose, iv_locked;
        RelativeLayout ll_info;
        View v_line;

        private ViewHolder() {}

        public void init(View convertView) {
            tv_index = convertView.findViewById(R.id.tv_index);
            ll_info = convertView.findViewById(R.id.ll_info);
            iv_choose = convertView.findViewById(R.id.iv_choose);

            iv_head = convertView.findViewById(R.id.iv_head);
            tv_name = convertView.findViewById(R.id.tv_name);
            tv_phone = convertView.findViewById(R.id.tv_phone);
            iv_locked = convertView.findViewById(R.id.iv_locked);
            tv_action = convertView.findViewById(R.id.tv_action);
            v_line = convertView.findViewById(R.id.v_line);
        }

        /**
         * Rebinds every view state on each call, because a recycled row may still show another
         * contact's heading, lock, mode or listeners.
         */
        public void initView(final BaseSortModel<Friend> sortModel, boolean isShowFirst, boolean isHideLast) {
            final Friend friends = sortModel.getBean();
            if (isShowFirst) {
                tv_index.setVisibility(View.VISIBLE);
                tv_index.setText(sortModel.getFirstLetter());
            } else {
                tv_index.setVisibility(View.GONE);
            }

            if (isHideLast) {
                v_line.setVisibility(View.GONE);
            } else {
                v_line.setVisibility(View.VISIBLE);
            }

            // An issecret value of 1 marks the contact as encrypted: it shows the lock and a
            // decrypt button, and any other value shows an encrypt button.
            if (sortModel.getBean().getIssecret() == 1) {
                iv_locked.setVisibility(View.VISIBLE);
                tv_action.setBackgroundResource(R.drawable.selector_decrypt_bg);
                tv_action.setTextColor(context.getResources().getColor(R.color.mjt_main_colors));
                tv_action.setText(R.string.decry);
            } else {
                iv_locked.setVisibility(View.GONE);
                tv_action.setBackgroundResource(R.drawable.selector_encry_bg);
                tv_action.setTextColor(context.getResources().getColor(R.color.white));
                tv_action.setText(R.string.encry);
            }

            //** 加载头像
            Drawable drawable = UserUtil.getUserHeadPhoto(UserUtil.getShortName(friends.getShowName()));
            // The same initials drawable is passed twice, presumably as both the placeholder and
            // the fallback while or if the icon load does not succeed.
            ModuleUserIconManager.userIconService.loadUserIcon(context, friends.getUserId(), friends.getDomain(), false, drawable, drawable, iv_head);

            tv_name.setText(friends.getShowName());
            tv_phone.setVisibility(View.VISIBLE);
            tv_phone.setText(friends.getToTelephone());
            iv_choose.setSelected(friends.isChecked());

            if (isNormalMode) {
                iv_choose.setVisibility(View.GONE);
                tv_action.setVisibility(View.VISIBLE);
            } else {
                iv_choose.setVisibility(View.VISIBLE);
                tv_action.setVisibility(View.GONE);
            }

            tv_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Asks for read and write contacts permissions first. On grant it reads
                    // issecret again at click time to choose decrypt or encrypt, and on denial it
                    // shows a permissions dialog.
                    PermissionsUtils.checkPermission(new RxPermissions((FragmentActivity) EncryptContactsAdapter.this.context), permissions -> {
                        if (sortModel.getBean().getIssecret() == 1) {
                            presenter.decodeContact(sortModel);
                        } else {
                            presenter.encryContact(sortModel);
                        }
                    }, null, permissions -> PermissionsUtils.showDialog(context, permissions), Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
                }
            });

            iv_choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updates the flag and the icon directly without notifyDataSetChanged, so only
                    // this row changes and other rows keep their state.
                    if (friends.isChecked()) {
                        iv_choose.setSelected(false);
                        friends.setChecked(false);
                    } else {
                        iv_choose.setSelected(true);
                        friends.setChecked(true);
                    }
                }
            });

            DoubleClickHelper.click(ll_info, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Passes the whole Friend as a Serializable under the key data to the friend
                    // info view.
                    bundle.putSerializable("data", friends);
                    ModuleIMUIManager.imViewTransferService.transferToFriendInfoView((Activity) EncryptContactsAdapter.this.context, bundle);
                }
            });

        }
    }

}
