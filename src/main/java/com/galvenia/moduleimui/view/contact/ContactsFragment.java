/*
 * init binds the views, sends every entry's click through onClick to imViewTransferService, sets
 * the company and invited rows' visibility, shows the unread-request badge and registers on the
 * event bus; destroy unregisters. Afterwards the badge is refreshed on NewFriendNumEvent and
 * UpdateNewFriendUnreadEvent, and the company row on CompanyLoadCompleteEvent and
 * OrganChangeEvent. Each handler re-reads its value from the database or preferences and ignores
 * the event's contents.
 */
package com.galvenia.moduleimui.view.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.event.CompanyLoadCompleteEvent;
import com.galvenia.libraryeventbus.event.OrganChangeEvent;
import com.galvenia.librarycommonui.fragment.BaseFragment;
import com.galvenia.librarynetwork.bean.ServiceInfo;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.moduledatabase.dao.NewFriendDao;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.NewFriendNumEvent;
import com.galvenia.moduleimui.event.UpdateNewFriendUnreadEvent;
import com.galvenia.moduleimui.view.contact.company.CompanyListActivity;
import com.galvenia.moduleimui.widget.SearchEditView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The contacts tab: a search box (friends and colleagues) and the ways into the contact lists:
 * new friends (with the count of unread requests), my friends, phone contacts, groups, the
 * company directory (when the server runs one), encrypted contacts and invited users (VIP
 * accounts); the title bar adds friends or scans a QR code.
 */
@Route(path = "/im/contacts/fragemnt")
public class ContactsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Badge with the unread request count; hidden at zero.
     */
    private TextView tv_new_friend_num;
    private View rl_company;
    private View rl_invited;

    @Override
    public void handleArguments() {
    }

    @Override
    public int getContentViewID() {
        return R.layout.fragment_contacts;
    }

    @Override
    public void init() {
        tv_new_friend_num = rootView.findViewById(R.id.tv_new_friend_num);
        rl_company = rootView.findViewById(R.id.rl_company);
        rl_invited = rootView.findViewById(R.id.rl_invited);
        SearchEditView searchEditView = rootView.findViewById(R.id.v_search);
        // The search box takes no typing here: a tap opens the all-search screen with key_action
        // 101.
        searchEditView.setDisable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("key_action", 101);
                ModuleIMUIManager.imViewTransferService.transferToSearchAllView(0, activity, bundle);
            }
        });
        // All nine views share this fragment as listener. Each ID must exist in fragment_contacts,
        // or findViewById returns null and setOnClickListener throws. An ID added here also needs
        // a branch in onClick, otherwise its taps do nothing.
        int[] ids = {R.id.iv_add_friend, R.id.iv_scan, R.id.rl_new_friend, R.id.rl_friends, R.id.rl_phone_contacts,
                R.id.rl_groups, R.id.rl_company, R.id.rl_encrypt_contacts, R.id.rl_invited};
        for (int id : ids) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        updateCompanyEntry();
        // The invited row shows only when getVip() is exactly 1. It is checked only here, so a
        // change of VIP state shows after the fragment is recreated.
        rl_invited.setVisibility(NetworkUserSpUtil.getInstanse().getVip() == 1 ? View.VISIBLE : View.GONE);
        updateNewFriendNum();
        // Registering comes last because the two sticky handlers run as soon as registration
        // happens and use tv_new_friend_num, which must already be bound.
        EventBusUtil.register(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_add_friend) {
            ModuleIMUIManager.imViewTransferService.transferToAddFriendView(activity);
        } else if (id == R.id.iv_scan) {
            ModuleIMUIManager.imViewTransferService.transferToRQResultView(activity);
        } else if (id == R.id.rl_new_friend) {
            ModuleIMUIManager.imViewTransferService.transferToNewFriendView(activity);
        } else if (id == R.id.rl_friends) {
            ModuleIMUIManager.imViewTransferService.transferToFriendContactsView(activity);
        } else if (id == R.id.rl_phone_contacts) {
            ModuleIMUIManager.imViewTransferService.transferToPhoneContactsView(activity);
        } else if (id == R.id.rl_groups) {
            ModuleIMUIManager.imViewTransferService.transferToGroupContactsView(0, activity, 101);
        } else if (id == R.id.rl_company) {
            Bundle bundle = new Bundle();
            bundle.putInt(CompanyListActivity.KEY_TYPE, CompanyListActivity.TYPE_NORMAL);
            ModuleIMUIManager.imViewTransferService.transferToCompanyListView(0, activity, bundle);
        } else if (id == R.id.rl_encrypt_contacts) {
            ModuleIMUIManager.imViewTransferService.transferToEncryptContactsView(activity);
        } else if (id == R.id.rl_invited) {
            ModuleIMUIManager.imViewTransferService.transferToInvitedContactsView(activity);
        }
    }

    /**
     * The company directory is offered when the server runs one (organ_model 1).
     */
    private void updateCompanyEntry() {
        // serviceInfo is null until server info has been stored; then the row stays hidden. Any
        // organ_model other than 1 hides it too.
        ServiceInfo serviceInfo = NetworkUserSpUtil.getInstanse().getServiceInfo();
        boolean hasCompany = serviceInfo != null && serviceInfo.getOrgan_model() == 1;
        rl_company.setVisibility(hasCompany ? View.VISIBLE : View.GONE);
    }

    private void updateNewFriendNum() {
        // The badge caps its text: 150 unread shows "99+", 99 shows "99", and 0 or less hides the
        // badge.
        int num = NewFriendDao.getInstance().getMsgUnReadNumTotal();
        if (num > 0) {
            tv_new_friend_num.setVisibility(View.VISIBLE);
            tv_new_friend_num.setText(num > 99 ? "99+" : String.valueOf(num));
        } else {
            tv_new_friend_num.setVisibility(View.GONE);
        }
    }

    /**
     * Because the subscription is sticky, the last NewFriendNumEvent posted is delivered again on
     * registration, giving one extra refresh right after init.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleNewFriendNum(NewFriendNumEvent event) {
        updateNewFriendNum();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleNewFriendUnread(UpdateNewFriendUnreadEvent event) {
        updateNewFriendNum();
    }

    /**
     * Loading the company data or a change of organisation can change the stored service info, so
     * the row's visibility is worked out again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCompanyLoadComplete(CompanyLoadCompleteEvent event) {
        updateCompanyEntry();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOrganChange(OrganChangeEvent event) {
        updateCompanyEntry();
    }

    @Override
    public void destroy() {
        // Pairs with the register call in init. Without it the bus would keep the fragment and
        // call its handlers on views that are gone.
        EventBusUtil.unregister(this);
    }
}
