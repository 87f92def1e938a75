/*
 * setPresenter creates the presenter, and init wires three entries, each of which only asks
 * imViewTransferService to open another screen. The activity keeps no state of its own, so
 * handleBundle and destroy have nothing to do.
 */
package com.galvenia.moduleimui.view.contact.addfriends;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.widget.SearchEditView;

/**
 * Ways to find people to add: search the phone contacts who use the app (by number), scan their
 * QR code, or go through the phone contacts.
 */
@Route(path = "/im/contacts/addfriend")
public class AddFriendActivity extends BaseTopbarActivity<AddFriendPresenter> implements IAddFriendView {

    @Override
    protected void setPresenter() {
        presenter = new AddFriendPresenter(this);
    }

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.title_add_friend);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_add_friend;
    }

    @Override
    public void handleBundle(Bundle bundle) {
    }

    @Override
    public void init() {
        SearchEditView searchEditView = findViewById(R.id.v_search);
        // The box takes no typing: a tap opens the all-search screen with key_action 100, where
        // the contacts tab passes 101.
        searchEditView.setDisable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("key_action", 100);
                ModuleIMUIManager.imViewTransferService.transferToSearchAllView(0, AddFriendActivity.this, bundle);
            }
        });
        findViewById(R.id.rl_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same scan screen the contacts tab's scan icon opens.
                ModuleIMUIManager.imViewTransferService.transferToRQResultView(AddFriendActivity.this);
            }
        });
        findViewById(R.id.rl_phone_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses transferToPhoneContactsForAddView, not transferToPhoneContactsView, which
                // the contacts tab's phone contacts row uses.
                ModuleIMUIManager.imViewTransferService.transferToPhoneContactsForAddView(AddFriendActivity.this);
            }
        });
    }

    @Override
    public void destroy() {
    }
}
